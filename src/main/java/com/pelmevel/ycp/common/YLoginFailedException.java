/*
 * Exception built either with no message or with a message passed up to YFCException.
 */
package com.pelmevel.ycp.common;

import com.pelmevel.yfc.util.YFCException;

/**
 * Thrown when a login fails.
 */
public class YLoginFailedException extends YFCException {

    public YLoginFailedException() {
        
    }
    
    public YLoginFailedException(String msg) {
        super(msg);
    }
}
