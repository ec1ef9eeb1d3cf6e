/*
 * Stamps each audit header read from XML with the audit transaction key from the current database
 * context, obtained the same way as for audit records.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_AuditDBHome;
import com.pelmevel.shared.dbi.YFS_Audit_Header;
import com.pelmevel.yfc.dblayer.YFCContext;
import com.pelmevel.yfc.dom.YFCElement;

public class YFS_Audit_HeaderImpl extends YFS_Audit_Header {

	public YFS_Audit_Header readXML(YFCElement element){
		YFS_Audit_Header oldObj = super.readXML(element);
		setAudit_Tran_Key(((YFCContext)this.getDBContext()).getAuditTranKey(YFS_AuditDBHome.getInstance()));
        return oldObj;
	}
}
