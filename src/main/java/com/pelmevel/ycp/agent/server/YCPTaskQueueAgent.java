/*
 * Base for agents driven by task queue rows. getJobs fetches rows for the criteria's
 * TransactionKey after the last TaskQKey, builds one TaskQ message per row with the criteria
 * copied under TransactionFilters, and passes the list through the massageDocumentList hooks.
 * executeJob locks the row by key, runs the subclass's executeTask, and adds the row's keys to any
 * YFCException it throws. handlePostRollback pushes the row's available date forward by the
 * NextTaskQInterval hours, or by the default of 5 hours.
 */
package com.pelmevel.ycp.agent.server;

import com.pelmevel.shared.dbclasses.YFS_Task_QueueDBHome;
import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.wf.server.YFSWorkFlowManager;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

public abstract class YCPTaskQueueAgent extends YCPAbstractAgent {

  private static YFCLogCategory cat = YFCLogCategory.instance(YCPTaskQueueAgent.class);

  /**
   * Receives the whole execution message, including the TransactionFilters copied in by getJobs.
   */
  public abstract void executeTask(YFSEnvironment env, Document doc) throws Exception;


  public final void executeJob(YFSEnvironment env, Document executionMessage) throws Exception {
  	YFCDocument inYFCDoc = YFCDocument.getDocumentFor(executionMessage);
    YFCElement root = inYFCDoc.getDocumentElement();
  	String taskQKey = root.getAttribute("TaskQKey");
    YFS_Task_Queue oTq = null;
    try {
      // Locks the row for update. A YFCDBException is taken to mean another process holds the row,
      // and the job is dropped without error.
      oTq = YFS_Task_QueueDBHome.getInstance().selectWithPKForUpd((YFSContext)env, taskQKey);
    } catch (YFCDBException e) {
      cat.debug("Task Q record with key ["+taskQKey+"] already being processed by somebody else.");
      return;
    }
    // The row was removed after getJobs queued it, so there is nothing to do.
    if(oTq == null) {
      cat.debug("Task Q record not found for key ["+taskQKey+"]");
      return;
    }

    // Only when the SYSTEST system property is set are the row's data key and type copied into
    // dataKey and dataType.
    if(!YFCCommon.isVoid(System.getProperty("SYSTEST"))) {
      dataKey=oTq.getData_Key();
      dataType=oTq.getData_Type();
    }
    try {
      executeTask(env, executionMessage);
    } catch (YFCException ex) {
      ex.setAttribute("TaskQKey", oTq.getTask_Q_Key());
      ex.setAttribute("DataKey", oTq.getData_Key());
      ex.setAttribute("DataType", oTq.getData_Type());
      ex.setAttribute("TransactionKey", oTq.getTransaction_Key());
      throw ex;
    }
  }


  public final List getJobs(YFSEnvironment env, Document criteria, Document lastExecutionMessage) {

    YFCDocument inpCrit = YFCDocument.getDocumentFor(criteria);
    YFCElement inpCritElem = inpCrit.getDocumentElement();
    String sTransactionKey = inpCritElem.getAttribute("TransactionKey");
    String sLastQueueKey = getTaskQKey(lastExecutionMessage);
    // A value of 0 is replaced with a default of 5000 rows per fetch.
    int iNumAgentTasksToBuffer = inpCritElem.getIntAttribute("NumRecordsToBuffer");
    if (0 == iNumAgentTasksToBuffer) {
      iNumAgentTasksToBuffer = 5000;
    }

    // Only the TaskQKey column is requested for each row.
    Set columns = new HashSet();

    columns.add("TaskQKey");
    List colTaskQueue = getTaskQueueDataList((YFSContext)env, sTransactionKey,
        iNumAgentTasksToBuffer, sLastQueueKey, columns, inpCrit, lastExecutionMessage);

    YFCDocument templateDoc = YFCDocument.createDocument("TaskQ");
    YFCElement template = templateDoc.getDocumentElement();
    template.setAttribute("TaskQKey", " ");
    // Stays null when no rows are found, and in that case null is passed to massageDocumentList
    // and returned.
    List messages = null;
    if (colTaskQueue.size() > 0) {
      messages = new ArrayList(colTaskQueue.size());
      Iterator i = colTaskQueue.iterator();
      while (i.hasNext()) {
        YFS_Task_Queue oTqRecord = (YFS_Task_Queue) i.next();

        YFCDocument docTaskInfo = YFCDocument.createDocument();
        YFCElement root = oTqRecord.getXML(docTaskInfo, template);
        docTaskInfo.appendChild(root);

        YFCElement filter = root.createChild("TransactionFilters");
        // Copies every criteria attribute, so getNextTaskQInterval can later read
        // NextTaskQInterval from the message during rollback handling.
        filter.setAttributes(inpCritElem.getAttributes());

        messages.add(docTaskInfo.getDocument());
      }
    }
    massageDocumentList((YFSContext)env,messages);
    return messages;
  }


