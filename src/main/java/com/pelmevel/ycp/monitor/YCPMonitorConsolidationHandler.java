package com.pelmevel.ycp.monitor;

import com.pelmevel.shared.dbclasses.YFS_Monitor_ConsolidationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Monitor_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Monitor_Consolidation;
import com.pelmevel.shared.dbi.YFS_Monitor_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/* Class to process the consolidation rules for a given set of monitor rule. */
public class YCPMonitorConsolidationHandler
{

    private YCPMonitorXMLFormatter oFormatter = null;
    /**
     * Maps each consolidation key to the evaluators added under it. HashMap order is unspecified,
     * so consolidation rules are processed in no fixed order.
     */
    private Map oConsol = new HashMap();
    
    public YCPMonitorConsolidationHandler()
    {
    }

    /**
     * Creates the list on first use of a key; adding the same evaluator twice puts it in the list
     * twice.
     */
    public void addEvaluator(YCPMonitorRuleEvaluator oRule)
    {
        String sConsolidationRule = oRule.getMonitorRule().getMonitor_Consolidation_Key();
        List oRuleList = (List)oConsol.get(sConsolidationRule);
        if (oRuleList == null)
        {
            oRuleList = new ArrayList();
            oConsol.put(sConsolidationRule,oRuleList);
        }
        oRuleList.add(oRule);
    }

    public void setXMLFormatter(YCPMonitorXMLFormatter oFmt)
    {
        oFormatter = oFmt;
    }

    /* 
     * Process the listener objects to form the alert strings and raise alerts.
     * This method also returns the next monitoring date.
     */
    public YTimestamp process(YFSContext ctx)
    {
        // Starts at the high timestamp so any earlier group time replaces it; with no processed
        // groups the high timestamp is returned.
        YTimestamp nextAlertTs = YTimestamp.getHighTimestamp();
        for (Iterator it=oConsol.entrySet().iterator();it.hasNext();)
        {
            Map.Entry  oCon = (Map.Entry)it.next();
            List   oRuleList = (List)oCon.getValue();
            String sConsolKey = (String)oCon.getKey();
            // The consolidation row is read again on every call. A key with no row is skipped, and
            // so are its evaluators.
            YFS_Monitor_Consolidation oConsol = YFS_Monitor_ConsolidationDBHome.getInstance().selectWithPK(ctx,sConsolKey);
        
            // If there was no consolidation rule found,do not process the rules.
            if (oConsol != null)
            {
                Map alertsToRaise = processConsolidationRule(ctx,oConsol,oRuleList);
                //Now process all the AlertGroup's to raise the alerts.
                //Also get the next alert time.
                for (Iterator itr=alertsToRaise.values().iterator();itr.hasNext();)
                {
                    YCPMonitorAlertGroup oGp = (YCPMonitorAlertGroup)itr.next();
                    oGp.processAlertsInGroup(ctx);
                    YTimestamp tmpNextAlertTs = oGp.getMinNextAlertTime();
                    // Keeps the earliest next-alert time across all groups of all consolidation
                    // rules.
                    if (tmpNextAlertTs.lt(nextAlertTs,false)) 
                        nextAlertTs =tmpNextAlertTs; 
                }
            }
        }
        return nextAlertTs;
    }
    
