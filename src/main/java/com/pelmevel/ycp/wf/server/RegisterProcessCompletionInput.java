/*
 * Holds the current task queue record, a flag to keep the task open, a new task date and workflow
 * message data. The constructor pairs the first three fields with XML names, so the inherited
 * factory can fill them from a document or an element.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageData;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCStruct;

public class RegisterProcessCompletionInput extends YFCStruct {
	
	public YFS_Task_Queue	oTaskQueue; 			//TaskQueue for which the update is done.
	public boolean bKeepTaskOpen;
	public YTimestamp tNewTaskDate;
	/**
	 * Not passed to registerTag in the constructor, unlike the other three fields.
	 */
	public YFSWorkFlowMessageData oWorkFlowMessageData;
	
	public RegisterProcessCompletionInput() {
		super();
		
		registerTag("oTaskQueue", "CurrentTask");
		registerTag("bKeepTaskOpen", "KeepTaskOpen");
		registerTag("tNewTaskDate", "NewTaskDate");
	}
	public RegisterProcessCompletionInput getInstance ( YFCDocument inDoc ) {
		return (RegisterProcessCompletionInput) getInstance ( RegisterProcessCompletionInput.class , inDoc ) ;
	}
	public RegisterProcessCompletionInput getInstance ( YFCElement inElem ) {
	  return (RegisterProcessCompletionInput) getInstance ( RegisterProcessCompletionInput.class , inElem ) ;
	}
}
