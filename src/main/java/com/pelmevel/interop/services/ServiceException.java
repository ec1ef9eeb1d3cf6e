package com.pelmevel.interop.services;

import com.pelmevel.interop.InteropException;
import com.pelmevel.yfc.util.YFCErrorDetails;

/**
 * Failure of a service of the integration server; error code, description and attributes behave
 * as in YFCException. A single string is taken as the error code.
 */
public class ServiceException extends InteropException {
    public ServiceException() {
        super();
    }

    public ServiceException(String errorCode) {
        super(errorCode);
    }

    public ServiceException(Exception ex) {
        super(ex);
    }

    public ServiceException(Exception ex, String errorCode) {
        super(ex, errorCode);
    }

    public ServiceException(String errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }

    public ServiceException(YFCErrorDetails errorDetails) {
        super(errorDetails);
    }
}
