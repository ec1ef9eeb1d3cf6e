/*
 * Groups monitor rule evaluators that share one consolidation record and decides, per run, which
 * alerts to raise, refresh or auto-resolve, and when the group should next be checked. Callers add
 * evaluators with addRuleEvaluator, which finds any stored alert matching the evaluator's key
 * fields and marks it expired once the re-alert interval has passed. processAlertsInGroup then
 * walks the evaluators, collects those needing a new or repeated alert, and raises one
 * consolidated alert for them through the XML formatter and the consolidation's flow. When no
 * evaluator wants an alert, it auto-resolves stored alerts and inbox exceptions. Field names come
 * from the monitor type record for the consolidation's process type, and field values come from
 * each evaluator's data provider.
 */
package com.pelmevel.ycp.monitor;

import com.pelmevel.shared.dbclasses.YFS_Monitor_AlertDBHome;
import com.pelmevel.shared.dbclasses.YFS_Monitor_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Monitor_Alert;
import com.pelmevel.shared.dbi.YFS_Monitor_Consolidation;
import com.pelmevel.shared.dbi.YFS_Monitor_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.em.server.YCPInboxManager;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSEventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YCPMonitorAlertGroup {
    private static YFCLogCategory cat = YFCLogCategory.instance(YCPMonitorAlertGroup.class.getName());

    /** Monitor Consolidation */
    private YFS_Monitor_Consolidation oConsol = null;
    /** Rule evaluators in this group */
    private List evalRules = new ArrayList();
    /** Indicates whether alert list atleast has one NEW alert */
    private boolean atLeastOneNewCondition = false;
    /** Next Alert Time */
    private YTimestamp nextAlertTs = YTimestamp.getHighTimestamp();
    /** Alert XML Formatter */
    private YCPMonitorXMLFormatter oXMLFormatter = null;

    /** Constructor */
    public YCPMonitorAlertGroup(YFS_Monitor_Consolidation oInConsol) {
        // The consolidation supplies every re-alert, auto-resolve, key-field and group-by flag
        // that later methods read.
        oConsol = oInConsol;
    }

    /** Set Alert XML Formatter */
    public void setXMLFormatter(YCPMonitorXMLFormatter oIn) {
        // Must be called before processAlertsInGroup reaches raiseAlert, because raiseAlert uses
        // the formatter without checking it.
        oXMLFormatter = oIn;
    }

    /** Add Rule Evaluation as part of Alert Group */
    public void addRuleEvaluator(YFSContext ctx, YCPMonitorRuleEvaluator oEval) {
        // The evaluator is stored before the lookup, so it takes part in processAlertsInGroup even
        // when no stored alert matches.
        evalRules.add(oEval);

        // Set Associated Alert Key if it exists
        YFS_Monitor_Alert oAlert = fillAlert(ctx, oEval);
        // fillAlert builds an unsaved probe alert holding only the key field values. The lookup
        // returns the stored row that matches all ten fields and the consolidation key, or null.
        oAlert = getExistingAlert(ctx, oAlert);
        if (oAlert != null) {
            oEval.setAssociatedAlertKey(oAlert.getMonitor_Alert_Key());
            // The interval is in hours and is converted to seconds, truncated to an int. For
            // example, an interval of 2 gives 7200 seconds, so an alert last sent at 10:00 expires
            // at 12:00. An interval of 1.5 gives 5400 seconds.
            if ("Y".equals(oConsol.getRealert_Required())) {
                YTimestamp alertExpDate =
                    YTimestamp.newTimestamp(oAlert.getLast_Alert_Ts(), (int) (oConsol.getRealert_Interval() * 60 * 60));
                // Only a strictly later evaluation time counts as expired. An evaluation at
                // exactly the expiry time leaves the alert active, while one at 12:30 against a
                // 12:00 expiry marks it expired.
                if (oEval.getEvaluationTime().gt(alertExpDate, false)) {
                    oEval.setAlertExpired(true);
                } else
                    oEval.setAlertExpired(false);
            } else
                oEval.setAlertExpired(false);
        }
    }

    /** Check whether the Alert Already exists */
    private YFS_Monitor_Alert getExistingAlert(YFSContext oEnv, YFS_Monitor_Alert oAlert) {
        // Query Database
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        // Every column is always added to the condition, which is why only this first clause has
        // no appendAND. A void value is compared against a single space rather than dropped, so an
        // unset key field matches only rows that store a space there.
        if (!YFCCommon.isVoid(oAlert.getField_1())) {
            pltQryBuilder.appendString("FIELD_1", "=", oAlert.getField_1());
        } else {
            pltQryBuilder.appendString("FIELD_1", "=", " ");

        }
        if (!YFCCommon.isVoid(oAlert.getField_2())) {
            pltQryBuilder.appendAND().appendString("FIELD_2", "=", oAlert.getField_2());
        } else {
            pltQryBuilder.appendAND().appendString("FIELD_2", "=", " ");

        }
        if (!YFCCommon.isVoid(oAlert.getField_3())) {
            pltQryBuilder.appendAND().appendString("FIELD_3", "=", oAlert.getField_3());
        } else {
            pltQryBuilder.appendAND().appendString("FIELD_3", "=", " ");
        }
        if (!YFCCommon.isVoid(oAlert.getField_4())) {
            pltQryBuilder.appendAND().appendString("FIELD_4", "=", oAlert.getField_4());
        } else {
            pltQryBuilder.appendAND().appendString("FIELD_4", "=", " ");
        }
        if (!YFCCommon.isVoid(oAlert.getField_5())) {
            pltQryBuilder.appendAND().appendString("FIELD_5", "=", oAlert.getField_5());
        } else {
            pltQryBuilder.appendAND().appendString("FIELD_5", "=", " ");
        }
        if (!YFCCommon.isVoid(oAlert.getField_6())) {
            pltQryBuilder.appendAND().appendString("FIELD_6", "=", oAlert.getField_6());
        } else {
            pltQryBuilder.appendAND().appendString("FIELD_6", "=", " ");
        }
        if (!YFCCommon.isVoid(oAlert.getField_7())) {
            pltQryBuilder.appendAND().appendString("FIELD_7", "=", oAlert.getField_7());
        } else {
            pltQryBuilder.appendAND().appendString("FIELD_7", "=", " ");
        }
        if (!YFCCommon.isVoid(oAlert.getField_8())) {
            pltQryBuilder.appendAND().appendString("FIELD_8", "=", oAlert.getField_8());
        } else {
            pltQryBuilder.appendAND().appendString("FIELD_8", "=", " ");
        }
        if (!YFCCommon.isVoid(oAlert.getField_9())) {
            pltQryBuilder.appendAND().appendString("FIELD_9", "=", oAlert.getField_9());
        } else {
            pltQryBuilder.appendAND().appendString("FIELD_9", "=", " ");
        }
        if (!YFCCommon.isVoid(oAlert.getField_10())) {
            pltQryBuilder.appendAND().appendString("FIELD_10", "=", oAlert.getField_10());
        } else {
            pltQryBuilder.appendAND().appendString("FIELD_10", "=", " ");
        }
        // The consolidation key follows the same rule, so alerts from different consolidations
        // never match even when all ten fields are equal.
        if (!YFCCommon.isVoid(oAlert.getMonitor_Consolidation_Key())) {
            pltQryBuilder.appendAND().appendString("MONITOR_CONSOLIDATION_KEY", "=",
                oAlert.getMonitor_Consolidation_Key());
        } else {
            pltQryBuilder.appendAND().appendString("MONITOR_CONSOLIDATION_KEY", "=", " ");

        }

        // Return Object
        return YFS_Monitor_AlertDBHome.getInstance().selectWithWhere(oEnv, pltQryBuilder);
    }

    /** Create base Alert */
    private YFS_Monitor_Alert fillAlert(YFSContext ctx, YCPMonitorRuleEvaluator oEval) {
        // Create the basic object
        YFS_Monitor_Alert oAlert = YFS_Monitor_Alert.newInstance(ctx);

        // The monitor type is found by the consolidation's process type. Its field_N values are
        // attribute names, which the data provider turns into the actual values.
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQryBuilder.appendString("PROCESS_TYPE_KEY", "=", oConsol.getProcess_Type_Key());
        YFS_Monitor_Type oTyp = YFS_Monitor_TypeDBHome.getInstance().selectWithWhere(ctx, pltQryBuilder);

        YCPMonitorDataProvider oProvider = oEval.getDataProvider();
        // Fill in key field values
        if (YFCCommon.equals("Y", oConsol.getField_1_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_1())) {
            oAlert.setField_1(oProvider.getValue(ctx, oTyp.getField_1()));
        }
        if (YFCCommon.equals("Y", oConsol.getField_2_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_2())) {
            oAlert.setField_2(oProvider.getValue(ctx, oTyp.getField_2()));
        }
        if (YFCCommon.equals("Y", oConsol.getField_3_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_3())) {
            oAlert.setField_3(oProvider.getValue(ctx, oTyp.getField_3()));
        }
        if (YFCCommon.equals("Y", oConsol.getField_4_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_4())) {
            oAlert.setField_4(oProvider.getValue(ctx, oTyp.getField_4()));
        }
        if (YFCCommon.equals("Y", oConsol.getField_5_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_5())) {
            oAlert.setField_5(oProvider.getValue(ctx, oTyp.getField_5()));
        }
        if (YFCCommon.equals("Y", oConsol.getField_6_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_6())) {
            oAlert.setField_6(oProvider.getValue(ctx, oTyp.getField_6()));
        }
        if (YFCCommon.equals("Y", oConsol.getField_7_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_7())) {
            oAlert.setField_7(oProvider.getValue(ctx, oTyp.getField_7()));
        }
        if (YFCCommon.equals("Y", oConsol.getField_8_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_8())) {
            oAlert.setField_8(oProvider.getValue(ctx, oTyp.getField_8()));
        }
        if (YFCCommon.equals("Y", oConsol.getField_9_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_9())) {
            oAlert.setField_9(oProvider.getValue(ctx, oTyp.getField_9()));
        }
        if (YFCCommon.equals("Y", oConsol.getField_10_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_10())) {
            oAlert.setField_10(oProvider.getValue(ctx, oTyp.getField_10()));
        }
        // The consolidation key is read from the evaluator's monitor rule, not from the group's
        // consolidation record.
        oAlert.setMonitor_Consolidation_Key(oEval.getMonitorRule().getMonitor_Consolidation_Key());
        return oAlert;
    }

    /**
     * Builds a new map on every call, so callers may add to it freely. It always holds
     * MonitorConsolidationKey. For each field flagged group-by and named in the monitor type, it
     * also holds the type's attribute name mapped to the provider's value. If two fields share an
     * attribute name, the later field's value replaces the earlier one.
     */
    public static Map getAlertGroupingMap(YFSContext ctx, YCPMonitorRuleEvaluator oEval,
        YFS_Monitor_Consolidation oConsol) {

        Map alertGroupAttributes = new HashMap();
        alertGroupAttributes.put("MonitorConsolidationKey", oConsol.getMonitor_Consolidation_Key());
        YCPMonitorDataProvider oProvider = oEval.getDataProvider();
        PLTQueryBuilder pltQryBuilder;
        pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQryBuilder.appendString("PROCESS_TYPE_KEY", "=", oConsol.getProcess_Type_Key());
        YFS_Monitor_Type oTyp = YFS_Monitor_TypeDBHome.getInstance().selectWithWhere(ctx, pltQryBuilder);

        if (YFCCommon.equals("Y", oConsol.getGroup_By_Field_1()) && !YFCCommon.isVoid(oTyp.getField_1())) {
            alertGroupAttributes.put(oTyp.getField_1(), oProvider.getValue(ctx, oTyp.getField_1()));
        }
        if (YFCCommon.equals("Y", oConsol.getGroup_By_Field_2()) && !YFCCommon.isVoid(oTyp.getField_2())) {
            alertGroupAttributes.put(oTyp.getField_2(), oProvider.getValue(ctx, oTyp.getField_2()));
        }
        if (YFCCommon.equals("Y", oConsol.getGroup_By_Field_3()) && !YFCCommon.isVoid(oTyp.getField_3())) {
            alertGroupAttributes.put(oTyp.getField_3(), oProvider.getValue(ctx, oTyp.getField_3()));
        }
        if (YFCCommon.equals("Y", oConsol.getGroup_By_Field_4()) && !YFCCommon.isVoid(oTyp.getField_4())) {
            alertGroupAttributes.put(oTyp.getField_4(), oProvider.getValue(ctx, oTyp.getField_4()));
        }
        if (YFCCommon.equals("Y", oConsol.getGroup_By_Field_5()) && !YFCCommon.isVoid(oTyp.getField_5())) {
            alertGroupAttributes.put(oTyp.getField_5(), oProvider.getValue(ctx, oTyp.getField_5()));
        }
        if (YFCCommon.equals("Y", oConsol.getGroup_By_Field_6()) && !YFCCommon.isVoid(oTyp.getField_6())) {
            alertGroupAttributes.put(oTyp.getField_6(), oProvider.getValue(ctx, oTyp.getField_6()));
        }
        if (YFCCommon.equals("Y", oConsol.getGroup_By_Field_7()) && !YFCCommon.isVoid(oTyp.getField_7())) {
            alertGroupAttributes.put(oTyp.getField_7(), oProvider.getValue(ctx, oTyp.getField_7()));
        }
        if (YFCCommon.equals("Y", oConsol.getGroup_By_Field_8()) && !YFCCommon.isVoid(oTyp.getField_8())) {
            alertGroupAttributes.put(oTyp.getField_8(), oProvider.getValue(ctx, oTyp.getField_8()));
        }
        if (YFCCommon.equals("Y", oConsol.getGroup_By_Field_9()) && !YFCCommon.isVoid(oTyp.getField_9())) {
            alertGroupAttributes.put(oTyp.getField_9(), oProvider.getValue(ctx, oTyp.getField_9()));
        }
        if (YFCCommon.equals("Y", oConsol.getGroup_By_Field_10()) && !YFCCommon.isVoid(oTyp.getField_10())) {
            alertGroupAttributes.put(oTyp.getField_10(), oProvider.getValue(ctx, oTyp.getField_10()));
        }
        return alertGroupAttributes;

    }

    /** Expose next Alert Time */
    public YTimestamp getMinNextAlertTime() {
        // Starts at the high timestamp and only ever moves earlier, because processAlertsInGroup
        // never resets it between calls.
        return nextAlertTs;
    }

    /** Process Alert List */
    public YTimestamp processAlertsInGroup(YFSContext ctx) {

        // The matching endTimer runs only on the normal return path. The early return inside the
        // loop skips it.
        cat.beginTimer("processAlertsInGroup");

        // Declarations
        List applicableRules = new ArrayList();
        boolean atLeastOneNewAlert = false;
        // This flag applies to the whole group. Once any evaluator wants an alert, it stays false
        // for the rest of the run and blocks auto-resolution both in the later loop and for
        // exceptions. Evaluators visited before that point still saw it as true.
        boolean resolveExceptionsForThisRule = true;
        YTimestamp tmpNextAlertTs = YTimestamp.getHighTimestamp();
        YTimestamp tnow = null;

        // Fetch all Alerts associated with the evaluation rule.
        YCPMonitorAlertList oYCPAlertList = new YCPMonitorAlertList(ctx, evalRules);

        // Iterate through ALL Alert Rules
        Iterator it = evalRules.iterator();

        // Each evaluator goes to exactly one of two outcomes: it is collected for alerting, or it
        // only contributes its next alert time.
        while (it.hasNext()) {
            // Get Evaluator
            YCPMonitorRuleEvaluator oEval = (YCPMonitorRuleEvaluator) it.next();

            // Stop if the monitoring subscription no longer exists
            if (oEval.ifMonitoringSubAlive() == false) {
                // Returns this evaluator's own next time and skips the remaining evaluators, all
                // raising and all resolving. The nextAlertTs field is left unchanged.
                return oEval.getNextAlertTs();
            }

            // Get Associated Alert/s and the Evaluation time
            tnow = oEval.getEvaluationTime();
            cat.debug("shouldAlertBeRaised is :" + oEval.shouldAlertBeRaised());
            // The alert comes from the list loaded for all evaluators at the start, looked up by
            // the evaluator's mapping key, and may be null.
            YFS_Monitor_Alert oAlert = oYCPAlertList.getAssociatedAlert(ctx, oEval.getAssociatedAlertMappingKey());
            // Check whether the rule is applicable and alert required
            // Create alerts for those that are
            if (oEval.shouldAlertBeRaised()) {
                resolveExceptionsForThisRule = false;
                // Do nothing for alerts that already exist
                if (null == oAlert || (null != oAlert && oEval.getAlertExpired() == true)) {
                    cat.debug("Will raise a new Alert as either the Existing alert has expired or because no alert currently exists");
                    applicableRules.add(oEval);
                    atLeastOneNewAlert = true;
                    if ("Y".equals(oConsol.getRealert_Required())) {
                        // For a freshly raised alert, the next check comes one interval after this
                        // evaluation. For example, with a 2-hour interval and tnow at 09:00, the
                        // next check is at 11:00.
                        tmpNextAlertTs =
                            YTimestamp.newTimestamp(tnow, (int) (oConsol.getRealert_Interval() * 60 * 60));
                    }
                } else if ("Y".equals(oConsol.getRealert_Required())) {
                    // For an existing active alert, the next check is one interval after it was
                    // last sent. For example, a 2-hour interval with a last alert at 10:00 gives
                    // 12:00.
                    tmpNextAlertTs =
                        YTimestamp.newTimestamp(oAlert.getLast_Alert_Ts(), (int) (oConsol.getRealert_Interval() * 60
                            * 60));
                    cat.debug("Not Raising a new Alert as an alert already exists and it expires on - "
                        + tmpNextAlertTs);
                } else {
                    cat.debug("Not Raising a new Alert as an alert already exists and the re-alert flag is set to N ");
                }
                // Keeps the earliest time across all evaluators. Without re-alerting,
                // tmpNextAlertTs keeps whatever the previous evaluator left in it.
                if (tmpNextAlertTs.lt(nextAlertTs, false))
                    nextAlertTs = tmpNextAlertTs;
            } else {
                // An inactive rule whose alert will be auto-resolved contributes the high
                // timestamp, so it cannot pull the group's next check earlier.
                if (!oEval.isRuleApplicable() && resolveExceptionsForThisRule && oAlert != null
                    && "Y".equals(oConsol.getAuto_Resolve())) {
                    // No next alert time when the inactive rule's alert will be auto resolved
                    tmpNextAlertTs = YTimestamp.getHighTimestamp();
                } else
                    tmpNextAlertTs = oEval.getNextAlertTs();

                // Determine Next Alert Time (Min of all next alert times across
                // all common rules)
                if (tmpNextAlertTs.lt(nextAlertTs, false))
                    nextAlertTs = tmpNextAlertTs;

            }
        }

        // Resolve All Alerts if none of the rules are applicable, but the
        // Monitoring Rule still exists
        cat.debug("Resolving Alerts considering the alert Consolidation");
        // Runs only after the first loop has finished, so resolveExceptionsForThisRule now
        // reflects every evaluator. Alerts are resolved only when no evaluator in the group wants
        // one.
        Iterator it1 = evalRules.iterator();
        while (it1.hasNext()) {
            // Get Evaluator
            YCPMonitorRuleEvaluator oEval = (YCPMonitorRuleEvaluator) it1.next();
            YFS_Monitor_Alert oAlert = oYCPAlertList.getAssociatedAlert(ctx, oEval.getAssociatedAlertMappingKey());
            // Only evaluators with a stored alert are resolved, and only when the consolidation
            // allows auto-resolve.
            if (!oEval.shouldAlertBeRaised() && resolveExceptionsForThisRule && (null != oAlert)) {
                if ("Y".equals(oConsol.getAuto_Resolve()))
                    resolveAlert(ctx, oEval, oYCPAlertList);
            }
        }

        if (tmpNextAlertTs.lt(nextAlertTs, false))
            nextAlertTs = tmpNextAlertTs;

        // Raise new alerts only if there is atleast one condition that is new.
        // This check helps in consolidation when for instance there could be
        // atleast one new order with unprocessed time > x hours, but all others
        // exist
        // Atleast one alert had been raised in a previous alerting process run
        // and the repercussion flow handler has been called.
        if (atLeastOneNewAlert)
            raiseAlert(ctx, applicableRules, oYCPAlertList);

        // Resolve All Exceptions for the Grouped Rules.
        Iterator it2 = evalRules.iterator();

        // Exceptions are resolved once for the whole group, using only the first evaluator's data
        // to build the reference maps. An empty group resolves nothing.
        if (resolveExceptionsForThisRule) {
            if (it2.hasNext()) {
                // Get Evaluator
                YCPMonitorRuleEvaluator oFirstEval = (YCPMonitorRuleEvaluator) it2.next();
                if ("Y".equals(oConsol.getAuto_Resolve())) {
                    resolveException(ctx, oFirstEval);
                }

            }

        }
        // Return Minimum of All New alert times
        cat.endTimer("processAlertsInGroup");
        // Because the field persists across calls, the value returned can come from an earlier run
        // when it is earlier than anything computed now.
        return nextAlertTs;
    }

    /** Create Alert Object in the Database */
    private void raiseAlert(YFSContext ctx, List applicableRules, YCPMonitorAlertList oYCPAlertList) {
        YFCDocument oDoc = null;
        // One alert document covers all the collected rules. A null result stops here, so no flow
        // runs and no alert rows are written or updated.
        YFCElement eNode = oXMLFormatter.createMonitorAlertXML(ctx, applicableRules, oConsol);

        if (null == eNode)
            return;

        // The element is re-parsed from its string into a separate document. The context key maps
        // are then filled from the first collected rule before the flow runs.
        oDoc = YFCDocument.getDocumentFor(eNode.getString());
        // Set an attributes on the context prior to raising the alert.
        populateExceptionDataAndReferences(ctx, (YCPMonitorRuleEvaluator) applicableRules.get(0), oDoc
            .getDocumentElement());

        if (cat.isVerboseEnabled())
            cat.verbose(oDoc.getString());

        // Execute the flow configured on the consolidation
        if (!YFCCommon.isVoid(oConsol.getFlow_Key())) {
            // The flow runs before any alert rows are inserted or updated, and it reads the key
            // and reference maps just set on the context.
            YFSEventManager.executeFlowWithKey(ctx, oConsol.getFlow_Key(), oDoc.getDocument());
        }
        Iterator it = applicableRules.iterator();
        while (it.hasNext()) {
            // Iterate through All applicable Rules
            YCPMonitorRuleEvaluator oEval = (YCPMonitorRuleEvaluator) it.next();
            // Prepare alert object
            YFS_Monitor_Alert oAlert = oYCPAlertList.getAssociatedAlert(ctx, oEval.getAssociatedAlertMappingKey());
            // Not a repeat alert, create new record
            if (null == oAlert) {
                // With nothing in the cached list, the database is checked again with a rebuilt
                // probe. When a matching row is found, its key is reused and no insert is made.
                oAlert = fillAlert(ctx, oEval);
                YFS_Monitor_Alert oCurrentAlert = getExistingAlert(ctx, oAlert);
                if (oCurrentAlert == null) {
                    oYCPAlertList.insertMonitorAlert(ctx, oAlert, oEval);
                    // The key is read after insertMonitorAlert, so it holds whatever key the
                    // insert assigned to the alert.
                    oEval.setAssociatedAlertKey(oAlert.getMonitor_Alert_Key());
                } else {
                    oEval.setAssociatedAlertKey(oCurrentAlert.getMonitor_Alert_Key());
                }
            }
            // Repeat Alert. Update existing record
            else {
                // A repeat alert moves the last alert time to this evaluation, which restarts the
                // re-alert window. Clearing the expired flag keeps later runs from raising it
                // again until the new window passes.
                oAlert.setLast_Alert_Ts(oEval.getEvaluationTime());
                oYCPAlertList.updateMonitorAlert(ctx, oAlert, oEval);
                oEval.setAlertExpired(false);
            }
        }
    }

    /** Resolve the alert associated with the evaluator */
    private void resolveAlert(YFSContext ctx, YCPMonitorRuleEvaluator oEval, YCPMonitorAlertList oYCPAlertList) {
        // The evaluator's key is cleared to an empty string, so it is no longer linked to the
        // resolved alert.
        oYCPAlertList.resolveAlert(ctx, oEval.getAssociatedAlertMappingKey());
        oEval.setAssociatedAlertKey("");
    }

    /**
     * Sets two maps on the context. The key map combines the grouping attributes with the
     * provider's header key data, and header entries replace same-named grouping entries through
     * putAll. The exception reference map is a second, separate grouping map without header data.
     */
    private void populateExceptionDataAndReferences(YFSContext ctx, YCPMonitorRuleEvaluator oEval, YFCElement alertXML) {

        Map oAlertMap = YCPMonitorAlertGroup.getAlertGroupingMap(ctx, oEval, oConsol);
        Map oAddMap = oEval.getDataProvider().getHeaderKeyData(ctx);
        oAlertMap.putAll(oAddMap);
        ctx.setKeyMap(oAlertMap);

        // populate exception references
        Map oAlertRefMap = YCPMonitorAlertGroup.getAlertGroupingMap(ctx, oEval, oConsol);
        ctx.setExceptionRefMap(oAlertRefMap);
    }

    /**
     * Builds the same two maps as populateExceptionDataAndReferences, from the evaluator it is
     * given. It passes them to the inbox manager to resolve exceptions whose references match,
     * under the current user and the MonitorEventId name.
     */
    private void resolveException(YFSContext ctx, YCPMonitorRuleEvaluator oEval) {

        Map oAlertMap = YCPMonitorAlertGroup.getAlertGroupingMap(ctx, oEval, oConsol);
        Map oAddMap = oEval.getDataProvider().getHeaderKeyData(ctx);
        oAlertMap.putAll(oAddMap);

        Map alertRefsMap = YCPMonitorAlertGroup.getAlertGroupingMap(ctx, oEval, oConsol);

        YCPInboxManager.resolveExceptionWithMatchingReferences(ctx, true, ctx.getUserId(), oAlertMap, alertRefsMap,
            "MonitorEventId");

    }
}
