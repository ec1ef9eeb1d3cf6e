package com.obbenor.security.dv.regex;

import com.obbenor.security.dv.SCDVUtils;
import com.pelmevel.yfc.util.YFCConfigurator;

/**
 * Named regular expressions and the message keys for input that breaks a pattern. A named expression is the
 * setting of that name (its Java form, used for the JavaScript form too).
 */
public class SCRegularExpressionHelper {

    public static final String WHITELIST_ERROR_MESSAGE = "error_input_does_not_match_pattern";

    public static final String BLACKLIST_ERROR_MESSAGE = "error_input_matches_invalid_pattern";

    /**
     * @return null when no expression of that name is set
     */
    public static SCRegularExpression getRegularExpression(String name, String applicationId) {
        String pattern = YFCConfigurator.getInstance().getProperty(name);
        if (SCDVUtils.isVoid(pattern))
            return null;
        return new SCRegularExpression(name, pattern, pattern);
    }

    public static String getWhitelistErrorMessage(SCRegularExpression regex, String applicationId) {
        return getWhitelistErrorMessage(regex.getJavaPattern(), applicationId);
    }

    public static String getWhitelistErrorMessage(String pattern, String applicationId) {
        return WHITELIST_ERROR_MESSAGE;
    }

    public static String getBlacklistErrorMessage(SCRegularExpression regex, String applicationId) {
        return getBlacklistErrorMessage(regex.getJavaPattern(), applicationId);
    }

    public static String getBlacklistErrorMessage(String pattern, String applicationId) {
        return BLACKLIST_ERROR_MESSAGE;
    }
}
