/*
 * Contract for loading the key that verifies a JWT from its issuer and header parameters.
 */
package com.ibm.sterling.afc.jwt.auth.verify.key;

import java.security.Key;
import java.util.Map;

public interface IPLTJWTVerificationKeyLoader {

    public Key loadKeyForVerification(String issuer, Map<String, Object> headerParams) throws PLTJWTKeyLoadException;
}
