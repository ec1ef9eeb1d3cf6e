/*
 * Keeps the named statistics of one context and merges, copies and exports them. Each
 * YFCStatisticsObject equals any other of the same name, so a fresh object built from a name finds
 * the stored one in the map. addToStatistic adds single values, and addStatistics merges whole
 * maps; newCopy is built on addStatistics. Instance methods lock the instance, while the static
 * export list has its own lock, which export and drainExportedStatistics share.
 */
package com.pelmevel.yfc.statistics;

import com.pelmevel.yfc.statistics.interfaces.IStatisticObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named statistics of one context (context name, type and service name). Each statistic keeps
 * the sum, count, minimum and maximum of the values added to it.
 */
public class YFCStatisticsContextData {

	/**
	 * Volatile, so a change made by one thread is seen by others without a lock.
	 */
	private static volatile boolean exportStatEnabled = false;

	/**
	 * Statistics waiting for the next publish run; filled only while export is enabled.
	 */
	private static final List<IStatisticObject> exported = new ArrayList<IStatisticObject>();

	private String contextName;
	private String type;
	private String serviceName;
	/**
	 * Each key is also its value, so the map works as a set whose stored entry can be fetched and
	 * updated in place.
	 */
	private Map<YFCStatisticsObject, YFCStatisticsObject> statistics = new LinkedHashMap<YFCStatisticsObject, YFCStatisticsObject>();

	public YFCStatisticsContextData(String contextName, String type, String serviceName) {
		this.contextName = contextName;
		this.type = type;
		this.serviceName = serviceName;
	}

	public static void setExportStatEnabled(boolean b) {
		exportStatEnabled = b;
	}

	public static boolean isExportStatEnabled() {
		return exportStatEnabled;
	}

	/**
	 * Returns the statistics exported since the last call and empties the list.
	 */
	public static List<IStatisticObject> drainExportedStatistics() {
		synchronized (exported) {
			// The copy and the clearing happen under the lock export also takes, so a statistic
			// exported at the same time ends up in this result or in the next one.
			List<IStatisticObject> ret = new ArrayList<IStatisticObject>(exported);
			exported.clear();
			return ret;
		}
	}

	static void export(Collection<? extends IStatisticObject> stats) {
		synchronized (exported) {
			exported.addAll(stats);
		}
	}

	public String getContextName() {
		return contextName;
	}

