package com.ibm.sterling.afc.jwt.auth.verify.key;

import com.ibm.sterling.afc.jwt.auth.PLTJWTException;

/**
 * Runtime exception thrown when a key cannot be loaded.
 * 
 */

public class PLTJWTKeyLoadException extends PLTJWTException {

    private static final long serialVersionUID = 1L;

    /**
     * Subclass of PLTJWTException, so handlers for that type also catch key load failures.
     */
    public PLTJWTKeyLoadException(String errorMessage) {
        super(errorMessage);
    }

    public PLTJWTKeyLoadException(String errorMessage, Throwable th) {
        super(errorMessage, th);
    }

}
