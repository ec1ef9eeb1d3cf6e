package com.pelmevel.yfc.statistics.interfaces;

import java.util.Collection;

/**
 * Statistics plug-in: receives the statistics published since the last publish run.
 */
public interface PLTStatisticsConsumer {

	public void consumeStatistics(Collection<IStatisticObject> stats);
}