	public String getType() {
		return type;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public synchronized Map<YFCStatisticsObject, YFCStatisticsObject> getStatisticsMap() {
		// This is the live map, not a copy; after clear, a reference taken earlier still holds the
		// old entries.
		return statistics;
	}

	public synchronized void addToStatistic(String name, double value) {
		// The new key is stored as the entry only when the name is new; otherwise it serves just
		// as a lookup probe.
		YFCStatisticsObject key = new YFCStatisticsObject(name);
		YFCStatisticsObject stat = statistics.get(key);
		if (stat == null) {
			statistics.put(key, key);
			stat = key;
		}
		stat.add(value);
	}

	/**
	 * Merges other statistics into these: sums and counts add up, minimum and maximum widen.
	 */
	public synchronized void addStatistics(Map<YFCStatisticsObject, YFCStatisticsObject> other) {
		for (YFCStatisticsObject o : other.values()) {
			YFCStatisticsObject stat = statistics.get(o);
			if (stat == null) {
				// A copy is stored rather than o itself, so later adds here leave the caller's map
				// untouched; newCopy relies on this for a detached copy.
				YFCStatisticsObject c = o.copy();
				statistics.put(c, c);
			} else {
				stat.merge(o);
			}
		}
	}

	public synchronized YFCStatisticsContextData newCopy() {
		YFCStatisticsContextData copy = new YFCStatisticsContextData(contextName, type, serviceName);
		copy.addStatistics(statistics);
		return copy;
	}

	public synchronized void clear() {
		// The map is replaced rather than emptied, so a map handed out earlier, such as one passed
		// to collect, keeps its entries.
		statistics = new LinkedHashMap<YFCStatisticsObject, YFCStatisticsObject>();
	}

	public double getStatistic(YFCStatisticsObject key) {
		YFCStatisticsObject s = lookup(key);
		return s == null ? 0 : s.sum;
	}

	public long getStatCount(YFCStatisticsObject key) {
		YFCStatisticsObject s = lookup(key);
		return s == null ? 0 : s.count;
	}

	public double getStatMinimum(YFCStatisticsObject key) {
		YFCStatisticsObject s = lookup(key);
		// The count check covers an entry that exists but has had no value, whose min and max were
		// never set.
		return s == null || s.count == 0 ? 0 : s.min;
	}

	public double getStatMaximum(YFCStatisticsObject key) {
		YFCStatisticsObject s = lookup(key);
		return s == null || s.count == 0 ? 0 : s.max;
	}

	public double getStatAverage(YFCStatisticsObject key) {
		YFCStatisticsObject s = lookup(key);
		// For example, values 5 and 3 give sum 8 and count 2, so the average is 4.
		return s == null || s.count == 0 ? 0 : s.sum / s.count;
	}

	private synchronized YFCStatisticsObject lookup(YFCStatisticsObject key) {
		// The getters call this without a lock of their own, so the map read happens under the
		// instance lock here.
		return statistics.get(key);
	}

	/**
	 * The statistics of this context as exportable objects, one per statistic holding its sum.
	 */
	synchronized List<IStatisticObject> toStatisticObjects(String hostName, String serverName, String serverId) {
		List<IStatisticObject> ret = new ArrayList<IStatisticObject>();
		for (YFCStatisticsObject s : statistics.values()) {
			// Only the sum is exported; count, minimum and maximum are left out.
			ret.add(new StatisticObject(hostName, serverName, serverId, serviceName, type, contextName, s.getName(), s.sum));
		}
		return ret;
	}

	/**
	 * One statistic, equal to another of the same name.
	 */
	public static class YFCStatisticsObject {
		private final String name;
		private double sum;
		private long count;
		private double min;
		private double max;

		public YFCStatisticsObject(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		void add(double value) {
			// The first value sets both min and max, because the fields start at 0. Adding 5 and
			// then 3 gives min 3, max 5, sum 8 and count 2.
			min = count == 0 ? value : Math.min(min, value);
			max = count == 0 ? value : Math.max(max, value);
			sum += value;
			count++;
		}

		void merge(YFCStatisticsObject o) {
			// An empty source has unset min and max, so merging it would spoil them.
			if (o.count == 0) {
				return;
			}
			// When this statistic is still empty, it takes the source's bounds as they are.
			min = count == 0 ? o.min : Math.min(min, o.min);
			max = count == 0 ? o.max : Math.max(max, o.max);
			sum += o.sum;
			count += o.count;
		}

		YFCStatisticsObject copy() {
			YFCStatisticsObject c = new YFCStatisticsObject(name);
			// The copy is made through merge, so copying an empty statistic gives an empty one
			// with count 0.
			c.merge(this);
			return c;
		}

		public boolean equals(Object o) {
			return o instanceof YFCStatisticsObject && ((YFCStatisticsObject) o).name.equals(name);
		}

		public int hashCode() {
			return name.hashCode();
		}

		public String toString() {
			return name;
		}
	}

	/**
	 * Plain value holder for an exported statistic.
	 */
	public static class StatisticObject implements IStatisticObject {
		private final String hostName, serverName, serverId, serviceName, serviceType, contextName, statName;
		private final double statValue;

		public StatisticObject(String hostName, String serverName, String serverId, String serviceName,
				String serviceType, String contextName, String statName, double statValue) {
			this.hostName = hostName;
			this.serverName = serverName;
			this.serverId = serverId;
			this.serviceName = serviceName;
			this.serviceType = serviceType;
			this.contextName = contextName;
			this.statName = statName;
			this.statValue = statValue;
		}

		public String getHostName() { return hostName; }
		public String getServerName() { return serverName; }
		public String getServerId() { return serverId; }
		public String getServiceName() { return serviceName; }
		public String getServiceType() { return serviceType; }
		public String getContextName() { return contextName; }
		public String getStatName() { return statName; }
		public double getStatValue() { return statValue; }
	}
}
