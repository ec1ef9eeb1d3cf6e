package com.pelmevel.yfc.statistics.interfaces;

import java.util.Map;

/**
 * This interface provides JVM Statistics plugin interface
 */

public interface PLTJVMStatisticsConsumer {

	/**
	 * Consumes the collected JVM statistics.
	 * 
	 * @param jvmStatistics
	 *            Map of JVM Statistics
	 */
	public void consume(Map<String, String> jvmStatistics);

}
