/*
 * Maps a JWT email address to one internal login id by querying users under a system-call context.
 * It first matches the lower-cased contact email column, then falls back to users whose contact
 * address record holds the email as given. No match returns null, and several matches give an
 * error. The email is kept in an instance field that the query helpers read, so findInternalUser
 * must set it first.
 */
package com.ibm.sterling.afc.jwt.auth.usermapper;

import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.List;

public class UserEmailMapper extends PLTJWTUserMapperFactory {
    private static YFCLogCategory _cat = YFCLogCategory.instance(UserEmailMapper.class);

    private String userEmailId = null;

   
    @Override
    public String findInternalUser(UserMapping userMapping) {
        
        
        // A null or void email stops here with an exception, before any context is opened.
        userEmailId = userMapping.userEmail;

        if (YFCCommon.isVoid(userEmailId))
            throw new PLTJWTUserMappingException("user email missing. Cannot find oms user based on email." + userEmailId);

        return getUserFromDatabase();
    }
    

    private String getUserFromDatabase() {

        if (_cat.isDebugEnabled())
            _cat.debug("querying database to find user with email:" + userEmailId);

        YCPContext ctx = null;
        try {
            ctx = new YCPContext("jwt.UserEmailMapper", "jwt.UserEmailMapper");
            ctx.setSystemCall(true);
            
            List<YFS_User> userList = findUserByLowerCaseUserContactEmail(ctx);

            // The fallback runs only when the lower-case lookup finds nothing, and it compares the
            // person email without lower-casing it.
            if (userList.size() == 0) {
                userList = findUserWithEmailFromContactPersonInfo(ctx);

                if (userList.size() == 0)
                    return null;
            }

            if (userList.size() > 1)
                throw new PLTJWTUserMappingException("Found more than one users with same email id:" + userEmailId);

            if (_cat.isDebugEnabled())
                _cat.debug("Found user id:" + userList.get(0).getLoginid() + " for email:" + userEmailId);

            return userList.get(0).getLoginid();

        } catch (Exception e) {
            // Every failure inside the try, including the duplicate-email exception above, is
            // wrapped again in a new mapping exception with this message.
            throw new PLTJWTUserMappingException("Error finding user with email:" + userEmailId, e);
        } finally {
            // The context is closed on every path, and close errors are dropped so they never
            // replace the result or the original error.
            if (ctx != null)
                try {
                    ctx.close();
                } catch (Exception ignore) {
                }
        }
    }

    private List<YFS_User> findUserByLowerCaseUserContactEmail(YFSContext ctx) {
        // use lower case contact email criteria
        PLTQueryBuilder builder = new PLTQueryBuilder().
        		appendString("CONTACT_EMAIL_LOW", "=", userEmailId.toLowerCase());
        
        return YFS_UserDBHome.getInstance().listWithWhere(ctx, builder, 2);
    }

    private List<YFS_User> findUserWithEmailFromContactPersonInfo(YFSContext ctx) {
   
        // Builds CONTACTADDRESS_KEY IN ( SELECT PERSON_INFO_KEY FROM <person table> WHERE EMAILID
        // = <email> ), selecting users whose contact address is a person record with this email.
        PLTQueryBuilder builder = new PLTQueryBuilder().
			append("CONTACTADDRESS_KEY").appendSpace()
			.append("IN").appendSpace()
			.append("(").appendSpace()
			.append(" SELECT ").append("PERSON_INFO_KEY")
			.append(" FROM ").append(YFS_Person_InfoDBHome.getInstance().getTableName())
			.appendSpace()
			.append("WHERE").appendSpace()
			.appendString("EMAILID", "=", userEmailId)
			.appendSpace()
			.append(")");
			
        return YFS_UserDBHome.getInstance().listWithWhere(ctx, builder, 2);
    }

}