    // Group all monitoring rule evaluator objects of a consolidation rule into alert groups.
    private Map processConsolidationRule(YFSContext ctx,YFS_Monitor_Consolidation oConsol,List oRuleList)
    {
        Map alertsToRaise = new HashMap();

        for (Iterator it=oRuleList.iterator();it.hasNext();)
        {
            YCPMonitorRuleEvaluator oEval = (YCPMonitorRuleEvaluator)it.next();
            
            // Form the unique key for the alertgroup.
            Map groupAttrs = YCPMonitorAlertGroup.getAlertGroupingMap(ctx,oEval,oConsol);
            // Evaluators whose grouping values are the same share one alert group. Each value is
            // prefixed with its length, so "A"+"BC" and "AB"+"C" give different keys.
            String sKey = "";
            for (Iterator itr=groupAttrs.values().iterator();itr.hasNext();)
            {
                String sVal = String.valueOf(itr.next());
                sKey = sKey + sVal.length() + ":" + sVal;
            }
            
            // The alert ID is set for each evaluator and does not depend on the group key, so
            // evaluators in one group may carry different alert IDs.
            oEval.setAssociatedAlertMappingKey(getAlertID(ctx,oEval,oConsol));
            YCPMonitorAlertGroup oGp = (YCPMonitorAlertGroup)alertsToRaise.get(sKey);

            if (oGp == null)
            {
                // Each new group takes the formatter held at this moment, so setXMLFormatter must
                // be called before process or the groups get null.
                oGp = new YCPMonitorAlertGroup(oConsol);
                oGp.setXMLFormatter(oFormatter);
                alertsToRaise.put(sKey,oGp);
            }
            oGp.addRuleEvaluator(ctx,oEval);
        }
        return alertsToRaise;
    }   
    
    /**
     * Based on the consolidation rule, formulate the alert ID for an instance of 
     * monitor rule evaluation.  
     */
    private static String getAlertID(YFSContext ctx,YCPMonitorRuleEvaluator oEval,
                              YFS_Monitor_Consolidation oConsol)
    {
        Map valueCache = new HashMap();
        // The alert ID is the consolidation key followed by the values of the fields flagged "Y",
        // in order 1 to 10. Fields with no name on the monitor type are skipped. Example: key
        // "C1", fields 1 and 3 flagged with values "O7" and "N2" gives "C1O7N2".
        String alertID = oConsol.getMonitor_Consolidation_Key();
        YCPMonitorDataProvider oProvider = oEval.getDataProvider();
        // Get the field configuration for the process type.
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQryBuilder.appendString("PROCESS_TYPE_KEY","=",oConsol.getProcess_Type_Key());
        // If the process type has no monitor type row, oTyp is null and the field checks below
        // throw.
        YFS_Monitor_Type oTyp = YFS_Monitor_TypeDBHome.getInstance().selectWithWhere(ctx,pltQryBuilder);

        if (YFCCommon.equals("Y",oConsol.getField_1_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_1()))
        {
            alertID = alertID + oProvider.getValue(ctx,oTyp.getField_1());
        }
        if (YFCCommon.equals("Y",oConsol.getField_2_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_2()))
            alertID = alertID + oProvider.getValue(ctx,oTyp.getField_2());
        if (YFCCommon.equals("Y",oConsol.getField_3_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_3()))
            alertID = alertID + oProvider.getValue(ctx,oTyp.getField_3());
        if (YFCCommon.equals("Y",oConsol.getField_4_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_4()))
            alertID = alertID + oProvider.getValue(ctx,oTyp.getField_4());
        if (YFCCommon.equals("Y",oConsol.getField_5_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_5()))
            alertID = alertID + oProvider.getValue(ctx,oTyp.getField_5());
        if (YFCCommon.equals("Y",oConsol.getField_6_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_6()))
            alertID = alertID + oProvider.getValue(ctx,oTyp.getField_6());
        if (YFCCommon.equals("Y",oConsol.getField_7_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_7()))
            alertID = alertID + oProvider.getValue(ctx,oTyp.getField_7());
        if (YFCCommon.equals("Y",oConsol.getField_8_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_8()))
            alertID = alertID + oProvider.getValue(ctx,oTyp.getField_8());
        if (YFCCommon.equals("Y",oConsol.getField_9_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_9()))
            alertID = alertID + oProvider.getValue(ctx,oTyp.getField_9());
        if (YFCCommon.equals("Y",oConsol.getField_10_Is_Key()) && !YFCCommon.isVoid(oTyp.getField_10()))
            alertID = alertID + oProvider.getValue(ctx,oTyp.getField_10());
        return alertID;
    }
}
