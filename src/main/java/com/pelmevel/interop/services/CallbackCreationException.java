package com.pelmevel.interop.services;

/**
 * Thrown by ServiceContext.createCallback when no callback can be made.
 */
public class CallbackCreationException extends ServiceException {
    public CallbackCreationException(String errorCode) {
        super(errorCode);
    }
}
