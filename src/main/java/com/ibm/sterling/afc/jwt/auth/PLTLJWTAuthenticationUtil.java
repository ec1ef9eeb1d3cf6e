/*
 * Authenticates callers from signed JWTs and also creates signed JWTs for a user. On the inbound
 * path, authenticateUser verifies the token with the endpoint's parser, checks the issuer and key
 * id against the permission manager's block lists, resolves the internal user through a
 * factory-chosen claims parser, and then checks that user too. On the outbound path, createJWT
 * builds claims from configuration properties and signs them with an RSA private key loaded by
 * alias. It returns an empty string instead of throwing when configuration is missing or any step
 * fails.
 */
package com.ibm.sterling.afc.jwt.auth;

import com.ibm.sterling.afc.jwt.auth.claimparser.EndpointEnabledClaimsParser;
import com.ibm.sterling.afc.jwt.auth.claimparser.IPLTJWTClaimsParser;
import com.ibm.sterling.afc.jwt.auth.claimparserfactory.PLTClaimsParserFactory;
import com.ibm.sterling.afc.jwt.auth.usermapper.PLTJWTUserMappingException;
import com.ibm.sterling.afc.jwt.auth.verify.PLTJWTParser;
import com.ibm.sterling.afc.jwt.auth.verify.PLTJWTVerificationException;
import com.ibm.sterling.afc.jwt.auth.verify.key.KeyStorePrivateKeyLoader;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;

public class PLTLJWTAuthenticationUtil
{
    private static YFCLogCategory _cat = YFCLogCategory.instance(PLTLJWTAuthenticationUtil.class);

    /**
     * Uses the default endpoint configuration.
     */
    public static String authenticateUser(String jwt) throws PLTJWTVerificationException, PLTJWTUserMappingException, PLTJWTPermissionException
    {
        return authenticateUser(jwt, EndpointConfig.DEFAULT);
    }

    public static String authenticateUser(String jwt, EndpointConfig endpoint) throws PLTJWTVerificationException, PLTJWTUserMappingException, PLTJWTPermissionException
    {
        _cat.beginTimer("authenticateUser");
        // Falls back to DEFAULT so the parser and issuer lookups further down always receive a
        // configuration.
        if (YFCCommon.isVoid(endpoint))
        {
            endpoint = EndpointConfig.DEFAULT;
        }
        try
        {
            // Verification runs first, so the issuer and key id checked below come only from a
            // token whose signature has passed.
            PLTJWT verifiedJWT = verifySignedJWT(jwt, endpoint);

            if (PLTJWTPermissionManager.isIncomingJwtIssuerBlocked(verifiedJWT.getJWTBody().getIssuer()))
            {
                throw new PLTJWTPermissionException("jwt issuer blocked for JWT auth:" + verifiedJWT.getJWTBody().getIssuer());
            }

            if (PLTJWTPermissionManager.isVerificationKeyBlocked(verifiedJWT.getJWTHeader().getKeyId()))
            {
                throw new PLTJWTPermissionException("verification key id is blocked for JWT auth:" + verifiedJWT.getJWTHeader().getKeyId());
            }

            // The user block check comes after mapping because it tests the internal user id, not
            // a raw claim value.
            String authenticatedUser = getUserAfterVerification(verifiedJWT, endpoint);

            if (PLTJWTPermissionManager.isIncomingUserBlocked(authenticatedUser))
            {
                throw new PLTJWTPermissionException("user blocked for JWT auth:" + authenticatedUser);
            }

            return authenticatedUser;
        }
        catch (Exception e)
        {
            _cat.error(e);
            throw e;
        }
        finally
        {
            _cat.endTimer("authenticateUser");
        }
    }

    private static String getUserAfterVerification(PLTJWT verifiedJWT, EndpointConfig endpoint)
    {
        _cat.beginTimer("getUserAfterVerification");
        try
        {
            IPLTJWTClaimsParser claimParser = PLTClaimsParserFactory.getInstance().getClaimParser(verifiedJWT.getJWTBody(), endpoint);
            // Endpoint-aware parsers must receive the endpoint, because their one-argument form
            // throws UnsupportedOperationException; this check must come before the fallback call.
            if ((claimParser instanceof EndpointEnabledClaimsParser))
            {
                return ((EndpointEnabledClaimsParser) claimParser).getAuthenticatedUser(verifiedJWT.getJWTBody().getMap(), endpoint);
            }
            return claimParser.getAuthenticatedUser(verifiedJWT.getJWTBody().getMap());

        }
        catch (Exception e)
        {
            // Any other failure, including path errors from PLTJsonMapPathParser or a runtime
            // exception from the parser, becomes a PLTJWTUserMappingException with an empty
            // message.
            if ((e instanceof PLTJWTUserMappingException))
            {
                throw e;
            }
            throw new PLTJWTUserMappingException("", e);
        }
        finally
        {
            _cat.endTimer("getUserAfterVerification");
        }
    }

    private static PLTJWT verifySignedJWT(String jwt, EndpointConfig endpoint)
    {
        _cat.beginTimer("verifySignedJWT");
        try
        {
            // The parser is obtained per endpoint; the timer is stopped in finally even when
            // parsing throws.
            return PLTJWTParser.getInstance(endpoint).parseSignedJwt(jwt);
        }
        finally
        {
            _cat.endTimer("verifySignedJWT");
        }
    }

