package com.pelmevel.yfs.japi.util;

/**
 * Thrown by an external authenticator to have the login checked by the internal authentication
 * instead.
 */
public class YFSUseInternalAuthException extends RuntimeException {
    public YFSUseInternalAuthException() {
        super();
    }

    public YFSUseInternalAuthException(String message) {
        super(message);
    }
}
