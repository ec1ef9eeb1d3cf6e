/*
 * Builds and caches, per issuer and endpoint pair, the settings used to verify and read JWTs: a
 * claims parser, either an HTTPS URI key resolver or a verification key loader, and claim paths
 * for the default parser. getConfig is the entry point, and the private constructor runs
 * initialize. initialize reads every setting through getProperty, which tries the issuer-specific
 * key, then the global key, then a default. The claims parser must be set up first, because the
 * user-path settings apply only to DefaultClaimsParser. The resolver must come before the key
 * loader, because the loader is skipped once a resolver exists. Any setup failure throws
 * PLTJWTConfigException.
 */
package com.ibm.sterling.afc.jwt.auth;

import com.ibm.sterling.afc.jwt.auth.claimparser.DefaultClaimsParser;
import com.ibm.sterling.afc.jwt.auth.claimparser.IPLTJWTClaimsParser;
import com.ibm.sterling.afc.jwt.auth.verify.key.HttpsUriKeyResolver;
import com.ibm.sterling.afc.jwt.auth.verify.key.IPLTJWTVerificationKeyLoader;
import com.ibm.sterling.afc.jwt.auth.verify.key.PropertiesVerificationKeyLoader;
import com.ibm.sterling.afc.jwt.auth.verify.key.TruststoreSigningKeyLoader;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JWTIssuerConfig implements PLTJWTConstants
{
	private static final YFCLogCategory _cat = YFCLogCategory.instance(JWTIssuerConfig.class);
	/**
	 * Prefix of every property key read here; issuer-specific keys insert the issuer and a dot
	 * after it.
	 */
	private static final String YFS_DOT_JWT_DOT = "yfs.jwt.";
	private static final String DOT = ".";

	/**
	 * These suffixes are read only when the claims parser is DefaultClaimsParser or a subclass of
	 * it.
	 */
	private static final String OMS_USER_ID_PATH = "defclaimparser.user.path";
	private static final String OMS_USER_EMAIL_PATH = "defclaimparser.user.email.path";
	private static final String EXT_USER_REF_PATH = "defclaimparser.extuser.path";

	private static final String GLOBAL_DEFAULT_CLAIM_PARSER = DefaultClaimsParser.class.getName();
	private static final String CLAIMPARSER_CLASS = "claimparser.class";

	private static final String VERIFICATION_KEYLOADER = "verify.keyloader";

	/**
	 * Names matched case-insensitively against the verify.keyloader property; the three HTTPS
	 * names select a URI resolver instead of a key loader.
	 */
	public static final String HTTPSJWKS = "HTTPSJWKS"; 
	public static final String HTTPSJWK = "HTTPSJWK";
	public static final String HTTPSBASE64 = "HTTPSBASE64";
	public static final String JKSTRUSTSTORE = "JKSTRUSTSTORE";
	public static final String PROPERTIES = "PROPERTIES";
	private static final String HTTPS_URI = "verify.keyloader.httpsuri";
	/**
	 * Headers are read as this suffix plus 1, 2, 3 and so on; see readReqHeaders.
	 */
	private static final String HTTPS_REQ_HEADER_DOT = "verify.keyloader.req.header.";
	
	/**
	 * Keyed by issuer, underscore, endpoint name. Nothing in this class removes entries, so later
	 * property changes are not picked up for a key that is already cached.
	 */
	private static Map<String, JWTIssuerConfig> _cache = new ConcurrentHashMap<String, JWTIssuerConfig>();
	
	private String issuer = null;
	private String internalUserPath = null;
	private String internalUserEmail = null;
	private IPLTJWTClaimsParser claimParserInstance = null;
	private IPLTJWTVerificationKeyLoader verificationKeyLoaderInstance = null;
	private HttpsUriKeyResolver httpsUriKeyResolverInstance = null;
	private EndpointConfig endpoint;

	/**
	 * All setup runs eagerly here; if initialize throws, the exception leaves getConfig before the
	 * put, so nothing is cached for that key.
	 */
	private JWTIssuerConfig( final String issuer, final EndpointConfig endpoint ) {
		this.issuer = issuer;
		this.endpoint = endpoint;
		initialize();
	}

	public String getInternalUserPath() {
		return this.internalUserPath;
	}

	public String getInternalUserEmail() {
		return this.internalUserEmail;
	}

	public IPLTJWTClaimsParser getClaimParserInstance() {
		return this.claimParserInstance;
	}

	public IPLTJWTVerificationKeyLoader getVerificationKeyLoader() {
		return this.verificationKeyLoaderInstance;
	}

	public HttpsUriKeyResolver getHttpsUriKeyResolver() {
		return this.httpsUriKeyResolverInstance;
	}

	public static JWTIssuerConfig getConfig( final String issuer, EndpointConfig endpoint ) {
		
		if(YFCCommon.isVoid(endpoint)) {
			endpoint = EndpointConfig.DEFAULT;
		}
		
		// Issuer issA with no endpoint gives the key issA_default_endpoint.
		final String key = issuer + "_" + endpoint.getEndpoint();
		JWTIssuerConfig config = _cache.get(key);
		if(YFCCommon.isVoid(config)) {
			config = new JWTIssuerConfig(issuer, endpoint);
			_cache.put(key, config);
		}
		
		if(_cat.isDebugEnabled()) {
			_cat.debug("returning issuer config:" + config); 	
		}
		return config;
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// The key loader slot prints the URI resolver when one is set, else the key loader,
		// matching whichever of the two initialize filled.
		sb.append("Issuer|Endpoint::").append(this.issuer).append("|").append(this.endpoint.getEndpoint())
			.append(":,").append(OMS_USER_ID_PATH).append(":").append(getInternalUserPath())
			.append(",").append(OMS_USER_EMAIL_PATH).append(":").append(getInternalUserEmail())
			.append(",").append(CLAIMPARSER_CLASS).append(":").append(getClaimParserInstance())
			.append(",").append(VERIFICATION_KEYLOADER).append(":").append(getHttpsUriKeyResolver() != null ? (Object) getHttpsUriKeyResolver() : (Object) getVerificationKeyLoader());

		return sb.toString();
	}

	private void initialize() {
		if(_cat.isDebugEnabled()) {
			_cat.debug("initializing config for issuer:" + this.issuer);
		}
		initializeClaimParserFactoryLevelConfig();
		initializeDefaultClaimParserLevelConfig();
		initializeVerificationKeyHelperLevelConfig();
	}

	private void initializeDefaultClaimParserLevelConfig() {
		// instanceof also accepts subclasses of DefaultClaimsParser; with any other parser
		// internalUserPath and internalUserEmail stay null.
		if(!(getClaimParserInstance() instanceof DefaultClaimsParser)) {
			if(_cat.isDebugEnabled()) {
				_cat.debug("custom claims parser configured:" + getClaimParserInstance() + ", skipping default claim parser level initialization for the issuer:" + this.issuer);
			}
			return;
		}
		initializeInternalUserPath();
		initializeUserEmailPath();
	}

	private void initializeVerificationKeyHelperLevelConfig() {
		initializeURIVerificationKeyResolverIfConfigured();
		initializeKeyLoader();
		// Setup fails when both ended up void, so any config returned by getConfig has a resolver
		// or a loader.
		if( YFCCommon.isVoid(this.httpsUriKeyResolverInstance)
				&& YFCCommon.isVoid(this.verificationKeyLoaderInstance) ) {
			throw new PLTJWTConfigException("Neither verification key resolver nor key loader configured for issuer:" + this.issuer);
		}
	}

	private void initializeURIVerificationKeyResolverIfConfigured() {
		if(_cat.isDebugEnabled()) {
			_cat.debug("checking uri verification key resolver for issuer [" + this.issuer + "]");
		}
		// No default here: an unset verify.keyloader builds no resolver and lets
		// initializeKeyLoader fall back to JKSTRUSTSTORE.
		final String keyLoaderName = getProperty(VERIFICATION_KEYLOADER, this.issuer);
		if( SupportedKeyLoader.HTTPSJWKS.name.equalsIgnoreCase(keyLoaderName) ) {
			// Each HTTPS variant requires verify.keyloader.httpsuri and sends the same numbered
			// request headers; they differ only in the resolver class built.
			final String location = getHttpsResolverUriLocation(this.issuer, HTTPS_URI);
			this.httpsUriKeyResolverInstance = new HttpsUriKeyResolver.HttpsUriKeyResolverJwks(this.issuer, location).setReqHeaders(readReqHeaders(this.issuer)).build();			
		} else if( SupportedKeyLoader.HTTPSBASE64.name.equalsIgnoreCase(keyLoaderName) ) {
			final String location = getHttpsResolverUriLocation(this.issuer, HTTPS_URI);
			this.httpsUriKeyResolverInstance = new HttpsUriKeyResolver.HttpsUriKeyResolverBase64(this.issuer, location).setReqHeaders(readReqHeaders(this.issuer)).build(); 
		} else if( SupportedKeyLoader.HTTPSJWK.name.equalsIgnoreCase(keyLoaderName) ) {
			final String location = getHttpsResolverUriLocation(this.issuer, HTTPS_URI);
			this.httpsUriKeyResolverInstance = new HttpsUriKeyResolver.HttpsUriKeyResolverJwk(this.issuer, location).setReqHeaders(readReqHeaders(this.issuer)).build();
		}
		
		if(_cat.isDebugEnabled()) {
			_cat.debug("found uri verification key resolver for issuer:" + this.issuer + ", as:" + this.httpsUriKeyResolverInstance);
		}
	}

	private void initializeKeyLoader() {
		// Resolver and loader are exclusive: when the resolver step built one, the loader stays
		// null.
		if(! YFCCommon.isVoid(this.httpsUriKeyResolverInstance)) {
			if(_cat.isDebugEnabled()) {
				_cat.debug("Skipping verification key loader initialization as uri key resolver is configured as:" + this.httpsUriKeyResolverInstance + ", for issuer:" + this.issuer);
			}
			return;
		}
		// An unset verify.keyloader defaults to JKSTRUSTSTORE, so with no key settings at all the
		// truststore loader is used.
		final String keyLoaderName = getProperty(VERIFICATION_KEYLOADER, this.issuer, SupportedKeyLoader.JKSTRUSTSTORE.name);
		this.verificationKeyLoaderInstance = instantiateKeyLoader(keyLoaderName);
		if(_cat.isDebugEnabled()) {
			_cat.debug("Initialized verification key loader instance:" + this.verificationKeyLoaderInstance + ", for issuer:" + this.issuer);
		}
	}

	private String getHttpsResolverUriLocation(final String issuer, final String propName) {
		if(_cat.isDebugEnabled()) {
			_cat.debug("reading uri location for:" + propName + ", issuer:" + issuer);
		}
		String uriValue = getProperty(propName, issuer);			
		// This setting has no default, so an HTTPS key loader name without a URI fails setup here.
		if(YFCCommon.isVoid(uriValue)) {
			throw new PLTJWTConfigException("The uri for http uri key resolver is not configured:" + uriValue + ", prop:" + propName + ", issuer:" + issuer);
		}
		if(_cat.isDebugEnabled()) {
			_cat.debug("found uri location:" + uriValue);
		}
		return uriValue;
	}

	private void initializeClaimParserFactoryLevelConfig() {
		// Defaults to the DefaultClaimsParser class name, which instantiateClaimsParser builds
		// directly without reflection.
		final String claimParserClassName = getProperty(CLAIMPARSER_CLASS, this.issuer, GLOBAL_DEFAULT_CLAIM_PARSER);
		this.claimParserInstance = instantiateClaimsParser(claimParserClassName);
		if(_cat.isDebugEnabled()) {
			_cat.debug("Initialized claim parser class:" + this.claimParserInstance + ", for issuer:" + this.issuer);
		}
	}

	private void initializeInternalUserPath() {
		this.internalUserPath = getProperty(OMS_USER_ID_PATH, this.issuer);		
		if(_cat.isDebugEnabled()) {
			_cat.debug("initialized " + OMS_USER_ID_PATH + " for issuer:" + this.issuer + " as:" + this.internalUserPath);
		}
	}

	private void initializeUserEmailPath() {
		this.internalUserEmail = getProperty( OMS_USER_EMAIL_PATH, this.issuer);		
		if(_cat.isDebugEnabled()) {
			_cat.debug("initialized " + OMS_USER_EMAIL_PATH + " for issuer:" + this.issuer + " as:" + this.internalUserEmail);
		}
	}

	public String getProperty(final String propertySuffix, final String issuer) {
		return getProperty(propertySuffix, issuer, null);
	}
	
	/**
	 * For suffix claimparser.class and issuer issA, this reads yfs.jwt.issA.claimparser.class,
	 * then yfs.jwt.claimparser.class, then falls back to defaultVal. A void issuer skips the first
	 * key. The default is returned only when it is non-void; otherwise the result of the global
	 * lookup is returned as is.
	 */
	public String getProperty(final String propertySuffix, final String issuer, final String defaultVal) {
		if(_cat.isDebugEnabled()) {
			_cat.debug("getting property value for:" + propertySuffix + "," + issuer + "," + defaultVal);
		}
		String propertyVal = null;
		if(!YFCCommon.isVoid(issuer)) {
			propertyVal = readProperty(YFS_DOT_JWT_DOT + issuer + DOT + propertySuffix);
		}
		if(YFCCommon.isVoid(propertyVal)) {//non issuer specific
			propertyVal = readProperty(YFS_DOT_JWT_DOT + propertySuffix);
		}
		if(YFCCommon.isVoid(propertyVal) && !YFCCommon.isVoid(defaultVal)) {
			if(_cat.isDebugEnabled()) {
				_cat.debug("returning default val:" + defaultVal + " for " + issuer + ", prop:" + propertySuffix);
			}
			return defaultVal;
		}
		if(_cat.isDebugEnabled()) {
			_cat.debug("returning property val:" + propertyVal + " for " + issuer + ", prop:" + propertySuffix);
		}
		return propertyVal;
	}

	private String readProperty(final String key) {
		// Every read passes the full key together with this config's endpoint to
		// PLTJWTUtil.readProperty.
		return PLTJWTUtil.readProperty(key, this.endpoint);
	}

	/**
	 * Collects headers from verify.keyloader.req.header.1, .2 and so on, stopping at the first
	 * void index. A gap therefore ends the list: with .1 and .3 set, .3 is never read. A later
	 * index with the same header name overwrites an earlier one.
	 */
	private Map<String, String> readReqHeaders(final String issuer){

		Map<String, String> headerMap = new HashMap<String, String>(); 
		int count = 0;
		while(true) {
			count++;
			String headerFull = getProperty(HTTPS_REQ_HEADER_DOT + count, issuer);
			if(YFCCommon.isVoid(headerFull)) {
				break;
			}
			// A value without a colon is skipped, but the loop still goes on to the next index.
			if( !headerFull.contains(":")) {
				continue;
			}
			headerFull = headerFull.trim();
			// Splits at the first colon, so "X-Token: a:b" gives header X-Token and value a:b
			// after trimming. An entry whose name or value is void is dropped.
			final String header = headerFull.substring(0, headerFull.indexOf(":"));
			final String headerVal = headerFull.substring(headerFull.indexOf(":")+1);
			if(!YFCCommon.isVoid(header) && !YFCCommon.isVoid(headerVal)) {
				headerMap.put(header.trim(), headerVal.trim());
			}
		}

		return headerMap;
	}

	/**
	 * Reflection needs a public no-argument constructor. A missing class, a failing constructor or
	 * a class that is not an IPLTJWTClaimsParser all surface as PLTJWTConfigException.
	 */
	private static IPLTJWTClaimsParser instantiateClaimsParser(final String clazzName) {
		if(YFCCommon.isVoid(clazzName)) {
			return null;
		}
		try {
			if( GLOBAL_DEFAULT_CLAIM_PARSER.equals(clazzName) ) {
				return new DefaultClaimsParser();
			}
			return (IPLTJWTClaimsParser)Class.forName(clazzName).newInstance();
		} catch(Exception e) {
			throw new PLTJWTConfigException("Cound not instantiate claim parser class:" + clazzName, e);
		}
	}

	/**
	 * Maps the short names JKSTRUSTSTORE and PROPERTIES, case-insensitively, to built-in loader
	 * classes. Any other name except the HTTPS ones is treated as a fully qualified class name and
	 * loaded by reflection, with failures wrapped in PLTJWTConfigException.
	 */
	private static IPLTJWTVerificationKeyLoader instantiateKeyLoader(final String keyLoaderName) {
		if(YFCCommon.isVoid(keyLoaderName)) {
			return null;
		}
		String clazzName = keyLoaderName;
		if( SupportedKeyLoader.JKSTRUSTSTORE.name.equalsIgnoreCase(keyLoaderName) ) {
			clazzName = SupportedKeyLoader.JKSTRUSTSTORE.className;
		} else if( SupportedKeyLoader.PROPERTYSTORE.name.equalsIgnoreCase(keyLoaderName) ) {
			clazzName = SupportedKeyLoader.PROPERTYSTORE.className;
		} else if ( SupportedKeyLoader.HTTPSBASE64.name.equalsIgnoreCase(keyLoaderName)
				|| SupportedKeyLoader.HTTPSJWKS.name.equalsIgnoreCase(keyLoaderName)
				|| SupportedKeyLoader.HTTPSJWK.name.equalsIgnoreCase(keyLoaderName) ) {
			// HTTPS names are served by the URI resolver, so no loader is created for them.
			return null;
		}

		try {
			return (IPLTJWTVerificationKeyLoader)Class.forName(clazzName).newInstance();
		} catch(Exception e) {
			throw new PLTJWTConfigException("Cound not instantiate verification key loader class:" + clazzName, e);
		}
	}

	/**
	 * Pairs each accepted verify.keyloader name with its loader class; the HTTPS entries have no
	 * class because the URI resolver step handles them.
	 */
	public static class SupportedKeyLoader {
		public static final SupportedKeyLoader JKSTRUSTSTORE = new SupportedKeyLoader(JWTIssuerConfig.JKSTRUSTSTORE, TruststoreSigningKeyLoader.class.getName());
		/**
		 * Its accepted name is PROPERTIES, not PROPERTYSTORE.
		 */
		public static final SupportedKeyLoader PROPERTYSTORE = new SupportedKeyLoader(JWTIssuerConfig.PROPERTIES, PropertiesVerificationKeyLoader.class.getName());
		public static final SupportedKeyLoader HTTPSJWKS = new SupportedKeyLoader(JWTIssuerConfig.HTTPSJWKS, null);
		public static final SupportedKeyLoader HTTPSJWK = new SupportedKeyLoader(JWTIssuerConfig.HTTPSJWK, null);
		public static final SupportedKeyLoader HTTPSBASE64 = new SupportedKeyLoader(JWTIssuerConfig.HTTPSBASE64, null);
		
		public String name;
		private String className;
		private SupportedKeyLoader(String name, String className) {
			this.name = name;
			this.className = className;
		}
	}

}
