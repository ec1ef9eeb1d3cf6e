// A stand-in for the application server's ConnectionPoolStatsMXBean, not the product: the interface its data source pool MBeans are read through.
package com.ibm.websphere.connectionpool.monitor;

public interface ConnectionPoolStatsMXBean
{
    long getCreateCount();

    long getDestroyCount();

    long getManagedConnectionCount();

    double getWaitTime();

    long getConnectionHandleCount();

    long getFreeConnectionCount();

    double getInUseTime();

    Details getWaitTimeDetails();

    Details getInUseTimeDetails();

    /** The range of a timed figure. */
    interface Details
    {
        double getMinimumValue();

        double getMaximumValue();
    }
}
