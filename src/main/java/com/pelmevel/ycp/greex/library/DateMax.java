/*
 * Evaluates the XPath expression given as the first parameter, reads each selected attribute's
 * value as a date and returns the latest one as yyyy-MM-dd, or null when nothing is selected.
 * While scanning, it keeps the text of a same-named attribute on the owner element's "Message"
 * child for the current maximum. After the scan it registers that attribute name and message with
 * the context's MessageHelper under the current rule id. getReadableText supplies the display
 * label, preferring the bundle resolver's text for DATEMAX.
 */
package com.pelmevel.ycp.greex.library;

import com.pelmevel.ycp.greex.GreexContext;
import com.pelmevel.ycp.greex.GreexLogUtil;
import com.pelmevel.ycp.greex.GreexUtils;
import com.pelmevel.ycp.greex.GreexXPathUtils;
import com.pelmevel.ycp.greex.GreexXmlUtils;
import com.pelmevel.ycp.greex.MessageHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DateMax extends AbstractLibraryFunction implements
        LibraryFunction, com.pelmevel.ycp.greex.Readable {

    /**
     * Used both as the key looked up in the bundle resolver and as the literal label when no
     * resolver is present.
     */
    public static String DATEMAX = " LATEST DATE ";
    
    public Object invoke(GreexContext context, List functionParams) {
    	
    	String message ="";
    	String attrName ="";
        // The result is cast to NodeList and each node to Attr, so the expression must select
        // attribute nodes; anything else fails with a ClassCastException.
        Object result = GreexXPathUtils.evalPath(context.getXPath(), context,
                (String) functionParams.get(0), XPathConstants.NODESET);

        NodeList list = (NodeList) result;
        Date max = null;

        if (list.getLength() > 0) {
        	// The first attribute's name is used for every node, both to look up the message
        	// attribute and to register with the helper.
        	attrName  = ((Attr)list.item(0)).getNodeName();
        	for (int i = 0; i < list.getLength(); i++) {
        		// Index 0 seeds max so compareTo never sees the initial null; only strictly later
        		// dates replace it, so among equal dates the earliest node wins (values A < B = C:
        		// the second node is kept).
        		if (i == 0 || GreexUtils.getDate(((Attr) list.item(i))
                        .getNodeValue()).compareTo(max) > 0) {
        			max = GreexUtils.getDate(((Attr) list.item(i))
                            .getNodeValue());
        			
        			Element ownerEle = ((Attr)list.item(i)).getOwnerElement();
        			Element msgEle = GreexXmlUtils.getChildElement(ownerEle, "Message");
        			
        			// The message changes only when the new maximum's element has a non-empty
        			// attribute, so otherwise the text from an earlier maximum stays.
        			if (!GreexUtils.isVoid(msgEle) && !GreexUtils.isVoid(msgEle.getAttribute(attrName))){
        				message = msgEle.getAttribute(attrName);
        			}
        		}
        	}
        }
        // An empty node set leaves max null, so the helper is not touched.
        if(max == null)
        	return null;
        MessageHelper messageHelper = context.getMessageHelper();
        	// Registration is skipped when the helper, the attribute name or the rule id is void.
        	if(!GreexUtils.isVoid(messageHelper)&& !GreexUtils.isVoid(attrName) && !GreexUtils.isVoid(context.getRuleId())){
        		messageHelper.setCurrentRuleForReturnNames(attrName,context.getRuleId());
        		messageHelper.setRuleMessage(context.getRuleId(),attrName,message);
        	}
        // Only the day is formatted, so any time of day on the maximum is dropped.
        return new SimpleDateFormat("yyyy-MM-dd").format(max);
    }

    /**
     * Accepts any list; invoke reads only index 0 and casts it to String.
     */
    public boolean validateParams(List paramValues) {
        return true;
    }

    public String getName() {
        return "dateMax";
    }

    public String getDescription() {
        return "Returns the maximum from the set of dates across xpath elements";
    }

    public String getReturnType() {
        return "Date";
    }

    public String[] getParamTypes() {
        return new String[] { "String" };
    }

	/**
	 * The bundle text wins when a resolver exists, then the function name if DATEMAX is null, else
	 * DATEMAX itself; each branch logs the text it returns.
	 */
	public String getReadableText(GreexContext context, int mode, boolean isPrintId) {
		
		if(context.getBundleResolver()!= null){
			String ret = context.getBundleResolver().getString(DATEMAX);
			
			GreexLogUtil.log(context, GreexLogUtil.createLogData(0,ret));
			
			return ret;
		}else if(DATEMAX  == null){
			
			GreexLogUtil.log(context, GreexLogUtil.createLogData(0,getName()));
			return getName();
		}else{
			GreexLogUtil.log(context, GreexLogUtil.createLogData(0,DATEMAX));
			return DATEMAX;
		}

	}
}
