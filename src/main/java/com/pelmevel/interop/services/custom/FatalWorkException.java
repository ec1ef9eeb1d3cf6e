/*
 * A checked exception with no state of its own; each constructor passes its optional message and
 * cause straight to Exception.
 */
package com.pelmevel.interop.services.custom;

public class FatalWorkException extends Exception {

    private static final long serialVersionUID = 1L;

    public FatalWorkException() {
        super();
    }

    public FatalWorkException(String msg) {
        super(msg);
    }

    public FatalWorkException(String msg, Throwable t) {
        super(msg, t);
    }
}
