package com.pelmevel.yfc.statistics;

/**
 * Statistics context handed out by YFCStatisticsContextFactory. Values added here reach the
 * collector when notifyCollector is called, or at the latest on the next persist run.
 */
public class YFCStatisticsContext extends YFCStatisticsContextData {

	YFCStatisticsContext(String contextName, String type, String serviceName) {
		super(contextName, type, serviceName);
	}

	/**
	 * Hands the statistics gathered so far to the collector (and to the export list while export is
	 * enabled) and starts this context afresh.
	 */
	public void notifyCollector() {
		YFCStatisticsContextData data;
		synchronized (this) {
			if (getStatisticsMap().isEmpty()) {
				return;
			}
			data = newCopy();
			clear();
		}
		YFCStatisticsContextFactory.collect(data);
	}
}
