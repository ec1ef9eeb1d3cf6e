// A stand-in for the vendor JVM's JvmCpuMonitorMXBean, not the product: the interface its CPU monitor MBean is read through.
package com.ibm.lang.management;

public interface JvmCpuMonitorMXBean
{
    JvmCpuMonitorInfo getThreadsCpuUsage();
}
