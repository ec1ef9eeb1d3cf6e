/*
 * Purges import records in status 10 whose MODIFYTS is before the purge-until date, in a batch or
 * a non-batch mode chosen from the BatchDelete attribute and isBatchDeleteEnabled. getPurgeJobs
 * picks the mode once per call. In non-batch mode it lists matching imports after the last
 * ImportKey and emits one job document per import. In batch mode it emits messages built from the
 * criteria. purge routes each execution message again by its own BatchDelete attribute: non-batch
 * loads and purges one import by key, batch deletes every matching row in one statement. Both
 * modes add the purged count to a live or test statistic.
 */
package com.pelmevel.ycp.agent.server.purge;

import com.pelmevel.shared.dbclasses.YFSImportBase;
import com.pelmevel.shared.dbclasses.YFSImportDBHome;
import com.pelmevel.shared.dbclasses.YFSImportViewDBHome;
import com.pelmevel.shared.dbi.YFSImport;
import com.pelmevel.shared.dbi.YFSImportView;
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

public class YCPImportPurgeAgent extends PLTAbstractEnhancedPurgeAgent {
    private static YFCLogCategory cat = YFCLogCategory
            .instance(YCPImportPurgeAgent.class);


    @Override
    public boolean isPurgeForNetMarket() {
        return true;
    }

    /**
     * Returns a list of purge job documents, built in batch or non-batch mode
     * depending on the criteria.
     */
    @Override
    public List getPurgeJobs(YFSEnvironment env, Document criteria,
            Document lastMessageCreated) {
        cat.beginTimer("BeginGetPurgeJobs");

        try {
            YFCElement oCritElem = YFCDocument.getDocumentFor(criteria)
                    .getDocumentElement();
            // BatchDelete defaults to false when the criteria omit it.
            boolean batchJobs = oCritElem.getBooleanAttribute("BatchDelete",
                    false);
            // A fresh table object is built only so isBatchDeleteEnabled can check whether the
            // import table supports batch delete.
            YFSImportBase table = new YFSImportBase();
            // Batch delete is used only if the table supports it and the
            // BatchDelete flag is set to true
            if (isBatchDeleteEnabled(table, batchJobs)) {
                cat.debug("Inside Batch Delete: GetPurgeJobs");
                return getPurgeJobsBatch(env, criteria, lastMessageCreated);
            } else {
                cat.debug("Inside NonBatch Delete: GetPurgeJobs");
                return getPurgeJobsNonBatch(env, criteria, lastMessageCreated);
            }
        } finally {
            cat.endTimer("BeginGetPurgeJobs");
        }
    }

    /**
     * For the Non Batch -eligible jobs the iterator is traversed since
     * non-batch routine will work only on one record at a time
     */
    public List getPurgeJobsNonBatch(YFSEnvironment env, Document criteria,
            Document lastMessageCreated) {

        cat.beginTimer("BeginGetPurgeJobsNonBatch");
        if (cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
                    + YFCLogUtil.toString(criteria) + ":"
                    + YFCLogUtil.toString(lastMessageCreated));

        // listWithWhere fills this list in place rather than returning a new one.
        List colPurge = new ArrayList(); //will have a list of YFSImportView objects
        // Stays null when no import matches, so the caller gets null instead of an empty list.
        List oDocList = null;

        YFCElement oCritElem = YFCDocument.getDocumentFor(criteria)
                .getDocumentElement();
        // Caps the rows fetched per call, 5000 by default, so jobs are produced in chunks across
        // repeated calls.
        int iNumTasksToBuffer = oCritElem.getIntAttribute("NumRecordsToBuffer",
                5000);

        YFCElement oLastMessageElem = null;
        String oLastTableKey = "";  
        if (lastMessageCreated != null) {
            oLastMessageElem = YFCDocument.getDocumentFor(lastMessageCreated)
                    .getDocumentElement();
            // The key of the last job document already handed out lets getSpecificSQLPS add
            // IMPORT_KEY > key, so the next chunk resumes after it.
            oLastTableKey = oLastMessageElem.getAttribute("ImportKey");
            cat.debug("LastMessageCreated:" + oLastTableKey);
        }

        PLTQueryBuilder pltQryBuilder = getSpecificSQLPS((YFSContext) env,
                oLastTableKey);

        YFSImportViewDBHome.getInstance().listWithWhere((YFSContext) env,
                pltQryBuilder, colPurge, iNumTasksToBuffer);
        // The template keeps only ImportKey, so each job document carries just the key that
        // purgeNonBatch reads back.
        YFCElement template = YFCDocument
                .getDocumentFor("<Template ImportKey=\"\"/>")
                .getDocumentElement();

        if (colPurge.size() > 0) {
            oDocList = new ArrayList(colPurge.size());

        	for(@SuppressWarnings("rawtypes")
			Iterator i = colPurge.iterator();i.hasNext();){
                YFSImportView oImport = (YFSImportView) i.next();
                YFCDocument oDoc = YFCDocument.createDocument();
                YFCElement root = oImport.getXML(oDoc, template);
                oDoc.appendChild(root);
                oDocList.add(oDoc.getDocument());
            }

        }

        cat.endTimer("EndGetPurgeJobsNonBatch");
        return oDocList;
    }

