/*
 * Contract for turning a verified JWT's claims map into an internal user id, failing with
 * PLTJWTUserMappingException.
 */
package com.ibm.sterling.afc.jwt.auth.claimparser;

import com.ibm.sterling.afc.jwt.auth.usermapper.PLTJWTUserMappingException;

import java.util.Map;

public abstract interface IPLTJWTClaimsParser
{
    public abstract String getAuthenticatedUser(Map<String, Object> claimsMap)
            throws PLTJWTUserMappingException;
}
