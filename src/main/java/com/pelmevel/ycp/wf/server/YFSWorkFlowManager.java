/*
 * Records what follows when a process finishes. It retires or reschedules the task queue row that
 * just ran. It matches each resulting pipeline drop status against that pipeline's pickup
 * transactions, then inserts or advances task queue rows and runs user task flows for the
 * transactions that qualify. It also works out drop statuses from a transaction's base drop
 * statuses, the pipeline definitions and the drop-status conditions, and it picks a pipeline from
 * prioritized pipeline conditions with enterprise inheritance and a DEFAULT fallback. The
 * remaining methods build status and task queue queries and look up transactions, base
 * transactions and process types. State shared across calls is limited to the lazily created
 * singleton and the cached inherit-process-model rule value.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_Base_TransactionDBHome;
import com.pelmevel.shared.dbclasses.YFS_PipelineDBHome;
import com.pelmevel.shared.dbclasses.YFS_Pipeline_ConditionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Pipeline_Pickup_TranDBHome;
import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_StatusDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_QueueDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbclasses.YFS_Transaction_Drop_StatusDBHome;
import com.pelmevel.shared.dbi.YFS_Base_Transaction;
import com.pelmevel.shared.dbi.YFS_Hold_Type;
import com.pelmevel.shared.dbi.YFS_Hold_Type_Tran;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Pipeline;
import com.pelmevel.shared.dbi.YFS_Pipeline_Condition;
import com.pelmevel.shared.dbi.YFS_Pipeline_Definition;
import com.pelmevel.shared.dbi.YFS_Pipeline_Drop_Status_Condition;
import com.pelmevel.shared.dbi.YFS_Pipeline_Pickup_Tran;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.dbi.YFS_Status;
import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.dbi.YFS_Transaction_Drop_Status;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.plt.PLTRulesDefn;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.util.YCPStageRolloutUtils;
import com.pelmevel.shared.ycp.wf.YFSPipelineStatusStruct;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageData;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageLine;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.holdtype.YCPHoldTypeUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSBaseRuleManager;
import com.pelmevel.yfs.common.YFSCondition;
import com.pelmevel.yfs.core.YFSDatabaseTypes;
import com.pelmevel.yfs.core.YFSEventManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.StringHolder;

/* 
 * Manages the pipeline workflow: task queue entries created when a process
 * completes, drop status determination, pipeline determination and the
 * lookups of transactions, process types and statuses that go with it.
 * */

