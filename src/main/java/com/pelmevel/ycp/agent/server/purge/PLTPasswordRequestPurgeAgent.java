package com.pelmevel.ycp.agent.server.purge;

import com.pelmevel.shared.dbclasses.PLT_Pwd_ReqBase;
import com.pelmevel.shared.dbclasses.PLT_Pwd_ReqDBHome;
import com.pelmevel.shared.dbi.PLT_Pwd_Req;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class PLTPasswordRequestPurgeAgent extends PLTAbstractEnhancedPurgeAgent {
    
	private static YFCLogCategory cat = YFCLogCategory.instance(PLTPasswordRequestPurgeAgent.class);

	@Override
	public List getPurgeJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) {
		cat.beginTimer("BeginGetPurgeJobs");
		try {
			// The criteria document defined does have a BatchDelete attribute. Criteria needs to define type of delete 1) Batch or Normal 2) NumRecordsToBuffer in the Normal Case
			
			YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();		
			// Only the criteria decide the path here. purge() decides again from the execution
			// message's own BatchDelete, which getPurgeMessage copies into batch messages.
			boolean batchJobs = oCritElem.getBooleanAttribute("BatchDelete", false);
			
			PLT_Pwd_ReqBase table = new PLT_Pwd_ReqBase();
			if (isBatchDeleteEnabled(table,batchJobs)) {
				cat.debug("Inside Batch Delete: GetPurgeJobs");
				return getPurgeJobsBatch(env,criteria,lastMessageCreated);
			} else {	
				cat.debug("Inside NonBatch Delete: GetPurgeJobs");
				return getPurgeJobsNonBatch(env,criteria,lastMessageCreated);
			}
		} finally {
			cat.endTimer("BeginGetPurgeJobs");
		}
	}
		
	
	
	/**
	 * The first call (no previous message) always yields one batch message. Later calls yield
	 * another only while rows older than the last message's MODIFYTS remain, and yield an empty
	 * list once none do.
	 */
	public List getPurgeJobsBatch(YFSEnvironment env, Document criteria, Document lastMessageCreated) {
		cat.beginTimer("BegingGetPurgeJobsBatch");
		if(cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(criteria)+":"+YFCLogUtil.toString(lastMessageCreated));
		}
		try {	
			List purgeMessages = new ArrayList();
			
			YFSContext ctx = (YFSContext)env;
			
			// The criteria document defined does have a BatchDelete attribute. Criteria needs to define type of delete 1) Batch or Normal 2) NumRecordsToBuffer in the Normal Case
			YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();		
			int iNumTasksToBuffer =  oCritElem.getIntAttribute("NumRecordsToBuffer", 5000);
				
			if (lastMessageCreated != null) {
				YFCDate date = null;
				// If not LiveMode then send no messages for a Purge or Archive
	    		if(!isLiveMode()) { 
	    			cat.debug("Live Mode False");
	    			return null; // means no messages are to be generated
	    		}
	
	    		YFCDocument lastDoc = YFCDocument.getDocumentFor(lastMessageCreated);
	    		YFCElement lastDocRoot = lastDoc.getDocumentElement();


	    		String lastDate = lastDocRoot.getAttribute("MODIFYTS");
	    	    date = YFCDate.getYFCDate(lastDate);
	    	    PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
	    	    pltQryBuilder.appendYDate("MODIFYTS", "<", date); 
	       		 cat.debug("GetPurgeJobsBatch whereclause "+pltQryBuilder.getReadableWhereClause());

	    		// The rows only serve as an existence check. Their contents are not used, and the
	    		// next message gets a freshly computed cutoff.
	    		List uaa = PLT_Pwd_ReqDBHome.getInstance().listWithWhere(ctx, pltQryBuilder, iNumTasksToBuffer);
	    		// Nothing left older than the last message date
	    		if (YFCCommon.isVoid(uaa) || uaa.size() == 0) {
	            	return purgeMessages;
	    		}
			}
			
			
			return getPurgeMessage(ctx, purgeMessages, oCritElem);

		}		
		finally {
			cat.endTimer("EndGetPurgeJobsBatch");
		}
	}
	
	/**
	 * Hands out at most NumRecordsToBuffer keys per call, continuing after the last message's
	 * PwdReqKey. Returns null, not an empty list, when no rows match.
	 */
	public List getPurgeJobsNonBatch(YFSEnvironment env, Document criteria, Document lastMessageCreated) {
		cat.beginTimer("BeginGetPurgeJobsNonBatch");
		if(cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(criteria)+":"+YFCLogUtil.toString(lastMessageCreated));
		}
		// Retrieve the PrimaryKey and prepare a message to trigger a delete of row 
		List colPurge = new ArrayList();
		List oDocList = null;

		// The criteria document defined does have a BatchDelete attribute. Criteria needs to define type of delete 1) Batch or Normal 2) NumRecordsToBuffer in the Normal Case
		YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();		
		int iNumTasksToBuffer =  oCritElem.getIntAttribute("NumRecordsToBuffer", 5000);
		
		YFCElement oLastMessageElem = null;
    	String oLastTableKey = ""; 
		if (lastMessageCreated != null) {
    		oLastMessageElem = YFCDocument.getDocumentFor(lastMessageCreated).getDocumentElement();
        	oLastTableKey = oLastMessageElem.getAttribute("PwdReqKey");
        	cat.debug("LastMessageCreated:"+oLastTableKey);
    	}
    	PLTQueryBuilder pltQryBuilder = getSpecificSQLPS((YFSContext) env,oLastTableKey);
    	
    	PLT_Pwd_ReqDBHome.getInstance().listWithWhere(((YFSContext)env),pltQryBuilder,colPurge, iNumTasksToBuffer);
    	
    	// Each message carries only PwdReqKey. It has no BatchDelete attribute, so purge() sends
    	// it down the non-batch path.
    	YFCElement template = YFCDocument.getDocumentFor("<PasswordRequest PwdReqKey=\"\"/>").getDocumentElement();
    	if ( colPurge.size() > 0 ) {
			oDocList = new ArrayList(colPurge.size());
			 Iterator i = colPurge.iterator();
			 while ( i.hasNext() ) {
				 PLT_Pwd_Req pwdReq = (PLT_Pwd_Req) i.next();
				 YFCDocument oDoc = YFCDocument.createDocument();
				 YFCElement root = pwdReq.getXML(oDoc, template);
				 oDoc.appendChild(root);
	             oDocList.add(oDoc.getDocument());
			 }	
		}
		
		cat.endTimer("EndGetPurgeJobsNonBatch");
		return oDocList;
		
	}
	
	private PLTQueryBuilder getSpecificSQLPS(YFSContext oEnv, String sLastTableKey){
		cat.beginTimer("BeginGetSpecificSQL");
		if(cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"+YFCLogUtil.toString(oEnv)+":"+sLastTableKey);
		}

		Date Tempdate = getPurgeUntilDate(oEnv);

		cat.debug("Date after computing:"+Tempdate);



		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();

	    // Both branches apply the same MODIFYTS cutoff. An empty key means the first page.
	    if ( ! YFCUtils.isVoid(sLastTableKey) ) {

	        	// Continue after the last primary key already handed out
	        	pltQryBuilder.appendYDate("MODIFYTS", "<", Tempdate);

	        	// Paging is by key: only keys greater than the last one handed out are read.
	        	pltQryBuilder.appendAND().appendString("PWD_REQ_KEY", ">", sLastTableKey);
	    }else{
	    	
	    	pltQryBuilder.appendYDate("MODIFYTS", "<", Tempdate);
	    }
	    cat.debug("GetSpecificSQL whereclause:"+pltQryBuilder.getReadableWhereClause());
	    cat.endTimer("EndGetSpecificSQL");
		return pltQryBuilder;
		
	}
	
	/**
	 * Purges either with a single delete statement (batch) or record by record,
	 * depending on the BatchDelete attribute of the execution message.
	 * 
	 * @param env
	 * @param executionMessage
	 */
	@Override
	public void purge(YFSEnvironment env, Document executionMessage) {
		cat.beginTimer("BeginPurge");
		// The criteria document defined does have a BatchDelete attribute. Criteria needs to define type of delete 1) Batch or Normal 2) NumRecordsToBuffer in the Normal Case
		YFCDocument doc = YFCDocument.getDocumentFor(executionMessage);
		YFCElement docRoot = doc.getDocumentElement();		
		boolean batchJobs = docRoot.getBooleanAttribute("BatchDelete", false);
		PLT_Pwd_ReqBase table = new PLT_Pwd_ReqBase();
		if (isBatchDeleteEnabled(table,batchJobs)) {
			cat.debug("Inside Batch Delete:Purge");
			purgeBatch(env,executionMessage);
		} else {
			cat.debug("Inside Non Batch Delete:Purge");
			purgeNonBatch(env,executionMessage);
		}
		cat.endTimer("EndPurge");
	}
	

	public void purgeBatch(YFSEnvironment env, Document executionMessage) {
		
		cat.beginTimer("BegingPurgeBatch");
		if(cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(executionMessage));
		}
		YFCDocument doc = YFCDocument.getDocumentFor(executionMessage);
		YFCElement docRoot = doc.getDocumentElement();		
		int recordsToBuffer = docRoot.getIntAttribute("NumRecordsToBuffer", 5000);
		StringBuffer whereClause = getWhereClauseForBatchDelete(docRoot);
		String tableName = PLT_Pwd_Req.getTableCode();
		cat.debug("PurgeBatch whereclause"+whereClause);
	 
	    // NumRecordsToBuffer caps the rows removed by this one statement on the db types that
	    // support a limit.
	    int records = deleteWithWhere(env,tableName, whereClause.toString(),recordsToBuffer);
	    
	    cat.debug("Records Purged BatchDelete:"+records);
    	YFCStatisticsContext stats = YFCStatisticsContextFactory.getContext();
    	// The whole deleted count goes to the live or the test statistic, depending on the mode.
    	if(stats != null) {
			if(isLiveMode())
	    		stats.addToStatistic("NumPasswordRequestPurged_Live",records);
	    	else
	    		stats.addToStatistic("NumPasswordRequestPurged_Test",records);
    	}
    	
    	cat.endTimer("EndPurgeBatch");
	}
	
	public void purgeNonBatch(YFSEnvironment env,Document executionMessage) {
		cat.beginTimer("BegingPurgeNonBatch");
		if(cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(executionMessage));
		}
		// Get the XML for the execution message and retrieve the primary key for the PLT_Pwd_Req
		YFCElement oExecMessageElem = YFCDocument.getDocumentFor(executionMessage).getDocumentElement();
    	String oTableKey = oExecMessageElem.getAttribute("PwdReqKey");
    	
    	PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQryBuilder.appendString("PWD_REQ_KEY", "=", oTableKey);
        
    	PLT_Pwd_Req pwdReq = PLT_Pwd_ReqDBHome.getInstance().selectWithWhere(((YFSContext)env),pltQryBuilder);
        // A row already removed since its message was built is skipped silently. The user exit is
        // not called and no statistic is counted.
        if (pwdReq == null){
        	return;
        }
        // The user exit is called before the delete, while the row still exists.
        PrgCallUE(((YFSContext)env),PLT_Pwd_Req.getTableCode(), oTableKey);
        
        cat.debug("About to call Purge:NonBatch");
        
		// Purge the record
    	purge(env, pwdReq);
    	
    	YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext();
    	// Each record purged counts as one.
    	if(oCtx != null) {
			if(isLiveMode())
	    		oCtx.addToStatistic("NumPasswordRequestPurged_Live",1.0);
	    	else
	    		oCtx.addToStatistic("NumPasswordRequestPurged_Test",1.0);
    	}
		cat.endTimer("EndPurgeNonBatch");
	}

}
