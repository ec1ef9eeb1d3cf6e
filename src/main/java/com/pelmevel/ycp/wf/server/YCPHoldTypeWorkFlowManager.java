/*
 * Applies one hold type change message to the task queue of a single object, identified by the
 * message's data type and data key. registerHoldTypeChanges first re-evaluates the hold flag of
 * every task already queued for that type and key. It then collects new tasks for the processing
 * or reject transactions of hold types whose mapped status is 1100 or 1200. Finally it hands those
 * lists to YFSWorkFlowManager to create queued tasks and user triggers. A hold flag is written
 * only when its value actually changes, and each write goes through a copy of the row locked for
 * update.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_Task_QueueDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbi.YFS_Hold_Type;
import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.wf.YFSHoldTypeMessageData;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSDatabaseTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This class applies hold type changes to the task queue.
 * It marks the existing task queue records of the object as on hold or not on hold,
 * depending on whether their transaction needs the hold,
 * and creates new tasks for the processing or reject transactions of the hold types.
 * 
 */
public class YCPHoldTypeWorkFlowManager implements PLTLiterals, PLTConstants, PLTErrorCodes, YFSDatabaseTypes
{
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPHoldTypeWorkFlowManager.class);


	public static void registerHoldTypeChanges(YFSContext oEnv,YFSHoldTypeMessageData messageData)
	{
		cat.beginTimer("registerHoldTypeChanges");
		// A null message ends the call before any task is read, updated or created.
		if(messageData==null)
			return;
		List colNewTasks=new ArrayList();
		List colNewWdts = new ArrayList();
		List colUserTriggeredTasks = new ArrayList();
		
		// Flags are recomputed before new tasks are created, so this pass sees only tasks that
		// were queued before the call.
		updateExistingTaskQRecords(oEnv, messageData);
		addProcessTransactionListForHoldType(oEnv,colNewTasks, colUserTriggeredTasks,messageData); 
		YFSWorkFlowManager.createTasks(oEnv,colNewTasks, null, false);
		// A transaction that qualifies both ways appears in both lists, so it gets a queued task
		// and a user trigger.
		YFSWorkFlowManager.createUserTriggers(oEnv,colUserTriggeredTasks);
	}
	
	/**
	 * Recomputes each existing task's hold flag against the message's current hold types. A void
	 * key returns at once, so the query is never run on the data type alone, which would match
	 * every task of that type.
	 */
	private static void updateExistingTaskQRecords(YFSContext oEnv,
			YFSHoldTypeMessageData oMessageData) {
	
		String sKeyType=oMessageData.getDataType();
		String sKeyValue=oMessageData.getDataKey();
		if(YFCCommon.isVoid(sKeyValue))
			return;
		// A null transaction key leaves the transaction out of the filter, so tasks of every
		// transaction for this object are returned.
		List existingTaskList=getExistingTaskQList(oEnv,sKeyType,sKeyValue,null);
		cat.debug("Size of existing task q:"+existingTaskList.size());
		
		Iterator itrTask=existingTaskList.iterator();
		while(itrTask.hasNext())
		{
			//If the transaction of the task no longer exists, the task is not put on hold
			YFS_Task_Queue oExistingTask=(YFS_Task_Queue)itrTask.next();
			YFS_Transaction oTran=YFS_TransactionDBHome.getInstance().selectWithPK(oEnv,oExistingTask.getTransaction_Key());
            // The flag defaults to not held and is only raised when a transaction is found and
            // YFSWorkFlowManager judges it held.
            boolean bShouldItBeOnHold=false;
            if(oTran!=null)
            {
            	 // The decision is made by YFSWorkFlowManager from the transaction id, the
            	 // message's current hold type list and the object's key type and value.
            	 bShouldItBeOnHold =YFSWorkFlowManager.shouldTransactionBeOnHold(oEnv,oTran.getTranid(),oMessageData.getCurrentHoldTypeList(), sKeyType,sKeyValue );
            }
            // The stored flag is saved before it is overwritten, so the comparison below can tell
            // whether anything changed.
            String sOldHoldFlag=oExistingTask.getHold_Flag();
            if(bShouldItBeOnHold)
            	oExistingTask.setHold_Flag("Y");
            else 
            	oExistingTask.setHold_Flag("N");
            // For example, a task stored as N whose transaction must now be held becomes Y and is
            // written. A task already Y that stays Y issues no update.
            if(!YFCObject.equals(sOldHoldFlag,oExistingTask.getHold_Flag()))
            	updateOldTask(oEnv, oExistingTask);
		}
	}

	/**
	 * For each current hold type that also has an entry in the status map, uses its processing
	 * transaction when the status is 1100, or its reject transaction when it is 1200. Other
	 * statuses, and hold types missing from the map, add nothing.
	 */
	private static void addProcessTransactionListForHoldType(YFSContext oEnv,
			 List colNewTasks,
             List colUserTriggeredTasks,
             YFSHoldTypeMessageData messageData)
	{
		List addedHoldTypeList=messageData.getCurrentHoldTypeList();
		// A null or empty current hold type list adds no tasks, and the status map is then never
		// read.
		if(addedHoldTypeList!=null && addedHoldTypeList.size()>0) {
			Map holdTypeStatusMap=messageData.getHoldTypeStatusMap();
			Set holdTypeSet=holdTypeStatusMap.keySet();
			Iterator i=addedHoldTypeList.iterator();
			while(i.hasNext()) {
				YFS_Hold_Type oHoldType=(YFS_Hold_Type)i.next();
				if(holdTypeSet.contains(oHoldType.getHold_Type())) {
					String sStatus=(String)holdTypeStatusMap.get(oHoldType.getHold_Type());
					if(YFCCommon.equals(sStatus,"1100")) {
						if(!YFCCommon.isVoid(oHoldType.getProcess_Transaction_Id())) {
							YFS_Transaction oTransaction=oHoldType.getProcessingTransaction();
							// Only transactions whose task queue key type equals the message's
							// data type are used, because the new task is keyed by the message's
							// data key.
							if(oTransaction != null && YFCCommon.equals(messageData.getDataType(),oTransaction.getTask_Q_Key_Type()))
							{
								String sKeyValue=messageData.getDataKey();
								if(!YFCUtils.isVoid(sKeyValue))
								{
									// A transaction that works off the task queue and is
									// time-triggered gets a queued task. One that is
									// user-triggerable with a user task flow key gets a user
									// trigger.
									if(YFCUtils.equals(oTransaction.getWorks_Off_Task_Q(),"Y") && 
											YFCUtils.equals(oTransaction.getTime_Triggered(),"Y"))
										YFSWorkFlowManager.addTaskForTransaction(oEnv,colNewTasks, oTransaction,sKeyValue);
									if(YFCUtils.equals(oTransaction.getUser_Triggerable(),"Y") && 
									!YFCUtils.isVoid(oTransaction.getUser_Task_Flow_Key()))
										YFSWorkFlowManager.addTaskForTransaction(oEnv,colUserTriggeredTasks, oTransaction,sKeyValue);
								}
							}
						}
					}
					else if(YFCCommon.equals(sStatus,"1200")) {
						// Same checks as the 1100 branch, applied to the reject transaction
						// instead of the processing one.
						if(!YFCCommon.isVoid(oHoldType.getReject_Transaction_Id())) {
							YFS_Transaction oTransaction=oHoldType.getRejectTransaction();
							if(oTransaction != null && YFCCommon.equals(messageData.getDataType(),oTransaction.getTask_Q_Key_Type()))
							{
								String sKeyValue=messageData.getDataKey();
								if(!YFCUtils.isVoid(sKeyValue))
								{
									if(YFCUtils.equals(oTransaction.getWorks_Off_Task_Q(),"Y") && 
											YFCUtils.equals(oTransaction.getTime_Triggered(),"Y"))
										YFSWorkFlowManager.addTaskForTransaction(oEnv,colNewTasks, oTransaction,sKeyValue);
									if(YFCUtils.equals(oTransaction.getUser_Triggerable(),"Y") && 
									!YFCUtils.isVoid(oTransaction.getUser_Task_Flow_Key()))
										YFSWorkFlowManager.addTaskForTransaction(oEnv,colUserTriggeredTasks, oTransaction,sKeyValue);
								}
							}
						}
					}
				}
			}
		}
		
	}


	private static YFS_Task_Queue getExistingTaskQRecord(YFSContext oEnv,
			String dataType, String dataKey, String tranKey) {
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQueryBuilder.appendString("DATA_TYPE","=",dataType);
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("DATA_KEY","=",dataKey);
		pltQueryBuilder.appendAND();
		pltQueryBuilder.appendString("TRANSACTION_KEY","=",tranKey);
		return YFS_Task_QueueDBHome.getInstance().selectWithWhere(oEnv,pltQueryBuilder);
	}
	
	
	/**
	 * Always filters on DATA_TYPE and adds DATA_KEY and TRANSACTION_KEY conditions only for
	 * non-void arguments. Every match is returned, with Integer.MAX_VALUE as the row limit. For
	 * example, a type, a key and a null transaction key give two conditions.
	 */
	private static List getExistingTaskQList(YFSContext oEnv,
			String dataType, String dataKey, String tranKey) {
		PLTQueryBuilder pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQueryBuilder.appendString("DATA_TYPE","=",dataType);
		if(!YFCCommon.isVoid(dataKey))
		{
			pltQueryBuilder.appendAND();
			pltQueryBuilder.appendString("DATA_KEY","=",dataKey);
		}
		if(!YFCCommon.isVoid(tranKey))
		{
			pltQueryBuilder.appendAND();
			pltQueryBuilder.appendString("TRANSACTION_KEY","=",tranKey);
		}
		return YFS_Task_QueueDBHome.getInstance().listWithWhere(oEnv,pltQueryBuilder,Integer.MAX_VALUE);
	}
	

	/**
	 * Re-reads the task by primary key with a row lock and copies only the hold flag onto that
	 * fresh copy, so other columns changed since the first read are kept. If the row no longer
	 * exists, nothing is written.
	 */
	public static void updateOldTask(YFSContext oEnv, YFS_Task_Queue oExistingTask)
	{
		YFS_Task_Queue lockedTask=YFS_Task_QueueDBHome.getInstance().selectWithPKForUpd(oEnv,oExistingTask.getTask_Q_Key());
		if(lockedTask==null)
			return;
		lockedTask.setHold_Flag(oExistingTask.getHold_Flag());
		lockedTask.update();
	}

}
