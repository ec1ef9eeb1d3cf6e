// A stand-in for the message queue client's MQException, not the product.
package com.ibm.mq;

public class MQException extends Exception
{
    public MQException(String message)
    {
        super(message);
    }
}
