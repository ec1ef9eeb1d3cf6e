/*
 * Checks one input against a rule made of patterns and limits, in a fixed order: empty input
 * first, then length, then every whitelist pattern, then every blacklist pattern, stopping at the
 * first failure. Patterns come from two sources: those added as strings, compiled when added, and
 * regular expressions, compiled on first use. Both sources are merged into one list per check. A
 * refused input throws SCValidationException, whose user message is a message key. An accepted
 * input is returned unchanged. The thread's validation context supplies only the application id
 * for the message lookup.
 */
package com.obbenor.security.dv;

import com.obbenor.security.dv.regex.SCRegularExpression;
import com.obbenor.security.dv.regex.SCRegularExpressionHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * A rule of patterns: the input must hold a match of every whitelist pattern and of none of the blacklist
 * patterns (a pattern anchored with ^...$ must match the whole input), and keep within the maximum length.
 * Empty input passes unless null is not allowed.
 */
public class SCRegexValidationRule<C extends SCValidationContext> extends SCValidationRule<C> {

    /**
     * These getters hand out the live lists rather than copies, so whatever a caller adds to them
     * takes part in the next check.
     */
    private final ArrayList<Pattern> whitelistPatterns = new ArrayList<Pattern>();
    private final ArrayList<Pattern> blacklistPatterns = new ArrayList<Pattern>();
    private final ArrayList<SCRegularExpression> whitelistRegularExpressions = new ArrayList<SCRegularExpression>();
    private final ArrayList<SCRegularExpression> blacklistRegularExpressions = new ArrayList<SCRegularExpression>();
    /**
     * With the default of true, null and "" pass before any length or pattern check runs.
     */
    private boolean allowNull = true;
    /**
     * -1 means no limit; 0 refuses every non-empty input.
     */
    private int maximumLength = -1;

    public void addWhitelistPattern(String pattern) {
        // A bad pattern throws PatternSyntaxException here, at registration, not during
        // validation.
        whitelistPatterns.add(Pattern.compile(pattern));
    }

    public void addBlacklistPattern(String pattern) {
        blacklistPatterns.add(Pattern.compile(pattern));
    }

    public ArrayList<Pattern> getWhitelistPatterns() {
        return whitelistPatterns;
    }

    public ArrayList<Pattern> getBlacklistPatterns() {
        return blacklistPatterns;
    }

    public ArrayList<SCRegularExpression> getWhitelistRegularExpressions() {
        return whitelistRegularExpressions;
    }

    public ArrayList<SCRegularExpression> getBlacklistRegularExpressions() {
        return blacklistRegularExpressions;
    }

    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    public void setMaximumLength(int maximumLength) {
        this.maximumLength = maximumLength;
    }

    public String getValid(String context, String input) throws SCValidationException {
        // Because this check comes first, "" never reaches the whitelist, even when a whitelist
        // pattern would refuse it.
        if (input == null || input.length() == 0) {
            if (allowNull)
                return input;
            throw new SCValidationException("error_input_required", "Input required: context=" + context, context);
        }
        // Example: with maximumLength 10, a 12-character input is refused and "10" fills the
        // message placeholder.
        if (maximumLength >= 0 && input.length() > maximumLength) {
            SCValidationException ex = new SCValidationException("error_input_too_long", "Input exceeds maximum length of "
                    + maximumLength + ": context=" + context + ", length=" + input.length(), context);
            ex.setUserMessageForammters(new String[] { String.valueOf(maximumLength) });
            throw ex;
        }
        // Null when no context is set on this thread; the message helper then gets a null
        // application id.
        String applicationId = getValidationContext() == null ? null : getValidationContext().getApplicationId();
        // The rule works on a copy, so appending the compiled expressions does not make the field
        // list grow on every call.
        ArrayList<Pattern> whitelist = new ArrayList<Pattern>(whitelistPatterns);
        for (SCRegularExpression regex : whitelistRegularExpressions)
            if (regex != null && regex.getCompiledJavaPattern() != null)
                whitelist.add(regex.getCompiledJavaPattern());
        // find() accepts a match anywhere: "[0-9]" passes "ab1", while "^[0-9]+$" refuses it.
        for (Pattern p : whitelist) {
            if (!p.matcher(input).find())
                throw refused(SCRegularExpressionHelper.getWhitelistErrorMessage(p.pattern(), applicationId),
                        "Input does not conform to pattern", p, context);
        }
        // The blacklist is checked only after every whitelist pattern has matched.
        ArrayList<Pattern> blacklist = new ArrayList<Pattern>(blacklistPatterns);
        for (SCRegularExpression regex : blacklistRegularExpressions)
            if (regex != null && regex.getCompiledJavaPattern() != null)
                blacklist.add(regex.getCompiledJavaPattern());
        for (Pattern p : blacklist) {
            if (p.matcher(input).find())
                throw refused(SCRegularExpressionHelper.getBlacklistErrorMessage(p.pattern(), applicationId),
                        "Input matches an invalid pattern", p, context);
        }
        return input;
    }

    /**
     * The pattern text goes into the log message and also serves as the only formatter of the user
     * message.
     */
    private SCValidationException refused(String userMessage, String logMessage, Pattern p, String context) {
        SCValidationException ex = new SCValidationException(userMessage, logMessage + ": context=" + context
                + ", pattern=" + p.pattern(), context);
        ex.setUserMessageForammters(new String[] { p.pattern() });
        return ex;
    }
}
