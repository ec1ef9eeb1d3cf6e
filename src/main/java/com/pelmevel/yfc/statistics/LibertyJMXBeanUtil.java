/*
 * Reads WebSphere Liberty monitoring MXBeans from the platform MBean server and flattens them into
 * a string map. When the thread-pool bean for Default Executor is registered, it adds that pool's
 * active-thread count and pool size. It then queries every ConnectionPoolStats bean and adds its
 * counts and times plus the minimum and maximum wait and in-use times. Each of those keys is
 * prefixed with the bean's name property.
 */
package com.pelmevel.yfc.statistics;

import com.ibm.websphere.connectionpool.monitor.ConnectionPoolStatsMXBean;
import com.ibm.websphere.monitor.jmx.ThreadPoolMXBean;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class LibertyJMXBeanUtil {

	@SuppressWarnings("unchecked")
	public static Map<String, String> getIBMJVMStats() {

		ObjectName tpBeanName = null;
		HashMap<String, String> stats = new HashMap<String, String>();

		try {
			tpBeanName = new ObjectName("WebSphere:type=ThreadPoolStats,name=Default Executor");
		} catch (MalformedObjectNameException mone) {
			mone.printStackTrace();
		}

		try {
			MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
			final boolean isRegistered = mbeanServer.isRegistered(tpBeanName);
			// Skipping the proxy when the bean is absent keeps its failing getter from jumping to
			// the catch, so the connection-pool query below still runs.
			if (isRegistered) {

				ThreadPoolMXBean tpBean = JMX.newMXBeanProxy(mbeanServer, tpBeanName, ThreadPoolMXBean.class);
				stats.put("DefEx.ActiveThreads", "" + tpBean.getActiveThreads());
				stats.put("DefEx.PoolSize", "" + tpBean.getPoolSize());

			}

			// Get a set of all the DS implementing the MBeans
			Set<ObjectInstance> beans = mbeanServer
					.queryMBeans(new ObjectName("WebSphere:type=ConnectionPoolStats,name=*"), null);

			if (!beans.isEmpty()) {
				for (ObjectInstance bean : beans) {
					// Get a MXbean proxy of each one
					ConnectionPoolStatsMXBean dsBean = JMX.newMXBeanProxy(mbeanServer, bean.getObjectName(),
							ConnectionPoolStatsMXBean.class);

					// Beans whose name property is missing or blank are skipped, so every key has
					// a non-empty prefix; for example, a name of ds1 gives ds1.CreateCount.
					String dsname = bean.getObjectName().getKeyProperty("name");
					if (dsname != null && dsname.trim().length() > 0) {
						stats.put(dsname + ".CreateCount", "" + dsBean.getCreateCount());
						stats.put(dsname + ".DestroyCount", "" + dsBean.getDestroyCount());
						stats.put(dsname + ".ManagedConnectionCount", "" + dsBean.getManagedConnectionCount());
						stats.put(dsname + ".WaitTime", "" + dsBean.getWaitTime());
						stats.put(dsname + ".ConnectionHandleCount", "" + dsBean.getConnectionHandleCount());
						stats.put(dsname + ".FreeConnectionCount", "" + dsBean.getFreeConnectionCount());
						stats.put(dsname + ".InUseTime", "" + dsBean.getInUseTime());

						// The details getter is called again for each field, so minimum and
						// maximum come from separate reads of the bean.
						stats.put(dsname + ".WaitTime.MinimumValue", "" + dsBean.getWaitTimeDetails().getMinimumValue());
						stats.put(dsname + ".WaitTime.MaximumValue", "" + dsBean.getWaitTimeDetails().getMaximumValue());
						stats.put(dsname + ".InUseTime.MinimumValue", "" + dsBean.getInUseTimeDetails().getMinimumValue());
						stats.put(dsname + ".InUseTime.MaximumValue", "" + dsBean.getInUseTimeDetails().getMaximumValue());
					}
				}
			}

		} catch (Exception e) {
			// Any failure stops collection at that point; the map keeps the entries already added.
			e.printStackTrace();
		}

		return stats;

	}

}
