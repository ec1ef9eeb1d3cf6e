package com.pelmevel.yfc.statistics;

import com.pelmevel.yfc.statistics.interfaces.IJVMStatistics;
import com.pelmevel.yfc.statistics.interfaces.IStatisticObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Takes JVM statistics snapshots.
 */
public class JVMStatisticsFactory {

	private JVMStatisticsFactory() {
	}

	/**
	 * A fresh snapshot of the JVM figures.
	 */
	public static IJVMStatistics getJVMStatisticsImpl() {
		return new JVMStatisticsImpl();
	}

	/**
	 * One statistic per numeric JVM figure, of service type "JVM".
	 */
	public static Collection<? extends IStatisticObject> generateJVMStats(String hostName, String serverName, String serverId) {
		List<IStatisticObject> ret = new ArrayList<IStatisticObject>();
		for (Map.Entry<String, String> e : getJVMStatisticsImpl().getJVMStatMap().entrySet()) {
			double value;
			try {
				value = Double.parseDouble(e.getValue());
			} catch (RuntimeException ex) {
				continue;
			}
			ret.add(new YFCStatisticsContextData.StatisticObject(hostName, serverName, serverId, null, "JVM", "JVM", e.getKey(), value));
		}
		return ret;
	}
}
