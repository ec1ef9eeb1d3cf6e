/*
 * Maps a JWT user id to the login id of an existing internal user through a login-id lookup under
 * a system-call context. A missing id or a missing user raises a mapping exception. The id is held
 * in an instance field that findInternalUser sets before the query runs.
 */
package com.ibm.sterling.afc.jwt.auth.usermapper;

import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

public class UserIdMapper extends PLTJWTUserMapperFactory {
    private static YFCLogCategory _cat = YFCLogCategory.instance(UserIdMapper.class);

    private String omsUserId  = null;
    

	@Override
    public String findInternalUser(UserMapping userMapping) {       
        
        omsUserId = userMapping.userId;
        
        if (YFCCommon.isVoid(omsUserId))
            throw new PLTJWTUserMappingException("user id missing. Cannot find oms user."+ omsUserId);
        
        return getUserFromDatabase();
    }
    

    private String getUserFromDatabase() {

        if (_cat.isDebugEnabled())
            _cat.debug("querying database to find oms user with id:" + omsUserId);

        YCPContext ctx = null;
        try {
            ctx = new YCPContext("jwt.UserIdMapper", "jwt.UserIdMapper");
            ctx.setSystemCall(true);
            
            YFS_User user = YFS_UserDBHome.getInstance().selectWithLoginID(ctx,omsUserId);

            if (_cat.isDebugEnabled())
                _cat.debug("returning oms user:" + user + " for id:" + omsUserId);
            
            // A user that is not found becomes a mapping exception here, rather than a null return
            // as in the email mapper.
            if(YFCCommon.isVoid(user))
            	throw new PLTJWTUserMappingException("No user found: " + omsUserId);

            return user.getLoginid();
        } catch (Exception e) {
        	// Mapping exceptions pass through unchanged, so the not-found message is not wrapped a
        	// second time; other errors are wrapped.
        	if(e instanceof PLTJWTUserMappingException)
        		throw (PLTJWTUserMappingException)e;
        	
            throw new PLTJWTUserMappingException("Error finding user: " + omsUserId, e);
        } finally {
            if (ctx != null)
                try {
                    ctx.close();
                } catch (Exception ignore) {
                }
        }
    }
}