    /**
     * Reads Loginid and the UsergroupKey of each UserGroupList/UserGroup child, then delegates to
     * the array form; returns "" when the element is void or has no Loginid.
     */
    public static String createJWT(YFCElement ude)
    {
        String sUserId = null;
        try
        {
            List<String> userGroups = new ArrayList<String>();
            if ((YFCCommon.isVoid(ude)) || (!ude.hasAttribute("Loginid")))
                return "";
            sUserId = ude.getAttribute("Loginid");

            YFCElement ugl = ude.getChildElement("UserGroupLists");
            if (!YFCCommon.isVoid(ugl))
            {
                YFCIterable<YFCElement> it = ugl.getChildren("UserGroupList");
                while ((it.hasNext()))
                {
                    final YFCElement ugle = it.next();
                    // Void list entries are skipped instead of adding a group.
                    if (YFCCommon.isVoid(ugle))
                        continue;
                    YFCElement ug = ugle.getChildElement("UserGroup");
                    userGroups.add(ug.getAttribute("UsergroupKey"));
                }
            }
            return createJWT(sUserId, userGroups.toArray(new String[userGroups.size()]));
        }
        catch (Exception e)
        {
            // Any exception while reading the element is logged only at debug level and turned
            // into "", so callers must treat "" as no token.
            if (_cat.isDebugEnabled())
                _cat.debug("Exception while creating jwt:" + e);
            return "";
        }
    }

    public static String createJWT(String user, String[] usergroups)
    {
        _cat.beginTimer("createJWT");
        String jwt = "";
        try
        {
            // All four properties are required; the checks below return "" at the first void one.
            String issuer = PLTJWTUtil.readProperty("yfs.jwt.create.issuer");
            String audience = PLTJWTUtil.readProperty("yfs.jwt.create.audience");
            String alias = PLTJWTUtil.readProperty("yfs.jwt.create.pk.alias");
            String alg = PLTJWTUtil.readProperty("yfs.jwt.create.algorithm");

            if (YFCCommon.isVoid(issuer))
            {
                if (_cat.isDebugEnabled())
                    _cat.debug("issuer is null, exiting");
                return jwt;
            }
            if (YFCCommon.isVoid(audience))
            {
                if (_cat.isDebugEnabled())
                    _cat.debug("audience is null, exiting");
                return jwt;
            }
            if (YFCCommon.isVoid(alias))
            {
                if (_cat.isDebugEnabled())
                    _cat.debug("private key alias is null, exiting");
                return jwt;
            }
            if (YFCCommon.isVoid(alg))
            {
                if (_cat.isDebugEnabled())
                    _cat.debug("signing algorithm is null, exiting");
                return jwt;
            }

            JwtClaims claims = new JwtClaims();
            claims.setIssuer(issuer);
            claims.setAudience(audience);
            // The expiry comes from a property, defaulting to 5 minutes; nbf is now (0 minutes in
            // the past), a generated jti is set and iat is the current time.
            claims.setExpirationTimeMinutesInTheFuture(PLTJWTUtil.readIntProperty("yfs.jwt.create.expiration", 5).intValue());
            claims.setNotBeforeMinutesInThePast(0.0F);
            claims.setGeneratedJwtId();
            claims.setIssuedAtToNow();
            claims.setSubject(user);
            // The user goes into both the standard sub claim and a custom userID claim.
            claims.setClaim("userID", user);

            // Names are comma-separated and collected into a set, so duplicates collapse; for
            // example "tenant,region" sets tenant and region from
            // yfs.jwt.create.claims.tenant.value and yfs.jwt.create.claims.region.value.
            String additionalClaims = PLTJWTUtil.readProperty("yfs.jwt.create.claims");
            if (!YFCCommon.isStringVoid(additionalClaims))
            {
                Set<String> additionalClaimsSet = PLTJWTUtil.splitCommaSeparatedString(additionalClaims);
                Iterator<String> it = additionalClaimsSet.iterator();
                while (it.hasNext())
                {
                    String claimName = it.next();
                    String val = PLTJWTUtil.readProperty("yfs.jwt.create.claims." + claimName + ".value");
                    claims.setClaim(claimName, val);
                }

            }

            List<String> groups = Arrays.asList(usergroups);
            claims.setStringListClaim("groups", groups);

            JsonWebSignature jws = new JsonWebSignature();
            jws.setPayload(claims.toJson());

            // Only the three RSA algorithms are signed; any other configured value returns "".
            switch (alg)
            {
                case "RS256":
                case "RS384":
                case "RS512":
                    PrivateKey pk = KeyStorePrivateKeyLoader.getPrivateKey(alias);
                    jws.setKey(pk);
                    // The keystore alias doubles as the kid header, so a verifier can find the
                    // matching key by that id.
                    jws.setKeyIdHeaderValue(alias);

                    jws.setAlgorithmHeaderValue(alg);
                    // Produces the header.payload.signature compact form.
                    jwt = jws.getCompactSerialization();
                    break;
                default:
                    if (_cat.isDebugEnabled())
                        _cat.debug("Unsupported signing algorithm, exiting");
                    return jwt;
            }

        }
        catch (Exception e)
        {
            if (_cat.isDebugEnabled())
                _cat.debug("Exception while creating jwt:" + e);
            return jwt;
        }
        finally
        {
            _cat.endTimer("createJWT");
        }
        // Reached only after the RSA branch has signed successfully; the early returns above leave
        // jwt as "".
        return jwt;
    }
}
