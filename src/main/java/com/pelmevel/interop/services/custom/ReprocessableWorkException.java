/*
 * A separate checked exception type with no added state; each constructor forwards its optional
 * message and cause to Exception.
 */
package com.pelmevel.interop.services.custom;

public class ReprocessableWorkException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReprocessableWorkException() {
        super();
    }

    public ReprocessableWorkException(String msg) {
        super(msg);
    }

    public ReprocessableWorkException(String msg, Throwable t) {
        super(msg, t);
    }
}
