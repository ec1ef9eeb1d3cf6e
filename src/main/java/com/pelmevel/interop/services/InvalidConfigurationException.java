package com.pelmevel.interop.services;

/**
 * A service, server or transport configuration that cannot be used.
 */
public class InvalidConfigurationException extends ServiceConfigurationException {
    public InvalidConfigurationException(String errorCode) {
        super(errorCode);
    }

    public InvalidConfigurationException(String errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }

    public InvalidConfigurationException(Exception ex) {
        super(ex);
    }
}
