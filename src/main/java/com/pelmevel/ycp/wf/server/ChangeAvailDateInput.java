/*
 * Carries a task queue record and a new available date as public fields, each paired with an XML
 * name. An instance can then be built from a whole document or a single element.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCStruct;

public class ChangeAvailDateInput extends YFCStruct
{
	public YFS_Task_Queue oTaskQueue;
	public YTimestamp newAvailDate;

	public ChangeAvailDateInput()
	{
		registerTag("oTaskQueue", "TaskQueueToChange");
		registerTag("newAvailDate", "AvailableDate");
	}

	/**
	 * Both overloads pass this class to the inherited factory and cast the returned object back to
	 * this type.
	 */
	public ChangeAvailDateInput getInstance(YFCDocument inDoc)
	{
		return (ChangeAvailDateInput)getInstance(ChangeAvailDateInput.class, inDoc);
	}
	public ChangeAvailDateInput getInstance(YFCElement inElem)
	{
	    return (ChangeAvailDateInput)getInstance(ChangeAvailDateInput.class, inElem);
	}

}
