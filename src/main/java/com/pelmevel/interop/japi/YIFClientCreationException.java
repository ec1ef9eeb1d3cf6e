package com.pelmevel.interop.japi;

/**
 * An API client could not be created; the message tells why.
 */
public class YIFClientCreationException extends Exception {
    public YIFClientCreationException(String message) {
        super(message);
    }
}
