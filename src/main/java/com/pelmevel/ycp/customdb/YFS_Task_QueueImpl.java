/*
 * Task queue entity that resolves the record its data key points at, using selectors registered
 * per table. Selectors are held in two static maps shared by all instances, one keyed by table
 * code and one by table key name. getDataObject looks up the row's Data_Type in the first map,
 * then the second, and caches the selected object.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * DB class for YFS_TASK_QUEUE.
 */

public class YFS_Task_QueueImpl
extends YFS_Task_Queue
implements
PLTLiterals,
PLTErrorCodes,
PLTConstants
{
	public static interface DBObjectSelector
	{
		public YFCEntity select(YFSContext oEnv, String sDataKey);
	}

	private static Map tableCodeMap = new HashMap();
	private static Map tableKeyMap = new HashMap();

	public static void registerSelector(String tableCode, String tableKeyName, DBObjectSelector selector)
	{
		tableCodeMap.put(tableCode, selector);
		tableKeyMap.put(tableKeyName, selector);
	}

	private Object DBObject = null;
	public Object getDataObject() {

		String sTableName = getData_Type();

		if (DBObject == null) {
			DBObjectSelector selector=
				(DBObjectSelector)tableCodeMap.get(sTableName);
			// Falling back to the key-name map lets Data_Type hold either a table code or a key
			// name.
			if(selector == null)
			{
				selector=
					(DBObjectSelector)tableKeyMap.get(sTableName);

			}

			// With no selector, or a null result, nothing is cached and the lookup reruns on the
			// next call.
			if(selector != null)
			{
				DBObject = selector.select((YFSContext)getDBContext(),getData_Key());
			}
		}

		return DBObject;
	}


	private String tranId = null;
	public void setTranId(String sTranId) { tranId = sTranId; }
	public String getTranId() { return tranId; }

	private String userTaskFlowKey = null;
	public void setUserTaskFlowKey(String sUserTaskFlowKey) { userTaskFlowKey = sUserTaskFlowKey; }
	public String getUserTaskFlowKey() { return userTaskFlowKey; }


	private YTimestamp nextTaskQDate = null;
	public void setNextTaskQDate(YTimestamp ts) { nextTaskQDate = ts; }
	public YTimestamp getNextTaskQDate()  { return nextTaskQDate; }

}
