package com.pelmevel.ycp.monitor;

import com.pelmevel.shared.dbi.YFS_Monitor_Consolidation;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

/* Interface that the user exit needs to implement to generate the 
 * alert XML.
 */
public interface YCPMonitorXMLFormatter
{
    /**
     * Builds the alert XML for the given list of alerts under the given consolidation rule.
     */
    public YFCElement createMonitorAlertXML(YFSContext ctx,List alerts,YFS_Monitor_Consolidation oConsol);
}
