/*
 * Wraps SIM call failures in a YFCException, passing the message for both message arguments; the
 * cause-only form reuses the cause's message.
 */
package com.ibm.sterling.afc.services.sim;

import com.pelmevel.yfc.util.YFCException;

public class SIMRemoteAPIException extends YFCException
{
    private static final long serialVersionUID = 1L;

    public SIMRemoteAPIException(String message, Exception cause)
    {
        super(cause, message, message);
    }

    public SIMRemoteAPIException(String message)
    {
        super(message, message);
    }

    public SIMRemoteAPIException(Exception cause)
    {
        this(cause.getMessage(), cause);
    }
}
