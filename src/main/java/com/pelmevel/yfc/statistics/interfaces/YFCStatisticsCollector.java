package com.pelmevel.yfc.statistics.interfaces;

import com.pelmevel.yfc.statistics.YFCStatisticsContextData;

/**
 * Gathers the data of notified statistics contexts and persists it periodically.
 */
public interface YFCStatisticsCollector {

	public void collectStatistics(YFCStatisticsContextData ctx);

	public void persistStatistics();
}
