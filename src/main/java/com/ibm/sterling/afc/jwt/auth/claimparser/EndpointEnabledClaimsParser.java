/*
 * Base for claims parsers that need the endpoint configuration. Its endpoint-less interface method
 * always throws UnsupportedOperationException, so callers must use the two-argument form, which
 * PLTLJWTAuthenticationUtil selects through an instanceof check.
 */
package com.ibm.sterling.afc.jwt.auth.claimparser;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.PLTJWTConstants;
import com.ibm.sterling.afc.jwt.auth.usermapper.PLTJWTUserMappingException;

import java.util.Map;

public abstract class EndpointEnabledClaimsParser
        implements IPLTJWTClaimsParser, PLTJWTConstants
{
    public abstract String getAuthenticatedUser(Map<String, Object> claimsMap, EndpointConfig endpoint)
            throws PLTJWTUserMappingException;

    public String getAuthenticatedUser(Map<String, Object> claims)
            throws PLTJWTUserMappingException
    {
        throw new UnsupportedOperationException("this method should not be called for:" + EndpointEnabledClaimsParser.class.getName());
    }
}
