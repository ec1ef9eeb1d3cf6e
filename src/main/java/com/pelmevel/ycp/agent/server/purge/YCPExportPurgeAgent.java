/*
 * Purges export rows with STATUS '10' whose MODIFYTS is older than the purge-until date, using
 * either a batch path or a per-record path chosen from the BatchDelete flag through
 * isBatchDeleteEnabled. Job listing reads the export view, while lookups, counts and deletes use
 * the export table. On the per-record path, job documents carry only ExportKey. purgeNonBatch
 * re-checks key, status and date before calling PrgCallUE and purging. On the batch path,
 * getPurgeJobsBatch decides whether another message is needed, and purgeBatch deletes with the
 * base where clause narrowed to status '10'. getPendingJobCount reports all remaining qualifying
 * rows.
 */
package com.pelmevel.ycp.agent.server.purge;

import com.pelmevel.shared.dbclasses.YFSExportBase;
import com.pelmevel.shared.dbclasses.YFSExportDBHome;
import com.pelmevel.shared.dbclasses.YFSExportViewDBHome;
import com.pelmevel.shared.dbi.YFSExport;
import com.pelmevel.shared.dbi.YFSExportView;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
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

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;

public class YCPExportPurgeAgent extends PLTAbstractEnhancedPurgeAgent
{
  private static YFCLogCategory cat = YFCLogCategory.instance(YCPExportPurgeAgent.class);

  public boolean isPurgeForNetMarket() { return true; }

