/*
 * Base class for mediators that carry workflow status-change messages, together with a registry
 * from listener type codes to mediator class names. getMediator resolves a code to a class name,
 * creates that class by reflection on first use and caches the instance by class name. Every later
 * call for the same code therefore returns the same shared object. Subclasses implement the three
 * send methods and can use getTransactionMap to group their listeners by transaction id.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbi.YFS_Pipeline_Listener;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageData;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class YFSMessageMediator
{
	private static YFCLogCategory cat = YFCLogCategory.instance(YFSMessageMediator.class);

	/**
	 * Maps a listener type code to a fully qualified mediator class name. It is filled only by the
	 * static block below and read by getMediator.
	 */
	private static Map MediatorMap = new HashMap();
	/**
	 * Maps a class name to the single instance created for it. Access is guarded by synchronizing
	 * on this map.
	 */
	private static Map MediatorClasses = new HashMap();
	
	public static String YFS_CHAINED_ORDER_TO_ORDER_LISTENER_TYPE = "01";
	public static String YFS_DERIVED_ORDER_TO_ORDER_LISTENER_TYPE = "02";
	public static String YFS_SHIPMENT_TO_ORDER_LISTENER_TYPE = "03";
	public static String YFS_LOAD_TO_SHIPMENT_LISTENER_TYPE = "04";
	public static String YFS_RECEIPT_TO_SHIPMENT_LISTENER_TYPE = "05";
	public static String YFS_RECEIPT_TO_ORDER_LISTENER_TYPE = "06";
	public static String YFS_WORK_ORDER_TO_CONTAINER_LISTENER_TYPE = "07";
	public static String YFS_WORK_ORDER_TO_ORDER_LISTENER_TYPE = "08";
	public static String YFS_ORDER_TO_ORDER_LISTENER_TYPE = "99";

	  /**
	   * Codes registered here are the only ones getMediator can resolve.
	   */
	  static
	  {
		  MediatorMap.put(YFS_CHAINED_ORDER_TO_ORDER_LISTENER_TYPE,"com.pelmevel.omp.business.order.wf.YFSChainedOrderToParentMediator");
		  MediatorMap.put(YFS_DERIVED_ORDER_TO_ORDER_LISTENER_TYPE,"com.pelmevel.omp.business.order.wf.YFSDerivedOrderToParentMediator");
		  MediatorMap.put(YFS_SHIPMENT_TO_ORDER_LISTENER_TYPE,"com.pelmevel.omp.business.order.wf.YFSShipmentToOrderMediator");
		  MediatorMap.put(YFS_ORDER_TO_ORDER_LISTENER_TYPE,"com.pelmevel.omp.business.order.wf.YFSOrderToOrderMediator");
		  
		  MediatorMap.put(YFS_LOAD_TO_SHIPMENT_LISTENER_TYPE,"com.pelmevel.ydm.business.YDMLoadToShipmentMediator");
		  MediatorMap.put(YFS_RECEIPT_TO_SHIPMENT_LISTENER_TYPE,"com.pelmevel.ydm.business.YDMReceiptToShipmentMediator");
		  MediatorMap.put(YFS_RECEIPT_TO_ORDER_LISTENER_TYPE,"com.pelmevel.omp.business.order.wf.YFSReceiptToOrderMediator");
		  MediatorMap.put(YFS_WORK_ORDER_TO_CONTAINER_LISTENER_TYPE,"com.pelmevel.ydm.business.pack.YDMWorkOrderToContainerMediator");
		  
		  MediatorMap.put(YFS_WORK_ORDER_TO_ORDER_LISTENER_TYPE,"com.pelmevel.omp.business.order.wf.YFSWorkOrderToOrderMediator");
	  }
	

	public abstract void sendStatusChangeMessage(YFSContext oEnv,List colListeners,YFSWorkFlowMessageData oWFMessageData);
	public abstract void sendMessageToBaseTransaction(YFSContext oEnv,String sTranKey, String sBaseTranKey, YFSWorkFlowMessageData oWFMessageData);
	/**
	 * @param oEnv
	 * @param sTranKey
	 * @param oWFMessageData
	 */
	public abstract void sendMessageToTransaction(YFSContext oEnv, String sTranKey, YFSWorkFlowMessageData oWFMessageData);	

	/**
	 * Returns null, without throwing, for a code with no registered class name. Any failure to
	 * load or instantiate the class is wrapped in a YFCException. newInstance needs an accessible
	 * no-argument constructor.
	 */
	public static YFSMessageMediator getMediator(String sMediator)
		throws YFCException
	{
		String sClassName = (String)MediatorMap.get(sMediator);
		cat.debug("sClassName:"+sClassName);
		YFSMessageMediator oMediator = null;
			try
			{
				if (!YFCUtils.isVoid(sClassName) )
				synchronized (MediatorClasses)
				{
					if (MediatorClasses.containsKey(sClassName))
					{
						oMediator = (YFSMessageMediator) MediatorClasses.get(sClassName);
					}
					else
					{
						oMediator = (YFSMessageMediator) 
							Class.forName(sClassName).newInstance();
						MediatorClasses.put(sClassName,oMediator);
					}
				}
			}
			catch (Exception ex)
			{
				throw new YFCException(ex);
			}
		return oMediator;
	}

	/**
	 * Groups listeners by the tranid of each listener's transaction, looked up by primary key,
	 * keeping list order within each group. For example, L1 and L3 on tranid T and L2 on tranid U
	 * give T mapped to L1 and L3, and U mapped to L2.
	 */
	protected static Map getTransactionMap(YFSContext oEnv,List colListeners)
	{
		Map transactionMap = new HashMap();
		List colTmp = null;
		YFS_Pipeline_Listener oListener = null;
		
		for (int i=0; i < colListeners.size(); i++)
		{
			oListener = (YFS_Pipeline_Listener)colListeners.get(i);
			YFS_Transaction oTransaction = YFS_TransactionDBHome.getInstance().selectWithPK(oEnv,oListener.getTransaction_Key());
			if ( !transactionMap.containsKey(oTransaction.getTranid()) )
			{
				transactionMap.put(oTransaction.getTranid(),new ArrayList());
			}
			
			colTmp = (List)transactionMap.get(oTransaction.getTranid());
			colTmp.add(oListener);
		}
		return transactionMap;
	}

}
