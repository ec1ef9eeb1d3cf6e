/*
 * Runs as a timer task: each run takes the exported statistics once and offers that batch to the
 * statistics scheduler's consumers in turn.
 */
package com.pelmevel.yfc.statistics;

import com.ibm.sterling.G11N;
import com.pelmevel.ycp.statistics.YCPStatisticsScheduler;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.interfaces.IStatisticObject;
import com.pelmevel.yfc.statistics.interfaces.PLTStatisticsConsumer;

import java.util.List;
import java.util.TimerTask;

/**
 * On each run, hands the statistics exported since the last run to every registered consumer.
 */
public class PLTStatisticsTimer extends TimerTask {

	private static final YFCLogCategory cat = YFCLogCategory.instance(PLTStatisticsTimer.class);

	public PLTStatisticsTimer() {
	}

	@Override
	public void run() {
		// Taken once, before the loop, so every consumer receives the same list object.
		List<IStatisticObject> stats = YFCStatisticsContextData.drainExportedStatistics();
		for (PLTStatisticsConsumer consumer : YCPStatisticsScheduler.getInstance().getStatisticsConsumers()) {
			// Catching here keeps one failing consumer from stopping the others or ending the
			// timer's thread.
			try {
				consumer.consumeStatistics(stats);
			} catch (Exception e) {
				cat.error(G11N.getString("resources/afc", "Exception while consuming statistics"), e);
			}
		}
	}
}
