/*
 * Validates a file location string for the current web application. getValid rejects void input,
 * then looks up a per-application regular expression named "yfc-file-location-pattern". If one is
 * configured, the whole input must match it; without one, any non-void input passes unchanged.
 * getSafe filters the input before it is placed in error messages.
 */
package com.obbenor.woodstock.util.frame.file.impl;

import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.regex.SCRegularExpression;
import com.obbenor.security.dv.regex.SCRegularExpressionHelper;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.regex.Pattern;

public class PLTFileLocationRule extends
        SCJavaValidationRule<SCUIWebValidationContext> {

    @Override
    public String getValidInput(String context, String input)
            throws SCValidationException {
        return null;
    }

    @Override
    public String getValid(String context, String input)
            throws SCValidationException {
        // Void input fails with error_input_required, and the input itself is the only user
        // message argument.
        if (YFCCommon.isStringVoid(input)) {
            SCValidationException ex = new SCValidationException(
                    "error_input_required", "Input required: context="
                            + context + ", input=" + getSafe(context, input),
                    context);
            String[] str = { input };
            ex.setUserMessageForammters(str);
            throw ex;
        }
        SCUIWebValidationContext validationContext = this.getValidationContext();
        // The application id selects which configured pattern and which whitelist error message
        // apply.
        String applicationId = validationContext.getApplicationId();

        SCRegularExpression regularExpression = SCRegularExpressionHelper
                .getRegularExpression("yfc-file-location-pattern",
                        applicationId);
        // With no configured pattern, no format check is made at all.
        if (!YFCCommon.isVoid(regularExpression)) {
            Pattern compiledJavaPattern = regularExpression
                    .getCompiledJavaPattern();
            // matches() requires the entire input to fit the pattern, not just a substring; e.g.
            // the pattern [a-z]+ rejects "ab/c".
            if (!compiledJavaPattern.matcher(input).matches()) {
                String errorMsg = SCRegularExpressionHelper
                        .getWhitelistErrorMessage(
                                compiledJavaPattern.pattern(), applicationId);
                SCValidationException ex = new SCValidationException(
                        errorMsg,
                        "Input does not conform to pattern: context="
                                + context + ", pattern="
                                + compiledJavaPattern.pattern() + ", Input="
                                + getSafe(context, input), context);
                // In this branch the message arguments are the pattern and the filtered input, not
                // the raw input.
                String[] str = { compiledJavaPattern.pattern(),
                        getSafe(context, input) };
                ex.setUserMessageForammters(str);
                throw ex;
            }
        }
        return input;
    }

    /**
     * This Method strips out all characters other than letters, digits and
     * underscores in the given input.
     * 
     * @return String
     */
    public String getSafe(String context, String input) {
        // Void input yields the empty string rather than null.
        if (YFCCommon.isStringVoid(input))
            return "";
        // Keeps only characters that pass the test below, where isLetterOrDigit also accepts
        // non-ASCII letters; e.g. "a-b_c.1" becomes "ab_c1".
        StringBuffer stripped = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isLetterOrDigit(c)
                    || String.valueOf(c).equals("//")
                    || String.valueOf(c).equals("_"))
                stripped.append(c);
        }
        return stripped.toString();
    }

}
