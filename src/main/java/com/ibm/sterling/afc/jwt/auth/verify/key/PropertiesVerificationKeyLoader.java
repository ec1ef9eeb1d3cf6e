/*
 * Verifies RSA-signed JWTs with public keys stored as base64 property values, one property per
 * kid, read for the given endpoint. Built PublicKey objects are cached in a static map keyed by
 * kid and endpoint, so the property is read and parsed only on the first miss.
 */
package com.ibm.sterling.afc.jwt.auth.verify.key;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.PLTJWTException;
import com.ibm.sterling.afc.jwt.auth.PLTJWTUtil;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.security.Key;
import java.security.PublicKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key loader for public keys from properties
 * 
 */

public class PropertiesVerificationKeyLoader extends EndpointEnabledKeyLoader {

    private static YFCLogCategory _cat = YFCLogCategory.instance(PropertiesVerificationKeyLoader.class);

    // static cache for public keys so that they are not rebuilt for each call.
    private static Map<String, PublicKey> keycache = new ConcurrentHashMap<String, PublicKey>();

    @Override
    public Key loadKeyForVerification(String issuer, Map<String, Object> headerParams, EndpointConfig endpoint) {

        String alg = (String) headerParams.get("alg");
        // Only RS256, RS384 and RS512 pass, in any case; a missing alg is null and fails.
        if (!"RS256".equalsIgnoreCase(alg) && !"RS384".equalsIgnoreCase(alg) && !"RS512".equalsIgnoreCase(alg)) {
            // this loader is applicable only for RSA keys
            throw new PLTJWTException("jwt algorithm not supported by this key resolver. algorithm:" + alg + ", key resolver:" + this);
        }

        // find the public key to be used by the jwt kid
        String kid = (String) headerParams.get("kid");
        return getPublicKeyFromProperties(kid, headerParams, endpoint);
    }

    private PublicKey getPublicKeyFromProperties(String kid, Map<String, Object> headerParams, EndpointConfig endpoint) {

        String identifier = kid;

        if (_cat.isDebugEnabled()) {
            _cat.debug("identifier to get public key:" + identifier);
        }
        // first look for value in cache.
        String cacheKey = identifier + "_" + endpoint.getEndpoint();
        // Cache key joins kid and endpoint, e.g. kid "k1" on endpoint "ep" gives "k1_ep"; a token
        // with no kid gives "null_ep" and reads property yfs.jwt.verify.propkeyloader.null.
        PublicKey pubKey = keycache.get(cacheKey);

        if (YFCCommon.isVoid(pubKey)) {
            // do an expensive lookup of public key object.
            String base64EncodedKey = loadPublicKeyFromProperties(identifier, endpoint);
            pubKey = createPublicKeyObject(base64EncodedKey);
            // Entries are never removed here, so a changed property is not seen once its key is
            // cached; concurrent misses just rebuild and overwrite.
            keycache.put(cacheKey, pubKey);
        }

        if (_cat.isDebugEnabled()) {
            _cat.debug("will use publicKey object:" + pubKey);
        }

        return pubKey;
    }

    private PublicKey createPublicKeyObject(String base64EncodedKey) {
        try {
            if (_cat.isDebugEnabled()) {
                _cat.debug("creating publicKey object from:" + base64EncodedKey);
            }
            return PLTVerificationKeyHelper.getRSAPublicKey(base64EncodedKey);
        } catch (Exception e) {
            throw new PLTJWTKeyLoadException("Error creating PublicKey object from public key", e);
        }
    }

    private String loadPublicKeyFromProperties(String identifier, EndpointConfig endpoint) {

        String base64EncodedKey = PLTJWTUtil.readProperty(("yfs.jwt.verify.propkeyloader." + identifier), endpoint);

        // A void value throws before anything is cached, so a later call retries the lookup.
        if (YFCCommon.isVoid(base64EncodedKey)) {
            throw new PLTJWTKeyLoadException("no public key found for issuer and kid:" + identifier);
        }

        return base64EncodedKey;
    }
}
