package com.pelmevel.yfc.statistics.interfaces;

import java.util.Map;

/**
 * This interface provides JVM Statistics collection method
 */
public interface IJVMStatistics {

	/**
	 * To get Used Memory
	 */
	public long getUsedMemory();

	/**
	 * To get Total Memory
	 */
	public long getTotalMemory();

	/**
	 * To get Memory Utilization
	 */
	public long getMemoryUtilization();

	/**
	 * To get GC Count
	 */
	public long getGCCount();

	/**
	 * To get GC Time
	 */
	public long getGCTime();

	/**
	 * To get Threads Count
	 */
	public long getThreadsCount();

	/**
	 * To get JVM Statistics
	 */
	public Map<String, String> getJVMStatMap();

}
