package com.pelmevel.ycp.monitor;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;

/* User exit that can be invoked to 
 *   1. Compute the next alert date
 *   2. Decide if alert needs to be raised
 */
public interface YCPMonitorUserExitI
{
    /**
     * Perform user specific processing for a given monitor rule evaluator object.
     * The user extracts the required attributes from the listener and configures the
     * return parameters with the Alert status and Next Alert Time.
     */
	public YCPMonitorUEParams invokeUserExit( YFSContext ctx , YCPMonitorRuleEvaluator oRuleEvaluator , YCPMonitorUEParams oUEParam );
   
	/**
	 * This method is for identifying the calendar relevant to a monitor alert.
	 */
	public YFCElement getMonitoringCalendar(YFSContext ctx, YCPMonitorRuleEvaluator oRuleEval);
	
}
