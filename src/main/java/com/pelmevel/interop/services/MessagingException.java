/*
 * Thrown by ServiceMessage accessors and ServiceCallback calls. Each constructor passes its
 * arguments unchanged to the ServiceException constructor of the same shape.
 */
package com.pelmevel.interop.services;

import com.pelmevel.yfc.util.YFCErrorDetails;

public class MessagingException extends ServiceException {
    public MessagingException() {
        super();
    }

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(Exception ex) {
        super(ex);
    }

    public MessagingException(Exception ex, String errorCode) {
        super(ex, errorCode);
    }

    /**
     * Both strings are an error code and its description, not a message.
     */
    public MessagingException(String errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }

    public MessagingException(YFCErrorDetails errorDetails) {
        super(errorDetails);
    }
}
