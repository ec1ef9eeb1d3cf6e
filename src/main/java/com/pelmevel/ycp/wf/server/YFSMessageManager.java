/*
 * Propagates a workflow status change to the pipeline listeners that watch for it.
 * propogateStatusChange loads the listeners of the sending process type and keeps those whose
 * listened-to status equals a drop status of any message line. It then groups them by listener
 * type and passes each group to the mediator that YFSMessageMediator resolves for that type.
 * Because of the grouping, each listener type's mediator is called once per message with all of
 * its listeners.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Pipeline_Listener;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageData;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageLine;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  
 * This class is used by Workflow layer to get list of
 * transactions which are listening to the message sent to Pipeline.
 * Calls YFSMessageMediator to Send Messages to the transactions.
 */
public class YFSMessageManager
{
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YFSMessageManager.class);

	public static void propogateStatusChange(YFSContext oEnv, String sSendingProcessType,YFSWorkFlowMessageData oWFMessageData)
	{
		List colListeners = null;
		Map listenerTypeMap = null;

		colListeners = getListeningTransactionList(oEnv,sSendingProcessType,oWFMessageData);
		listenerTypeMap = getListenerTypeMap(oEnv,colListeners);

		YFSMessageMediator messageMediator = null;
		String sListenerType = null;
		List colListenersForType = null;

  	    // The map is a HashMap, so the order in which listener types receive the message is not
  	    // fixed.
  	    Set listenerTypes = listenerTypeMap.keySet();
		Iterator i = listenerTypes.iterator();

		while (i.hasNext())
		{
			sListenerType = (String)i.next();
			colListenersForType = (List)listenerTypeMap.get(sListenerType);
			if(YFCLogUtil.isVerboseEnabled()) cat.verbose("Sending Message to Listenet Type : " + sListenerType);
			messageMediator= YFSMessageMediator.getMediator(sListenerType);
			messageMediator.sendStatusChangeMessage(oEnv,colListenersForType,oWFMessageData);
		}
	}

	
	/**
	 * Buckets listeners by listener type, keeping their list order inside each bucket, and returns
	 * an empty map for an empty list. For example, listeners of types 03, 01, 03 give 03 mapped to
	 * the first and third, and 01 mapped to the second.
	 */
	private static Map getListenerTypeMap(YFSContext oEnv,List colListeners)
	{
		Map listenerTypeMap = new HashMap();
		List colTmp = null;
		YFS_Pipeline_Listener oListener = null;
		
		for (int i=0; i < colListeners.size(); i++)
		{
			oListener = (YFS_Pipeline_Listener)colListeners.get(i);
			if ( !listenerTypeMap.containsKey(oListener.getListener_Type()) )
			{
				listenerTypeMap.put(oListener.getListener_Type(),new ArrayList());
			}
			
			colTmp = (List)listenerTypeMap.get(oListener.getListener_Type());
			colTmp.add(oListener);
		}
		return listenerTypeMap;
	}
	
	
	
	/**
	 * 
	 * @param oEnv the environment
	 * @param sProcessType the process type whose pipeline listeners are checked
	 * @param oWFMessageData the message whose drop statuses are listened to
	 * @return the pipeline listeners listening to any of the drop statuses
	 */
	public static List getListeningTransactionList(YFSContext oEnv,String sProcessType,YFSWorkFlowMessageData oWFMessageData)
	{
		YFS_Process_Type oProcessType = YFS_Process_TypeDBHome.getInstance().selectWithPK(oEnv, sProcessType);
		if(YFCLogUtil.isVerboseEnabled()) cat.verbose("Listened to Process Type : "  + oProcessType.getProcess_Type());
		
		List colOutput = new ArrayList();
		List colAllListeners = oProcessType.getPipelineListenerList();
		YFS_Pipeline_Listener oListener = null;
		YFSWorkFlowMessageLine oLoopObj = null;
		// Drop statuses are collected into a set first, so a listener is added at most once
		// however many lines share its status.
		Set statusSet = new HashSet();

        for(int i=0;i < oWFMessageData.getMessageLineList().size();i++)
		{
			oLoopObj = (YFSWorkFlowMessageLine)oWFMessageData.getMessageLineList().get(i);
			statusSet.add(oLoopObj.getDropStatus());
			if(YFCLogUtil.isVerboseEnabled()) cat.verbose("Status for which Listener needs to be found : " + oLoopObj.getDropStatus());
		}
	
		for (int i=0; i < colAllListeners.size(); i++)
		{
			oListener = (YFS_Pipeline_Listener)colAllListeners.get(i);
			// Listeners keep the order of the process type's listener list in the output.
			if (statusSet.contains(oListener.getListening_To_Status()))
			{
				colOutput.add(oListener);
				if(YFCLogUtil.isVerboseEnabled()) cat.verbose("Found Listener for Status " + oListener.getListening_To_Status() + " and Type " + oListener.getListener_Type());
			}
		}

		return colOutput;
	}
}
