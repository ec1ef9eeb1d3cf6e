/*
 * Thrown by ServiceContext.configure. Every constructor passes its arguments unchanged to the
 * matching ServiceException constructor, which takes a message, a cause, a cause with error code,
 * a code with description, or YFCErrorDetails.
 */
package com.pelmevel.interop.services;

import com.pelmevel.yfc.util.YFCErrorDetails;

public class ServiceConfigurationException extends ServiceException {
    public ServiceConfigurationException() {
        super();
    }

    public ServiceConfigurationException(String message) {
        super(message);
    }

    public ServiceConfigurationException(Exception ex) {
        super(ex);
    }

    public ServiceConfigurationException(Exception ex, String errorCode) {
        super(ex, errorCode);
    }

    public ServiceConfigurationException(String errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }

    public ServiceConfigurationException(YFCErrorDetails errorDetails) {
        super(errorDetails);
    }
}
