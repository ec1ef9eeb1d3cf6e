package com.pelmevel.ycp.monitor;

import com.pelmevel.shared.dbi.YFS_Monitor_Consolidation;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

/**
 * Class that defines the generic methods that would be used to get the xml 
 * corresponding to the monitor rule or event-rule mapping.
 */
public abstract class YCPMonitorEventXMLFormatter 
{
	/**
	 * Function to form the monitor event xml corresponding to the event-rule 
	 * mapping. 
	 */
    public YFCDocument getMonitorEventXML(YFSContext ctx,YFS_Monitor_Consolidation oConsol,String sBaseTranID)
    {
        // Builds a new document whose root is the consolidation's XML, shaped by the monitor
        // template for the transaction.
        YFCDocument eDoc = YFCDocument.createDocument();
        YFCElement eNode = null;        
        YFCElement template = null;
        
        template = getMonitorEventTemplate(ctx,sBaseTranID);
        eNode = oConsol.getXML(eDoc,template);
        eDoc.appendChild(eNode);
        
        return eDoc;
    }
    
    /**
     * Function to return the template document obtained from getMonitorTemplate()
     * from YCPTemplateManager.
     */
    private YFCElement getMonitorEventTemplate(YFSContext ctx, String sBaseTranID)
    {
    	YFCDocument eTemplateDoc = null;
    	
    	eTemplateDoc = YCPTemplateManager.getInstance().getMonitorTemplate(ctx, sBaseTranID,null);
    	if(eTemplateDoc != null)
    	{
    		return eTemplateDoc.getDocumentElement();
    	}
    	else
    	{
    		// A missing template throws YCP0048 carrying the transaction ID; the XML is never
    		// built without a template.
    		YFCException ex = new YFCException("YCP0048");
    		ex.setAttribute("Tranid", sBaseTranID);
    		throw ex;
    	}
    }
    
    /**
     * Function to return the template element of monitor rule obtained from 
     * getMonitorTemplate() from YCPTemplateManager.
     */
    public YFCElement getMonitorRuleTemplate(YFSContext ctx,String sBaseTranID)
    {
    	YFCDocument eTemplateDoc = null;
    	YFCElement	eMonitorEvent = null;
    	
    	eTemplateDoc = YCPTemplateManager.getInstance().getMonitorTemplate(ctx, sBaseTranID,null);
    	if(eTemplateDoc != null)
    	{
    		eMonitorEvent = eTemplateDoc.getDocumentElement();
    		// Only the first MonitorRule element under the template root is returned; any others
    		// are ignored.
    		return (YFCElement)eMonitorEvent.getElementsByTagName("MonitorRule").item(0);
    	}
    	else
    	{
    		YFCException ex = new YFCException("YCP0048");
    		ex.setAttribute("Tranid", sBaseTranID);
    		throw ex;
    	}
    	    	
    }
}
