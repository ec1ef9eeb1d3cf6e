/*
 * Base for verification key loaders that need an EndpointConfig: subclasses implement the
 * three-argument lookup, and the interface's two-argument form is closed off.
 */
package com.ibm.sterling.afc.jwt.auth.verify.key;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.PLTJWTConstants;

import java.security.Key;
import java.util.Map;

/**
 * Endpoint enabled verification key loader
 * 
 * 
 */
public abstract class EndpointEnabledKeyLoader implements IPLTJWTVerificationKeyLoader, PLTJWTConstants {

    public abstract Key loadKeyForVerification(String issuer, Map<String, Object> headerParams, EndpointConfig endpoint) throws PLTJWTKeyLoadException;

    @Override
    public Key loadKeyForVerification(String issuer, Map<String, Object> headerParams) throws PLTJWTKeyLoadException {
        // Always throws, so callers must use the overload that takes an EndpointConfig.
        throw new UnsupportedOperationException("this method should not be called for:" + EndpointEnabledKeyLoader.class.getName());
    }
}
