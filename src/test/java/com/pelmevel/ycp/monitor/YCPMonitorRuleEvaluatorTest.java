/*
 * Tests YCPMonitorRuleEvaluator with a rule that watches OrderDate over a two-hour interval for a
 * given status list. The evaluator runs against an in-memory data provider whose order date lies a
 * set number of hours before a shared now. It checks isRuleApplicable, shouldAlertBeRaised and
 * getNextAlertTs in three cases: past the interval, before it, and a rule that is out of status or
 * inactive. Each test gets a fresh context over the Derby schema.
 */
package com.pelmevel.ycp.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.dbi.YFS_Monitor_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.DerbySchema;

/** Rule evaluation: when a rule applies, when it alerts, and the next alert time. */
public class YCPMonitorRuleEvaluatorTest {

	private YCPContext ctx;
	/**
	 * One timestamp shared by the entity dates and the evaluators, so every age is an exact number
	 * of hours and does not drift with the time of each call.
	 */
	private final YTimestamp now = YTimestamp.newTimestamp();

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("monitortest", "YCPMonitorRuleEvaluatorTest");
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	/** The entity watched: its order date was hoursAgo hours ago, and it is in status 1100. */
	private YCPMonitorDataProvider entity(final int hoursAgo) {
		return new YCPMonitorDataProvider() {
			public YTimestamp getDate(YFSContext c, String sDateType, String sCalendarKey) {
				// Only OrderDate has a value, set hoursAgo*3600 seconds before now; for example, 3
				// hours gives now minus 10800 seconds.
				return "OrderDate".equals(sDateType) ? YTimestamp.newTimestamp(now, -hoursAgo * 3600) : null;
			}
			public YTimestamp getMilestone(YFSContext c, String sMilestone) { return null; }
			public YTimestamp getLastStatusDate(YFSContext c, String sStatus) { return null; }
			// Every condition matches, so only status, activity and dates decide the outcome.
			public boolean conditionMatch(YFSContext c, String sCondition, YFS_Monitor_Rule oRule) { return true; }
			public String getValue(YFSContext c, String sField) { return null; }
			// A rule applies only if its status list contains 1100, the entity's status.
			public boolean isStatusMatched(YFSContext c, String statusList) { return statusList.contains("1100"); }
			public Map getHeaderKeyData(YFSContext c) { return new HashMap(); }
			public String getCalendarKey(String calendarType) { return null; }
			public boolean isHoldTypeStatusMatched(String sHoldType, String sStatus) { return false; }
			public YTimestamp getLastHoldTypeDate() { return null; }
			public boolean ifMonitoringSubAlive() { return true; }
		};
	}

	private YFS_Monitor_Rule rule(String status) {
		YFS_Monitor_Rule r = YFS_Monitor_Rule.newInstance();
		r.setIs_Active("Y");
		r.setDate_Type("OrderDate");
		r.setInterval_Hours(2);
		r.setStatus(status);
		return r;
	}

	@Test
	void alertsOnceTheIntervalHasPassed() {
		// Order date 3 hours ago against a 2-hour interval: the interval has passed, so the alert
		// is raised.
		YCPMonitorRuleEvaluator late = new YCPMonitorRuleEvaluator(ctx, rule("1100"), entity(3), now);
		assertTrue(late.isRuleApplicable());
		assertTrue(late.shouldAlertBeRaised());

		YCPMonitorRuleEvaluator early = new YCPMonitorRuleEvaluator(ctx, rule("1100"), entity(1), now);
		assertTrue(early.isRuleApplicable());
		// Order date only 1 hour ago, so the interval has not passed yet.
		assertFalse(early.shouldAlertBeRaised());
		// The alert falls due at the order date plus 2 hours, which is now plus 1 hour, or
		// 3,600,000 ms; the delta allows one second.
		assertEquals(now.getTime() + 3600 * 1000L, early.getNextAlertTs().getTime(), 1000);
	}

	@Test
	void ruleOutOfStatusOrInactiveDoesNotApply() {
		YCPMonitorRuleEvaluator otherStatus = new YCPMonitorRuleEvaluator(ctx, rule("1300"), entity(3), now);
		assertFalse(otherStatus.isRuleApplicable());
		assertFalse(otherStatus.shouldAlertBeRaised());
		// A rule that does not apply gets the high timestamp as its next alert time, so it never
		// falls due.
		assertEquals(YTimestamp.getHighTimestamp().getTime(), otherStatus.getNextAlertTs().getTime());

		YFS_Monitor_Rule inactive = rule("1100");
		// Same status and age as the late case, so Is_Active N alone stops the alert.
		inactive.setIs_Active("N");
		assertFalse(new YCPMonitorRuleEvaluator(ctx, inactive, entity(3), now).shouldAlertBeRaised());
	}
}
