/*
 * Purges rows from the user login failure table whose MODIFYTS is older than the purge-until date,
 * using either a batch path or a per-record path. getPurgeJobs and purge each read BatchDelete
 * from their own document and pass it to isBatchDeleteEnabled to pick the path. On the per-record
 * path, getPurgeJobsNonBatch turns each qualifying row into a job document that holds only
 * UserLoginFailKey. purgeNonBatch then reloads that row by key, calls PrgCallUE, purges it and
 * counts one. On the batch path, getPurgeJobsBatch decides whether another message is needed, and
 * purgeBatch deletes by where clause and adds the returned count to the live or test statistic.
 */
package com.pelmevel.ycp.agent.server.purge;

import com.pelmevel.shared.dbclasses.PLT_User_Login_FailBase;
import com.pelmevel.shared.dbclasses.PLT_User_Login_FailDBHome;
import com.pelmevel.shared.dbi.PLT_User_Login_Fail;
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

public class PLTUserLoginFailPurgeAgent extends PLTAbstractEnhancedPurgeAgent
{
  /**
   * Static logger shared by all instances; each method also brackets its work with beginTimer and
   * endTimer calls on it.
   */
  private static YFCLogCategory cat = YFCLogCategory.instance(PLTUserLoginFailPurgeAgent.class);

  /**
   * BatchDelete defaults to false when the attribute is absent. The finally block ends the timer
   * on both returns and also when an exception is thrown.
   */
  public List getPurgeJobs(YFSEnvironment env, Document criteria, Document lastMessageCreated) {
    cat.beginTimer("BeginGetPurgeJobs");
    try {
      YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();
      boolean batchJobs = oCritElem.getBooleanAttribute("BatchDelete", false);
      PLT_User_Login_FailBase table = new PLT_User_Login_FailBase();
      if (isBatchDeleteEnabled(table, batchJobs)) {
        cat.debug("Inside Batch Delete: GetPurgeJobs");
        return getPurgeJobsBatch(env, criteria, lastMessageCreated);
      }

      cat.debug("Inside NonBatch Delete: GetPurgeJobs");
      return getPurgeJobsNonBatch(env, criteria, lastMessageCreated);
    }
    finally
    {
      cat.endTimer("BeginGetPurgeJobs");
    }
  }

