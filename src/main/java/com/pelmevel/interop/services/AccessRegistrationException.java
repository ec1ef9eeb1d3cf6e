package com.pelmevel.interop.services;

/**
 * Thrown by ServiceContext.registerAccess when a client is already registered with the context.
 * The message is the error code.
 */
public class AccessRegistrationException extends ServiceException {
    public AccessRegistrationException(String errorCode) {
        super(errorCode);
    }
}
