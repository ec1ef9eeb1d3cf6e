// A stand-in for the integration server client's ServiceException, not the product.
package com.wm.app.b2b.client;

public class ServiceException extends Exception
{
    public ServiceException(String message)
    {
        super(message);
    }
}
