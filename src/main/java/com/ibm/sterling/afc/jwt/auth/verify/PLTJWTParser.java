/*
 * Verifies signed JWTs with jose4j in two passes. A first pass reads the header and claims without
 * checks. A pre-check then requires kid, alg, iss and exp and an RSA algorithm. A second pass
 * verifies signature, expiry and audience. The key comes from a per-issuer HTTPS resolver when one
 * is configured, otherwise from a key loader. A signature failure with a URI key is retried once
 * with a forced refresh. Accepted audiences are read once per endpoint into a shared static map
 * that the consumer builder consults.
 */
package com.ibm.sterling.afc.jwt.auth.verify;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.PLTJWT;
import com.ibm.sterling.afc.jwt.auth.PLTJWTConstants;
import com.ibm.sterling.afc.jwt.auth.PLTJWTException;
import com.ibm.sterling.afc.jwt.auth.PLTJWTUtil;
import com.ibm.sterling.afc.jwt.auth.verify.key.EndpointEnabledKeyLoader;
import com.ibm.sterling.afc.jwt.auth.verify.key.HttpsUriKeyResolver;
import com.ibm.sterling.afc.jwt.auth.verify.key.IPLTJWTVerificationKeyLoader;
import com.ibm.sterling.afc.jwt.auth.verify.key.PLTVerificationKeyHelper;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.security.Key;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jose4j.json.JsonUtil;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.InvalidJwtSignatureException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.jwt.consumer.JwtContext;
import org.jose4j.jwx.Headers;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.keys.resolvers.VerificationKeyResolver;
import org.jose4j.lang.JoseException;
import org.jose4j.lang.UnresolvableKeyException;

/**
 * A generic jwt parser class that is based on JWT library jose4j.
 */
