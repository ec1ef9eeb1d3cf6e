package com.pelmevel.interop.services.custom;

/**
 * Checked exception for work on a message that failed and is not to be retried; holds a message and
 * an optional cause, like ReprocessableWorkException.
 */
public class WorkException extends Exception {

    private static final long serialVersionUID = 1L;

    public WorkException(String msg) {
        super(msg);
    }

    public WorkException(String msg, Throwable t) {
        super(msg, t);
    }
}
