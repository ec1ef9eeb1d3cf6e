package com.ibm.sterling.afc.jwt.auth.usermapper;

import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory class to find internal system user to which the external JWT
 * credentials are mapped.
 *
 */
public abstract class PLTJWTUserMapperFactory {
    public static final String TYPE_EMAIL_MAPPER = "EMAIL_MAPPER";
    public static final String TYPE_USERID_MAPPER = "USERID_MAPPER";

    /**
     * 
     * @param userMapping
     *            criteria used to map a JWT token to internal oms user
     * @return login id of the internal user
     */
    public abstract String findInternalUser(UserMapping userMapping);

    /**
     * Chainable holder for the claims a mapper uses to look up the internal user. Mappers read the
     * fields directly.
     */
    public static class UserMapping {
        protected String userEmail;
        protected String userId;
        Map<String, Object> userFields;

        public UserMapping setUserEmail(String userEmail) {
            this.userEmail = userEmail;
            return this;
        }

        public UserMapping setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * The map is created on the first add. Adding an existing key replaces the earlier value.
         */
        public UserMapping addUserField(String userField, Object value) {
            if (YFCCommon.isVoid(userFields))
                userFields = new HashMap<String, Object>();
            userFields.put(userField, value);
            return this;
        }
    }

    /**
     * 
     * @param type
     * Currently supported: {@link #TYPE_EMAIL_MAPPER} or {@link #TYPE_USERID_MAPPER}
     * 
     * @return a mapper instance
     */
    public static PLTJWTUserMapperFactory getMapper(String type) {
        // type must not be null. Matching is case-sensitive, any other value throws
        // PLTJWTUserMappingException, and each call returns a new mapper.
        if (type.equals(TYPE_EMAIL_MAPPER)) {
                    return new UserEmailMapper();
            }
        else if (type.equals(TYPE_USERID_MAPPER)) {
                    return new UserIdMapper();
            }

        throw new PLTJWTUserMappingException("unsupported type:" + type);
    }

}
