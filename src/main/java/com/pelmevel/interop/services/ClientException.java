package com.pelmevel.interop.services;

/**
 * Thrown by a ServiceContextAccess (the client code of a context) while it handles a message.
 */
public class ClientException extends ServiceException {
    public ClientException(Exception ex) {
        super(ex);
    }
}
