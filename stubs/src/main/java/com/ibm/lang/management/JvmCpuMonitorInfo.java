// A stand-in for the vendor JVM's JvmCpuMonitorInfo, not the product: CPU time used by each kind of JVM thread.
package com.ibm.lang.management;

public interface JvmCpuMonitorInfo
{
    long getGcCpuTime();

    long getApplicationCpuTime();

    long getJitCpuTime();

    long getResourceMonitorCpuTime();

    long getSystemJvmCpuTime();
}
