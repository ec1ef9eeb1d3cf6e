/*
 * Writes one audit row for each inserted, updated or deleted entity. Every public entry point
 * forwards to generateAuditRecord with an operation label, a flag that is true only for deletes to
 * audit all columns, and a batch flag that is false in the three-argument forms.
 * generateAuditRecord builds the entity's audit XML, copies its references, stamps the transaction
 * id, then inserts or batches the row.
 */
package com.pelmevel.ycp.common;

import com.ibm.sterling.Utils;
import com.pelmevel.interop.client.ClientInfo;
import com.pelmevel.shared.dbclasses.YFS_AuditDBHome;
import com.pelmevel.shared.dbi.YFS_Audit;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCAuditHandler;
import com.pelmevel.yfc.util.YFCCommon;

public class YCPAuditHandler extends YFCAuditHandler
{
  /**
   * Only the first six audit references are copied. For example, an entity with eight references
   * gets Reference1 to Reference6, and the last two are dropped.
   */
  final static int MAX_AUDIT_REFERENCES = 6;
  
  final static String AUDIT_INS = "Insert";
  final static String AUDIT_UDT = "Update";
  final static String AUDIT_DEL = "Delete";
  
  public void createAuditForNewRecord(YFCDBContext ctx, YFCEntity<?> entity, String sTableName)
  {
    generateAuditRecord(ctx, entity, sTableName, AUDIT_INS, false,false);
  }
  

  public void createAuditForUpdatedRecord(YFCDBContext ctx, YFCEntity<?> entity, String sTableName)
  {
    generateAuditRecord(ctx, entity, sTableName, AUDIT_UDT, false,false);
  }
  

  public void createAuditForDeletedRecord(YFCDBContext ctx, YFCEntity<?> entity, String sTableName)
  {
    generateAuditRecord(ctx, entity, sTableName, AUDIT_DEL, true,false);
  }
  
  

  public void createAuditForNewRecord(YFCDBContext ctx, YFCEntity<?> entity, String tableName,
			boolean batchInsert) {
		generateAuditRecord(ctx, entity, tableName, AUDIT_INS, false,
				batchInsert);
	}

	public void createAuditForUpdatedRecord(YFCDBContext ctx,
			YFCEntity<?> entity, String tableName, boolean batchInsert) {
		generateAuditRecord(ctx, entity, tableName, AUDIT_UDT, false,
				batchInsert);
	}

	public void createAuditForDeletedRecord(YFCDBContext ctx,
			YFCEntity<?> entity, String tableName, boolean batchInsert) {
		generateAuditRecord(ctx, entity, tableName, AUDIT_DEL, true,
				batchInsert);
	}


  private void generateAuditRecord(YFCDBContext dbCtx, YFCEntity<?> entity, String sTableName, String sOperation, boolean bAuditAllColumns,boolean batchInsert)
  {
			// An absent audit.required property lets auditing go ahead; only a value that is
			// present and not accepted by Utils.isTrue turns it off.
			String auditReq = System.getProperty("audit.required");	
			if(auditReq != null && !Utils.isTrue(auditReq)){
				return;
			}    
    // The cast needs the caller's context to be a YCPContext; any other type throws
    // ClassCastException.
    YCPContext ctx = (YCPContext) dbCtx;
  	if (!ctx.isTranAuditRequired())
  	  return;

    // The partition pushed here is always popped in the finally block, including on the early
    // return when no attributes exist, so the TableName fact does not outlive this call.
    String partitionId = ctx.getPoolResolver().pushPartition("generateAudit");    
    try
    {
  	  ctx.getPoolResolver().addFact("TableName", sTableName);
    	         
      YFCDocument doc=YFCDocument.createDocument("AuditDetails");
      YFCElement eInsertAudit = entity.getMyAudit(doc, null, null, bAuditAllColumns);
      if (dbCtx instanceof ClientInfo) {
  			String hostIPAddress = ((ClientInfo) dbCtx).getHostIPAddress();
  			if(!YFCCommon.isVoid(hostIPAddress)) {
  				eInsertAudit.setAttribute("HostInfo", hostIPAddress);
  			}
    }
    
      YFCElement eAttributes=eInsertAudit.getChildElement("Attributes");
      // If the entity reports no Attributes element, nothing is written and no checkpoint is
      // taken.
      if (YFCObject.isVoid(eAttributes))
        return;
      
      String[] sAuditRefs = entity.getAuditReferences();
      YFS_Audit oAudit = YFS_Audit.newInstance(ctx);
      YFCElement eAuditXML = YFCDocument.createDocument( "Audit" ).getDocumentElement();
      if ( (sAuditRefs != null) && (sAuditRefs.length > 0) )
      {
        for (int i = 0; ((i < sAuditRefs.length) && (i < MAX_AUDIT_REFERENCES)); i++)
        {
          eAuditXML.setAttribute("Reference" + (i+1), sAuditRefs[i]);
        }
      }

      oAudit.readXML( eAuditXML );
      oAudit.setTable_Name(sTableName);
      oAudit.setTable_Key(entity.getPrimaryKey());      	

      String sTxnId = ctx.getTxnID();
      // A transaction id is created only when the context has none, so later audits through the
      // same context reuse it as their Audit_Context_Id.
      if (YFCCommon.isVoid(sTxnId)) {
      	ctx.setTxnID(ctx.getNextTxnID());
      	sTxnId = ctx.getTxnID();
      }

      oAudit.setAudit_Context_Id(ctx.getTxnID());
      oAudit.setOperation(sOperation);
      oAudit.setAudit_Xml(eInsertAudit.toString());
      // In batch mode the row is only queued on the audit home; otherwise it is inserted at once.
      if(batchInsert){
			YFS_AuditDBHome.getInstance().addToBatchForInsert(ctx, oAudit);
  }    	        	
  		else{
			  oAudit.insert();
  }    	        	
      
      ctx.setAuditWritten();
      entity.createCheckPoint("AuditCheckpoint");
    }
    finally
    {
      ctx.getPoolResolver().popPartition(partitionId);
    }
  }
}
