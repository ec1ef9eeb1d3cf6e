// A stand-in for the application server's ThreadPoolMXBean, not the product: the interface its thread pool MBean is read through.
package com.ibm.websphere.monitor.jmx;

public interface ThreadPoolMXBean
{
    int getActiveThreads();

    int getPoolSize();
}
