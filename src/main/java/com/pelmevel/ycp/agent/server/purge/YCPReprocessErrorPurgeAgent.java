/*
 * Purges reprocess errors in state Fixed or Ignored whose MODIFYTS is before the purge-until date,
 * one record per execution message. getPurgeJobs lists up to NumRecordsToBuffer matching errors
 * after the last ErrorTxnId and wraps each in a document holding only that id. purge reads the id
 * back, loads the error, calls PrgCallUE, purges it and adds 1 to a live or test statistic.
 * getSpecificSQL builds the shared filter for job listing and for the pending count.
 */
package com.pelmevel.ycp.agent.server.purge;

import com.pelmevel.shared.dbclasses.ReprocessErrorDBHome;
import com.pelmevel.shared.dbclasses.ReprocessErrorViewDBHome;
import com.pelmevel.shared.dbi.ReprocessError;
import com.pelmevel.shared.dbi.ReprocessErrorView;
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
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class YCPReprocessErrorPurgeAgent extends PLTAbstractPurgeAgent {
    private static YFCLogCategory cat = YFCLogCategory
            .instance(YCPReprocessErrorPurgeAgent.class);

    @Override
    public boolean isPurgeForNetMarket() {
    	return true;
    }
    
    /*
     * Returns a List of documents, each holding the ErrorTxnId of a
     * reprocess error to be purged.
     */
    @Override
    public List getPurgeJobs(YFSEnvironment env, Document criteria,
            Document lastMessageCreated) {

        cat.beginTimer("createPurgeMessages");
        if (cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
                    + YFCLogUtil.toString(criteria) + ":"
                    + YFCLogUtil.toString(lastMessageCreated));

        // ReprocessErrorViewDBHome.listWithWhere fills this list in place.
        List colPurge = null;
        // Stays null when nothing matches, so the caller receives null, not an empty list.
        List oDocList = null;

        colPurge = new ArrayList();
        YFCElement oCritElem = YFCDocument.getDocumentFor(criteria)
                .getDocumentElement();
        // Caps the errors listed per call, 5000 by default.
        int iNumTasksToBuffer = oCritElem.getIntAttribute("NumRecordsToBuffer",
                5000);

        YFCElement oLastMessageElem = null;
        String oLastTableKey = "";
        if (lastMessageCreated != null) {
            oLastMessageElem = YFCDocument.getDocumentFor(lastMessageCreated)
                    .getDocumentElement();
            // The ErrorTxnId of the last job document handed out becomes the lower key bound for
            // the next chunk.
            oLastTableKey = oLastMessageElem.getAttribute("ErrorTxnId");
        }

        PLTQueryBuilder pltQueryBuilder = getSpecificSQL((YFSContext) env,
                oLastTableKey);
        ReprocessErrorViewDBHome.getInstance().listWithWhere(
                (YFSContext) env, pltQueryBuilder, colPurge,
                iNumTasksToBuffer);
        // The template keeps only ErrorTxnId, the one attribute purge reads.
        YFCElement template = YFCDocument.getDocumentFor(
                "<Template ErrorTxnId=\"\"/>").getDocumentElement();

        if (colPurge.size() > 0) {
            oDocList = new ArrayList(colPurge.size());
            int iIndex = 0;
            for(
			@SuppressWarnings("rawtypes")
			Iterator i = colPurge.iterator();i.hasNext();){
                ReprocessErrorView oReprocessError = (ReprocessErrorView) i.next();
                YFCDocument oDoc = YFCDocument.createDocument();
                YFCElement root = oReprocessError.getXML(oDoc,
                        template);
                oDoc.appendChild(root);
                oDocList.add(oDoc.getDocument());
            
            }
        }

        cat.endTimer("createPurgeMessages");
        return oDocList;
    }

    /*
     * Builds the query for Reprocess Error
     */
    private PLTQueryBuilder getSpecificSQL(YFSContext oEnv, String sLastTableKey) {

        cat.beginTimer("getSpecificSQL");

        try {
            YFCDate Tempdate = getPurgeUntilDate(oEnv);
            cat.debug("Date after computing:" + Tempdate);
            PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper
                    .createPLTQueryBuilder();
            // Only errors in state Fixed or Ignored qualify; errors in any other state are never
            // listed, counted or purged here.
            pltQueryBuilder.appendStringForIN("STATE", new String[]{"Fixed","Ignored"});
            pltQueryBuilder.appendAND();
            pltQueryBuilder.appendYDate("MODIFYTS", "<", Tempdate);
            YFCCommon.formatTimestampForSQL(Tempdate);
           
            // The ERRORTXNID > key bound is added only when a previous key was given, so job
            // listing can resume after the last document.
            if (!YFCUtils.isVoid(sLastTableKey)) {
                pltQueryBuilder.appendAND();
                pltQueryBuilder.appendString("ERRORTXNID", ">", sLastTableKey);
            }
            
            if (cat.isVerboseEnabled())
                cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
                        + (pltQueryBuilder == null ? null : pltQueryBuilder.getReadableWhereClause()) + ":"
                        + sLastTableKey);
            return pltQueryBuilder;
        } finally {
            cat.endTimer("getSpecificSQL");
        }
    }

    /*
     * Deletes the reprocess error named in the execution message
     */
    @Override
    public void purge(YFSEnvironment env, Document executionMessage) {
        cat.beginTimer("purge");
        if (cat.isVerboseEnabled())
            cat
                    .verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
                            + YFCLogUtil.toString(executionMessage));

        YFCElement oExecMessageElem = YFCDocument
                .getDocumentFor(executionMessage).getDocumentElement();
        // The execution message is one of the job documents, so ErrorTxnId is the only attribute
        // it carries.
        String oTableKey = oExecMessageElem.getAttribute("ErrorTxnId");
        PLTQueryBuilder pltQueryBuilder = null;
        pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQueryBuilder.appendString("ERRORTXNID", "=", oTableKey);
        ReprocessError oReprocessError = ReprocessErrorDBHome
                .getInstance().selectWithWhere((YFSContext) env,
                        pltQueryBuilder);

        // If no error has this id, the method returns without calling PrgCallUE or counting.
        if (oReprocessError == null) {
            return;
        }

        // PrgCallUE receives the table code and id before the record is purged.
        PrgCallUE((YFSContext) env, ReprocessError
                .getTableCode(), oTableKey);
        // This calls the inherited overload that takes the loaded record, not this Document
        // overload.
        purge(env, oReprocessError);

        YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext();
        if (oCtx != null) {
            // Each purged error adds 1 to the live or test counter, depending on isLiveMode.
            if (isLiveMode())
                oCtx.addToStatistic("NumReprocessErrsPurged_Live", 1.0);
            else
                oCtx.addToStatistic("NumReprocessErrsPurged_Test", 1.0);
        }
        cat.endTimer("purge");
    }

    /* 
     * Counts the reprocess errors that are pending purge.
     */
    public long getPendingJobCount(YFSContext ctx, YFCElement elemCriteria) {
        cat.beginTimer("getPendingJobCount");
        try {
            long lRetVal = 0;

            // Passing null as the last key gives the same state and date filter as getPurgeJobs,
            // without a resume bound.
            PLTQueryBuilder pltQueryBuilder = getSpecificSQL (ctx, null);
            
            lRetVal = ReprocessErrorViewDBHome.getInstance().countWithWhere(ctx, pltQueryBuilder);

            return lRetVal;
        } finally {
            cat.endTimer("getPendingJobCount");
        }
    }
}
