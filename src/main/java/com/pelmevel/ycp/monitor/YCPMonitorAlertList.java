package com.pelmevel.ycp.monitor;

import com.pelmevel.shared.dbclasses.YFS_Monitor_AlertDBHome;
import com.pelmevel.shared.dbi.YFS_Monitor_Alert;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The stored alerts of a group of rule evaluators, by the evaluators' alert mapping keys: read
 * once through each evaluator's associated alert key, then kept in step with the inserts,
 * updates and resolutions made through it.
 */
public class YCPMonitorAlertList {

	private final Map alerts = new HashMap();

	public YCPMonitorAlertList(YFSContext ctx, List evalRules) {
		for (Iterator i = evalRules.iterator(); i.hasNext();) {
			YCPMonitorRuleEvaluator oEval = (YCPMonitorRuleEvaluator) i.next();
			if (YFCCommon.isVoid(oEval.getAssociatedAlertKey()) || alerts.containsKey(oEval.getAssociatedAlertMappingKey()))
				continue;
			YFS_Monitor_Alert oAlert = YFS_Monitor_AlertDBHome.getInstance().selectWithPK(ctx, oEval.getAssociatedAlertKey());
			if (oAlert != null)
				alerts.put(oEval.getAssociatedAlertMappingKey(), oAlert);
		}
	}

	public YFS_Monitor_Alert getAssociatedAlert(YFSContext ctx, String sMappingKey) {
		return (YFS_Monitor_Alert) alerts.get(sMappingKey);
	}

	public void insertMonitorAlert(YFSContext ctx, YFS_Monitor_Alert oAlert, YCPMonitorRuleEvaluator oEval) {
		oAlert.setLast_Alert_Ts(oEval.getEvaluationTime());
		YFS_Monitor_AlertDBHome.getInstance().insert(ctx, oAlert);
		alerts.put(oEval.getAssociatedAlertMappingKey(), oAlert);
	}

	public void updateMonitorAlert(YFSContext ctx, YFS_Monitor_Alert oAlert, YCPMonitorRuleEvaluator oEval) {
		YFS_Monitor_AlertDBHome.getInstance().update(ctx, oAlert);
		alerts.put(oEval.getAssociatedAlertMappingKey(), oAlert);
	}

	/** Deletes the stored alert of the mapping key, so that the condition alerts anew next time. */
	public void resolveAlert(YFSContext ctx, String sMappingKey) {
		YFS_Monitor_Alert oAlert = (YFS_Monitor_Alert) alerts.remove(sMappingKey);
		if (oAlert != null)
			YFS_Monitor_AlertDBHome.getInstance().delete(ctx, oAlert);
	}
}
