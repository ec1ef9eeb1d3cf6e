package com.pelmevel.ycp.monitor;

import com.pelmevel.shared.dbi.YFS_Monitor_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Evaluates one monitor rule against the entity its data provider describes, at one evaluation
 * time. The rule is applicable while it is active (and activated), the entity is in one of the
 * rule's statuses (Status, none meaning any) and the rule's condition matches. An applicable
 * rule alerts once IntervalHours have passed since the rule's DateType date; until then that time
 * is the next alert time. A user exit registered as ycp.ue.monitorRule.class (a
 * YCPMonitorUserExitI) may give the calendar and has the last word on both results.
 */
public class YCPMonitorRuleEvaluator {

	public static final String MONITOR_UE = "ycp.ue.monitorRule.class";

	private final YFS_Monitor_Rule oRule;
	private final YCPMonitorDataProvider oProvider;
	private final YTimestamp evaluationTime;
	private boolean ruleApplicable = false;
	private boolean raiseAlert = false;
	private YTimestamp nextAlertTs = YTimestamp.getHighTimestamp();
	private String associatedAlertKey = "";
	private String associatedAlertMappingKey = null;
	private boolean alertExpired = false;

	public YCPMonitorRuleEvaluator(YFSContext ctx, YFS_Monitor_Rule oRule, YCPMonitorDataProvider oProvider,
			YTimestamp evaluationTime) {
		this.oRule = oRule;
		this.oProvider = oProvider;
		this.evaluationTime = evaluationTime;
		evaluate(ctx);
	}

	private void evaluate(YFSContext ctx) {
		YCPMonitorUserExitI ue = (YCPMonitorUserExitI) ctx.getUserExit(MONITOR_UE, false);
		ruleApplicable = "Y".equals(oRule.getIs_Active())
				&& (oRule.getActivate_Date() == null || !evaluationTime.lt(YTimestamp.newTimestamp(oRule.getActivate_Date().getTime()), false))
				&& (YFCCommon.isVoid(oRule.getStatus()) || oProvider.isStatusMatched(ctx, oRule.getStatus()))
				&& (YFCCommon.isVoid(oRule.getCondition_Key()) || oProvider.conditionMatch(ctx, oRule.getCondition_Key(), oRule));
		if (ruleApplicable) {
			String sCalendarKey = null;
			YFCElement eCalendar = ue == null ? null : ue.getMonitoringCalendar(ctx, this);
			if (eCalendar != null)
				sCalendarKey = eCalendar.getAttribute("CalendarKey");
			else if (!YFCCommon.isVoid(oRule.getCalendar_Type())
					&& !YCPMonitorCalendarConsts.YCP_NO_CALENDAR.equals(oRule.getCalendar_Type()))
				sCalendarKey = oProvider.getCalendarKey(oRule.getCalendar_Type());
			YTimestamp baseDate = oProvider.getDate(ctx, oRule.getDate_Type(), sCalendarKey);
			if (baseDate == null) {
				ruleApplicable = false;
			} else {
				YTimestamp alertTs = YTimestamp.newTimestamp(baseDate, oRule.getInterval_Hours() * 60 * 60);
				raiseAlert = !evaluationTime.lt(alertTs, false);
				nextAlertTs = raiseAlert ? YTimestamp.getHighTimestamp() : alertTs;
			}
		}
		if (ue != null) {
			YCPMonitorUEParams oParams = new YCPMonitorUEParams();
			oParams.setRaiseAlert(raiseAlert);
			oParams.setNextAlertTs(nextAlertTs);
			oParams = ue.invokeUserExit(ctx, this, oParams);
			if (oParams != null) {
				raiseAlert = oParams.getRaiseAlert();
				if (oParams.getNextAlertTs() != null)
					nextAlertTs = oParams.getNextAlertTs();
			}
		}
	}

	public YFS_Monitor_Rule getMonitorRule() {
		return oRule;
	}

	public YCPMonitorDataProvider getDataProvider() {
		return oProvider;
	}

	public YTimestamp getEvaluationTime() {
		return evaluationTime;
	}

	public boolean isRuleApplicable() {
		return ruleApplicable;
	}

	public boolean shouldAlertBeRaised() {
		return raiseAlert;
	}

	public YTimestamp getNextAlertTs() {
		return nextAlertTs;
	}

	public boolean ifMonitoringSubAlive() {
		return oProvider.ifMonitoringSubAlive();
	}

	public String getAssociatedAlertKey() {
		return associatedAlertKey;
	}

	public void setAssociatedAlertKey(String sKey) {
		associatedAlertKey = sKey;
	}

	public String getAssociatedAlertMappingKey() {
		return associatedAlertMappingKey;
	}

	public void setAssociatedAlertMappingKey(String sKey) {
		associatedAlertMappingKey = sKey;
	}

	public boolean getAlertExpired() {
		return alertExpired;
	}

	public void setAlertExpired(boolean bExpired) {
		alertExpired = bExpired;
	}
}