    /**
     * For the Batch -eligible jobs the purge messages are built from the
     * criteria doc. The purge routine will purge the data based on the
     * criteria received
     */
    @SuppressWarnings("unchecked")
    public List getPurgeJobsBatch(YFSEnvironment env, Document criteria,
            Document lastMessageCreated) {

        cat.beginTimer("BegingGetPurgeJobsBatch");
        if (cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
                    + YFCLogUtil.toString(criteria) + ":"
                    + YFCLogUtil.toString(lastMessageCreated));

        try{   
	        List purgeMessages = new ArrayList();
	        YFSContext ctx = (YFSContext) env;
	        YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();
	        
	        // On the first call there is no previous message, so the check below is skipped and a
	        // message is built straight from the criteria.
	        if(lastMessageCreated!=null){
	        	YFCDate date = null;
		        // After the first message, test mode returns null, so no further batch messages
		        // are produced.
		        if (!isLiveMode()) {
		            cat.debug("Live Mode False");
		            return null;
		        }
		        YFCDocument lastDoc = YFCDocument.getDocumentFor(lastMessageCreated);
		        YFCElement lastDocRoot = lastDoc.getDocumentElement();
		        // The MODIFYTS attribute of the previous message becomes the upper date bound for
		        // the check below.
		        String lastDate = lastDocRoot.getAttribute("MODIFYTS");
		        date = YFCDate.getYFCDate(lastDate);
		        
		        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		        pltQryBuilder.appendYDate("MODIFYTS", "<", date);
		        pltQryBuilder.appendAND().appendString("STATUS", "=", "10");
		        cat.debug("GetPurgeJobsBatch whereclause "+ pltQryBuilder.getReadableWhereClause());

		        // Up to 5000 rows are fetched only to learn whether any status-10 import older
		        // than that date remains.
		        List uaa =  YFSImportViewDBHome.getInstance().listWithWhere(ctx, pltQryBuilder, 5000);
		        // With nothing left, an empty list ends job creation; otherwise another message is
		        // built from the same criteria.
		        if(YFCCommon.isVoid(uaa) || uaa.size() == 0)
		        	return purgeMessages;
	        }
	        return getPurgeMessage(ctx, purgeMessages, oCritElem);
    	}finally{
    		cat.endTimer("EndGetPurgeJobsBatch");
    	}
    }


    /**
     * Purges the records described by the execution message, in batch or
     * non-batch mode.
     */
    @Override
    public void purge(YFSEnvironment env, Document executionMessage) {

        cat.beginTimer("BeginPurge");
        YFCDocument doc = YFCDocument.getDocumentFor(executionMessage);
        YFCElement docRoot = doc.getDocumentElement();
        // The route is decided again from the execution message, so a message without BatchDelete
        // takes the non-batch path and must then carry an ImportKey.
        boolean batchJobs = docRoot.getBooleanAttribute("BatchDelete", false);
        YFSImportBase table = new YFSImportBase();
        if (isBatchDeleteEnabled(table, batchJobs)) {
            cat.debug("Inside Batch Delete:Purge");
            purgeBatch(env, executionMessage);
        } else {
            cat.debug("Inside Non Batch Delete:Purge");
            purgeNonBatch(env, executionMessage);
        }
        cat.endTimer("EndPurge");

    }

    /**
     * Purges the single import whose key is in the execution message.
     */
    public void purgeNonBatch(YFSEnvironment env, Document executionMessage) {

        cat.beginTimer("BegingPurgeNonBatch");
        if (cat.isVerboseEnabled())
            cat
                    .verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
                            + YFCLogUtil.toString(executionMessage));

        YFCElement oExecMessageElem = YFCDocument
                .getDocumentFor(executionMessage).getDocumentElement();
        // ImportKey is the only attribute the non-batch job documents carry.
        String oTableKey = oExecMessageElem.getAttribute("ImportKey");
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper
                .createPLTQueryBuilder();
        pltQryBuilder.appendString("IMPORT_KEY", "=", oTableKey);

        YFSImport oImport = YFSImportDBHome.getInstance().selectWithWhere(
                (YFSContext) env, pltQryBuilder);

