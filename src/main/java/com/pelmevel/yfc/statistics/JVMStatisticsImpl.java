/*
 * Gathers JVM statistics from the standard java.lang.management beans. computeGCStats, which the
 * constructor runs, computes collector counts and times, the thread count and memory figures once
 * into fields. The simple getters return those cached values until computeGCStats is called again.
 * getJVMStatMap builds a string map that mixes the cached collection totals with live heap,
 * non-heap, thread, class-loading, compilation and runtime readings. It then adds the maps from
 * IBMJMXBeanUtil and LibertyJMXBeanUtil when those can be loaded and called.
 */
package com.pelmevel.yfc.statistics;

import com.pelmevel.yfc.statistics.interfaces.IJVMStatistics;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.CompilationMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVMStatisticsImpl implements IJVMStatistics {

	/**
	 * Divisor for converting the byte counts from Runtime into whole megabytes.
	 */
	private static final long MEGABYTE = 1024L * 1024L;

	long totalGarbageCollections = 0;
	long garbageCollectionTime = 0;
	long totalThreadsCount = 0;

	long usedMemory = 0;
	long totalMemory = 0;

	/**
	 * Used memory as a whole percentage of total; it keeps its previous value when total rounds
	 * down to zero megabytes.
	 */
	long memoryUtilization = 0;

	/**
	 * Variable intiliazed once do not compute every time the statistics is
	 * required
	 */
	public JVMStatisticsImpl() {
		computeGCStats();
	}

	@Override
	public long getThreadsCount() {
		return totalThreadsCount;
	}

	/**
	 * Sums each collector's count and time into totals that are reset at the start of each call,
	 * so a second call on the same instance replaces the earlier sums. Memory figures are in
	 * whole megabytes.
	 */
	public void computeGCStats() {
		List<GarbageCollectorMXBean> garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
		totalGarbageCollections = 0;
		garbageCollectionTime = 0;
		for (GarbageCollectorMXBean gc : garbageCollectorMXBeans) {
			long count = gc.getCollectionCount();

			// A collector reports -1 when its count or time is undefined, so negative values are
			// skipped rather than added to the totals.
			if (count >= 0) {
				totalGarbageCollections += count;
			}

			long time = gc.getCollectionTime();
			if (time >= 0) {
				garbageCollectionTime += time;
			}

		}

		ThreadMXBean thr = ManagementFactory.getThreadMXBean();
		// Counts the live thread IDs at the moment of the call.
		int threadsCount = thr.getAllThreadIds().length;
		totalThreadsCount = (long) threadsCount;

		Runtime runtime = Runtime.getRuntime();
		totalMemory = runtime.totalMemory() / MEGABYTE;
		// Both terms are truncated to megabytes separately: a total of 512.7 MB becomes 512 and
		// free 100.9 MB becomes 100, giving 412.
		usedMemory = totalMemory - runtime.freeMemory() / MEGABYTE;

		if (totalMemory > 0) {
			// Integer division truncates, e.g. 412 * 100 / 512 = 80.
			memoryUtilization = usedMemory * 100 / totalMemory;
		}

	}

	@Override
	public long getUsedMemory() {
		return usedMemory;
	}

	@Override
	public long getTotalMemory() {
		return totalMemory;
	}

	@Override
	public long getGCCount() {
		return totalGarbageCollections;
	}

	@Override
	public long getGCTime() {
		return garbageCollectionTime;
	}

	@Override
	public long getMemoryUtilization() {
		return memoryUtilization;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> getJVMStatMap() {
		HashMap<String, String> stats = new HashMap<String, String>();
		// These two values come from the last computeGCStats run, not from a fresh read.
		stats.put("CollectionCount", "" + getGCCount());
		stats.put("CollectionTime", "" + getGCTime());

		MemoryMXBean membean = ManagementFactory.getMemoryMXBean();
		MemoryUsage heapMemUsage = membean.getHeapMemoryUsage();
		MemoryUsage nonHeapUsage = membean.getNonHeapMemoryUsage();

		stats.put("HeapMemoryUsage.Init", heapMemUsage.getInit() + "");
		stats.put("HeapMemoryUsage.Max", heapMemUsage.getMax() + "");
		stats.put("HeapMemoryUsage.Committed", heapMemUsage.getCommitted() + "");
		stats.put("HeapMemoryUsage.Used", heapMemUsage.getUsed() + "");
		stats.put("NonHeapMemoryUsage.Init", nonHeapUsage.getInit() + "");
		stats.put("NonHeapMemoryUsage.Max", nonHeapUsage.getMax() + "");
		stats.put("NonHeapMemoryUsage.Committed", nonHeapUsage.getCommitted() + "");
		stats.put("NonHeapMemoryUsage.Used", nonHeapUsage.getUsed() + "");

		ThreadMXBean thr = ManagementFactory.getThreadMXBean();
		stats.put("ThreadCount", thr.getThreadCount() + "");
		stats.put("TotalStartedThreadCount", thr.getTotalStartedThreadCount() + "");
		stats.put("DaemonThreadCount", thr.getDaemonThreadCount() + "");
		stats.put("PeakThreadCount", thr.getPeakThreadCount() + "");

		ClassLoadingMXBean clb = ManagementFactory.getClassLoadingMXBean();
		stats.put("LoadedClassCount", clb.getLoadedClassCount() + "");

		CompilationMXBean cmb = ManagementFactory.getCompilationMXBean();
		stats.put("TotalCompilationTime", cmb.getTotalCompilationTime() + "");

		RuntimeMXBean rmb = ManagementFactory.getRuntimeMXBean();
		String jvmName = rmb.getName();
		stats.put("JVMName", jvmName);

		try {
			// Looked up by name, so this class has no compile-time link to it; any Exception from
			// loading or invoking is caught, and the IBM entries are then simply absent.
			Class<?> nrClass = Class.forName("com.pelmevel.yfc.statistics.IBMJMXBeanUtil");
			Method getIBMJVMStats = nrClass.getMethod("getIBMJVMStats");
			// The target method is static, so invoke ignores the receiver argument.
			Object ibmJvmStats = getIBMJVMStats.invoke(nrClass);
			stats.putAll((Map<String, String>) ibmJvmStats);
		} catch (Exception e) {
		}

		try {
			// Same pattern for the Liberty thread-pool and connection-pool entries; putAll runs
			// after the IBM map, so on a shared key the Liberty value would win.
			Class<?> nrClass = Class.forName("com.pelmevel.yfc.statistics.LibertyJMXBeanUtil");
			Method getIBMJVMStats = nrClass.getMethod("getIBMJVMStats");
			Object ibmJvmStats = getIBMJVMStats.invoke(nrClass);
			stats.putAll((Map<String, String>) ibmJvmStats);
		} catch (Exception e) {
		}

		return stats;

	}

}
