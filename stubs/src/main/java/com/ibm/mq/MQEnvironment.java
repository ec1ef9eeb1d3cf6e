// A stand-in for the message queue client's MQEnvironment, not the product: the client-channel settings of this JVM.
package com.ibm.mq;

public class MQEnvironment
{
    public static String hostname;
    public static int port;
    public static String channel;
    public static String sslCipherSuite;
}