        // When no import has this key, the method returns with no user-exit call and no statistic.
        if (oImport == null) {
            return;
        }

        // PrgCallUE gets the table code and key before the record is purged, while the row can
        // still be read.
        PrgCallUE((YFSContext) env, YFSImport.getTableCode(), oTableKey);
        cat.debug("About to call Purge:NonBatch");
        // This calls the inherited overload that takes the loaded record, not the Document
        // overload above.
        purge(env, oImport);

        YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext();
        // Non-batch purging adds exactly 1 per import to the live or test counter.
        if (oCtx != null) {
            if (isLiveMode())
                oCtx.addToStatistic("NumImportsPurged_Live", 1.0);
            else
                oCtx.addToStatistic("NumImportsPurged_Test", 1.0);
        }

        cat.endTimer("EndPurgeNonBatch");
    }

    /**
     * Deletes in one statement all imports matching the batch criteria of the
     * execution message.
     */
    public void purgeBatch(YFSEnvironment env, Document executionMessage) {
        cat.beginTimer("BegingPurgeBatch");
        if (cat.isVerboseEnabled())
            cat
                    .verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
                            + YFCLogUtil.toString(executionMessage));

        YFCDocument doc = YFCDocument.getDocumentFor(executionMessage);
        YFCElement docRoot = doc.getDocumentElement();

        int recordsToBuffer = docRoot
                .getIntAttribute("NumRecordsToBuffer", 5000);
        // The base where clause comes from the execution message; appending STATUS = '10' keeps
        // batch deletes to the same status used by the listing and count queries.
        StringBuffer whereClause = getWhereClauseForBatchDelete(docRoot);
        whereClause.append(" AND STATUS = '10' ");
        String tableName = YFSImport.getTableCode();
        cat.debug("PurgeBatch whereclause" + whereClause);
        // deleteWithWhere returns the number of rows removed, which feeds the statistic; for
        // example, deleting 37 rows in live mode adds 37 to NumImportsPurged_Live.
        int records = deleteWithWhere(env, tableName, whereClause.toString(),
                recordsToBuffer);
        cat.debug("Records Purged BatchDelete:" + records);
        YFCStatisticsContext stats = YFCStatisticsContextFactory.getContext();
        if (stats != null) {
            if (isLiveMode()) {
                stats.addToStatistic("NumImportsPurged_Live", records);
            } else {
                stats.addToStatistic("NumImportsPurged_Test", records);
            }
        }
        cat.endTimer("EndPurgeBatch");
    }

    /**
     * Counts the imports that are pending purge.
     */
    public long getPendingJobCount(YFSContext ctx, YFCElement elemCriteria) {
        cat.beginTimer("BegingGetPendingJobCount");
        long lRetVal = 0;
        YFCDate purgetillDate = getPurgeUntilDate(ctx);

        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper
                .createPLTQueryBuilder();
        // Counts with the same status and date filter as getSpecificSQLPS but with no key bound,
        // so it covers every remaining row instead of one chunk.
        pltQryBuilder.appendYDate("MODIFYTS", "<", purgetillDate);
        pltQryBuilder.appendAND().appendString("STATUS", "=", "10");

        lRetVal = YFSImportDBHome.getInstance().countWithWhere(ctx,
                pltQryBuilder);
        cat.debug("Pending JobCount" + lRetVal);
        cat.endTimer("EndGetPendingJobCount");

        return lRetVal;
    }

    /**
     * Builds the query for imports with status 10 modified before the
     * purge-until date, following the last processed import key if given.
     */
    private PLTQueryBuilder getSpecificSQLPS(YFSContext oEnv,
            String sLastTableKey) {

        cat.beginTimer("BeginGetSpecificSQL");
        if (cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
                    + sLastTableKey);

        // The purge-until date bounds MODIFYTS, so only imports last changed before it qualify.
        Date Tempdate = getPurgeUntilDate(oEnv);
        cat.debug("Date after computing:" + Tempdate);
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper
                .createPLTQueryBuilder();
        pltQryBuilder.appendString("STATUS", "=", "10");
        pltQryBuilder.appendAND().appendYDate("MODIFYTS", "<", Tempdate);

        // The key bound is added only when a previous ImportKey was read, so the first chunk
        // starts with no lower key limit.
        if (!YFCUtils.isVoid(sLastTableKey)) {
            pltQryBuilder.appendAND().appendString("IMPORT_KEY", ">",
                    sLastTableKey);
        }

        cat.debug("GetSpecificSQL whereclause:"
                + pltQryBuilder.getReadableWhereClause());
        cat.endTimer("EndGetSpecificSQL");
        return pltQryBuilder;
    }

}
