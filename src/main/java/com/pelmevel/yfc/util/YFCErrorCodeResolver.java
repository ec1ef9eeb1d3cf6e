package com.pelmevel.yfc.util;

/**
 * Looks up the description of an error code, as registered on YFCException.
 */
public interface YFCErrorCodeResolver {
    /**
     * The description of errorCode in the given locale, or null when none is known.
     */
    String getDescription(YFCLocale locale, String errorCode);

    /**
     * Called with an Error that a reflective call threw.
     */
    void handleError(Error error);
}
