package com.pelmevel.yfs.japi;

/**
 * Thrown by user exits. Code and description are optional; a caller without a code falls back to
 * the message.
 */
public class YFSUserExitException extends Exception {
    private String errorCode = null;
    private String errorDescription = null;

    public YFSUserExitException() {
        super("User Exit Failed!");
    }

    public YFSUserExitException(String message) {
        super(message);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
