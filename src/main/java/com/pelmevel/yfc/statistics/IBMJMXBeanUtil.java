/*
 * Reads the IBM JVM's CPU times for garbage collection, application, JIT, resource monitor and
 * system JVM threads from the platform MBean server, and turns them into per-interval figures. A
 * static map keeps the readings from the last call. The first call only stores a baseline and
 * returns an empty map. Each later call returns the difference from the stored readings and then
 * replaces them. The method is synchronized because that map is shared by every caller.
 */
package com.pelmevel.yfc.statistics;

import com.ibm.lang.management.JvmCpuMonitorInfo;
import com.ibm.lang.management.JvmCpuMonitorMXBean;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Returns some of the IBM JVM stats like JIT CPU Time, Application CPU Time
 */

public class IBMJMXBeanUtil {

	/**
	 * Last readings, keyed by the same names used in the returned map; it holds five entries once
	 * a baseline has been taken.
	 */
	private static HashMap<String, Long> previous = new HashMap<String, Long>();

	@SuppressWarnings("unchecked")
	public static synchronized Map<String, String> getIBMJVMStats() {
		ObjectName mxbeanName = null;
		HashMap<String, String> stats = new HashMap<String, String>();
		try {
			// The name is a constant, so this catch only satisfies the checked exception.
			mxbeanName = new ObjectName("com.ibm.lang.management:type=JvmCpuMonitor");
		} catch (MalformedObjectNameException mone) {
		}
		try {
			MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
			final boolean isRegistered = true == mbeanServer.isRegistered(mxbeanName);
			if (true != isRegistered) {
			}
			// The proxy forwards each getter call to the registered MBean; if no such MBean
			// exists, the call on the proxy throws and the outer catch returns the still-empty
			// stats map.
			JvmCpuMonitorMXBean jcmBean = JMX.newMXBeanProxy(mbeanServer, mxbeanName,
					JvmCpuMonitorMXBean.class);
			JvmCpuMonitorInfo info = jcmBean.getThreadsCpuUsage();
			long gcCPUTime = 0;
			long appCpuTime = 0;
			long jitCpuTime = 0;
			long resMonCpuTime = 0;
			long sysJvmCpuTime = 0;
			gcCPUTime = info.getGcCpuTime();
			appCpuTime = info.getApplicationCpuTime();
			jitCpuTime = info.getJitCpuTime();
			resMonCpuTime = info.getResourceMonitorCpuTime();
			sysJvmCpuTime = info.getSystemJvmCpuTime();
			// The first call only records a baseline; later calls report the delta since the previous call
			if (previous.size() == 5) {
				if (previous.get("ThreadsCpuUsage.gcCpuTime") != null) {
					// Example: a gcCpuTime reading of 150 after a stored 120 reports "30" and
					// stores 150 for the next call; the difference is turned into a string by
					// concatenation.
					stats.put("ThreadsCpuUsage.gcCpuTime", "" + (gcCPUTime - previous.get("ThreadsCpuUsage.gcCpuTime")));
					previous.put("ThreadsCpuUsage.gcCpuTime", gcCPUTime);
				}
				if (previous.get("ThreadsCpuUsage.applicationCpuTime") != null) {
					stats.put("ThreadsCpuUsage.applicationCpuTime", "" + (appCpuTime - previous.get("ThreadsCpuUsage.applicationCpuTime")));
					previous.put("ThreadsCpuUsage.applicationCpuTime", appCpuTime);
				}
				if (previous.get("ThreadsCpuUsage.jitCpuTime") != null) {
					stats.put("ThreadsCpuUsage.jitCpuTime", "" + (jitCpuTime - previous.get("ThreadsCpuUsage.jitCpuTime")));
					previous.put("ThreadsCpuUsage.jitCpuTime", jitCpuTime);
				}
				if (previous.get("ThreadsCpuUsage.resourceMonitorCpuTime") != null) {
					stats.put("ThreadsCpuUsage.resourceMonitorCpuTime", "" + (resMonCpuTime - previous.get("ThreadsCpuUsage.resourceMonitorCpuTime")));
					previous.put("ThreadsCpuUsage.resourceMonitorCpuTime", resMonCpuTime);
				}
				if (previous.get("ThreadsCpuUsage.systemJvmCpuTime") != null) {
					stats.put("ThreadsCpuUsage.systemJvmCpuTime", "" + (sysJvmCpuTime - previous.get("ThreadsCpuUsage.systemJvmCpuTime")));
					previous.put("ThreadsCpuUsage.systemJvmCpuTime", sysJvmCpuTime);
				}
			} else {
				// Reached while fewer than five readings are stored, which is the first successful
				// call; all five are stored together so the size check passes next time.
				previous.put("ThreadsCpuUsage.gcCpuTime", gcCPUTime);
				previous.put("ThreadsCpuUsage.applicationCpuTime", appCpuTime);
				previous.put("ThreadsCpuUsage.jitCpuTime", jitCpuTime);
				previous.put("ThreadsCpuUsage.resourceMonitorCpuTime", resMonCpuTime);
				previous.put("ThreadsCpuUsage.systemJvmCpuTime", sysJvmCpuTime);
			}

		} catch (Exception e) {
		}

		// Empty on the first call, or when the MBean lookup or any getter fails, since the
		// exception is swallowed.
		return stats;
	}
}