public class YFSWorkFlowManager implements PLTLiterals, PLTConstants, PLTErrorCodes, YFSDatabaseTypes, PLTRulesDefn {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFSWorkFlowManager.class);
	private static YFSWorkFlowManager _instance;
	/**
	 * Cached value of the INHERIT_PROCESS_MODEL system rule, filled by the first
	 * inheritProcessModel call and then reused by every later call in this class loader. It stays
	 * null, and the rule is read again, while the lookup yields no value.
	 */
	private static String sInHeritProcessModelRuleValue;
	/**
	 * Only logs. Every operational method is static, so an instance carries no state of its own.
	 */
	public YFSWorkFlowManager() {
		super();
		cat.verbose("YFSWorkFlowManager- No Parameters");
	}

	/**
	 * Lazily creates the shared instance on first call and returns the same object afterwards.
	 */
	public static YFSWorkFlowManager getInstance() {
		if (_instance == null) {
			_instance = new YFSWorkFlowManager();
		}  // end if _instance == null
		return _instance;
	} // end getInstance


	/**
	 * Disposes of the task queue row that triggered the current run. A null row is ignored.
	 * Without keep-open the row is deleted. With keep-open the row is rescheduled to tNewTaskDate
	 * and updated in place.
	 */
	public static void updateOldTask(YFSContext oEnv, YFS_Task_Queue oQueue, boolean bKeepTaskOpen, YTimestamp tNewTaskDate) {
		cat.beginTimer("updateOldTask");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oQueue) + ":" + bKeepTaskOpen + ":" + YFCLogUtil.toString(tNewTaskDate));
		}
		if (oQueue != null) {
			if (!bKeepTaskOpen) {
				YFS_Task_QueueDBHome.getInstance().delete(oEnv, oQueue);
			} // end if ! bKeepTaskOpen
			else {
				oQueue.setAvailable_Date(tNewTaskDate);
				YFS_Task_QueueDBHome.getInstance().update(oEnv, oQueue);
			} // end else
		} // end if oQueue != null
		cat.endTimer("updateOldTask");
	} // end updateOldTask

	/**
	 * Converts a flat list of data keys plus pipeline/drop-status pairs into message data, then
	 * delegates with bRecreating set to true, so this path never publishes a status-change
	 * message.
	 */
	public static void registerProcessCompletion(YFSContext oEnv, YFS_Task_Queue oQueue, boolean bKeepTaskOpen, YTimestamp tNewTaskDate,
	List colDataKeys, List colPipelineStatusStruct) {
		YFSWorkFlowMessageData oWFMessageData = new YFSWorkFlowMessageData();
		List colWorkFlowMessageLine = new ArrayList();
		HashMap mapKeys = new HashMap();
		Iterator j = colDataKeys.iterator();
		// Data keys are folded into one map keyed by key type, so a repeated key type keeps the
		// data of its last occurrence. For example, ("T","1") followed by ("T","2") leaves T
		// mapped to 2.
		while (j.hasNext()) {
			YFSDataKeyStruct oDataKey = (YFSDataKeyStruct) j.next();
			mapKeys.put(oDataKey.sKeyType, oDataKey.sKeyData);
		}
		Iterator i = colPipelineStatusStruct.iterator();
		while (i.hasNext()) {
			YFSPipelineStatusStruct oStruct = (YFSPipelineStatusStruct) i.next();
			YFSWorkFlowMessageLine oWFMessageLine = new YFSWorkFlowMessageLine();
			oWFMessageLine.setDropStatus(oStruct.sDropStatus);
			oWFMessageLine.setPipelineKey(oStruct.sPipelineKey);
			// All message lines share the same map instance, so each pickup transaction can find
			// its own task key type in it whatever the line.
			oWFMessageLine.setKeyMap(mapKeys);
			colWorkFlowMessageLine.add(oWFMessageLine);
			
		}
		oWFMessageData.setMessageLineList(colWorkFlowMessageLine);
		registerProcessCompletion(oEnv, oQueue, bKeepTaskOpen, tNewTaskDate, oWFMessageData,true);
	}
	/**
	 * Central completion handler. It first settles the old task, then collects candidate tasks for
	 * every message line. It then writes queue rows and runs user task flows, and publishes a
	 * status change only when not recreating.
	 */
	public static void registerProcessCompletion(YFSContext oEnv, YFS_Task_Queue oQueue, boolean bKeepTaskOpen, YTimestamp tNewTaskDate,
	YFSWorkFlowMessageData oWFMessageData,boolean bRecreating) {
		cat.beginTimer("registerProcessCompletion");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oQueue) + ":" + bKeepTaskOpen + ":" + YFCLogUtil.toString(tNewTaskDate) + ":");
		}
		// Runs before the null check on the message data, so the old task is deleted or
		// rescheduled even when there is nothing new to queue.
		updateOldTask(oEnv, oQueue, bKeepTaskOpen, tNewTaskDate);
		int i = 0;
		
		// check on the data passed in
		if (oWFMessageData == null) {
			return;
		}
		List colNewTasks = new ArrayList();
		List colInlineTasks = new ArrayList();
		List colUserTriggeredTasks = new ArrayList();
		
		
		// oWFMessageData here contains multiple structs, for multiple pipeline and dropstatuses
		// Using the pipeline lets us find the transactions and adding the same data_key to the Transaction
		
		List colPipelineStatusKeys = oWFMessageData.getMessageLineList();
		YFS_Pipeline oPipeline = null;
		YFSWorkFlowMessageLine oStruct = null;
		
		// Each line's pipeline is fetched through getPipeline, which throws for an unknown key, so
		// one bad pipeline key aborts the whole completion before any task is written.
		for (i = 0; i < colPipelineStatusKeys.size(); i++) {
			oStruct = (YFSWorkFlowMessageLine) colPipelineStatusKeys.get(i);
			oPipeline = getPipeline(oEnv, oStruct.getPipelineKey());
			// Candidates from all lines go into the same lists, so addTaskForTransaction merges a
			// transaction/data-key pair that several lines would produce into a single task.
			addTransaction(oEnv, colNewTasks, colInlineTasks, colUserTriggeredTasks, oStruct, oPipeline,oWFMessageData.getExcludedTransactionsForTaskQ());
		}
		// Create Tasks and Create User Triggers
		createTasks(oEnv, colNewTasks, oQueue, bKeepTaskOpen);
		createUserTriggers(oEnv, colUserTriggeredTasks);
		// Publish Status Change Message
		if(!bRecreating&&colPipelineStatusKeys.size()>0)
		{
			oStruct = (YFSWorkFlowMessageLine) colPipelineStatusKeys.get(0);
			oPipeline = getPipeline(oEnv, oStruct.getPipelineKey());
			YFSMessageManager.propogateStatusChange(oEnv, oPipeline.getProcess_Type_Key(), oWFMessageData);
		}
		cat.endTimer("registerProcessCompletion");
	}

	/**
	 * Adds a key type/key data pair to colDataKeys unless an entry with both values equal is
	 * already present. For example, with ("T","1") in the list, adding ("T","2") appends a second
	 * entry, and adding ("T","1") again leaves the list unchanged.
	 */
	public static void buildDataKeyList(String sKeyType, String sKeyData, List colDataKeys) {
		cat.beginTimer("buildDataKeyList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ sKeyType + ":" + sKeyData + ":" + YFCLogUtil.toString(colDataKeys));
		}
		int i = 0;
		YFSDataKeyStruct oDataKey = null;
		YFSDataKeyStruct oTmpDataKey = null;
		for (i = 0; i < colDataKeys.size(); i++) {
			oTmpDataKey = (YFSDataKeyStruct) colDataKeys.get(i);
			if (YFCUtils.equals(oTmpDataKey.sKeyData, sKeyData)
			&& YFCUtils.equals(oTmpDataKey.sKeyType, sKeyType)) {
				oDataKey = oTmpDataKey;
				break;
			} // end if match
		} // end for
		if (oDataKey == null) {
			oDataKey = new YFSDataKeyStruct();
			oDataKey.sKeyType = sKeyType;
			oDataKey.sKeyData = sKeyData;
			colDataKeys.add(oDataKey);
		} // end if oDataKey == null
	} // end buildDataKeyList

	
	
	/**
	 * Reads the pipeline from the context's cache. When the cache returns no pipeline it throws
	 * YFS10297 carrying the key, so callers can rely on a non-null result. The finally block ends
	 * the timer on both the return path and the throw path.
	 */
	public static YFS_Pipeline getPipeline(YFSContext oEnv, String sPipelineKey) {
		cat.beginTimer("getPipeline");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:"
				+ YFCLogUtil.toString(oEnv) + ":" + sPipelineKey);
			}
			YFS_Pipeline oPipeline = YCPFactory.getCache(oEnv).getPipeline(oEnv, sPipelineKey);
		
			if (oPipeline == null) {
				YFCException yex = new YFCException("YFS10297");
					yex.setAttribute("PipelineKey", sPipelineKey);
					throw yex;
			} // end if
			return oPipeline;
		} // end try
		finally { 
			cat.endTimer("getPipeline");
		}
		
	} // end getPipeline
	

	
	
	
	
	
	/**
	 * Persists candidate tasks. A candidate is matched to an existing row on data type, data key
	 * and transaction key. With no existing row the candidate is inserted. Otherwise the existing
	 * row's available date can only move earlier, never later.
	 */
	public static void createTasks(YFSContext oEnv, List colNewTask, YFS_Task_Queue oldTask, boolean bKeepOpen) {
		cat.beginTimer("createTasks");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":");
		}
		YFS_Task_Queue oNewTask = null;
		YFS_Task_Queue oExistingTask = null;
		
		Iterator i = colNewTask.iterator();
		while (i.hasNext()) {
			oNewTask = (YFS_Task_Queue) i.next();
			
			PLTQueryBuilder pltQryBuilder = null;
			pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQryBuilder.appendString("DATA_TYPE", "=", oNewTask.getData_Type());
			pltQryBuilder.appendAND();
			pltQryBuilder.appendString("DATA_KEY", "=", oNewTask.getData_Key());
			pltQryBuilder.appendAND();
			pltQryBuilder.appendString("TRANSACTION_KEY", "=", oNewTask.getTransaction_Key());
			
			// A single-row select: at most one queue row is expected per data type/data
			// key/transaction combination.
			oExistingTask = YFS_Task_QueueDBHome.getInstance().selectWithWhere(oEnv, pltQryBuilder);
			if (oExistingTask == null) {
				YFS_Task_QueueDBHome.getInstance().insert(oEnv, oNewTask);	
			} // end if oExistingTask == null
			else {
				// The existing row is the task currently being completed; updateOldTask has
				// already deleted or rescheduled it, so it is left alone.
				if (oldTask != null && YFCUtils.equals(oExistingTask.getTask_Q_Key(), oldTask.getTask_Q_Key())) {
					// this is the same task thats going off now.
					continue;
				} // end if
				
				// A candidate without its own available date is treated as available now, using
				// the database date.
				YTimestamp newDate = oEnv.getDBDate();
				if (oNewTask.getAvailable_Date() != null) {
					newDate = oNewTask.getAvailable_Date();
				}
				// The existing row is moved to newDate only when its date is not before newDate.
				// For example, existing 10:00 with new 09:00 becomes 09:00, while existing 08:00
				// stays 08:00, so an earlier pending run is never delayed.
				if (YFCDateUtils.GTE(oExistingTask.getAvailable_Date(), newDate, true)) {
					oExistingTask.setAvailable_Date(newDate);
					YFS_Task_QueueDBHome.getInstance().update(oEnv, oExistingTask);
				}
			} // end else

		} // end while
		cat.endTimer("createTasks");
	} // end createTasks
	
	/**
	 * Runs user task flows immediately instead of queuing rows. For each task it builds a Task
	 * document with TransactionId, DataType and DataKey and executes the flow identified by the
	 * task's user task flow key.
	 */
	public static void createUserTriggers(YFSContext oEnv, List colNewTask) {
		cat.beginTimer("createUserTriggers");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":");
		}
		YFS_Task_Queue oNewTask = null;
		
		Iterator i = colNewTask.iterator();
		while (i.hasNext()) {
			oNewTask = (YFS_Task_Queue) i.next();
			YFCDocument inDoc = YFCDocument.createDocument("Task");
			YFCElement root = inDoc.getDocumentElement();
			root.setAttribute("TransactionId", oNewTask.getTranId());
			root.setAttribute("DataType", oNewTask.getData_Type());
			root.setAttribute("DataKey", oNewTask.getData_Key());
			
			YFSEventManager.executeFlowWithKey(oEnv, oNewTask.getUserTaskFlowKey(), inDoc.getDocument());
		} // end while
		cat.endTimer("createUserTriggers");
	} // end createUserTriggers

	
	/**
	 * Collects candidates for one message line. A pickup transaction qualifies when its pickup
	 * status equals the line's drop status and it is neither excluded by the message nor by the
	 * line. The line's key map must also hold a non-void value for the transaction's task queue
	 * key type.
	 */
	private static void addTransaction(YFSContext oEnv, List colNewTask, List colInLineTask, List colUserTriggeredTasks, YFSWorkFlowMessageLine oStruct, YFS_Pipeline oPipeline,Set excludedTrans) {
		cat.beginTimer("addTransaction");
		Collection colPickupTran = oPipeline.getPipeline_Pickup_TranList();
		YFS_Pipeline_Pickup_Tran oPickupTran = null;
		String sKeyValue = "";
		Iterator i = colPickupTran.iterator();
		while (i.hasNext()) {
			oPickupTran = (YFS_Pipeline_Pickup_Tran) i.next();
			if (YFCUtils.equals(oPickupTran.getStatus(), oStruct.getDropStatus())) {
				// a possible task
				YFS_Transaction oTransaction = oPickupTran.getTransactionForPipelinePickupTran();
				// Skips pickup rows with no transaction and transaction ids excluded at either
				// level; the message-level set and the line-level set are both consulted.
				if (oTransaction == null
				|| excludedTrans.contains(oTransaction.getTranid())||oStruct.getExcludedTransactionsForTaskQ().contains(oTransaction.getTranid())
				) {
					continue;
				} // end if
				
				// what keytype are we looking for??
				sKeyValue = (String) oStruct.getKeyMap().get(oTransaction.getTask_Q_Key_Type());
				if (YFCUtils.isVoid(sKeyValue)) {
					continue;
				} // end if				
				
				// time triggered transactions working off the task queue
				if (YFCUtils.equals(oTransaction.getWorks_Off_Task_Q(), "Y") && YFCUtils.equals(oTransaction.getTime_Triggered(), "Y")) {
					addTaskForTransaction(oEnv, colNewTask, oTransaction, sKeyValue);
				}
				// user triggerable transactions with a user task flow
				if (YFCUtils.equals(oTransaction.getUser_Triggerable(), "Y") && !YFCUtils.isVoid(oTransaction.getUser_Task_Flow_Key())) {
					addTaskForTransaction(oEnv, colUserTriggeredTasks, oTransaction, sKeyValue);
				} // end if user triggerable
			} // end if match
		} // end while
		cat.endTimer("addTransaction");

	} // end addTransaction

	/**
	 * Adds a task for the transaction and key value unless the list already holds one with the
	 * same transaction key and data key. The new task copies data type, data key, transaction id,
	 * user task flow key and transaction key from the transaction. No available date is set here.
	 */
	public static void addTaskForTransaction(YFSContext oEnv, List colNewTask, YFS_Transaction oTransaction,
	String sKeyValue) {
		// lets see if its already in this list
		boolean bFound = false;
		YFS_Task_Queue oTask = null;
		for (int i = 0; i < colNewTask.size(); i++) {
			oTask = (YFS_Task_Queue) colNewTask.get(i);
			if (YFCUtils.equals(oTask.getTransaction_Key(), oTransaction.getTransaction_Key())
			&& YFCUtils.equals(oTask.getData_Key(), sKeyValue)) {
				bFound = true;
				break;
			} // end if match
		} // end for
		if (!bFound) {
			// not here yet, add it.
			oTask = YFS_Task_Queue.newInstance(oEnv);
			oTask.setData_Type(oTransaction.getTask_Q_Key_Type());
			oTask.setData_Key(sKeyValue);
			oTask.setTranId(oTransaction.getTranid());
			oTask.setUserTaskFlowKey(oTransaction.getUser_Task_Flow_Key());
			oTask.setTransaction_Key(oTransaction.getTransaction_Key());
			
			// check if there are any hold types that say this task is No Go
			List holdTypeList = YCPHoldTypeUtils.getHoldTypeList(oEnv, oTransaction.getTask_Q_Key_Type(), sKeyValue);
			if(holdTypeList!=null&&holdTypeList.size()>0)
			{
				// Any hold type that prevents this transaction marks the task Y; otherwise N is
				// stored explicitly.
				boolean bTaskOnHold = shouldTransactionBeOnHold(oEnv,oTransaction.getTranid(),holdTypeList,oTransaction.getTask_Q_Key_Type(),sKeyValue);
				if (bTaskOnHold) {
					oTask.setHold_Flag("Y");
				} else {
					oTask.setHold_Flag("N");
				}
			}
			
			
			colNewTask.add(oTask);
		} // end if !bFound
	} // end addTaskForTransaction	

	/**
	 * Computes the status a transaction drops the entity into on one pipeline. It throws for an
	 * unknown pipeline or transaction id. A void base drop status is derived first. The
	 * transaction instance is resolved only when a from status exists. The final drop status is
	 * then recorded uniquely in colPipelineStatusList and its struct is returned.
	 */
	public static YFSPipelineStatusStruct getDropStatus(YFSContext oEnv, String sFromStatus, String sTransactionId, String sBaseDropStatus, YFCDataBuf bufCondtionData, String sPipelineKey, List colPipelineStatusList) {
		cat.beginTimer("getDropStatus");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:"
				+ YFCLogUtil.toString(oEnv) + ":" + sFromStatus + ":" + sTransactionId + ":" + sBaseDropStatus + ":" + YFCLogUtil.toString(bufCondtionData) + ":" + sPipelineKey + ":" + YFCLogUtil.toString(colPipelineStatusList));
			}
			String sTransactionInstance = "";
			YFS_Pipeline oPipeline = getPipeline(oEnv, sPipelineKey);
			
			YFS_Transaction oTransaction = YFS_TransactionDBHome.getInstance().selectWithTranID(oEnv, sTransactionId);
			if (YFCCommon.isVoid(oTransaction)) {
					YFCException ex = new YFCException("YFS10542");
					ex.setAttribute("TransactionId", sTransactionId);
					throw ex;
			}

			if(YFCObject.isVoid(sBaseDropStatus))
			{
				// Passing the pipeline and condition data lets an ambiguous base drop status be
				// settled against this pipeline's pickup statuses instead of defaulting to the
				// first candidate.
				sBaseDropStatus = getBaseDropStatusForTransactionFromPipeline(oEnv, sFromStatus, oTransaction.getTransaction_Key(), oPipeline, bufCondtionData);
			}
			
			
			// With no from status the instance stays empty, and getPipelineDropStatus then takes
			// the first definition for the drop status and transaction regardless of instance.
			if (!YFCUtils.isVoid(sFromStatus)) {
				sTransactionInstance = getTransactionInstance(oEnv, oPipeline, sFromStatus, sBaseDropStatus, oTransaction);
			} // end if !YFCUtils.isVoid(sFromStatus)
			String sDropStatus = getPipelineDropStatus(oEnv, oPipeline,  sFromStatus, oTransaction.getTransaction_Key(), sBaseDropStatus, sTransactionInstance, bufCondtionData);
			return addNewReturnedStatus(oEnv, colPipelineStatusList, sDropStatus, sPipelineKey);
		}
		finally { 
			cat.endTimer("getDropStatus");
		}
	} // end getDropStatus

	
	/**
	 * Finds or adds the pipeline key/drop status pair in the caller's list. The match needs both
	 * fields equal. A new struct is appended, and the same struct object is returned to every
	 * caller that asks for the same pair.
	 */
	public static YFSPipelineStatusStruct addNewReturnedStatus(YFSContext oEnv, List colPipelineStatus, String sDropStatus, String sPipelineKey) {

		cat.beginTimer("addNewReturnedStatus");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(colPipelineStatus) + ":" + sDropStatus + ":" + sPipelineKey);
		}
		YFSPipelineStatusStruct oFoundStruct = null;
		YFSPipelineStatusStruct oStruct = null;
		for (int i = 0; i < colPipelineStatus.size(); i++) {
			oStruct = (YFSPipelineStatusStruct) colPipelineStatus.get(i);
			if (YFCUtils.equals(oStruct.sPipelineKey, sPipelineKey)
			&& YFCUtils.equals(oStruct.sDropStatus, sDropStatus)) {
				oFoundStruct = oStruct;
				break;
			} // end if		
		} // end for
		if (oFoundStruct == null) {
			// we didnt find it.
			oFoundStruct = new YFSPipelineStatusStruct();
			oFoundStruct.sPipelineKey = sPipelineKey;
			oFoundStruct.sDropStatus = sDropStatus;
			colPipelineStatus.add(oFoundStruct);
		} // end if	
		cat.endTimer("addNewReturnedStatus");
		return oFoundStruct;
	} // end addNewReturnedStatus	
	


	
	
	/**
	 * Finds which transaction instance applies when a transaction runs from sFromStatus. It takes
	 * the instance key of the first pipeline pickup row for this transaction at that status.
	 * Failing that, it falls back to the pipeline definition for the base drop status. It returns
	 * an empty string when neither yields one.
	 */
	private static String getTransactionInstance( YFSContext oEnv, YFS_Pipeline oPipeline, String sFromStatus, String sBaseDropStatus, YFS_Transaction oTran) {
		cat.beginTimer("getTransactionInstance");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oPipeline) + ":" + sFromStatus + ":" +
			oTran.getTransaction_Key());
		}
		List colPickupTran = oPipeline.getPipeline_Pickup_TranList();
        YFS_Pipeline_Pickup_Tran oPickupTran = null;
        String sInstance = "";
        Iterator i = colPickupTran.iterator();
        while (i.hasNext()) {
			oPickupTran = (YFS_Pipeline_Pickup_Tran) i.next();
			if (YFCUtils.equals(oPickupTran.getTransaction_Key(), oTran.getTransaction_Key())
			&& YFCUtils.equals(oPickupTran.getStatus(), sFromStatus)) {
				sInstance = oPickupTran.getTransaction_Instance_Key();
				break;
			} // end if match
        } // end while        
        if(YFCUtils.isVoid(sInstance))
        {
			// Only fall back to the pipeline definition when the transaction
			// defines no pickup statuses of its own
        	List colPickUpStsList = oTran.getTransaction_Pickup_StatusList(); 
        	// The definition fallback applies only when the transaction's own pickup status list
        	// is empty.
        	if(colPickUpStsList.size()<=0)
        	{
				List colPipelineDef = oPipeline.getPipeline_DefinitionList();
				YFS_Pipeline_Definition oPipelineDef = null;
				Iterator i2 = colPipelineDef.iterator();
				while (i2.hasNext()) {
					oPipelineDef = (YFS_Pipeline_Definition)i2.next();
					 
					if (YFCUtils.equals(oPipelineDef.getDrop_Status(), sBaseDropStatus) && YFCUtils.equals(oPipelineDef.getTransaction_Key(), oTran.getTransaction_Key())) {
						sInstance = oPipelineDef.getTransaction_Instance_Key();
						break;
					} // end if match
				} // end while
		   } // end if no pickup statuses on the transaction
        }
			
		cat.endTimer("getTransactionInstance");
		return sInstance;
    } // end getTransactionInstance	

	
	
	/**
	 * Resolves the final drop status. It looks for a pipeline definition matching the base drop
	 * status and transaction key, and also the instance key when a from status is given. Without a
	 * definition, the base status is returned after checking that it exists for the pipeline's
	 * process type. With one, the first matching drop-status condition picks its extended drop
	 * status.
	 */
	private static String getPipelineDropStatus( YFSContext oEnv, YFS_Pipeline oPipeline, String sFromStatus,  String sTransactionKey, String sBaseDropStatus, String sTransactionInstance, YFCDataBuf bufCondtionData) {
		cat.beginTimer("getPipelineDropStatus");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:"
				+ YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(oPipeline) + ":" + sFromStatus + ":" + sTransactionKey + ":" + sBaseDropStatus + ":" + sTransactionInstance + ":" + YFCLogUtil.toString(bufCondtionData));
			}
			//by default set to drop status to base drop status
			String sDropStatus = sBaseDropStatus;	
			
			Collection colPipelineDef = oPipeline.getPipeline_DefinitionList();
			YFS_Pipeline_Definition oFoundPipelineDef = null;
	        YFS_Pipeline_Definition oPipelineDef = null;
	        Iterator i = colPipelineDef.iterator();
	        while (i.hasNext()) {
				oPipelineDef = (YFS_Pipeline_Definition) i.next();
				 
				if (YFCUtils.equals(oPipelineDef.getDrop_Status(), sBaseDropStatus) && YFCUtils.equals(oPipelineDef.getTransaction_Key(), sTransactionKey)) {
					// A void from status means any instance is acceptable, so the first definition
					// in list order wins.
					if (YFCUtils.isVoid(sFromStatus)) {
						oFoundPipelineDef = oPipelineDef;
						break;
					}
					if (YFCUtils.equals(oPipelineDef.getTransaction_Instance_Key(), sTransactionInstance)) {
						oFoundPipelineDef = oPipelineDef;
						break;
					} // end if match
				} // end if match
				
	        } // end while
			if (oFoundPipelineDef == null) {
				// no definition
				// use the base drop status.
				
				PLTQueryBuilder pltQryBuilder = null;
				pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
				pltQryBuilder.appendString("STATUS", "=", sBaseDropStatus);
				pltQryBuilder.appendAND();
				pltQryBuilder.appendString("PROCESS_TYPE_KEY", "=", oPipeline.getProcess_Type_Key());
				
				YFS_Status oStatus = YFS_StatusDBHome.getInstance().selectWithWhere(oEnv, pltQryBuilder);
				// Throws YFS10235 with the base status and process type when the base drop status
				// is not defined as a status of the pipeline's process type, so an unconfigured
				// status is not returned silently.
				if (oStatus == null) {
					YFCException yex = new YFCException("YFS10235");
						yex.setAttribute("BaseDropStatus", sBaseDropStatus);
						yex.setAttribute("ProcessType", oPipeline.getProcess_Type_Key());
						throw yex;
				} // end if oStatus == null
				return sDropStatus;
			}
			// Conditions are tried in list order and the first match wins. For example, base
			// status B with conditions c1 giving E1 and c2 giving E2, where only c2 matches,
			// yields E2. No match returns B.
			Collection colDropStatusCondition = oFoundPipelineDef.getDropStatusConditionList();
			YFSCondition oCondition = new YFSCondition();
			YFS_Pipeline_Drop_Status_Condition oDropStatusCondition = null;
			Iterator i1 = colDropStatusCondition.iterator();
			while (i1.hasNext()) {
				oDropStatusCondition = (YFS_Pipeline_Drop_Status_Condition) i1.next();
					// bufCondtionData must be non-null here, because its string form is passed
					// along with the buffer itself.
					if (oCondition.checkMatch(oEnv, bufCondtionData,0,bufCondtionData.toString(),oDropStatusCondition.getCondition_Key())) {
						sDropStatus = oDropStatusCondition.getExtended_Drop_Status();
						break;
					} // end if match
			} // end while
			return sDropStatus;
		}
		finally { 
			cat.endTimer("getPipelineDropStatus");
		}
	} // end getPipelineDropStatus

	/**
	 * Returns the organization whose pipeline conditions apply for a process type. The
	 * organization is first replaced by its primary enterprise when it is not one itself.
	 * Inheritance must be enabled and the enterprise must name a different config enterprise; only
	 * then is the owner key of that enterprise's first condition by priority returned. Every other
	 * case yields DEFAULT.
	 */
	public static String getOrgWithParentPipelineCondition(YFSContext oEnv, String orgCode, String sProcessType)
	{
		// Inheritance only applies when the Inherit_Process_Model system rule is set.
		boolean inheritPipelineDetermination = inheritProcessModel(oEnv);
		
		YFS_Organization org = YCPFactory.getCache(oEnv).getOrganization(oEnv, orgCode);
		if(!YFCCommon.equals(org.getPrimary_Enterprise_Key(),org.getOrganization_Code()))
		{
			String pek = org.getPrimary_Enterprise_Key();
			org = YCPFactory.getCache(oEnv).getOrganization(oEnv, pek);
		}
		
		String configEnt =  org.getInherit_Config_From_Enterprise();
		if(inheritPipelineDetermination&&!YFCCommon.isVoid(configEnt)&&!YFCCommon.equals(configEnt, org.getOrganization_Code()))
		{
			// Because getPipelineConditionForOrg itself falls back through further config
			// enterprises and then DEFAULT, the owner key returned can belong to an organization
			// farther up the chain, or be DEFAULT.
			YFS_Pipeline_Condition cond = getPipelineConditionForOrg(oEnv,configEnt,sProcessType,null);// no condition data, so the first condition found is taken
			if(YFCCommon.isVoid(cond))
			{
				return "DEFAULT";
			}
			else
			{
				return cond.getOwner_Key();// Return the organization code.
			}
		}
		else
		{
			return "DEFAULT";
		}
	}
	
	/**
	 * Reads the INHERIT_PROCESS_MODEL system rule once into a StringHolder and caches it. Later
	 * calls answer from the static field without consulting oEnv, so later changes to the rule are
	 * not picked up by this method. Only the exact value Y counts as true.
	 */
	public static boolean inheritProcessModel(YFSContext oEnv)
	{
		cat.debug("Inside inheritProcessModel caching sInHeritProcessModelRuleValue");
		if(sInHeritProcessModelRuleValue!=null)
		{
			cat.debug("sInHeritProcessModelRuleValue"+sInHeritProcessModelRuleValue);
			if("Y".equals(sInHeritProcessModelRuleValue))
			{
				return  true;
			}
			return false;
		}
		StringHolder sInheritProcessModel = new StringHolder();
		YFCDataBuf oDataBuf = new YFCDataBuf();
		YFSBaseRuleManager.getSystemRules(oEnv, oDataBuf, null, "INHERIT_PROCESS_MODEL", sInheritProcessModel);
		String aValue = sInheritProcessModel.value;
		cat.debug("Setting sInHeritProcessModelRuleValue"+aValue);
		sInHeritProcessModelRuleValue = sInheritProcessModel.value;
		if("Y".equals(aValue))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Recursively finds the pipeline condition for an organization. A void org becomes DEFAULT,
	 * and a non-primary enterprise is replaced by its primary enterprise. The org's conditions for
	 * the process type are scanned by priority. Without a match it tries the inherit-config
	 * enterprise when the rule is on, and then DEFAULT. It returns null only when DEFAULT itself
	 * has no match.
	 */
	private static YFS_Pipeline_Condition getPipelineConditionForOrg(YFSContext oEnv,String orgCode,String sProcessType,YFCDataBuf bufCondtionData)
	{
		if(YFCCommon.isVoid(orgCode))
		{
			return getPipelineConditionForOrg(oEnv,"DEFAULT",sProcessType,bufCondtionData);
		}
		YFS_Organization org = YCPFactory.getCache(oEnv).getOrganization(oEnv, orgCode);
		if(!YFCCommon.equals(org.getPrimary_Enterprise_Key(),org.getOrganization_Code()))
		{
			String pek = org.getPrimary_Enterprise_Key();
			return getPipelineConditionForOrg(oEnv,pek,sProcessType,bufCondtionData);
		}
		PLTQueryBuilder pltQryBuilder = null;
		pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendString("ENTERPRISE_KEY", "=", orgCode);
		pltQryBuilder.appendAND();
		pltQryBuilder.appendString("PROCESS_TYPE_KEY", "=", sProcessType);
		
		// Conditions are evaluated in PRIORITY order, so the lowest priority value that matches
		// decides the pipeline.
		pltQryBuilder.appendOrderBy(" ORDER BY PRIORITY");
		
		
		YFS_Pipeline_Condition oPipelineCondition = null;
		
		boolean foundMatch = false;
		List colPipelineCondition= YFS_Pipeline_ConditionDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder,Integer.MAX_VALUE);
		YFSCondition oCondition = new YFSCondition();
		
		for (int i = 0; i < colPipelineCondition.size(); i++) {
			oPipelineCondition = (YFS_Pipeline_Condition) colPipelineCondition.get(i);
				// Null condition data accepts the first condition by priority without evaluating
				// it; this is how getOrgWithParentPipelineCondition asks for any condition of an
				// enterprise.
				if(bufCondtionData==null||oCondition.checkMatch(oEnv, bufCondtionData,0,"",oPipelineCondition.getCondition_Key())){
					foundMatch = true;
						break;
				} // end if
		} // end for
		// The loop variable still holds the last row examined, so it must be cleared when nothing
		// matched.
		if(!foundMatch)
		{
			oPipelineCondition = null;
		}
		// The DEFAULT organization never falls back further, which ends the recursion there. For
		// example, org B inherits from A, and neither has a match: B tries A, A tries DEFAULT, and
		// if that yields null, B tries DEFAULT again.
		if(!foundMatch&&!YFCCommon.equals("DEFAULT",orgCode))
		{
			if(inheritProcessModel(oEnv))
			{
				String configEnt = org.getInherit_Config_From_Enterprise();
				if(!YFCCommon.isVoid(configEnt)&&!YFCCommon.equals(org.getOrganization_Code(), configEnt))
				{
					oPipelineCondition  = getPipelineConditionForOrg(oEnv,configEnt,sProcessType,bufCondtionData);
				}
			}
			if(oPipelineCondition == null)
			{
				oPipelineCondition = getPipelineConditionForOrg(oEnv,"DEFAULT",sProcessType,bufCondtionData);
			}
		}
		return oPipelineCondition;
	}
	
	/**
	 * Chooses the pipeline key for a process type from the condition data. The enterprise comes
	 * from its EnterpriseKey value, and that enterprise's inheritance chain is searched first.
	 * bufCondtionData must therefore be non-null. It throws YFS10297 when no condition matches.
	 */
	public static String determinePipeline(YFSContext oEnv, String sProcessType, YFCDataBuf bufCondtionData) {
		cat.beginTimer("determinePipeline");
		try {
			if (cat.isVerboseEnabled()) {
				cat.verbose("Parameters:"
				+ YFCLogUtil.toString(oEnv) + ":" + sProcessType + ":" + YFCLogUtil.toString(bufCondtionData));
			}
			boolean bPipelineDetermined = false;

			String sEnterprise = bufCondtionData.getValue("EnterpriseKey");
			YFS_Pipeline_Condition oPipelineCondition = getPipelineConditionForOrg(oEnv,sEnterprise,sProcessType,bufCondtionData);
			//start with Enterprise
			bPipelineDetermined = oPipelineCondition!=null;		
			// Re-scans DEFAULT conditions with full evaluation when an enterprise was given but
			// its chain produced nothing.
			if(!bPipelineDetermined&&!YFCUtils.isVoid(sEnterprise))
			{
				YFSCondition oCondition = new YFSCondition();
				PLTQueryBuilder pltQryBuilder = null;
				pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
				pltQryBuilder.appendString("ENTERPRISE_KEY", "=", "DEFAULT");
				pltQryBuilder.appendAND();
				pltQryBuilder.appendString("PROCESS_TYPE_KEY", "=", sProcessType);

				pltQryBuilder.appendOrderBy(" ORDER BY PRIORITY");
				
				List colPipelineCondition = YFS_Pipeline_ConditionDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
				for (int i = 0; i < colPipelineCondition.size(); i++) {
					oPipelineCondition = (YFS_Pipeline_Condition) colPipelineCondition.get(i);
					if(oCondition.checkMatch(oEnv, bufCondtionData,0,"",oPipelineCondition.getCondition_Key())){
						bPipelineDetermined = true;
						break;
						} // end if	
				} // end for
			
			} // end if	
	
			// Both checks are needed: after an unmatched DEFAULT scan, oPipelineCondition still
			// holds the last row examined while the flag stays false.
			if (!bPipelineDetermined || oPipelineCondition == null) {
				YFCException yex = new YFCException("YFS10297");
				yex.setAttribute("Process", sProcessType);
				yex.setAttribute("YFSWorkFlowManager", "getDropStatus");
				throw yex;
			} // end if		
				return oPipelineCondition.getPipeline_Key();
		}
		finally { 
			cat.endTimer("determinePipeline");
		}
	} // end determinePipeline

	/**
	 * Returns status codes mapped to descriptions for a status drop-down. The filter is owner
	 * DEFAULT or the given organization, plus the optional process type. Statuses sharing the base
	 * status of sStatus are kept, except sStatus itself. Only extended drop statuses of the given
	 * pipeline's drop-status conditions are kept when a pipeline key is given.
	 */
	public static Hashtable getStatusDropDownList(YFSContext oEnv, 
	String sProcessType, 
	String sOrganizationKey, 
	String sPipelineKey, 
	String sStatus) {
		cat.beginTimer("getStatusDropDownList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":" + sProcessType + ":" + sOrganizationKey + ":" + sPipelineKey + ":" + sStatus);
		}
		// Any touch to this query must also be applied to the one below this....
		
		List colStatus= new ArrayList();
		Hashtable colRetStatus = new Hashtable();
		PLTQueryBuilder pltQryBuilder = null;
		pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendOpenParenthesis();
		pltQryBuilder.appendString("OWNER_KEY", "=", "DEFAULT");
		
		// The parenthesis opened before DEFAULT is closed on both branches, so the OR never spills
		// into the AND terms that follow.
		if (!YFCUtils.isVoid(sOrganizationKey)) {
			pltQryBuilder.appendOR();
			pltQryBuilder.appendString("OWNER_KEY", "=", sOrganizationKey);
			pltQryBuilder.appendCloseParenthesis();
		}
		else
		{
			pltQryBuilder.appendCloseParenthesis();
		}
		if (!YFCUtils.isVoid(sProcessType)) {
			pltQryBuilder.appendAND();
			pltQryBuilder.appendString("PROCESS_TYPE_KEY", "=", sProcessType);
		} // end if sProcessType not void
		if (!YFCUtils.isVoid(sStatus)) {
			// Keeps statuses that start with the base of sStatus, which gives the sibling extended
			// statuses of the same base, and drops the current status so it is not offered as its
			// own target.
			String sBaseStatus = getBaseStatusFromExtendedStatus(sStatus);
			pltQryBuilder.appendAND();
			pltQryBuilder.appendString("STATUS", "LIKE", sBaseStatus + "%");
			pltQryBuilder.appendAND();
			pltQryBuilder.appendString("STATUS", "<>", sStatus);
		}
		if (!YFCUtils.isVoid(sPipelineKey)) {
			// Correlated subquery tying YFS_STATUS.STATUS to an extended drop status on a
			// definition of the given pipeline.
			pltQryBuilder.append("AND EXISTS ( SELECT 'A' FROM YFS_PIPELINE_DROP_STS_COND B , YFS_PIPELINE_DEFINITION C ");
			pltQryBuilder.append("WHERE B.EXTENDED_DROP_STATUS=YFS_STATUS.STATUS AND B.PIPELINE_DEFINITION_KEY = C.PIPELINE_DEFINITION_KEY ");
			pltQryBuilder.appendAND();
			pltQryBuilder.appendString("PIPELINE_KEY", "=", sPipelineKey);
		} // end if
		
		pltQryBuilder.appendOrderBy(" ORDER BY STATUS");
		cat.debug("YFSWorkFlowManager.getStatusDropDownList - sWhereClause=" + pltQryBuilder.getReadableWhereClause());
		colStatus = YFS_StatusDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder,Integer.MAX_VALUE);
		YFS_Status oStatus = null;
		for (int iStatusArrayIndex = 0; iStatusArrayIndex < colStatus.size(); iStatusArrayIndex++) {
			oStatus = (YFS_Status) colStatus.get(iStatusArrayIndex);
			// Hashtable does not keep insertion order, so the ORDER BY STATUS of the query does
			// not carry over to how callers iterate this map.
			colRetStatus.put(oStatus.getStatus(), oStatus.getDescription());
		} // end for iStatusArrayIndex
		return colRetStatus;
	} // end getStatusDropDownList
	
	
	private static String getBaseStatusFromExtendedStatus(String status)
	{
		return YFS_Status.getBaseStatus(status);
	}
	
	

	/**
	 * Same filter as the Hashtable variant, but it appends one child element per status, in STATUS
	 * order, under the document root. The child carries DESCRIPTION and STATUS attributes. A
	 * missing root is created as STATUSES and a void element name defaults to STATUS_REC.
	 */
	public static void getStatusDropDownList(YFSContext oEnv, 
	YFCDocument XMLDoc,
	String sProcessType, 
	String sOrganizationKey, 
	String sPipelineKey, 
	String sStatus,
	String sElementName) {
		cat.beginTimer("getStatusDropDownList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(XMLDoc) + ":" + sProcessType + ":" + sOrganizationKey + ":" + sPipelineKey + ":" + sStatus + ":" + sElementName);
		}
		
		
		YFCElement root = XMLDoc.getDocumentElement();
		if (root == null) {
			root = XMLDoc.createElement("STATUSES");
			XMLDoc.appendChild(root);
		}
		if (YFCUtils.isVoid(sElementName)) {
			sElementName = "STATUS_REC";
		}
		
		
		List colStatus= new ArrayList();
		PLTQueryBuilder pltQryBuilder = null;
		pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendOpenParenthesis();
		pltQryBuilder.appendString("OWNER_KEY", "=", "DEFAULT");
		if (!YFCUtils.isVoid(sOrganizationKey)) {
			pltQryBuilder.appendOR();
			pltQryBuilder.appendString("OWNER_KEY", "=", sOrganizationKey);
			pltQryBuilder.appendCloseParenthesis();
		}
		else
		{
			pltQryBuilder.appendCloseParenthesis();
		}
		if (!YFCUtils.isVoid(sProcessType)) {
			pltQryBuilder.appendAND();
			pltQryBuilder.appendString("PROCESS_TYPE_KEY", "=", sProcessType);
		} // end if sProcessType not void
		
		if (!YFCUtils.isVoid(sStatus)) {
			String sBaseStatus = getBaseStatusFromExtendedStatus(sStatus);
			pltQryBuilder.appendAND();
			pltQryBuilder.appendString("STATUS", "LIKE", sBaseStatus + "%");
			pltQryBuilder.appendAND();
			pltQryBuilder.appendString("STATUS", "<>", sStatus);
		}
		if (!YFCUtils.isVoid(sPipelineKey)) {
			pltQryBuilder.append("AND EXISTS ( SELECT 'A' FROM YFS_PIPELINE_DROP_STS_COND B , YFS_PIPELINE_DEFINITION C ");
			pltQryBuilder.append("WHERE B.EXTENDED_DROP_STATUS=YFS_STATUS.STATUS AND B.PIPELINE_DEFINITION_KEY = C.PIPELINE_DEFINITION_KEY ");
			pltQryBuilder.appendAND();
			pltQryBuilder.appendString("PIPELINE_KEY", "=", sPipelineKey);
		} // end if
		
		pltQryBuilder.appendOrderBy(" ORDER BY STATUS");
		cat.debug("YFSWorkFlowManager.getStatusDropDownList - sWhereClause=" + pltQryBuilder.getReadableWhereClause());
		colStatus = YFS_StatusDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder,Integer.MAX_VALUE);
		YFS_Status oStatus = null;
		for (int iStatusArrayIndex = 0; iStatusArrayIndex < colStatus.size(); iStatusArrayIndex++) {
			YFCElement subroot = XMLDoc.createElement(sElementName);
			oStatus = (YFS_Status) colStatus.get(iStatusArrayIndex);
			subroot.setAttribute("DESCRIPTION", oStatus.getDescription());
			subroot.setAttribute("STATUS", oStatus.getStatus());
			root.appendChild(subroot);
		} // end for iStatusArrayIndex
	} // end getStatusDropDownList

	/**
	 * Builds a SQL fragment restricting sColumnName to the statuses at which the transaction is
	 * picked up in the given pipeline. The transaction is looked up by id to get its key, and the
	 * pipeline key is passed through fixDBString.
	 */
	public static String getWhereClauseForStatus(
	YFSContext oEnv, 
	String sPipelineKey, 
	String sTransactionId, 
	String sColumnName) {
		cat.beginTimer("getWhereClauseForStatus");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":" + sPipelineKey + ":" + sTransactionId + ":" + sColumnName);
		}
		StringBuffer sWhereClause = new StringBuffer(255);
		YFS_Transaction oTransaction = YFS_TransactionDBHome.getInstance().selectWithTranID(oEnv, sTransactionId);
		sWhereClause.append(" " + sColumnName + " IN ( SELECT STATUS FROM YFS_PIPELINE_PICKUP_TRAN ");
		sWhereClause.append(" WHERE PIPELINE_KEY ='");
		sWhereClause.append(YFCEntityDBHome.fixDBString(sPipelineKey) + "' AND TRANSACTION_KEY ='");
		sWhereClause.append(oTransaction.getTransaction_Key() + "')");

		return sWhereClause.toString();
	} // end getWhereClauseForStatus
	
	/**
	 * Bind-variable form of getWhereClauseForStatus. It starts without a WHERE so the IN predicate
	 * can be embedded in a larger clause, and it closes the subquery parenthesis itself.
	 */
	public static PLTQueryBuilder getWhereClauseForStatusPS(
	YFSContext oEnv, 
	String sPipelineKey, 
	String sTransactionId, 
	String sColumnName) {
		cat.beginTimer("getWhereClauseForStatus");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":" + sPipelineKey + ":" + sTransactionId + ":" + sColumnName);
		}
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
		YFS_Transaction oTransaction = YFS_TransactionDBHome.getInstance().selectWithTranID(oEnv, sTransactionId);
		pltQueryBuilder.append(" " + sColumnName + " IN ( SELECT STATUS FROM YFS_PIPELINE_PICKUP_TRAN ");
		pltQueryBuilder.appendWHERE();
		pltQueryBuilder.appendString("PIPELINE_KEY","=",sPipelineKey);
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("TRANSACTION_KEY","=",oTransaction.getTransaction_Key());
		pltQueryBuilder.appendCloseParenthesis();
		return pltQueryBuilder;
	} // end getWhereClauseForStatusPS


	/**
	 * Lists every status at which the transaction is picked up in each given pipeline as
	 * pipeline/status structs without duplicates; the struct's drop status field carries the
	 * pickup status here. It throws YCP0068 for an unknown transaction id. A null key list yields
	 * an empty list.
	 */
	public static List getPickupStatus(YFSContext oEnv, List colPipeLineKeys, String sTransactionId) {
		cat.beginTimer("getPickupStatus");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(colPipeLineKeys) + ":" + sTransactionId);
		}
		YFS_Transaction oTransaction = YFS_TransactionDBHome.getInstance().selectWithTranID(oEnv, sTransactionId);
		if (oTransaction == null) {
			YFCException yex = new YFCException("YCP0068");
			yex.setAttribute("TransactionId", sTransactionId);
			throw yex;
		}

		List colPipelineStatus = new ArrayList();
		for (int i = 0; colPipeLineKeys != null && i < colPipeLineKeys.size(); i++) {
			String sPipeLineKey = (String)colPipeLineKeys.get(i);
			YFS_Pipeline oPipeline = getPipeline(oEnv, sPipeLineKey);
			
			List colPickupTran = oPipeline.getPipeline_Pickup_TranList();
			for (int j = 0; j < colPickupTran.size(); j++) {
				YFS_Pipeline_Pickup_Tran oPickupTran = (YFS_Pipeline_Pickup_Tran) colPickupTran.get(j);
				if (YFCUtils.equals(oPickupTran.getTransaction_Key(), oTransaction.getTransaction_Key())) {
					addNewReturnedStatus(oEnv, colPipelineStatus, oPickupTran.getStatus(), sPipeLineKey);
				} // end if
			} // end for j		
		} // end for i
		cat.endTimer("getPickupStatus");
		return colPipelineStatus;
	} // end getPickupStatus	

	/**
	 * Translates the transaction id to its key, throwing YCP0063 when unknown, then lists queue
	 * rows as getQueueDataList does.
	 */
	public static List getQueueDataListWithTranID(YFSContext oEnv, 
	String sCurrentTransaction, 
	int iMaxRecs,
	String sLastQKey,
	int iMaxInstances,
	int iInstanceNum) {
		
		YFS_Transaction oTxn = YFS_TransactionDBHome.getInstance().selectWithTranID(oEnv, sCurrentTransaction);
	
		if (oTxn == null) {
		  YFCException ex = new YFCException("YCP0063");
		  ex.setAttribute("Tranid", sCurrentTransaction);
		  throw ex;		
		}
		String sTranKey = oTxn.getTransaction_Key();
		return  getQueueDataList(oEnv,sTranKey,iMaxRecs,sLastQKey,iMaxInstances,iInstanceNum);
	}
	
	public static List getQueueDataList(YFSContext oEnv, 
	String sCurrentTransaction, 
	int iMaxRecs,
	String sLastQKey,
	int iMaxInstances,
	int iInstanceNum) {
		return getQueueDataList(oEnv,sCurrentTransaction,iMaxRecs,sLastQKey,iMaxInstances,iInstanceNum,null,null);
	}
	/**
	 * Lists up to iMaxRecs queue rows of one transaction key that are due now and not on hold. An
	 * optional column set limits what is fetched, and elemCriteria may add a rollout-version
	 * filter.
	 */
	public static List getQueueDataList(YFSContext oEnv, 
	String sCurrentTransaction, 
	int iMaxRecs,
	String sLastQKey,
	int iMaxInstances,
	int iInstanceNum,
	Set columnsToFetch,
	YFCElement elemCriteria) {
		cat.beginTimer("getQueueDataList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":" + sCurrentTransaction + ":" + iMaxRecs + ":" + sLastQKey + ":" + iMaxInstances + ":" + iInstanceNum);
		}
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
		
		pltQueryBuilder.append(getQueueDataWhereClause(oEnv,sCurrentTransaction,elemCriteria,sLastQKey));
 
		// Since the where clause fixes TRANSACTION_KEY, rows come out in TASK_Q_KEY order, which
		// makes sLastQKey paging consistent: passing the last key of one page starts the next page
		// just after it.
		pltQueryBuilder.appendOrderBy(" ORDER BY TRANSACTION_KEY, TASK_Q_KEY, AVAILABLE_DATE ");
		return YFS_Task_QueueDBHome.getInstance().listWithWhere(oEnv, pltQueryBuilder, iMaxRecs, columnsToFetch);
	} // end getQueueDataList

	/**
	 * Builds the shared queue filter. It requires the transaction key, an available date no later
	 * than the database's current time and a hold flag other than Y. When a last key is given it
	 * also requires a TASK_Q_KEY greater than that key. The stage rollout condition is appended
	 * only when elemCriteria produced one.
	 */
	private static StringBuffer getQueueDataWhereClause(YFSContext oEnv,
	String sCurrentTransaction, 
	YFCElement elemCriteria,
	String sLastQKey)
	{ 
		StringBuffer sWhereClause = new StringBuffer(255);
		sWhereClause.append(" WHERE TRANSACTION_KEY = '" + YFCEntityDBHome.fixDBString(sCurrentTransaction) + "' AND ");
		sWhereClause.append("  AVAILABLE_DATE  <= " + YFCEntityDBHome.fixDBString(oEnv.getSysdateLiteral("YFS_TASK_Q")) + "");
		// tasks on hold are skipped
		sWhereClause.append(" AND HOLD_FLAG <> '" +YFCEntityDBHome.fixDBString("Y")+"'");
		if (!YFCUtils.isVoid(sLastQKey)) {
			sWhereClause.append(" AND TASK_Q_KEY > '" + YFCEntityDBHome.fixDBString(sLastQKey) + "'");
		} // end if		
		
		PLTQueryBuilder oPLT = new PLTQueryBuilder(false);
		YCPStageRolloutUtils.appendRolloutVersionToQueryBuilder(elemCriteria, oPLT,true);
		if(oPLT.hasQueryAdded())
		{
			sWhereClause.append(oPLT.getReadableWhereClause());
		}
		return sWhereClause;
		
	}
	/**
	 * Counts the same due, not-on-hold rows getQueueDataList would page through, with no last-key
	 * bound.
	 */
	public static int getQueueDataCount(YFSContext oEnv,
	String sCurrentTransaction, 
	YFCElement inElem) {
		
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oEnv) + ":" + sCurrentTransaction);
		}
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
		
		pltQueryBuilder.append(getQueueDataWhereClause(oEnv,sCurrentTransaction,inElem,null));
		return YFS_Task_QueueDBHome.getInstance().countWithWhere(oEnv, pltQueryBuilder);
	} // end getQueueDataCount

	/**
	 * Sets the queue row's available date and writes it back directly, without the earlier-only
	 * rule createTasks applies.
	 */
	public static void changeAvailDate(YFSContext oenv,
	YFS_Task_Queue oPCQ, YTimestamp oAvailDate) {
		cat.beginTimer("changeAvailDate");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ YFCLogUtil.toString(oenv) + ":"
			+ YFCLogUtil.toString(oPCQ) + ":"
			+ YFCLogUtil.toString(oAvailDate));
		}
		oPCQ.setAvailable_Date(oAvailDate);
		YFS_Task_QueueDBHome.getInstance().update(oenv, oPCQ);

		cat.endTimer("changeAvailDate");
	} // end changeAvailDate
	
	/**
	 * Returns all base drop status rows configured for the transaction key and throws YCP0063 when
	 * there are none, so callers can rely on a non-empty list.
	 */
	public static List getbaseDropStatusListForTransaction(YFSContext oEnv,String sTransactionKey){
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();	
		pltQueryBuilder.appendString("TRANSACTION_KEY", "=", sTransactionKey);
		
		List colTransactionDropStatus = YFS_Transaction_Drop_StatusDBHome.getInstance().listWithWhere(oEnv, pltQueryBuilder, Integer.MAX_VALUE);
		if(colTransactionDropStatus==null||colTransactionDropStatus.size()==0){
			throw new YFCException("YCP0063",sTransactionKey);
		}
		return colTransactionDropStatus;
	}
	
	/**
	 * With an empty from status this succeeds only when the transaction has exactly one base drop
	 * status; two or more throw YCP0061.
	 */
	public static String getBaseDropStatusForTransaction(YFSContext oEnv, String sTransactionKey) {
		return getBaseDropStatusForTransaction(oEnv, "", sTransactionKey);
	} // end getBaseDropStatusForTransaction

	private static String getBaseDropStatusForTransaction( YFSContext oEnv, String sFromStatus,  String sTransactionKey) {
		return getBaseDropStatusForTransactionFromPipeline(oEnv, sFromStatus, sTransactionKey, null, null);
	}
	/**
	 * Chooses the base drop status. A single configured status is returned directly. Otherwise the
	 * from status is required, and candidates are the statuses whose base status equals that of
	 * the from status. One candidate is returned directly. Several are settled by the pipeline
	 * when one is given, else the first is taken. None returns an empty string.
	 */
	private static String getBaseDropStatusForTransactionFromPipeline(YFSContext oEnv, String sFromStatus, String sTransactionKey, YFS_Pipeline oPipeLine, YFCDataBuf bufCondtionData) {
		String sBaseDropStatus = "";
		
		List colOutStatusList = new ArrayList();
		List colTransactionDropStatus = getbaseDropStatusListForTransaction(oEnv, sTransactionKey);
		YFS_Transaction_Drop_Status oTranStatus = null;
		
		
		if(colTransactionDropStatus.size() == 1) // There is only one base Drop Status
		{
			oTranStatus = (YFS_Transaction_Drop_Status) colTransactionDropStatus.get(0);
			sBaseDropStatus = oTranStatus.getStatus();
		} 
		else if (YFCUtils.isVoid(sFromStatus)||colTransactionDropStatus.size()<=1){
			YFCException ex = new YFCException("YCP0061");
			ex.setAttribute("TransactionKey",sTransactionKey);
			throw ex;
		}
		else
		{
			String sBaseStatusPassed = "";
			String sBaseStatusFromTxn = "";

			sBaseStatusPassed = getBaseStatusFromExtendedStatus(sFromStatus);
			Iterator it = colTransactionDropStatus.iterator();
			while (it.hasNext()) {
				oTranStatus = (YFS_Transaction_Drop_Status) it.next();

				sBaseStatusFromTxn = oTranStatus.getStatus();
				sBaseStatusFromTxn= getBaseStatusFromExtendedStatus(sBaseStatusFromTxn); 
				// For example, with drop statuses D1, D2 and D3 where only D2 and D3 share the
				// from status's base status, both become candidates and the pipeline decides
				// between them.
				if (YFCUtils.equals(sBaseStatusPassed, sBaseStatusFromTxn)) 
				{
					colOutStatusList.add(oTranStatus.getStatus());
				}
			}
			if(colOutStatusList.size() == 1)
			{
				// Only one base drop status
				
				return (String)colOutStatusList.get(0);
			}
			else if(colOutStatusList.size()>1)
			{
				// There is more than one base drop status
				if(oPipeLine == null)// must pick one return temporarily
				{
					return (String)colOutStatusList.get(0);
				}
				else
					return getTransactionDropStatusFromPipeline(oEnv, sFromStatus, sTransactionKey, oPipeLine,
					bufCondtionData, colOutStatusList);
			}
			
		} // end else
		return sBaseDropStatus;
	}
	
	/**
	 * Picks among several candidate base drop statuses using the pipeline's pickup rows in list
	 * order. Each candidate is resolved through getPipelineDropStatus with an empty instance. It
	 * returns the first candidate whose resolved status equals a pickup status in the pipeline,
	 * for any transaction, since the pickup row's transaction is not compared. It returns an empty
	 * string when none matches.
	 */
	private static String getTransactionDropStatusFromPipeline(YFSContext oEnv, String sFromStatus, String sTransactionKey, YFS_Pipeline oPipeLine, YFCDataBuf bufCondtionData, List oTranDropStatusList) {

		String sRetVal = "";
		List colPickupTran = oPipeLine.getPipeline_Pickup_TranList();
        YFS_Pipeline_Pickup_Tran oPickupTran = null;
        Iterator it2;
        String sPipeLineDropStatus;
        String sDropStatus;
        Iterator i = colPickupTran.iterator();
        // The outer loop stops as soon as a candidate has been chosen; each inner pass costs one
        // drop-status resolution per candidate.
        while (i.hasNext() && YFCObject.isVoid(sRetVal)) {
			oPickupTran = (YFS_Pipeline_Pickup_Tran) i.next();
			
			it2 = oTranDropStatusList.iterator();
		    while (it2.hasNext()) 
		    {
				sDropStatus = (String)it2.next();
				sPipeLineDropStatus = getPipelineDropStatus(oEnv,oPipeLine,sFromStatus, sTransactionKey, sDropStatus, "", bufCondtionData);
				if (YFCUtils.equals(oPickupTran.getStatus(), sPipeLineDropStatus))
				{
					sRetVal = sDropStatus;
					break;
				}
		    }
        } // end while
		cat.debug("returning getTransactionDropStatusFromPipeline: " + sRetVal );
		return sRetVal;
	}
	
	/**
	 * Builds a row-value IN fragment over pipeline key and status for the transaction's pickup
	 * rows. The caller supplies the left-hand columns. The text is produced only when getDBType
	 * for YFS_PIPELINE_PICKUP_TRAN returns 1; otherwise the result is an empty string.
	 */
	public static String getWhereClauseForPipelineStatus(
	YFSContext oEnv,
	String sTransactionKey) {
		cat.beginTimer("getWhereClauseForPipelineStatus");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:"
			+ sTransactionKey);
		}
			StringBuffer sWhereClause = new StringBuffer(255);
			if(YFCObject.equals(oEnv.getDBType("YFS_PIPELINE_PICKUP_TRAN"), 1L))
			{
				sWhereClause.append(" IN ( SELECT PIPELINE_KEY,STATUS FROM YFS_PIPELINE_PICKUP_TRAN ");
				sWhereClause.append(" WHERE TRANSACTION_KEY ='"+YFCEntityDBHome.fixDBString(sTransactionKey)+"'");
			}

			return sWhereClause.toString();
		}// end getWhereClauseForPipelineStatus
    
	/**
	 * Bind-variable form of getWhereClauseForPipelineStatus under the same database-type
	 * condition; otherwise the builder comes back empty.
	 */
	public static PLTQueryBuilder getWhereClauseForPipelineStatusPS(
	YFSContext oEnv,
	String sTransactionKey) {
	cat.beginTimer("getWhereClauseForPipelineStatus");
	if (cat.isVerboseEnabled()) {
		cat.verbose("Parameters:"
		+ sTransactionKey);
	}
	PLTQueryBuilder pltQueryBuilder = null;
	pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
	if(YFCObject.equals(oEnv.getDBType("YFS_PIPELINE_PICKUP_TRAN"), 1L))
	{
		pltQueryBuilder.append(" IN ( SELECT PIPELINE_KEY,STATUS FROM YFS_PIPELINE_PICKUP_TRAN ");
		pltQueryBuilder.appendWHERE();
		pltQueryBuilder.appendString("TRANSACTION_KEY","=",sTransactionKey);
	}

	return pltQueryBuilder;
}// end getWhereClauseForPipelineStatusPS
    
    		

	
	/**
	 * Lists queue rows for a data key, narrowed by data type and transaction when those are given.
	 * A transaction id that does not resolve throws YCP0063 rather than widening the search.
	 */
	public static List getTaskQueueList(YFSContext oEnv, String sKeyData, String sDataType, String sTransactionId) {
		String sTransactionKey = null;
		if (!YFCUtils.isVoid(sTransactionId)) {
			YFS_Transaction oTransaction = YFS_TransactionDBHome.getInstance().selectWithTranID(oEnv, sTransactionId);
			if (oTransaction == null) {
				throw new YFCException("YCP0063",sTransactionId);
			} // end if oTransaction == null
			sTransactionKey = oTransaction.getTransaction_Key();
		} // end if sTransactionId not void
		
		
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQueryBuilder.appendString("DATA_KEY", "=", sKeyData);
		if(!YFCUtils.isVoid(sDataType))
		{
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("DATA_TYPE", "=", sDataType);
		}
		if(sTransactionKey!=null)
		{
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("TRANSACTION_KEY", "=", sTransactionKey);
		}
		return YFS_Task_QueueDBHome.getInstance().listWithWhere(oEnv, pltQueryBuilder,Integer.MAX_VALUE);		
	} // end getTaskQueueList

	/**
	 * Finds the transaction of a given base transaction within the process type for a document
	 * type and base process type. baseTranId is compared directly with BASE_TRANSACTION_KEY. It
	 * throws YCP0062 when the process type is missing and returns null when no transaction
	 * matches.
	 */
	public static YFS_Transaction getTransaction(YFSContext oEnv, 
	String documentType, 
	String baseProcessType, 
	String baseTranId) {
		cat.beginTimer("getTransactionId");		
		YFS_Transaction oTransaction = null;
	
		YFS_Process_Type oProcess = getProcessType(oEnv, documentType, baseProcessType);

		if (oProcess == null) {
			throw new YFCException("YCP0062",baseProcessType);
		}

		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			
		pltQueryBuilder.appendString("PROCESS_TYPE_KEY","=",oProcess.getProcess_Type_Key());
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("BASE_TRANSACTION_KEY","=",baseTranId);
		
		oTransaction = YFS_TransactionDBHome.getInstance().selectWithWhere(oEnv, pltQueryBuilder);
	
		cat.endTimer("getTransactionId");
		return oTransaction;
	} // end getTransaction
	
	/**
	 * Single-row database lookup on document type and base process type. It returns null rather
	 * than throwing when nothing matches, so callers check the result.
	 */
	public static YFS_Process_Type getProcessType(YFSContext oEnv, 
	String documentType, 
	String baseProcessType) {

		// read from the database, not from the cache
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQueryBuilder.appendString("DOCUMENT_TYPE","=",documentType);
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("BASE_PROCESS_TYPE","=",baseProcessType);
		

		return YFS_Process_TypeDBHome.getInstance().selectWithWhere(oEnv,pltQueryBuilder);
	}
	
	/**
	 * True only when the given pipeline lists sStatus as a pickup status of the transaction.
	 * getPickupStatus supplies the pairs and throws for an unknown transaction or pipeline.
	 */
	public static boolean isStatusInPipelinePickupTran(YFSContext oEnv, String sPipelineKey, String sTransactionId, String sStatus) {
		boolean bIsStatusInPipelinePickupTran = true;
		List colPipeLineKeys = new ArrayList();
		List colPipelineStatusStruct = new ArrayList();
		colPipeLineKeys.add(sPipelineKey);
		
		colPipelineStatusStruct = getPickupStatus(oEnv,colPipeLineKeys, sTransactionId);
		if (colPipelineStatusStruct.size() == 0) {
			bIsStatusInPipelinePickupTran = false;
			return bIsStatusInPipelinePickupTran;
		}
		else {
			boolean bStatusFound = false;
			YFSPipelineStatusStruct oPipelineStatusStruct = null;
			
			for (int j = 0; j < colPipelineStatusStruct.size(); j++) {
				oPipelineStatusStruct = (YFSPipelineStatusStruct) colPipelineStatusStruct.get(j);
			
				if (YFCObject.equals(sStatus,oPipelineStatusStruct.sDropStatus) && YFCObject.equals(sPipelineKey,oPipelineStatusStruct.sPipelineKey)) {
					bStatusFound = true;
					break;
				}
			}
			if (bStatusFound == false) {
				bIsStatusInPipelinePickupTran = false;
			}
			return bIsStatusInPipelinePickupTran;
			
		}
		
	}

	/**
	 * True when the transaction has at least one pickup status in the pipeline. With only a base
	 * transaction id, the id is resolved through the pipeline's process type first, which throws
	 * unless exactly one transaction matches. Both ids void yields false.
	 */
	public static boolean isTransactionInPipelinePickupTran(YFSContext oEnv, String sPipelineKey, String sTransactionId, String sBaseTransactionId) {
		boolean bIsTransactionInPipelinePickupTran = false;
		List colPipeLineKeys = new ArrayList();
		List colPipelineStatusStruct = new ArrayList();
		colPipeLineKeys.add(sPipelineKey);
		
		// first see if we can get TransactionId from BaseTranId
		if(YFCObject.isVoid(sTransactionId) && !YFCObject.isVoid(sBaseTransactionId)){
			sTransactionId = getTransactionIdForBaseTransactionId(oEnv,sPipelineKey,"",sBaseTransactionId);
		}
		
		if(!YFCObject.isVoid(sTransactionId)){
			colPipelineStatusStruct = getPickupStatus(oEnv,colPipeLineKeys, sTransactionId);
			if (colPipelineStatusStruct.size() > 0) {
				bIsTransactionInPipelinePickupTran = true;
			}
		}

		return bIsTransactionInPipelinePickupTran;
	}

	public static String getTransactionIdForBaseTransactionId(YFSContext oEnv, String sPipelineKey, String sProcessType, String sBaseTransactionId) {
		return getTransactionIdForBaseTransactionId(oEnv, sPipelineKey, sProcessType, sBaseTransactionId, true);
	}
	
	/**
	 * Resolves the transaction id for a base transaction id. The base id and at least one of
	 * pipeline key or process type are required. A missing process type is read from the pipeline
	 * by primary key. The base id is turned into a base key before the transaction is looked up.
	 */
	public static String getTransactionIdForBaseTransactionId(YFSContext oEnv, String sPipelineKey, String sProcessType, String sBaseTransactionId,boolean bThrowIfTransactionNotValid) {
	if(YFCObject.isVoid(sBaseTransactionId)){
		YFCException ex = new YFCException("YCP00065");
		ex.setAttribute("Tranid", sBaseTransactionId);
		throw ex;
	}
		
	if(YFCObject.isVoid(sPipelineKey)&&YFCObject.isVoid(sProcessType)){
		YFCException ex = new YFCException("YCP0066");
		ex.setAttribute("PipelineKey", sPipelineKey);
		ex.setAttribute("ProcessTypeKey", sProcessType);
		throw ex;
	}
	
	
	if(YFCObject.isVoid(sProcessType))
	{
		YFS_Pipeline oPipeline = YFS_PipelineDBHome.getInstance().selectWithPK(oEnv, sPipelineKey);
		sProcessType = oPipeline.getProcess_Type_Key();
	}
	String sBaseTransactionKey = getBaseTransactionKeyForBaseTransactionId(oEnv,sBaseTransactionId);
	return getTransactionIdForBaseTransactionKey(oEnv,sProcessType,sBaseTransactionKey,bThrowIfTransactionNotValid);
	}
	
	/*
	 * Resolves the process type through the YCPFactory instance.
	 */
	public static String getProcessTypeForDocumentType(YFSContext oEnv, String sDocumentType, String sBaseProcessType) {
		return YCPFactory.getInstance().getProcessTypeForDocumentType(oEnv, sDocumentType, sBaseProcessType);
	}
	/**
	 * 
	 * @param oEnv
	 * @param sDocumentType
	 * @param sBaseProcessType
	 * @param getMethodReturnFromCache -> if true , the return values are pulled from the cache
	 * @return the process type key
	 */
	public static String getProcessTypeForDocumentType(YFSContext oEnv, String sDocumentType, String sBaseProcessType,boolean getMethodReturnFromCache) {
		
		if (!getMethodReturnFromCache) {
			PLTQueryBuilder pltQueryBuilder = null;
			pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		
    		pltQueryBuilder.appendOpenParenthesis();
			pltQueryBuilder.appendString("BASE_PROCESS_TYPE", "=", sBaseProcessType);
			if (!YFCCommon.isVoid(sDocumentType)) {
    			pltQueryBuilder.appendAND();
				pltQueryBuilder.appendString("DOCUMENT_TYPE", "=", sDocumentType);
    			pltQueryBuilder.appendCloseParenthesis();
    		} else {
    			pltQueryBuilder.appendCloseParenthesis();
    		}

			YFS_Process_Type oProcessType = YFS_Process_TypeDBHome.getInstance().selectWithWhere(oEnv, pltQueryBuilder);
			if (oProcessType == null) {
				YFCException ex = new YFCException("YCP0062");
				ex.setAttribute("DocumentType", sDocumentType);
				ex.setAttribute("BaseProcessType", sBaseProcessType);
				throw ex;
			} else {
				return oProcessType.getProcess_Type_Key();
			}
		} else {
			return getProcessTypeForDocumentType(oEnv, sDocumentType, sBaseProcessType);
		}
	}

	/**
	 * Same lookup as the five-argument form, throwing when the transaction cannot be resolved.
	 */
	public static String getTransactionIdForDocumentType(YFSContext oEnv, String sDocumentType, String sBaseProcessType, String sBaseTransactionId) {
		return getTransactionIdForDocumentType(oEnv, sDocumentType, sBaseProcessType, sBaseTransactionId, true);
	}

	/**
	 * getTransactionIdForDocumentType
	 */
	public static String getTransactionIdForDocumentType(YFSContext oEnv, String sDocumentType, String sBaseProcessType, String sBaseTransactionId, boolean bThrowIfTransactionNotValid) {
		return YCPFactory.getInstance().getTransactionIdForDocumentType(oEnv, sDocumentType, sBaseProcessType, sBaseTransactionId, bThrowIfTransactionNotValid);
	}
	
	/**
	 * 
	 * @param oEnv
	 * @param sDocumentType
	 * @param sBaseProcessType
	 * @param sBaseTransactionId
	 * @param bThrowIfTransactionNotValid
	 * @param getMethodReturnFromCache -> if set to true the return value is from the cache
	 * @return the transaction id
	 */
	public static String getTransactionIdForDocumentType(YFSContext oEnv, String sDocumentType, String sBaseProcessType, String sBaseTransactionId, boolean bThrowIfTransactionNotValid, boolean getMethodReturnFromCache) {
		// Even on the non-cache path the process type comes from the three-argument,
		// factory-backed lookup. Only the transaction lookup goes to the database, with no
		// pipeline key.
		if (!getMethodReturnFromCache) {
			String sProcessType = getProcessTypeForDocumentType(oEnv, sDocumentType, sBaseProcessType);
			
			return getTransactionIdForBaseTransactionId(oEnv, "", sProcessType, sBaseTransactionId, bThrowIfTransactionNotValid);
		} else {
			return getTransactionIdForDocumentType(oEnv, sDocumentType, sBaseProcessType, sBaseTransactionId, bThrowIfTransactionNotValid);
		}
	}

	/**
	 * Resolves the transaction id through the document type, then maps it to its key; either step
	 * throws when the entity is missing.
	 */
	public static String getTransactionKeyForDocumentType(YFSContext oEnv, String sDocumentType, String sBaseProcessType, String sBaseTransactionId) {
		String sTransactionId = getTransactionIdForDocumentType(oEnv, sDocumentType, sBaseProcessType, sBaseTransactionId);
		return getTransactionKeyForTransactionId( oEnv, sTransactionId);
	}
	
	
	/**
	 * Reads the pipeline by primary key from the database rather than the cache and throws YCP0036
	 * when it does not exist.
	 */
	public static String getProcessTypeForPipeline(YFSContext oEnv, String sPipelineKey) {
		String sProcessTypeKey = null;
		YFS_Pipeline oPipeline = YFS_PipelineDBHome.getInstance().selectWithPK(oEnv, sPipelineKey);
		if (oPipeline != null) {
			sProcessTypeKey = oPipeline.getProcess_Type_Key();
		} else {
			throw new YFCException("YCP0036",sPipelineKey);
		}
		return sProcessTypeKey;
	}
	
	/**
	 * Primary-key lookup of the transaction; it throws YCP0067 with the key when absent instead of
	 * returning null.
	 */
	public static String getTransactionIdForTransactionKey(YFSContext oEnv, String sTransactionKey) {
		String sTransactionId = null;
		YFS_Transaction oTran = YFS_TransactionDBHome.getInstance().selectWithPK(oEnv, sTransactionKey);
		if (oTran != null) {
			sTransactionId = oTran.getTranid();
		} else {
			YFCException ex = new YFCException("YCP0067");
			ex.setAttribute("TransactionKey", sTransactionKey);
			throw ex;
		}
		return sTransactionId;
	}
	
	/**
	 * Looks the transaction up by its Tranid attribute and throws YCP0068 when absent.
	 */
	public static String getTransactionKeyForTransactionId(YFSContext oEnv, String sTransactionId) {
		String sTransactionKey = null;
		YFCDocument oDoc = YFCDocument.createDocument("Transaction");
		YFCElement oElem = oDoc.getDocumentElement();
		oElem.setAttribute("Tranid", sTransactionId);
		
		YFS_Transaction oTran = YFS_TransactionDBHome.getInstance().selectWithKey(oEnv,oElem);
		
		if (oTran != null) {
			sTransactionKey = oTran.getTransaction_Key();
		} else {
			YFCException ex = new YFCException("YCP0068");
			ex.setAttribute("Tranid", sTransactionId);
			throw ex;
		}
		return sTransactionKey;
	}

	/**
	 * Maps a base transaction id to its key. When no base transaction has that id, the input
	 * itself is returned as the key, so a value that is already a key passes through unchanged.
	 */
	public static String getBaseTransactionKeyForBaseTransactionId(
			YFSContext oEnv, String sBaseTransactionId) {
		String sBaseTransactionKey = null;
		YFCDocument oDoc = YFCDocument.createDocument("BaseTransaction");
		YFCElement oElem = oDoc.getDocumentElement();
		oElem.setAttribute("BaseTranid", sBaseTransactionId);
		
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQueryBuilder.appendQueryBuilder(YFS_Base_TransactionDBHome.getInstance().getWhereClausePS(oElem));
		YFS_Base_Transaction oTran = YFS_Base_TransactionDBHome.getInstance().selectWithWhere(oEnv, pltQueryBuilder);
		if (oTran != null) {
			sBaseTransactionKey = oTran.getBase_Transaction_Key();
		} else {
			// not found: the id is taken as the key
			sBaseTransactionKey = sBaseTransactionId;
		}
			
		return sBaseTransactionKey;
	}
	

	public static String getTransactionIdForBaseTransactionKey(
			YFSContext oEnv, String sProcessType, String sBaseTransactionKey) {
		return getTransactionIdForBaseTransactionKey(oEnv, sProcessType, sBaseTransactionKey, true);
	}
	
	/**
	 * Requires exactly one transaction with the base transaction key in the process type. Zero or
	 * several matches throw YCP0063, or return null when bThrowIfTransactionNotValid is false.
	 */
	public static String getTransactionIdForBaseTransactionKey(
			YFSContext oEnv, String sProcessType, String sBaseTransactionKey, boolean bThrowIfTransactionNotValid) {
		String sTransactionId = null;
		
		
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQueryBuilder.appendString("BASE_TRANSACTION_KEY", "=", sBaseTransactionKey);
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("PROCESS_TYPE_KEY", "=", sProcessType);
		cat.debug("sBaseTransactionKey is "+sBaseTransactionKey);
		cat.debug("sProcessType is "+sProcessType);
		List colTransactions = YFS_TransactionDBHome.getInstance().listWithWhere(oEnv,pltQueryBuilder,Integer.MAX_VALUE);
		if (colTransactions.size() == 1) {
			YFS_Transaction oTran = (YFS_Transaction)colTransactions.get(0);
			sTransactionId = oTran.getTranid();
		} else {
			if(bThrowIfTransactionNotValid){
				YFCException ex = new YFCException("YCP0063");
				ex.setAttribute("ProcessTypeKey", sProcessType);
				ex.setAttribute("BaseTransactionKey", sBaseTransactionKey);
				throw ex;
			}
		}
		return sTransactionId;
	}

	public static String getTransactionIdFromTaskQueue(YFSContext oEnv, YFS_Task_Queue oTaskQueue) {
		return getTransactionIdForTransactionKey( oEnv, oTaskQueue.getTransaction_Key());
	}

	/**
	 * Returns the transaction that includes lines into a derived order. It takes the
	 * ORDER_FULFILLMENT process type of the parent document type, the derived document type and
	 * base key INCLUDE_IN_DERIVED_ORDER. A missing process type throws YCP0029 and a missing
	 * transaction throws YCP0063.
	 */
	public static YFS_Transaction getIncludeInDerivedTransaction(YFSContext oEnv, String sParentDocType, String sDerivedDocType){
		YFS_Process_Type oProcessType = getProcessType(oEnv, sParentDocType, "ORDER_FULFILLMENT");
		
		if (oProcessType == null) {
			YFCException ex = new YFCException("YCP0029");
			ex.setAttribute("DocumentType", sParentDocType);
			ex.setAttribute("BaseProcessType", "ORDER_FULFILLMENT");
			throw ex;
		}

		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			
		pltQueryBuilder.appendString("PROCESS_TYPE_KEY","=",oProcessType.getProcess_Type_Key());
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("DERIVED_DOCUMENT_TYPE","=",sDerivedDocType);
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("BASE_TRANSACTION_KEY","=","INCLUDE_IN_DERIVED_ORDER");
		
		YFS_Transaction oTran = YFS_TransactionDBHome.getInstance().selectWithWhere(oEnv, pltQueryBuilder);
		if (oTran == null) {
			YFCException ex = new YFCException("YCP0063");
			ex.setAttribute("ProcessTypeKey", oProcessType.getProcess_Type_Key());
			ex.setAttribute("DerivedDocumentType", sDerivedDocType);
			ex.setAttribute("BaseTransactionKey", "INCLUDE_IN_DERIVED_ORDER");
			throw ex;
		}
		return oTran;
	}
	
	/**
	 * Returns the transaction of each pickup row configured for the pipeline and status, in the
	 * order the pickup rows are listed.
	 */
	public static List getAllowedTransactions(YFSContext oEnv, String sPipelineKey, String sStatus){
		YFCDocument qryDoc = YFCDocument.createDocument("PipelinePickupTran");
		qryDoc.getDocumentElement().setAttribute("PipelineKey", sPipelineKey);
		qryDoc.getDocumentElement().setAttribute("Status", sStatus);
		
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQueryBuilder.appendQueryBuilder(YFS_Pipeline_Pickup_TranDBHome.getInstance().getWhereClausePS(qryDoc.getDocumentElement()));
		List colPipelinePickupTran = YFS_Pipeline_Pickup_TranDBHome.getInstance().listWithWhere(oEnv,pltQueryBuilder,Integer.MAX_VALUE);

		List colTran = new ArrayList();
		Iterator it = colPipelinePickupTran.iterator();
		while(it.hasNext()){
			YFS_Pipeline_Pickup_Tran obj = (YFS_Pipeline_Pickup_Tran) it.next();
			colTran.add(obj.getTransactionForPipelinePickupTran());
		}
		
		
		return colTran;
	}
	/**
	 * True when the transaction's base transaction key equals the key resolved for
	 * sBaseTransactionID; an unknown transaction id throws.
	 */
	public static boolean isBaseTransaction(YFSContext oEnv, String sTransactionID, String sBaseTransactionID) {
		YFS_Transaction oTran = getTransaction(oEnv, sTransactionID);
		String sBaseTransactionKey = getBaseTransactionKeyForBaseTransactionId(oEnv, sBaseTransactionID);
		return YFCObject.equals(oTran.getBase_Transaction_Key(),sBaseTransactionKey);
	}

	/**
	 * Looks the transaction up by id and throws YCP0068 when absent, so the result is never null.
	 */
	public static YFS_Transaction getTransaction(
			YFSContext oEnv, String sTransactionId) {
		YFCDocument oDoc = YFCDocument.createDocument("Transaction");
		YFCElement oElem = oDoc.getDocumentElement();
		oElem.setAttribute("Tranid", sTransactionId);
		YFS_Transaction oTran = YFS_TransactionDBHome.getInstance().selectWithKey(oEnv,oElem);
		if (oTran == null) {
			YFCException ex = new YFCException("YCP0068");
			ex.setAttribute("Tranid", sTransactionId);
			throw ex;
		}
		return oTran;
	}
	/**
	 * Decides whether holds prevent the transaction. An ORDER_LINE-level hold type blocks it only
	 * through a prevented-transaction entry for tranId whose effect level is ORDER. Any other hold
	 * type blocks it through any entry for tranId. When no hold type blocks it, sub-element holds
	 * decide.
	 */
	public static boolean shouldTransactionBeOnHold(YFSContext oEnv,String tranId,List addedHoldTypeList,String keyType,String keyValue)
	{	
		
		Iterator itr = addedHoldTypeList.iterator();
		while(itr.hasNext()){
			YFS_Hold_Type holdType = (YFS_Hold_Type) itr.next();
			if(YFCCommon.equals(holdType.getHold_Level(),"ORDER_LINE")){
			// Check for order level effect flag of the hold type that prevents this transaction
				List preventedTranList = holdType.getHoldTypePreventedTransactionList();
				Iterator itrTran = preventedTranList.iterator();
				while(itrTran.hasNext()){
					
					YFS_Hold_Type_Tran holdTypeTran = (YFS_Hold_Type_Tran)itrTran.next();
					if(YFCCommon.equals(holdTypeTran.getTransaction_Id(),tranId) && YFCCommon.equals(holdTypeTran.getHold_Effect_Level(),"ORDER"))
					{
						// Returns at the first blocking entry, so the order of hold types does not
						// change the outcome, only how many are examined.
						return true;
					}
				}
			}
			else{
				List preventedTranList = holdType.getHoldTypePreventedTransactionList();
				Iterator itrTran = preventedTranList.iterator();
				while(itrTran.hasNext()){
					
					YFS_Hold_Type_Tran holdTypeTran = (YFS_Hold_Type_Tran)itrTran.next();
					if(YFCCommon.equals(holdTypeTran.getTransaction_Id(),tranId))
					{
						return true;
					}
				}
			}
		}
		return shouldTransactionBeOnHoldForSubElements(oEnv,tranId,keyType,keyValue);
	}
	
	/**
	 * Lists the keys of all pipelines of the transaction's process type; an unknown transaction
	 * throws and a process type with no pipelines yields an empty list.
	 */
	public static List getPipelineKeysForTransaction(YFSContext oEnv, String sTransactionId){
		List colPipelineKeys = new ArrayList();
		YFS_Transaction oTran = getTransaction(oEnv, sTransactionId);
		String sProcessType= oTran.getProcess_Type_Key();
		
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQueryBuilder.appendString("PROCESS_TYPE_KEY", "=", sProcessType);
		
		List colPipelines = YFS_PipelineDBHome.getInstance().listWithWhere(oEnv,pltQueryBuilder,Integer.MAX_VALUE);
		Iterator itrPl = colPipelines.iterator();
		while(itrPl.hasNext())
		{
			YFS_Pipeline oPipeline = (YFS_Pipeline)itrPl.next();
			colPipelineKeys.add(oPipeline.getPipeline_Key());
		}
		return colPipelineKeys;
	}

	/**
	 * Groups the transaction's pickup statuses by pipeline key into sets. Pipelines where the
	 * transaction has no pickup status get no map entry.
	 */
	public static Map getPipelinePickupStatusMap(YFSContext oEnv,
			List colPipelineKeys, String sTransactionId) {
		
		Map colPlStatus = new HashMap();
		List colPipelineStatus = getPickupStatus(oEnv,colPipelineKeys,sTransactionId);
		if( colPipelineStatus!=null&&colPipelineStatus.size()>0)
		{
			Iterator itr = colPipelineStatus.iterator();
			while(itr.hasNext())
			{
				YFSPipelineStatusStruct oStruct = (YFSPipelineStatusStruct)itr.next();
				if(colPlStatus.containsKey(oStruct.sPipelineKey))
				{
					Set colStatus = (Set)colPlStatus.get(oStruct.sPipelineKey);
					colStatus.add(oStruct.sDropStatus);
				}
				else
				{
					Set colStatus = new HashSet();
					colStatus.add(oStruct.sDropStatus);
					colPlStatus.put(oStruct.sPipelineKey, colStatus);
				}
			}
		}
		return colPlStatus;
	}

	/**
	 * Returns the single transaction that includes lines into a chained order for the parent and
	 * chained document types. Several matches throw YCP0245 and none throw YCP0063.
	 */
	public static YFS_Transaction getIncludeInChainedTransaction(
			YFSContext oEnv, String sParentDocType, String sChainedDocType) {
		YFS_Process_Type oProcessType = getProcessType(oEnv, sParentDocType, "ORDER_FULFILLMENT");
		
		if (oProcessType == null) {
			YFCException ex = new YFCException("YCP0029");
			ex.setAttribute("DocumentType", sParentDocType);
			ex.setAttribute("BaseProcessType", "ORDER_FULFILLMENT");
			throw ex;
		}

		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			
		pltQueryBuilder.appendString("PROCESS_TYPE_KEY","=",oProcessType.getProcess_Type_Key());
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("CHAINED_DOCUMENT_TYPE","=",sChainedDocType);
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("BASE_TRANSACTION_KEY","=","INCLUDE_IN_CHAINED_ORDER");
		
		// At most five rows are fetched, which is enough to tell one match from several without
		// reading them all.
		List oTrans = YFS_TransactionDBHome.getInstance().listWithWhere(oEnv, pltQueryBuilder, 5);
		if(oTrans.size()>1){
			YFCException ex = new YFCException("YCP0245");
			ex.setAttribute("ProcessTypeKey", oProcessType.getProcess_Type_Key());
			ex.setAttribute("ChainedDocumentType", sChainedDocType);
			ex.setAttribute("BaseTransactionKey", "INCLUDE_IN_CHAINED_ORDER");
			throw ex;	
		}
		if (oTrans == null || oTrans.size() ==0) {
			YFCException ex = new YFCException("YCP0063");
			ex.setAttribute("ProcessTypeKey", oProcessType.getProcess_Type_Key());
			ex.setAttribute("ChainedDocumentType", sChainedDocType);
			ex.setAttribute("BaseTransactionKey", "INCLUDE_IN_CHAINED_ORDER");
			throw ex;
		}
		return (YFS_Transaction)oTrans.get(0);
	}
	
	/**
	 * Checks holds on sub-elements, such as the lines of the entity. The transaction is prevented
	 * only when every sub-element key in the map has at least one hold type listing tranid. A null
	 * or empty map returns false.
	 */
	public static boolean shouldTransactionBeOnHoldForSubElements(YFSContext oEnv,String tranid,String keyType,String skeyValue){
		
		     Map subLevelHoldMap =  YCPHoldTypeUtils.getHoldTypeListForSubElement(oEnv, keyType, skeyValue,tranid);
		     if(subLevelHoldMap!=null){
		    	 String sSubLevelKey= null;
		    	 boolean preventTransaction = true ;
		    	 List addedHoldTypeList = null;
		    	 boolean hasLine = false;
		    	 Iterator iter = subLevelHoldMap.keySet().iterator();
		    	 while(iter.hasNext()){
		    		 hasLine = true;
		    		 sSubLevelKey  = (String)iter.next();
		    		 addedHoldTypeList = (List)subLevelHoldMap.get(sSubLevelKey);
		    		 boolean preventedForThisLine = false;
		    		 Iterator itr = addedHoldTypeList.iterator();
		    		 while(itr.hasNext()){
		    			YFS_Hold_Type holdType = (YFS_Hold_Type) itr.next();
		    			List preventedTranList = holdType.getHoldTypePreventedTransactionList();
		    			Iterator itrTran = preventedTranList.iterator();
		    			while(itrTran.hasNext()){
		    				YFS_Hold_Type_Tran holdTypeTran = (YFS_Hold_Type_Tran)itrTran.next();
		    				if(YFCCommon.equals(holdTypeTran.getTransaction_Id(),tranid))
		    				{
		    					// One preventing hold is enough for a sub-element; the loops stop
		    					// for that sub-element and move to the next.
		    					preventedForThisLine = true;
		    					break;
		    				}
		    			}
		    			if(preventedForThisLine)
		    			{
		    				break;
		    			}
		    		}
		    		if(!preventedForThisLine)
		    		{
		    			// A single sub-element without a preventing hold lets the transaction
		    			// through. For example, L1 blocked and L2 not blocked gives false, while
		    			// L1 and L2 both blocked gives true.
		    			preventTransaction = false;
		    		}
		    	}
		    	if(hasLine)
		    	{
		    		return preventTransaction;
		    	}
		    	else{
		    		 return false;
		    	}
		     }
			 return false;
		
	}
	
}
