/*
 * Adjusts audit records as they move into and out of XML. readXML stamps the record with the audit
 * transaction key taken from the current database context. getXML can embed the parsed stored
 * audit XML, and then adds ReasonCode and ReasonText looked up from the matching audit header row.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_AuditDBHome;
import com.pelmevel.shared.dbclasses.YFS_Audit_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Audit;
import com.pelmevel.shared.dbi.YFS_Audit_Header;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.util.YFCException;

public class YFS_AuditImpl extends YFS_Audit {

	
	public YFS_Audit readXML(YFCElement element){

		YFS_Audit oldObj = super.readXML(element);
		// The database context is cast to YFCContext to obtain the key. The object returned by
		// super.readXML is passed back unchanged.
		setAudit_Tran_Key(((YFCContext)this.getDBContext()).getAuditTranKey(YFS_AuditDBHome.getInstance()));
        return oldObj;
	}
	
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName) {

		boolean bAdded = false;
		boolean remAuditDtlFlag = false;
		
        YFCElement outElem = super.getXML(doc,template,elementName);

        // Audit detail is embedded only when the template asks for an AuditDetail child and audit
        // XML is stored. Any parse error surfaces as a YFCException.
        if(template.getChildElement("AuditDetail") != null &&
                			!YFCObject.isVoid(this.getAudit_Xml())){
        	try {
        		YFCDocument auditXML = YFCDocument.parse(this.getAudit_Xml());
        		YFCElement auditDetailElem = auditXML.getDocumentElement();
        		YFCNode oNode =	outElem.importNode(auditDetailElem);
        		outElem.appendChild(oNode);
        	} catch (Exception ex) {
        		YFCException yex = new YFCException(ex);
        		throw yex;
        	}   
        }
        
        populateReasonCodeAndText(outElem,template);

        return outElem;
    }

	/**
	 * Fills ReasonCode and ReasonText from the audit header, but queries the header only when at
	 * least one of the two is wanted.
	 */
	private void populateReasonCodeAndText(YFCElement outElem, YFCElement template) {
		
        YFS_Audit_Header oAuditHdr = null;
        boolean bReasonCodeRqd = false, bReasonTextRqd = false;

        // A template with no attributes counts as asking for everything, so both fields are then
        // filled. Otherwise each field is filled only if the template names it.
        if((template.getAttributes().size() <= 0)
            || template.hasAttribute("ReasonCode"))
            bReasonCodeRqd = true;

        if( (template.getAttributes().size() <= 0)
            || template.hasAttribute("ReasonText"))
            bReasonTextRqd = true;

        if(bReasonCodeRqd || bReasonTextRqd){
	        PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();

			// The header is matched on both the audit transaction key and the audit context id. If
			// no header matches, neither attribute is set.
			pltQueryBuilder.appendString(YFS_Audit_HeaderDBHome.getInstance().getColumnName("AuditTranKey"), "=", 
										this.getAudit_Tran_Key());
			pltQueryBuilder.appendAND();
			pltQueryBuilder.appendString(YFS_Audit_HeaderDBHome.getInstance().getColumnName("AuditContextId"), "=",
									this.getAudit_Context_Id());
			
			oAuditHdr = YFS_Audit_HeaderDBHome.getInstance().selectWithWhere(
										this.getDBContext(), pltQueryBuilder); 
	
	        if(!YFCObject.isVoid(oAuditHdr)){
	            if(bReasonCodeRqd)
	                outElem.setAttribute("ReasonCode", oAuditHdr.getReason_Code());
	
	            if(bReasonTextRqd)
	                outElem.setAttribute("ReasonText", oAuditHdr.getReason_Text());
	        }
        }
	}
}
