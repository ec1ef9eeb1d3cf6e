/*
 * Resolves JWT signature verification keys fetched over HTTPS from a configured location, with
 * jose4j's HttpsJwks holding and caching the fetched key set. Each concrete variant's build()
 * creates the HttpsJwks for location, sets its cache duration from a shared default and installs a
 * PLTJWTGet carrying requestHeaders, so setReqHeaders must come before build(). resolveKey then
 * runs the validate hook and delegates to a resolver wrapping that HttpsJwks. The JWKS variant
 * hands PLTJWTGet no formatter, while the JWK and base64 variants register themselves as
 * formatters that turn the body into a one-key JsonWebKeySet.
 */
package com.ibm.sterling.afc.jwt.auth.verify.key;

import com.ibm.sterling.afc.jwt.auth.PLTJWTConstants;
import com.ibm.sterling.afc.jwt.auth.PLTJWTException;
import com.ibm.sterling.afc.jwt.auth.PLTJWTGet;
import com.ibm.sterling.afc.jwt.auth.PLTJWTUtil;
import com.ibm.sterling.afc.jwt.auth.PLTJsonMapPathParser;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jose4j.json.JsonUtil;
import org.jose4j.jwk.HttpsJwks;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.JsonWebKeySet;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver;
import org.jose4j.lang.JoseException;
import org.jose4j.lang.UnresolvableKeyException;

public abstract class HttpsUriKeyResolver implements PLTJWTConstants {

    private static final YFCLogCategory _cat = YFCLogCategory.instance(HttpsUriKeyResolver.class);

    /**
     * Cache duration in minutes, read once per class load.
     */
    private static final long DEFAULT_CACHE_DURATION;

    static {
        // Default of 180 minutes. A non-numeric value, or a null reaching Long.parseLong, throws
        // NumberFormatException and keeps 180; other exceptions from readProperty are not caught
        // and fail class initialisation.
        long l = 180;
        try {
            String cacheDuraStr = PLTJWTUtil.readProperty("yfs.jwt.verify.key.uri.cachefor");
            l = Long.parseLong(cacheDuraStr);
        } catch (NumberFormatException e) {
        }
        DEFAULT_CACHE_DURATION = l;
        if (_cat.isDebugEnabled()) {
            _cat.debug("setting default key uri cache duration in minutes=" + DEFAULT_CACHE_DURATION);
        }
    }

    protected final String issuer, location;

    protected Map<String, String> requestHeaders = new HashMap<String, String>();

    /**
     * volatile so the HttpsJwks installed by build() on one thread is seen by resolveKey on
     * others; it stays null until build() runs.
     */
    private volatile HttpsJwks httpJwks = null;

    protected void setHttsJwks(HttpsJwks httpJwks) {
        this.httpJwks = httpJwks;
    }

    protected HttpsUriKeyResolver(String issuer, String location) {
        this.issuer = issuer;
        this.location = location;
    }

    public abstract HttpsUriKeyResolver build();

    /**
     * Hook run before every key lookup; the default accepts any signature, and subclasses throw to
     * reject one.
     */
    protected void validate(JsonWebSignature jws) {
    }

    /**
     * Replaces the header map rather than merging into it, and only takes effect before build(),
     * which hands requestHeaders to the PLTJWTGet it creates.
     */
    public HttpsUriKeyResolver setReqHeaders(Map<String, String> reqHeaders) {
        this.requestHeaders = reqHeaders;
        return this;
    }

    /**
     * A new HttpsJwksVerificationKeyResolver is built per call but wraps the shared httpJwks, so
     * the fetched key set and its cache outlive the call. Exceptions from validate are unchecked
     * and propagate as they are, not as UnresolvableKeyException.
     */
    public Key resolveKey(JsonWebSignature jws, List<JsonWebStructure> nestingContext) throws UnresolvableKeyException {
        validate(jws);
        HttpsJwksVerificationKeyResolver verificationKeyResolver = new HttpsJwksVerificationKeyResolver(httpJwks);
        return verificationKeyResolver.resolveKey(jws, nestingContext);
    }

    public static class HttpsUriKeyResolverJwks extends HttpsUriKeyResolver {

        public HttpsUriKeyResolverJwks(String issuer, String location) {
            super(issuer, location);
        }

        @Override
        public HttpsUriKeyResolver build() {
            HttpsJwks httpJwks = new HttpsJwks(location);
            // Minutes to seconds: the default 180 becomes 10800.
            httpJwks.setDefaultCacheDuration(DEFAULT_CACHE_DURATION * 60);
            httpJwks.setSimpleHttpGet(new PLTJWTGet(this.requestHeaders));
            setHttsJwks(httpJwks);
            return this;
        }
    }

    /**
     * Handles an endpoint whose response is one JWK rather than a key set.
     */
    public static class HttpsUriKeyResolverJwk extends HttpsUriKeyResolver implements PLTJWTGet.ResponseBodyFormatter {

        public HttpsUriKeyResolverJwk(String issuer, String location) {
            super(issuer, location);
        }

        @Override
        public JsonWebKeySet format(String responseJson) {
            try {
                // Wraps the single parsed key in a one-element set; a parse failure becomes an
                // unchecked PLTJWTException carrying the raw response.
                return new JsonWebKeySet(new JsonWebKey[] { JsonWebKey.Factory.newJwk(responseJson) });
            } catch (JoseException e) {
                throw new PLTJWTException("Could not parse the http response as a JWK json:" + responseJson, e);
            }
        }