  /**
   * Gets the total number of task queue rows with the given transaction key.
   */
  public long getPendingJobCount(YFSContext ctx, YFCElement inElem) {
    // Same result as getPendingTasks.
    return getPendingTasks(ctx,inElem);
  }


  /**
   * Gets the total number of task queue rows with the given transaction key.
   */
  public long getPendingTasks(YFSContext ctx, YFCElement inElem) {
    String tranKey = inElem.getAttribute("TransactionKey");
    return YFSWorkFlowManager.getQueueDataCount(ctx,tranKey,inElem);
  }


  protected List getTaskQueueDataList(YFSContext oEnv, String sTransactionKey, int iNumAgentTasksToBuffer,
                                      String sLastQueueKey, Set columnsToFetch,
                                      YFCDocument criteria,
                                      Document lastExecutionMessage) {
    // Subclasses can override this to change how rows are selected; the default asks
    // YFSWorkFlowManager.
    return YFSWorkFlowManager.getQueueDataList(oEnv, sTransactionKey, iNumAgentTasksToBuffer, sLastQueueKey,
          0, 0, columnsToFetch, criteria.getDocumentElement());
  }


  /**
   * No-op hook that subclasses can override to adjust the message list.
   */
  protected void massageDocumentList(List messages) {
  }

  /**
   * By default it ignores the context and delegates to the single-argument hook.
   */
  protected void massageDocumentList(YFSContext oEnv, List messages) {
    massageDocumentList(messages);
  }


  /**
   * Locks the task row again and sets its available date to the database time plus
   * getNextTaskQInterval seconds, so the task is not picked up again before then. Any failure is
   * rethrown as YFCException.
   */
  public final void handlePostRollback(YFSEnvironment env, Document inXML) {
    log("HandlePostRollback", "Handling post rollback scenario");

    YFSContext oEnv = (YFSContext)env;
    YFCDocument iDoc = YFCDocument.getDocumentFor(inXML);

    try {

      YFS_Task_Queue oTask =
                YFS_Task_QueueDBHome.getInstance().selectWithPKForUpd(oEnv,
                     iDoc.getDocumentElement().getAttribute("TaskQKey"));
      int interval = getNextTaskQInterval(iDoc.getDocumentElement());
      YTimestamp availDate = YTimestamp.newMutableTimestamp(oEnv.getDBDate());
      YFCDateUtils.addSeconds(availDate, interval);
      oTask.setAvailable_Date(availDate);
      YFS_Task_QueueDBHome.getInstance().update(oEnv, oTask);
    } catch (Exception ex) {
      YFCException yex=new YFCException(ex);
      throw yex;
    }
  }

  /**
   * Returns null when there is no previous message, and that null is passed on as the last queue
   * key.
   */
  private String getTaskQKey(Document lastExecutionMessage) {
    if (null == lastExecutionMessage) {
      return null;
    } else {
      return YFCDocument.getDocumentFor(lastExecutionMessage).getDocumentElement().
                  getAttribute("TaskQKey");
    }
  }

  /* Default number of hours before a rolled-back task becomes available again,
     used when NextTaskQInterval is not specified.
   */
  protected double getNextTaskQIntervalDefaultTime() {
    return 5;
  }

  /* Returns the interval in seconds, taken from the NextTaskQInterval hours in the
     transaction filters, or from getNextTaskQIntervalDefaultTime() otherwise.
   */
  protected final int getNextTaskQInterval(YFCElement aNode) {
    // With no element, the default of 5 hours gives 18000 seconds.
    if (aNode == null) {
      return (int) (3600 * getNextTaskQIntervalDefaultTime());
    }
    YFCElement rootNode = aNode.getChildElement("TransactionFilters");
    double interval = 0d;
    if (rootNode.hasAttribute("NextTaskQInterval")) {
      interval = rootNode.getDoubleAttribute("NextTaskQInterval");
    } else {
      interval = getNextTaskQIntervalDefaultTime();
    }

    // Converts hours to seconds and truncates: 1.5 gives 5400, and 0.0001 gives 0.
    return (int) (interval * 60 * 60);
  }

}