public abstract class PLTJWTParser 
		implements PLTJWTConstants {
	private static final YFCLogCategory _cat = YFCLogCategory.instance(PLTJWTParser.class);
	
	/**
	 * This is the only type name that getInstance accepts; any other type throws.
	 */
	public static final String JOSE4J_TYPE = "JOSE4J_TYPE";
	
	protected EndpointConfig endpoint;
	
	private static PLTJWTParser getInstance(String type, EndpointConfig endpoint) {
		if (JOSE4J_TYPE.equals(type)) {
			// Audiences are cached before the parser is built, because getAudience only reads the
			// map and would return null for an endpoint that is not yet cached.
			initializeAudience(endpoint);
			return new Jose4jParser(endpoint);
		}			
		
		throw new PLTJWTException("Unsupported type to create jwt parser:" + type);
	}
	
	protected PLTJWTParser(EndpointConfig endpoint) { this.endpoint = endpoint;}

	/**
	 * @return a parser based on default jose4j library.
	 */
	public static PLTJWTParser getInstance(EndpointConfig endpoint) {
		return getInstance(JOSE4J_TYPE, endpoint);
	}
	
	
	// audiences stored as an endpoint map.
	private static Map<String, String[]> audiencesMap = new ConcurrentHashMap<>();
	
	/**
	 * Reads the audience property for the endpoint, defaulting to oms when it is void. It splits
	 * the value on commas and stores the set as an array keyed by endpoint name. Later calls for
	 * the same endpoint return early, so a changed property is not picked up afterwards.
	 */
	private static void initializeAudience(EndpointConfig endpoint) {
		
		// reading the property only once during first initialization.
		if(audiencesMap.containsKey(endpoint.getEndpoint()))
			return;
		
		String audiencesStr = PLTJWTUtil.
					readProperty("yfs.jwt.verify.audience", endpoint);
		
		
		if(YFCCommon.isVoid(audiencesStr))
			audiencesStr = "oms";
		
		Set<String> audienceSet = PLTJWTUtil.splitCommaSeparatedString(audiencesStr);
		
		if(_cat.isDebugEnabled())
			_cat.debug("initialized audience value:" + audienceSet + ", for the endpoint:" + endpoint.getEndpoint());
		
		audiencesMap.put(endpoint.getEndpoint(), audienceSet.toArray(new String[0]));
	}
	
	protected String[] getAudience() {
		return audiencesMap.get(endpoint.getEndpoint());
	}
	
	
	/**
	 * parses and verifies signed JWT and creates a JWT POJO containing claims, header
	 * 
	 * @param signedJwt
	 * 			signed JWT
	 * 
	 * @return pojo containing JWT body,header - {@link PLTJWT}
	 * 
	 * @throws {@link PLTJWTVerificationException}
	 * 			any verification related errors, or jwt library failures will result in this exception.
	 */
	public abstract PLTJWT parseSignedJwt(String signedJwt);
	
	
	//************** Default Implementation with jose4j *******************/
	
	/*
	 * Implements parsing and verifying JWT tokens using JOSE4J library.
	 */
	private static class Jose4jParser extends PLTJWTParser{

		/**
		 * Upper bound in hours on how far in the future exp may lie; the default of 720 hours
		 * becomes 720*60 = 43200 minutes in buildConsumer.
		 */
		private static final int MAX_FUTURE_JWT_VALIDITY = PLTJWTUtil.
				readIntProperty("yfs.jwt.verify.max.future.validity.hours",720);
		/**
		 * The default is true, so keys that fail jose4j's key validation checks are still accepted
		 * unless the property is set to false.
		 */
		private static final boolean RELAX_VERIFICATION_KEY_CHECK = PLTJWTUtil.
				readBooleanProperty("yfs.jwt.verify.allow.weak.keys",true);

		protected Jose4jParser(EndpointConfig endpoint){ super(endpoint);}

		@Override
		public PLTJWT parseSignedJwt(String signedjwt) {
				
			// Pass one decodes the token without checks, so that its kid, alg, iss and exp can be
			// checked and used to choose the key.
			PLTJWT unverifiedJWT = getUnverifiedJWT(signedjwt);
				
			preValidate(unverifiedJWT);

			// could change after fetching verification key from url.
			DefaultVerificationKeyResolver keyResolver = 
					new DefaultVerificationKeyResolver(unverifiedJWT, endpoint);
			
			try {
				try {
				return processToClaims(unverifiedJWT, signedjwt, keyResolver);
				
				}catch(InvalidJwtSignatureException e) {
					
					/* Signature verification failed. 
					 * If public key was retrieved from URI, then last possible solution to fix
					 * the error is to force fetch key from URI and then verify signature.
					 */
					if(keyResolver.keyFromURI()) {

						if(_cat.isDebugEnabled()) {
							_cat.debug("jwt signature verification failed. Re-attempting after getting fresh key from URI");
						}
						// The retry uses a new resolver with the refresh flag set, so the URI
						// resolver rebuilds its key set before resolving. A second failure falls
						// to the outer catch.
						return processToClaims(unverifiedJWT, signedjwt, 
								new DefaultVerificationKeyResolver(unverifiedJWT, endpoint, true));
					}

					// Keys from the store get no retry; the signature error goes to the outer
					// catch like any other validation failure.
					throw e;
				}
			} catch (InvalidJwtException e) {
				
				// Expired tokens get a distinct message; all other jose4j failures, including a
				// failed retry, share the generic one.
				if (e.hasExpired()) {
					throw new PLTJWTVerificationException("Verification of JWT failed. JWT has expired",
							e);
				}
				
				throw new PLTJWTVerificationException("Verification of JWT failed", e);
			}
		}
		
		/**
		 * Builds a fresh consumer on each call, so each attempt uses its own key resolver. The
		 * verified object keeps the header from the unverified pass and the claims from the
		 * verified pass.
		 */
		private PLTJWT.VerifiedPLTJWT processToClaims(PLTJWT unverifiedJWT, String signedjwt,
								DefaultVerificationKeyResolver keyResolver) 
									throws InvalidJwtException{
			JwtConsumer jwtConsumer = buildConsumer(keyResolver);
			
			JwtClaims jwtClaims = jwtConsumer.processToClaims(signedjwt);
			
			return new PLTJWT.VerifiedPLTJWT(unverifiedJWT.getJWTHeader().getMap(), jwtClaims.getClaimsMap());
		}
		
		/**
		 * Rejects tokens before any key lookup, since kid and iss are needed to find the key. For
		 * example, alg HS256 fails the last check, while rs256 passes because the comparison
		 * ignores case.
		 */
		private void preValidate(PLTJWT jwt) {
			if(YFCCommon.isVoid(jwt.getJWTHeader().getKeyId()))
				throw new PLTJWTVerificationException("'kid' header param is missing in JWT:" + jwt);

			String alg = jwt.getJWTHeader().getAlgorithm();
			
			if(YFCCommon.isVoid(alg))
				throw new PLTJWTVerificationException("'alg' header param is missing in JWT:" + jwt);

			if(YFCCommon.isVoid(jwt.getJWTBody().getIssuer()))
				throw new PLTJWTVerificationException("'iss' claim is missing in JWT:" + jwt);

			if(YFCCommon.isVoid(jwt.getJWTBody().getExpiration()))
				throw new PLTJWTVerificationException("'exp' claim is missing in JWT:" + jwt);
			
			
			if(!("RS256".equalsIgnoreCase(alg) || "RS384".equalsIgnoreCase(alg) 
							|| "RS512".equalsIgnoreCase(alg)))
				throw new PLTJWTVerificationException("jwt algorithm not supported:" + alg);
		}

		
		/**
		 * The issuer claim is required but any value passes here. Audience is optional, but when
		 * present it must match one of the audiences cached for the endpoint. Time claims allow 30
		 * seconds of skew.
		 */
		private JwtConsumer buildConsumer(VerificationKeyResolver keyResolver) {
			 JwtConsumerBuilder builder = new JwtConsumerBuilder()
	                    .setExpectedIssuer(true, null) // verification of issuer is done
	                                                   // later wrt. the key store
	                    .setExpectedAudience(false, getAudience())
	                    .setRequireExpirationTime() // the JWT must have an expiration time
	                    .setMaxFutureValidityInMinutes((MAX_FUTURE_JWT_VALIDITY*60)) // expires at some time in future
	                    .setAllowedClockSkewInSeconds(30) // allow some leeway in validating time based claims to account for clock skew
	                    .setVerificationKeyResolver(keyResolver)

	                    // --- Specify the signature algorithm on JWT precisely
	                    .setJwsAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.WHITELIST,
	                    		AlgorithmIdentifiers.RSA_USING_SHA256,
	                    		AlgorithmIdentifiers.RSA_USING_SHA384,
	                    		AlgorithmIdentifiers.RSA_USING_SHA512))

	                    // only allow JWS if alg is specified and matches
	                    .setJwsAlgorithmConstraints(AlgorithmConstraints.DISALLOW_NONE);
			 
			 if(RELAX_VERIFICATION_KEY_CHECK)
				 builder.setRelaxVerificationKeyValidation();
			 return builder.build();
		}
		
		/**
		 * Signature checks and validators are skipped, because this pass only extracts data.
		 * Nothing it returns counts as verified until processToClaims succeeds.
		 */
		private PLTJWT getUnverifiedJWT(String signedjwt) {
			JwtConsumer firstPassJwtConsumer = new JwtConsumerBuilder()
                    .setSkipAllValidators()
                    .setDisableRequireSignature()
                    .setSkipSignatureVerification()
                    
                    .build();
			
			try {
				JwtContext jwtCtx = firstPassJwtConsumer.process(signedjwt);
				
				Headers jwtHeaders = getUnverifiedJWTHeaders(jwtCtx);
				
				// The header JSON is parsed into a map so that PLTJWT gets the raw header fields
				// alongside the claims map.
				return new PLTJWT(JsonUtil.parseJson(jwtHeaders.getFullHeaderAsJsonString())
						, jwtCtx.getJwtClaims().getClaimsMap());
				
			} catch (InvalidJwtException e1) {
				throw new PLTJWTVerificationException("Could not parse jwt:" + signedjwt, e1);
			} catch (JoseException e) {
				throw new PLTJWTVerificationException("Could not parse jwt as json:" + signedjwt, e);
			}
		}
		
		private Headers getUnverifiedJWTHeaders(JwtContext jwtContext) {
			List<JsonWebStructure> webStructures = jwtContext.getJoseObjects();
			// A token with no JOSE object has no header to read, so it is rejected instead of
			// failing on get(0).
			if (webStructures.size() == 0) { 
				throw new PLTJWTVerificationException(
						"jwt is invalid. could not find header/signature:" + jwtContext.getJwt());
			}
			JsonWebStructure webStruct = webStructures.get(0);
			return webStruct.getHeaders();
		}
	}

	/**
	 * jose4j key resolver for a single token. It holds the unverified token to read issuer and
	 * kid, and records whether the key came from a URI so the caller can decide on a retry. It can
	 * also force a key-set refresh.
	 */
	private static class DefaultVerificationKeyResolver implements
			VerificationKeyResolver {
		PLTJWT unverifiedJwt;
		boolean forceRefreshURICache = false;
		/**
		 * Set only by resolveKeyFromURI after a key is found, and read by parseSignedJwt after a
		 * signature failure.
		 */
		Boolean keyCamefromURI = false;
		EndpointConfig _endpointConfig;

		private DefaultVerificationKeyResolver(PLTJWT unverifiedJwt,
					EndpointConfig endpointConfig,
					boolean refreshCache) {
			this.unverifiedJwt = unverifiedJwt;
			this.forceRefreshURICache = refreshCache;
			this._endpointConfig = endpointConfig;
		}

		private DefaultVerificationKeyResolver(PLTJWT unverifiedJwt,
				EndpointConfig endpointConfig) {
			this(unverifiedJwt, endpointConfig, false);
		}

		private Boolean keyFromURI() {
			return keyCamefromURI;
		}

		@Override
		public Key resolveKey(JsonWebSignature jws,
				List<JsonWebStructure> nestingContext)
				throws UnresolvableKeyException {
			
			// try from URI
			Key fetchedKey = resolveKeyFromURI(jws, nestingContext);
			
			// A null from the URI path means no URI resolver is configured for the issuer. A
			// configured resolver that finds no key throws instead, so the store is never tried in
			// that case.
			if(!YFCCommon.isVoid(fetchedKey))
				return fetchedKey;
			
			// if we are unable to find the key from URI, 
			// then resort to fetch from keyloader factory.
			
			return loadKeyFromStore();
		}
		
		private Key resolveKeyFromURI(JsonWebSignature jws,
				List<JsonWebStructure> nestingContext)
						throws UnresolvableKeyException {

			
			// The timer ends in finally, so it also closes on early returns and on exceptions.
			_cat.beginTimer("resolveKeyFromURI");
			try {
				String issuer = unverifiedJwt.getJWTBody().getIssuer();
				String kid = unverifiedJwt.getJWTHeader().getKeyId();


				HttpsUriKeyResolver keyResolver = PLTVerificationKeyHelper.
						getURIVerificationKeyResolverIfConfigured(issuer, _endpointConfig);

				if (keyResolver == null)
					return null;

				// Only the retry resolver has this flag set, so the first attempt uses whatever
				// key set the resolver already holds.
				if (forceRefreshURICache)
					keyResolver.build(); // to force refresh of the jwks.

				Key fetchedKey = keyResolver.resolveKey(jws, nestingContext);
				if(YFCCommon.isVoid(fetchedKey)) {

					throw new PLTJWTVerificationException(
							"No secret/public key found for issuer:" + issuer + ", kid:" + kid);
				}
				keyCamefromURI = true;
				return fetchedKey;

			}finally {
				_cat.endTimer("resolveKeyFromURI");
			}
		}

		private Key loadKeyFromStore() {
			_cat.beginTimer("loadKeyFromStore");
			try {
				Key fetchedKey = null;
				String issuer = unverifiedJwt.getJWTBody().getIssuer();
				String kid = unverifiedJwt.getJWTHeader().getKeyId();
				IPLTJWTVerificationKeyLoader keyLoader = PLTVerificationKeyHelper
						.getVerificationKeyLoader(issuer, _endpointConfig);

				// Loaders that handle endpoints also get the endpoint config; any other loader
				// gets only the issuer and the header map.
				if(keyLoader instanceof EndpointEnabledKeyLoader) {
					fetchedKey = ((EndpointEnabledKeyLoader)keyLoader).
							loadKeyForVerification(issuer, unverifiedJwt.getJWTHeader().getMap(), _endpointConfig);
				}

				else { // default key loader will be used. 
					fetchedKey = keyLoader.loadKeyForVerification(
							issuer, unverifiedJwt.getJWTHeader().getMap());
				}
				// A void key from either loader is an error, not a reason to fall back.
				if(YFCCommon.isVoid(fetchedKey)) {

					throw new PLTJWTVerificationException("No secret/public key found for issuer:"
							+ issuer + ", kid:" + kid);
				}

				return fetchedKey;
			}finally {
				_cat.endTimer("loadKeyFromStore");
			}
		}
	}
}
