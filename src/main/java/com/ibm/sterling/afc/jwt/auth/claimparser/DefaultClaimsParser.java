/*
 * Resolves the internal user id from verified JWT claims, using paths configured per issuer and
 * endpoint. It first reads an internal user id at the configured path and confirms it through the
 * USERID_MAPPER mapper. Only if that path is unset or yields a void value does it read an email at
 * the email path and map it through EMAIL_MAPPER. A mapper returning no user, or neither path
 * yielding a value, raises PLTJWTUserMappingException.
 */
package com.ibm.sterling.afc.jwt.auth.claimparser;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.JWTIssuerConfig;
import com.ibm.sterling.afc.jwt.auth.PLTJsonMapPathParser;
import com.ibm.sterling.afc.jwt.auth.usermapper.PLTJWTUserMapperFactory;
import com.ibm.sterling.afc.jwt.auth.usermapper.PLTJWTUserMappingException;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Map;

public class DefaultClaimsParser extends EndpointEnabledClaimsParser
{
    private static YFCLogCategory _cat = YFCLogCategory.instance(DefaultClaimsParser.class);

    public DefaultClaimsParser()
    {
    }

    public String getAuthenticatedUser(Map<String, Object> claimsMap, EndpointConfig endpoint) throws PLTJWTUserMappingException
    {
        if (_cat.isDebugEnabled())
        {
            _cat.debug("First checking if oms user id is present in the JWT claims...");
        }

        String omsUserId = readInternalUserIdFromClaims(claimsMap, endpoint);

        if (_cat.isDebugEnabled())
        {
            _cat.debug("Found oms user id:" + omsUserId + ", claims:" + claimsMap);
        }

        // Once a user id is present, a failed lookup throws immediately and never falls back to
        // the email path.
        if (!YFCCommon.isVoid(omsUserId))
        {
            String verifiedOmsUserId = PLTJWTUserMapperFactory.getMapper("USERID_MAPPER").findInternalUser(new PLTJWTUserMapperFactory.UserMapping().setUserId(omsUserId));
            if (YFCCommon.isVoid(verifiedOmsUserId))
            {
                throw new PLTJWTUserMappingException("no oms user found as:" + omsUserId);
            }
            return verifiedOmsUserId;
        }

        if (_cat.isDebugEnabled())
        {
            _cat.debug("oms user id not found. Now checking if user email id is present in the JWT claims...");
        }

        String userEmailId = readUserEmailIdFromClaims(claimsMap, endpoint);
        if (_cat.isDebugEnabled())
        {
            _cat.debug("read user email id:" + userEmailId + ", claims:" + claimsMap);
        }

        // Both lookups produced nothing, so there is no claim to map.
        if (YFCCommon.isVoid(userEmailId))
        {
            throw new PLTJWTUserMappingException("no user or email mapping found in the jwt:" + claimsMap);
        }

        String mappedOmsUserId = PLTJWTUserMapperFactory.getMapper("EMAIL_MAPPER").findInternalUser(new PLTJWTUserMapperFactory.UserMapping().setUserEmail(userEmailId));

        if (YFCCommon.isVoid(mappedOmsUserId))
        {
            throw new PLTJWTUserMappingException("Cound not find a user with email:" + userEmailId);
        }

        if (_cat.isDebugEnabled())
        {
            _cat.debug("Returning oms user:" + mappedOmsUserId + " based on email:" + userEmailId + ", claims:" + claimsMap);
        }

        return mappedOmsUserId;
    }

    private String readInternalUserIdFromClaims(Map<String, Object> claimsMap, EndpointConfig endpoint)
    {
        // The iss claim selects the issuer's configuration; a non-string iss would fail this cast.
        String issuer = (String) claimsMap.get("iss");
        String omsUserPath = JWTIssuerConfig.getConfig(issuer, endpoint).getInternalUserPath();
        // An unset path means this issuer carries no internal id; returning the void value lets
        // the caller move on to the email lookup.
        if (YFCCommon.isVoid(omsUserPath))
        {
            return omsUserPath;
        }
        // May throw PLTJWTException when the claims do not match the path's shape;
        // PLTLJWTAuthenticationUtil wraps that as a mapping failure.
        return new PLTJsonMapPathParser(omsUserPath).evaluate(claimsMap);
    }

    private String readUserEmailIdFromClaims(Map<String, Object> claimsMap, EndpointConfig endpoint)
    {
        String issuer = (String) claimsMap.get("iss");
        String userEmailPath = JWTIssuerConfig.getConfig(issuer, endpoint).getInternalUserEmail();
        // An unset email path makes the caller report that no mapping was found.
        if (YFCCommon.isVoid(userEmailPath))
        {
            return userEmailPath;
        }
        return new PLTJsonMapPathParser(userEmailPath).evaluate(claimsMap);
    }
}