  /**
   * BatchDelete defaults to false when the attribute is absent. The finally block ends the timer
   * on every return and also when an exception is thrown.
   */
  public List getPurgeJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated)
  {
    cat.beginTimer("BeginGetPurgeJobs");
    try {
      YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();
      boolean batchJobs = oCritElem.getBooleanAttribute("BatchDelete", false);
      YFSExportBase table = new YFSExportBase();
      if (isBatchDeleteEnabled(table, batchJobs)) {
        cat.debug("Inside Batch Delete:GetPurgeJobs");
        return getPurgeJobsBatch(env, criteria, lastMessageCreated);
      }
      cat.debug("Inside NonBatch Delete:GetPurgeJobs");
      return getPurgeJobsNonBatch(env, criteria, lastMessageCreated);
    }
    finally
    {
      cat.endTimer("EndGetPurgeJobs");
    }
  }

  /**
   * Keyset paging over the export view: the last message's ExportKey becomes the lower bound of
   * the next query. For example, if the previous round ended at key K, this round asks for keys
   * greater than K. At most NumRecordsToBuffer rows (default 5000) are fetched per call.
   */
  public List getPurgeJobsNonBatch(YFSEnvironment env, Document criteria, Document lastMessageCreated)
  {
    cat.beginTimer("BeginGetPurgeJobsNonBatch");
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(criteria) + ":" + YFCLogUtil.toString(lastMessageCreated));
    }
    List colPurge = new ArrayList();
    List oDocList = null;
    YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();
    int iNumTasksToBuffer = oCritElem.getIntAttribute("NumRecordsToBuffer", 5000);
    YFCElement oLastMessageElem = null;
    String oLastTableKey = "";
    if (lastMessageCreated != null) {
      oLastMessageElem = YFCDocument.getDocumentFor(lastMessageCreated).getDocumentElement();
      oLastTableKey = oLastMessageElem.getAttribute("ExportKey");
      cat.debug("LastMessageCreated:" + oLastTableKey);
    }

    PLTQueryBuilder pltQryBuilder = getSpecificSQLPS((YFSContext)env, oLastTableKey);
    YFSExportViewDBHome.getInstance().listWithWhere((YFSContext)env, pltQryBuilder, colPurge, iNumTasksToBuffer);

    // The template keeps only ExportKey in each job document, so purgeNonBatch has to reload the
    // row by that key.
    YFCElement template = YFCDocument.getDocumentFor("<Template ExportKey=\"\"/>").getDocumentElement();
    // With no qualifying rows oDocList stays null, so the method returns null rather than an empty
    // list.
    if (colPurge.size() > 0)
    {
      oDocList = new ArrayList(colPurge.size());

      Iterator i = colPurge.iterator();
      while (i.hasNext()) {
        YFSExportView oExport = (YFSExportView)i.next();
        YFCDocument oDoc = YFCDocument.createDocument();
        YFCElement root = oExport.getXML(oDoc, template);
        oDoc.appendChild(root);
        oDocList.add(oDoc.getDocument());
      }
    }
    cat.endTimer("EndGetPurgeJobsNonBatch");
    return oDocList;
  }

  /**
   * On the first call, with no last message, this goes straight to getPurgeMessage. Later calls
   * return null outside live mode. In live mode they look for rows older than the last message's
   * MODIFYTS, capped at a fixed 5000 rather than at NumRecordsToBuffer.
   */
  public List getPurgeJobsBatch(YFSEnvironment env, Document criteria, Document lastMessageCreated)
  {
    cat.beginTimer("BeginGetPurgeJobsBatch");
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(criteria) + ":" + YFCLogUtil.toString(lastMessageCreated));
    }
    try
    {
      List purgeMessages = new ArrayList();
      YFSContext ctx = (YFSContext)env;
      YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();
      if (lastMessageCreated != null)
      {
        YFCDate date = null;
        if (!isLiveMode())
        {
          cat.debug("Live Mode False");
          return null;
        }
        YFCDocument lastDoc = YFCDocument.getDocumentFor(lastMessageCreated);
        YFCElement lastDocRoot = lastDoc.getDocumentElement();
        String lastDate = lastDocRoot.getAttribute("MODIFYTS");
        date = YFCDate.getYFCDate(lastDate);
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQryBuilder.appendYDate("MODIFYTS", "<", date);
        // The existence check uses the same status filter as purgeBatch. Older rows in other
        // statuses, which the delete would not remove, therefore do not count as remaining work.
        pltQryBuilder.appendAND().appendString("STATUS", "=", "10");
        cat.debug("GetPurgeJobsBatch whereclause " + pltQryBuilder.getReadableWhereClause());
        List uaa = YFSExportViewDBHome.getInstance().listWithWhere(ctx, pltQryBuilder, 5000);

        // A null result and an empty result both yield the empty list, whereas the non-live case
        // above returns null.
        if ((YFCCommon.isVoid(uaa)) || (uaa.size() == 0)) {
          return purgeMessages;
        }
      }
      return getPurgeMessage(ctx, purgeMessages, oCritElem);
    }
    finally
    {
      cat.endTimer("EndGetPurgeJobsBatch");
    }
  }

  /**
   * Uses the same BatchDelete dispatch as getPurgeJobs, but reads the flag from the execution
   * message.
   */
  public void purge(YFSEnvironment env, Document executionMessage)
  {
    cat.beginTimer("BeginPurge");
    YFCDocument doc = YFCDocument.getDocumentFor(executionMessage);
    YFCElement docRoot = doc.getDocumentElement();
    boolean batchJobs = docRoot.getBooleanAttribute("BatchDelete", false);
    YFSExportBase table = new YFSExportBase();
    if (isBatchDeleteEnabled(table, batchJobs))
    {
      cat.debug("Inside Batch Delete:Purge");
      purgeBatch(env, executionMessage);
    }
    else
    {
      cat.debug("Inside Non Batch Delete:Purge");
      purgeNonBatch(env, executionMessage);
    }
    cat.endTimer("EndPurge");
  }

  /**
   * Handles one job document carrying ExportKey. The row is read from the export table, whereas
   * the listing used the export view.
   */
  public void purgeNonBatch(YFSEnvironment env, Document executionMessage) {
    cat.beginTimer("BeginPurgeNonBatch");
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(executionMessage));
    }

    YFCElement oExecMessageElem = YFCDocument.getDocumentFor(executionMessage).getDocumentElement();
    String oTableKey = oExecMessageElem.getAttribute("ExportKey");
    PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
    pltQryBuilder.appendString("EXPORT_KEY", "=", oTableKey);
    pltQryBuilder.appendAND().appendString("STATUS", "=", "10");
    pltQryBuilder.appendAND().appendYDate("MODIFYTS", "<", getPurgeUntilDate((YFSContext)env));
    // Lookup is by key with the same status and date conditions as job creation. If the row is
    // already gone or no longer qualifies, nothing is called or counted.
    YFSExport oExport = YFSExportDBHome.getInstance().selectWithWhere((YFSContext)env, pltQryBuilder);
    if (oExport == null) {
      return;
    }

    // PrgCallUE runs before the row is purged and receives the table code and the key.
    PrgCallUE((YFSContext)env, YFSExport.getTableCode(), oTableKey);
    cat.debug("About to call Purge:NonBatch");

    purge((YFSContext)env, oExport);

    YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext();
    // The count is recorded only when a statistics context exists, one per purged row, under the
    // live or test name.
    if (oCtx != null)
      if (isLiveMode()) {
        oCtx.addToStatistic("NumExportsPurged_Live", 1.0D);
      }
      else
      {
        oCtx.addToStatistic("NumExportsPurged_Test", 1.0D);
      }
    cat.endTimer("EndPurgeNonBatch");
  }

  public void purgeBatch(YFSEnvironment env, Document executionMessage) {
    cat.beginTimer("BeginPurgeBatch");
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(executionMessage));
    }

    YFCDocument doc = YFCDocument.getDocumentFor(executionMessage);
    YFCElement docRoot = doc.getDocumentElement();
    int recordsToBuffer = docRoot.getIntAttribute("NumRecordsToBuffer", 5000);

    StringBuffer whereClause = getWhereClauseForBatchDelete(docRoot);
    // The status filter is appended as raw SQL text after the clause from
    // getWhereClauseForBatchDelete, so that clause must end in a condition an AND can follow. The
    // surrounding spaces keep the tokens separate.
    whereClause.append(" AND STATUS = '10' ");
    String tableName = YFSExport.getTableCode();
    cat.debug("PurgeBatch whereclause" + whereClause);
    // deleteWithWhere returns the count of deleted records, and that count is what gets added to
    // the live or test statistic.
    int records = deleteWithWhere(env, tableName, whereClause.toString(), recordsToBuffer);
    cat.debug("Records Purged BatchDelete:" + records);

    YFCStatisticsContext stats = YFCStatisticsContextFactory.getContext();
    if (stats != null) {
      if (isLiveMode())
      {
        stats.addToStatistic("NumExportsPurged_Live", records);
      }
      else {
        stats.addToStatistic("NumExportsPurged_Test", records);
      }
    }
    cat.endTimer("EndPurgeBatch");
  }

  /**
   * Counts export table rows matching the same date and status filter as job selection but with no
   * key bound. It therefore reports every remaining qualifying row, not just one page.
   */
  public long getPendingJobCount(YFSContext ctx, YFCElement elemCriteria)
  {
    cat.beginTimer("BeginGetPendingJobCount");
    long lRetVal = 0L;
    YFCDate purgetillDate = getPurgeUntilDate(ctx);
    PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
    pltQryBuilder.appendYDate("MODIFYTS", "<", purgetillDate);
    pltQryBuilder.appendAND().appendString("STATUS", "=", "10");
    lRetVal = YFSExportDBHome.getInstance().countWithWhere(ctx, pltQryBuilder);
    cat.debug("Pending JobCount" + lRetVal);
    cat.endTimer("EndGetPendingJobCount");
    return lRetVal;
  }

  private void getSpecificSQL(YFSContext oEnv, StringHolder sWhereClause, String sLastTableKey)
  {
    cat.beginTimer("BeginGetSpecificSQL");
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sWhereClause + ":" + sLastTableKey);
    }

    Date Tempdate = getPurgeUntilDate(oEnv);
    cat.debug("Date after computing:" + Tempdate);

    sWhereClause.value = "WHERE STATUS = '10'";
    sWhereClause.value += " AND MODIFYTS < " + YFCCommon.formatTimestampForSQL(Tempdate);
    if (!YFCUtils.isVoid(sLastTableKey)) {
      sWhereClause.value += " AND EXPORT_KEY > '" + YFCEntityDBHome.fixDBString(sLastTableKey) + "'";
    }
    cat.debug("GetSpecificSQL whereclause:" + sWhereClause);
    cat.endTimer("EndGetSpecificSQL");
  }

  /**
   * Builds STATUS = '10' AND MODIFYTS < purge-until date, and adds EXPORT_KEY > last key only when
   * the key is non-empty.
   */
  private PLTQueryBuilder getSpecificSQLPS(YFSContext oEnv, String sLastTableKey)
  {
    cat.beginTimer("BeginGetSpecificSQLPS");
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sLastTableKey);
    }

    Date Tempdate = getPurgeUntilDate(oEnv);
    cat.debug("Date after computing:" + Tempdate);
    PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
    pltQryBuilder.appendString("STATUS", "=", "10");
    pltQryBuilder.appendAND().appendYDate("MODIFYTS", "<", Tempdate);

    if (!YFCUtils.isVoid(sLastTableKey)) {
      pltQryBuilder.appendAND().appendString("EXPORT_KEY", ">", sLastTableKey);
    }
    // Ordering by EXPORT_KEY makes the last job document in a page carry the highest key. The next
    // page's "greater than last key" bound then skips none of the remaining rows.
    pltQryBuilder.appendOrderBy("EXPORT_KEY");
    cat.debug("GetSpecificSQL whereclause:" + pltQryBuilder.getReadableWhereClause());
    cat.endTimer("BeginGetSpecificSQLPS");
    return pltQryBuilder;
  }
}