        @Override
        public HttpsUriKeyResolver build() {
            HttpsJwks httpJwks = new HttpsJwks(location);
            httpJwks.setDefaultCacheDuration(DEFAULT_CACHE_DURATION * 60);
            httpJwks.setSimpleHttpGet(new PLTJWTGet(requestHeaders, this));
            setHttsJwks(httpJwks);
            return this;
        }
    }

    public static class HttpsUriKeyResolverBase64 extends HttpsUriKeyResolver implements PLTJWTGet.ResponseBodyFormatter {

        /**
         * Paths and algorithm are read once per class load, defaulting to "kid", "key" and RS256.
         */
        private static final String KEYID_PATH = PLTJWTUtil.readProperty("yfs.jwk.verify.HTTPSBASE64.kid.path", "kid");
        private static final String KEYVAL_PATH = PLTJWTUtil.readProperty("yfs.jwk.verify.HTTPSBASE64.key.path", "key");
        private static final String KEYALGO = PLTJWTUtil.readProperty("yfs.jwk.verify.HTTPSBASE64.key.algo", "RS256");

        public HttpsUriKeyResolverBase64(String issuer, String location) {
            super(issuer, location);
        }

        @Override
        public HttpsUriKeyResolver build() {
            HttpsJwks httpJwks = new HttpsJwks(location);
            httpJwks.setDefaultCacheDuration(DEFAULT_CACHE_DURATION * 60);
            httpJwks.setSimpleHttpGet(new PLTJWTGet(this.requestHeaders, this));
            setHttsJwks(httpJwks);
            return this;
        }

        @Override
        protected void validate(JsonWebSignature jws) {
            // support only RSA based base64 encoded keys.
            String alg = jws.getAlgorithmHeaderValue();
            // Case-insensitive, so "rs256" passes; a missing alg header is null and fails every
            // comparison.
            if (!"RS256".equalsIgnoreCase(alg) && !"RS384".equalsIgnoreCase(alg) && !"RS512".equalsIgnoreCase(alg)) {
                throw new PLTJWTException("jwt algorithm not supported by this key resolver. algorithm:" + alg + ", key resolver:" + this);
            }
        }

        @Override
        public JsonWebKeySet format(String responseJson) {
            Map<String, Object> jsonMap;
            try {
                jsonMap = JsonUtil.parseJson(responseJson);
            } catch (JoseException e) {
                throw new PLTJWTException("could not parse the http response as a json:" + responseJson, e);
            }

            // find the key value as per the kid and keyval expressions configured, or fall back to grabbing it from top level value
            String keyid = (new PLTJsonMapPathParser(KEYID_PATH)).evaluate(jsonMap);
            // Configured paths win only when both give a non-void value, e.g.
            // {"kid":"k1","key":"<base64>"} with the default paths yields kid k1; otherwise the
            // loop below is tried.
            if (!YFCCommon.isVoid(keyid)) {
                String keyVal = (new PLTJsonMapPathParser(KEYVAL_PATH)).evaluate(jsonMap);
                if (!YFCCommon.isVoid(keyVal)) {
                    return getJwks(keyid, keyVal, responseJson);
                }
            }

            // Fallback: the first top-level entry, in the map's iteration order, with a non-void
            // key and a non-void string value is taken as kid and base64 key; nested objects and
            // numbers are skipped.
            for (String key : jsonMap.keySet()) {
                Object val = jsonMap.get(key);
                if (val instanceof String && !YFCCommon.isVoid(val) && !YFCCommon.isVoid(key)) {
                    String keyVal = (String) val;
                    return getJwks(key, keyVal, responseJson);
                }
            }

            // Reached for an empty object or one holding no string values.
            throw new PLTJWTException("Could not find a recognizable base64 key in json:" + responseJson);
        }

        private JsonWebKeySet getJwks(String kid, String keyVal, String responseJson) {
            try {
                // KEYALGO is checked on each call; this PLTJWTException is not among the caught
                // types, so it leaves the method as thrown.
                if (!"RS256".equalsIgnoreCase(KEYALGO) && !"RS384".equalsIgnoreCase(KEYALGO) && !"RS512".equalsIgnoreCase(KEYALGO)) {
                    throw new PLTJWTException("unsupported algorthim configured for base64 key uri:" + KEYALGO);
                }
                // Base64 and key-spec failures surface as the checked exceptions caught below,
                // each wrapped in an unchecked PLTJWTException.
                PublicKey pubKey = PLTVerificationKeyHelper.getRSAPublicKey(keyVal);
                JsonWebKey webkey = JsonWebKey.Factory.newJwk(pubKey);
                // The JWK carries the configured algorithm, signature use and the chosen kid, so
                // it can be matched against the JWT header's alg and kid.
                webkey.setAlgorithm(KEYALGO);
                webkey.setUse("sig");
                webkey.setKeyId(kid);
                if (_cat.isDebugEnabled()) {
                    _cat.debug("Found a valid rsa public key from uri response:" + webkey + ", resp:" + responseJson);
                }
                return new JsonWebKeySet(new JsonWebKey[] { webkey });
            } catch (JoseException e) {
                throw new PLTJWTException("Could not parse the http response as a JWK json:" + responseJson, e);
            } catch (NoSuchAlgorithmException e) {
                throw new PLTJWTException("Could not parse the uri key as a PublicKey object:" + responseJson, e);
            } catch (InvalidKeySpecException e) {
                throw new PLTJWTException("Could not parse the uri key as a PublicKey object:" + responseJson, e);
            }
        }
    }

    @Override
    public String toString() {
        // Appears in error messages such as the unsupported-algorithm one, adding issuer and
        // location to the default identity string.
        return super.toString() + "|Issuer:" + this.issuer + ", location:" + this.location;
    }

}
