package com.pelmevel.yfc.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The collector keeps one copy per context and merges later data into it; the persisted
 * Invocations rows (count, minimum, maximum, average) come from that merge.
 */
class YFCStatisticsContextDataTest {

	@Test
	void mergedInvocationsKeepCountMinMaxAverageAndCopiesStayApart() {
		YFCStatisticsContextData first = new YFCStatisticsContextData("getOrderList", "API", "svc");
		first.addToStatistic("Invocations", 100);
		first.addToStatistic("Invocations", 300);
		YFCStatisticsContextData second = new YFCStatisticsContextData("getOrderList", "API", "svc");
		second.addToStatistic("Invocations", 50);
		second.addToStatistic("Fail", 1);

		YFCStatisticsContextData soFar = first.newCopy();
		soFar.addStatistics(second.getStatisticsMap());
		// the live contexts go on counting; the collected copy must not change with them
		first.addToStatistic("Invocations", 1000);
		second.addToStatistic("Fail", 1);

		YFCStatisticsContextData.YFCStatisticsObject inv = new YFCStatisticsContextData.YFCStatisticsObject("Invocations");
		assertEquals(3, soFar.getStatCount(inv));
		assertEquals(50.0, soFar.getStatMinimum(inv));
		assertEquals(300.0, soFar.getStatMaximum(inv));
		assertEquals(150.0, soFar.getStatAverage(inv));
		assertEquals(450.0, soFar.getStatistic(inv));
		assertEquals(1.0, soFar.getStatistic(new YFCStatisticsContextData.YFCStatisticsObject("Fail")));
	}
}
