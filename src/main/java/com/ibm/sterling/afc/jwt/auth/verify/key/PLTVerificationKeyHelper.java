/*
 * Looks up an issuer's configured HTTPS key resolver or verification key loader through
 * JWTIssuerConfig, and turns base64 or PEM RSA public key text into a PublicKey for the other
 * loaders.
 */
package com.ibm.sterling.afc.jwt.auth.verify.key;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.JWTIssuerConfig;
import com.ibm.sterling.afc.jwt.auth.PLTJWTConstants;
import com.ibm.sterling.afc.jwt.auth.PLTJWTUtil;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.xml.bind.DatatypeConverter;

public class PLTVerificationKeyHelper implements PLTJWTConstants {

    private static final YFCLogCategory _cat = YFCLogCategory.instance(PLTVerificationKeyHelper.class);

    public static HttpsUriKeyResolver getURIVerificationKeyResolverIfConfigured(String issuer, EndpointConfig endpoint) {
        if (_cat.isDebugEnabled()) {
            _cat.debug("checking uri verification key resolver for issuer [" + issuer + "]");
        }
        HttpsUriKeyResolver keyResolver = JWTIssuerConfig.getConfig(issuer, endpoint).getHttpsUriKeyResolver();
        if (_cat.isDebugEnabled()) {
            _cat.debug("found uri verification key resolver for issuer:" + issuer + ", as:" + keyResolver);
        }
        return keyResolver;
    }

    public static IPLTJWTVerificationKeyLoader getVerificationKeyLoader(String issuer, EndpointConfig endpoint) {
        if (_cat.isDebugEnabled()) {
            _cat.debug("getting verification key loader for issuer [" + issuer + "]");
        }

        // Same per-issuer config lookup as above, returning its verification key loader instead.
        IPLTJWTVerificationKeyLoader keyLoader = JWTIssuerConfig.getConfig(issuer, endpoint).getVerificationKeyLoader();

        if (_cat.isDebugEnabled()) {
            _cat.debug("Using verification key loader:" + keyLoader + ", for issuer:" + issuer);
        }

        return keyLoader;
    }

    /**
     * Create a public key object from an rsa public key base 64 string
     * 
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PublicKey getRSAPublicKey(String publicKeyBase64Encoded) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Trimming first lets a PEM footer followed by a newline sit at the very end before the
        // markers are trimmed; e.g. "-----BEGIN PUBLIC KEY-----\n<base64>\n-----END PUBLIC
        // KEY-----\n" loses its markers and the second trim drops the line breaks around the
        // base64. A null argument fails here with NullPointerException.
        publicKeyBase64Encoded = publicKeyBase64Encoded.trim();
        publicKeyBase64Encoded = PLTJWTUtil.trimFromBegin(publicKeyBase64Encoded, "-----BEGIN PUBLIC KEY-----");
        publicKeyBase64Encoded = PLTJWTUtil.trimFromEnd(publicKeyBase64Encoded, "-----END PUBLIC KEY-----");
        publicKeyBase64Encoded = publicKeyBase64Encoded.trim();
        byte[] byteKey = DatatypeConverter.parseBase64Binary(publicKeyBase64Encoded);

        return getRSAPublicKey(byteKey);
    }

    /**
     * Create a public key object from an rsa public key byte array
     * 
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PublicKey getRSAPublicKey(byte[] publicKeyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The bytes must be a DER X.509 SubjectPublicKeyInfo; a bare PKCS#1 RSA key or a non-RSA
        // key fails with InvalidKeySpecException.
        X509EncodedKeySpec X509publicKey = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");

        return kf.generatePublic(X509publicKey);
    }
}
