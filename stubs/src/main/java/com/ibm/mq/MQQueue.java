// A stand-in for the message queue client's MQQueue, not the product: only a connected MQQueueManager could open one.
package com.ibm.mq;

public class MQQueue
{
    private MQQueue()
    {
    }

    public int getCurrentDepth() throws MQException
    {
        throw new MQException("Not connected");
    }

    public void close() throws MQException
    {
    }
}
