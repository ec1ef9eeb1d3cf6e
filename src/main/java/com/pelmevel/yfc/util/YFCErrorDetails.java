package com.pelmevel.yfc.util;

/**
 * An error code with the text that tells more about this occurrence of it.
 */
public class YFCErrorDetails {
    private final String errorCode;
    private final String additionalDetails;

    public YFCErrorDetails(String errorCode, String additionalDetails) {
        this.errorCode = errorCode;
        this.additionalDetails = additionalDetails;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }
}