  /**
   * On the first call, with no last message, this goes straight to getPurgeMessage. On later calls
   * it returns null outside live mode. In live mode it looks for up to NumRecordsToBuffer rows
   * (default 5000) modified before the MODIFYTS stored in the last message.
   */
  public List getPurgeJobsBatch(YFSEnvironment env, Document criteria, Document lastMessageCreated)
  {
    cat.beginTimer("BegingGetPurgeJobsBatch");
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(criteria) + ":" + YFCLogUtil.toString(lastMessageCreated));
    }
    try
    {
      List purgeMessages = new ArrayList();
      YFSContext ctx = (YFSContext)env;
      YFCElement oCritElem = YFCDocument.getDocumentFor(criteria).getDocumentElement();
      int iNumTasksToBuffer = oCritElem.getIntAttribute("NumRecordsToBuffer", 5000);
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
        // The previous message's MODIFYTS becomes the upper bound, so each round only asks whether
        // rows older than that stamp still exist.
        String lastDate = lastDocRoot.getAttribute("MODIFYTS");
        date = YFCDate.getYFCDate(lastDate);
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQryBuilder.appendYDate("MODIFYTS", "<", date);
        cat.debug("GetPurgeJobsBatch whereclause " + pltQryBuilder.getReadableWhereClause());
        List uaa = PLT_User_Login_FailDBHome.getInstance().listWithWhere(ctx, pltQryBuilder, iNumTasksToBuffer);

        // A null result and an empty result both yield the empty list here, whereas the non-live
        // case above returns null.
        if ((YFCCommon.isVoid(uaa)) || (uaa.size() == 0)) {
          return purgeMessages;
        }
      }
      // Reached on the first call, or when rows older than the last message's stamp still exist.
      return getPurgeMessage(ctx, purgeMessages, oCritElem);
    }
    finally
    {
      cat.endTimer("EndGetPurgeJobsBatch");
    }
  }

  /**
   * Keyset paging: the last message's UserLoginFailKey becomes the lower bound of the next query.
   * For example, if the previous round ended at key K, this round asks for keys greater than K. On
   * the first call the key stays empty, so no key condition is added. Up to NumRecordsToBuffer
   * rows are fetched per call.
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
      oLastTableKey = oLastMessageElem.getAttribute("UserLoginFailKey");
      cat.debug("LastMessageCreated:" + oLastTableKey);
    }

    PLTQueryBuilder pltQryBuilder = getSpecificSQLPS((YFSContext)env, oLastTableKey);
    PLT_User_Login_FailDBHome.getInstance().listWithWhere((YFSContext)env, pltQryBuilder, colPurge, iNumTasksToBuffer);

    // The template limits each job document to the key attribute alone, so purgeNonBatch has to
    // reload the row from that key.
    YFCElement template = YFCDocument.getDocumentFor("<UserLoginFail UserLoginFailKey=\"\"/>").getDocumentElement();
    // With no matching rows oDocList stays null, so the method returns null rather than an empty
    // list.
    if (colPurge.size() > 0)
    {
      oDocList = new ArrayList(colPurge.size());

      Iterator i = colPurge.iterator();
      while (i.hasNext()) {
        PLT_User_Login_Fail loginFail = (PLT_User_Login_Fail)i.next();
        YFCDocument oDoc = YFCDocument.createDocument();
        YFCElement root = loginFail.getXML(oDoc, template);
        oDoc.appendChild(root);
        oDocList.add(oDoc.getDocument());
      }
    }
    cat.endTimer("EndGetPurgeJobsNonBatch");
    return oDocList;
  }

  /**
   * Builds the condition MODIFYTS < purge-until date, and adds USER_LOGIN_FAIL_KEY > last key only
   * when the key is non-empty.
   */
  private PLTQueryBuilder getSpecificSQLPS(YFSContext oEnv, String sLastTableKey)
  {
    cat.beginTimer("BeginGetSpecificSQL");
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sLastTableKey);
    }

    Date Tempdate = getPurgeUntilDate(oEnv);
    cat.debug("Date after computing:" + Tempdate);
    PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
    pltQryBuilder.appendYDate("MODIFYTS", "<", Tempdate);

    if (!YFCUtils.isVoid(sLastTableKey)) {
      pltQryBuilder.appendAND().appendString("USER_LOGIN_FAIL_KEY", ">", sLastTableKey);
    }
    cat.debug("GetSpecificSQL whereclause:" + pltQryBuilder.getReadableWhereClause());
    cat.endTimer("EndGetSpecificSQL");
    return pltQryBuilder;
  }

  /**
   * Uses the same BatchDelete dispatch as getPurgeJobs, but reads the flag from the execution
   * message instead of the criteria.
   */
  public void purge(YFSEnvironment env, Document executionMessage)
  {
    cat.beginTimer("BeginPurge");
    YFCDocument doc = YFCDocument.getDocumentFor(executionMessage);
    YFCElement docRoot = doc.getDocumentElement();
    boolean batchJobs = docRoot.getBooleanAttribute("BatchDelete", false);
    PLT_User_Login_FailBase table = new PLT_User_Login_FailBase();
    if (isBatchDeleteEnabled(table, batchJobs)) {
      cat.debug("Inside Batch Delete:Purge");
      purgeBatch(env, executionMessage);
    }
    else {
      cat.debug("Inside Non Batch Delete:Purge");
      purgeNonBatch(env, executionMessage);
    }
    cat.endTimer("EndPurge");
  }

  /**
   * Deletes by where clause with no per-row lookup and no PrgCallUE call. NumRecordsToBuffer
   * (default 5000) is passed on to deleteWithWhere.
   */
  public void purgeBatch(YFSEnvironment env, Document executionMessage) {
    cat.beginTimer("BegingPurgeBatch");
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(executionMessage));
    }

    YFCDocument doc = YFCDocument.getDocumentFor(executionMessage);
    YFCElement docRoot = doc.getDocumentElement();
    int recordsToBuffer = docRoot.getIntAttribute("NumRecordsToBuffer", 5000);

    StringBuffer whereClause = getWhereClauseForBatchDelete(docRoot);
    String tableName = PLT_User_Login_Fail.getTableCode();
    cat.debug("PurgeBatch whereclause" + whereClause);
    int records = deleteWithWhere(env, tableName, whereClause.toString(), recordsToBuffer);
    cat.debug("Records Purged BatchDelete:" + records);

    // Statistics are optional: when no context is present, the purged count is not recorded.
    YFCStatisticsContext stats = YFCStatisticsContextFactory.getContext();
    if (stats != null) {
      if (isLiveMode())
        stats.addToStatistic("NumUserLoginFailPurged_Live", records);
      else {
        stats.addToStatistic("NumUserLoginFailPurged_Test", records);
      }
    }
    cat.endTimer("EndPurgeBatch");
  }

  public void purgeNonBatch(YFSEnvironment env, Document executionMessage) {
    cat.beginTimer("BegingPurgeNonBatch");
    if (cat.isVerboseEnabled()) {
      cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(executionMessage));
    }

    YFCElement oExecMessageElem = YFCDocument.getDocumentFor(executionMessage).getDocumentElement();
    String oTableKey = oExecMessageElem.getAttribute("UserLoginFailKey");
    PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
    // Reselects by key alone. If the row was removed after the job was created, the method returns
    // before PrgCallUE, the purge and the counter.
    pltQryBuilder.appendString("USER_LOGIN_FAIL_KEY", "=", oTableKey);
    PLT_User_Login_Fail loginFail = PLT_User_Login_FailDBHome.getInstance().selectWithWhere((YFSContext)env, pltQryBuilder);
    if (loginFail == null) {
      return;
    }

    // PrgCallUE runs before the row is purged and receives the table code and the key.
    PrgCallUE((YFSContext)env, PLT_User_Login_Fail.getTableCode(), oTableKey);
    cat.debug("About to call Purge:NonBatch");

    purge(env, loginFail);

    // One record is added per purged row, and only when a statistics context exists.
    YFCStatisticsContext oCtx = YFCStatisticsContextFactory.getContext();

    if (oCtx != null) {
      if (isLiveMode())
        oCtx.addToStatistic("NumUserLoginFailPurged_Live", 1.0D);
      else {
        oCtx.addToStatistic("NumUserLoginFailPurged_Test", 1.0D);
      }
    }
    cat.endTimer("EndPurgeNonBatch");
  }
}
