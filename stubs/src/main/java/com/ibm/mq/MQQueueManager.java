// A stand-in for the message queue client's MQQueueManager, not the product: no queue manager can be reached from this build.
package com.ibm.mq;

public class MQQueueManager
{
    /** Always fails: this build carries no client for a remote queue manager. */
    public MQQueueManager(String queueManagerName) throws MQException
    {
        throw new MQException("Cannot connect to queue manager " + queueManagerName + " at "
            + MQEnvironment.hostname + "(" + MQEnvironment.port + ") on channel " + MQEnvironment.channel
            + ": no message queue client is available in this build");
    }

    public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName,
            String dynamicQueueName, String alternateUserId) throws MQException
    {
        throw new MQException("Not connected: cannot open queue " + queueName);
    }

    public void close() throws MQException
    {
    }
}
