package com.pelmevel.ycp.api;
import com.pelmevel.shared.dbclasses.YFS_PipelineDBHome;
import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_QueueDBHome;
import com.pelmevel.shared.dbi.YFS_Pipeline;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.wf.YFSPipelineStatusStruct;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageData;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageLine;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.wf.server.GetDropStatusInput;
import com.pelmevel.ycp.wf.server.GetPickUpStatusInput;
import com.pelmevel.ycp.wf.server.GetTaskQueueDataInput;
import com.pelmevel.ycp.wf.server.RegisterProcessCompletionInput;
import com.pelmevel.ycp.wf.server.YFSWorkFlowManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Exposes the workflow APIs (pipeline, pick up and drop status, process completion and task queue
 * listing) as XML in and XML out. Each public method checks its input document before parsing it
 * into an input object, and stops its timer in a finally block so the timer ends on both return
 * and exception.
 */
public class YCPApiImpl extends YFCObject 
{

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPApiImpl.class);
	
	/**
	 * Returns null when the environment is not a YFSContext. Callers pass that null on to
	 * validation, the workflow manager and the DB homes without checking it.
	 */
	private com.pelmevel.shared.ycp.YFSContext getContext(com.pelmevel.yfs.japi.YFSEnvironment env)
	{
		if (env instanceof YFSContext) {
			return (YFSContext)env;
		}
		else
		{	
			return null;
		}
	}
	
	/**
	 * Validates the input xml of determinePipeline()
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateDeterminePipelineInputXML(YFCDBContext oCtx, YFCDocument oInDoc)
	{
		cat.beginTimer("validateDeterminePipelineInputXML");
		// The isVerboseEnabled guard keeps the parameter strings from being built when verbose
		// logging is off.
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));

		// The root tag must match exactly; a null document or a missing root element fails with
		// the same YFS10363 error.
		if (oInDoc == null || oInDoc.getDocumentElement() == null || !oInDoc.getDocumentElement().getTagName().equals("DeterminePipelineInput")) throw new YFCException("YFS10363", "DeterminePipelineInput Element must be passed");
		if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("ProcessType"))) throw new YFCException("YFS10364", "DeterminePipelineInput:ProcessType");
	}	

	/**
	 * Determine the pipeline given the process type and the condition data
	 */
	public Document determinePipeline(YFSEnvironment oEnv, Document inDoc) {
		cat.beginTimer("determinePipeline");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
		try
		{
			// Validation runs before anything else reads the input, so a wrong root tag or an
			// empty ProcessType fails before any workflow call is made.
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			validateDeterminePipelineInputXML(getContext(oEnv), inpDoc);
			YFCElement inpRoot = inpDoc.getDocumentElement();
			YFCElement conditionData = inpRoot.getChildElement("ConditionVariables");
			String sProcessType = inpRoot.getAttribute("ProcessType");
			YFCDataBuf bufCondtionData = new YFCDataBuf(conditionData.getAttributes());
			String oPipeline = YFSWorkFlowManager.determinePipeline(getContext(oEnv), sProcessType, bufCondtionData);
			YFCDocument odoc = YFCDocument.createDocument("DeterminePipelineOutput");
			YFCElement oRoot = odoc.getDocumentElement();
			oRoot.setAttribute("PipelineKey" , oPipeline);
			return odoc.getDocument();
		}
		finally
		{
			cat.endTimer("determinePipeline");
		}
	}
	
	/**
	 * Validates the input xml of getPickupStatus()
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateGetPickupStatusInputXML(YFCDBContext oCtx, YFCDocument oInDoc)
	{
		cat.beginTimer("validateGetPickupStatusInputXML");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));

		if (oInDoc == null || oInDoc.getDocumentElement() == null || !oInDoc.getDocumentElement().getTagName().equals("GetPickUpStatusInput")) throw new YFCException("YFS10363", "GetPickUpStatusInput Element must be passed");
		YFCElement oRootElement = oInDoc.getDocumentElement();
		if (YFCUtils.isVoid(oRootElement.getAttribute("TransactionId"))) throw new YFCException("YFS10364", "GetPickUpStatusInput:TransactionId");

		// PipelineKeyList must be present and must hold at least one child. Every child is treated
		// as a PipelineKey element and resolved in place.
		YFCElement oPipelineKeyListElement = oRootElement.getChildElement("PipelineKeyList");
		if (oPipelineKeyListElement == null) throw new YFCException("YFS10363", "GetPickUpStatusInput:PipelineKeyList Element must be passed");

		Iterator it = oPipelineKeyListElement.getChildren();
		if (!it.hasNext()) throw new YFCException("YFS10363", "At least one GetPickUpStatusInput:PipelineKeyList:PipelineKey Element must be passed");
		while (it.hasNext())
		{
			YFCElement oPipelineKeyElement = (YFCElement)it.next();
			validateAndPopulatePipelineKey(oCtx, oPipelineKeyElement, "GetPickUpStatusInput");
		}
	}	
	
	/**
	 * Validates the PipelineKey element, populate the PipelineKey value by searching the DB if needed
	 * @param oCtx
	 * @param oPipelineKeyElement
	 * @param sAPIName
	 */
	private void validateAndPopulatePipelineKey(YFCDBContext oCtx, YFCElement oPipelineKeyElement, String sAPIName) {
		
		String sPipelineKey = oPipelineKeyElement.getAttribute("PipelineKey");

		if (YFCUtils.isVoid(sPipelineKey))
		{
			String sPipelineId = oPipelineKeyElement.getAttribute("PipelineId");
			String sPipelineOwner = oPipelineKeyElement.getAttribute("OwnerKey");
			String sProcessType = oPipelineKeyElement.getAttribute("ProcessType");

			if (YFCUtils.isVoid(sPipelineId) || YFCUtils.isVoid(sPipelineOwner) || YFCUtils.isVoid(sProcessType))
			{
				// All four attributes are attached to the error, including the empty PipelineKey,
				// so the caller can see which of the three fallback values was missing.
				YFCException ex = new YFCException("YFS10364", sAPIName);
				ex.setAttribute("PipelineKey", sPipelineKey);
				ex.setAttribute("PipelineId", sPipelineId);
				ex.setAttribute("OwnerKey", sPipelineOwner);
				ex.setAttribute("ProcessType", sProcessType);
				throw ex;
			}
			
			PLTQueryBuilder processTypeQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			processTypeQryBuilder.appendString("PROCESS_TYPE", "=", sProcessType);
			YFS_Process_Type oProcessType = YFS_Process_TypeDBHome.getInstance().selectWithWhere(oCtx, processTypeQryBuilder);
			// An unknown ProcessType fails here, before the pipeline query, with YFS10001.
			if (oProcessType == null)
			{
				YFCException ex = new YFCException("YFS10001", sAPIName);
				ex.setAttribute("ProcessType", sProcessType);
				throw ex;
			}
			
			String sProcessTypeKey = oProcessType.getProcess_Type_Key();
			
			PLTQueryBuilder pipelineQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pipelineQryBuilder.appendString("PIPELINE_ID", "=", sPipelineId);
			pipelineQryBuilder.appendAND().appendString("PROCESS_TYPE_KEY", "=", sProcessTypeKey);
			pipelineQryBuilder.appendAND().appendString("OWNER_KEY", "=", sPipelineOwner);
			YFS_Pipeline oPipeline = YFS_PipelineDBHome.getInstance().selectWithWhere(oCtx, pipelineQryBuilder);
			if (oPipeline == null)
			{
				YFCException ex = new YFCException("YFS10001", sAPIName);
				ex.setAttribute("PipelineId", sPipelineId);
				ex.setAttribute("OwnerKey", sPipelineOwner);
				ex.setAttribute("ProcessType", sProcessType);
				throw ex;
			}
			
			// The element can still carry a PipelineKey attribute whose value is empty. It is
			// removed before the resolved key is set.
			if (oPipelineKeyElement.hasAttribute("PipelineKey")) {
				oPipelineKeyElement.removeAttribute("PipelineKey");
			}

			oPipelineKeyElement.setAttribute("PipelineKey", oPipeline.getPipeline_Key());
		}
	}
	
	/**
	 * Returns a GetPickUpStatusOutput document holding the pick up status of the
	 * given pipelines, empty if no pick up status is available
	 */
	public Document getPickupStatus(YFSEnvironment oEnv, Document inDoc) {
		
		cat.beginTimer("getPickupStatus");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));

		try
		{
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// This must come before GetPickUpStatusInput is built. Validation fills in any
			// PipelineKey that was given only as id, owner and process type, and the parsed input
			// reads those keys.
			validateGetPickupStatusInputXML(getContext(oEnv), inpDoc);
			
			GetPickUpStatusInput inp = new GetPickUpStatusInput().getInstance(inpDoc);
			List oPickupStatus = YFSWorkFlowManager.getPickupStatus(getContext(oEnv), inp.colPipeLineKeys, inp.sTransactionId);
		
			YFSPipelineStatusStruct pipelineStruct = new YFSPipelineStatusStruct();

			YFCDocument odoc = YFCDocument.createDocument("GetPickUpStatusOutput");	
			
			// When there is no pick up status, the method returns a bare GetPickUpStatusOutput
			// root with no children rather than null.
			if ((oPickupStatus != null) && (oPickupStatus.size() > 0)) {

				YFCElement root = odoc.getDocumentElement();
				root.appendChild(pipelineStruct.getXML(oPickupStatus,
						odoc,  
						null ,
						""));
			}
			return odoc.getDocument();
		}
		finally
		{
			cat.endTimer("getPickupStatus");
		}
	}
	
	/**
	 * Validates the input xml of getDropStatus()
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateGetDropStatusInputXML(YFCDBContext oCtx, YFCDocument oInDoc)
	{
		cat.beginTimer("validateGetDropStatusInputXML");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));

		// Checks run in this order: BaseDropStatus, then FromStatus, then pipeline resolution with
		// its database lookups, and only then TransactionId. A missing TransactionId is therefore
		// reported only after the pipeline has been resolved.
		if (oInDoc == null || oInDoc.getDocumentElement() == null || !oInDoc.getDocumentElement().getTagName().equals("GetDropStatusInput")) throw new YFCException("YFS10363", "GetDropStatusInput Element must be passed");
		if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("BaseDropStatus"))) throw new YFCException("YFS10364", "GetDropStatusInput:BaseDropStatus");	
		if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("FromStatus"))) throw new YFCException("YFS10364", "GetDropStatusInput:FromStatus");

		// The root element itself carries the pipeline reference, either as PipelineKey or as
		// PipelineId, OwnerKey and ProcessType.
		validateAndPopulatePipelineKey(oCtx, oInDoc.getDocumentElement(), "GetDropStatusInput");

		if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("TransactionId"))) throw new YFCException("YFS10364", "GetDropStatusInput:TransactionId");
	}	
	
	public Document getDropStatus(YFSEnvironment oEnv, Document inDoc) {
		
		cat.beginTimer("getDropStatus");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));

		try
		{
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// As with pick up status, validation must run before GetDropStatusInput is parsed so
			// that sPipelineKey holds the resolved key.
			validateGetDropStatusInputXML(getContext(oEnv), inpDoc);
			
			GetDropStatusInput inp = new GetDropStatusInput().getInstance(inpDoc);
			YFCDataBuf bufConditionData = new YFCDataBuf(inp.mapConditionData);
			YFSPipelineStatusStruct oDropStatus = YFSWorkFlowManager.getDropStatus(getContext(oEnv), inp.sFromStatus, inp.sTransactionId, inp.sBaseDropStatus, bufConditionData, inp.sPipelineKey, null);
			YFCDocument odoc = YFCDocument.createDocument("GetDropStatusOutput");	
			odoc.getDocumentElement().appendChild(oDropStatus.getXML(oDropStatus, odoc,  null, null));
			return odoc.getDocument();
		}
		finally
		{
			cat.endTimer("getDropStatus");
		}

	}
	
	/**
	 * Builds the workflow message data of the input from its WorkFlowMessageData element
	 * @param oRegProcInput
	 * @param eRegisterProcessCompletionElem
	 */
	private void prepareWorkFlowMessageData(RegisterProcessCompletionInput oRegProcInput, YFCElement eRegisterProcessCompletionElem)
	{
		// This always replaces any message data already on the input with a new object. EntityKey
		// is set only when WorkFlowMessageData is present. The line list is set only when
		// WorkFlowMessageLineList is present, even if that list has no lines.
		oRegProcInput.oWorkFlowMessageData = new YFSWorkFlowMessageData();
		List colWorkFlowMessageLine = new ArrayList();
		YFCElement eWorkFlowMessageDataElem = eRegisterProcessCompletionElem.getChildElement("WorkFlowMessageData");

		if(eWorkFlowMessageDataElem != null){
			oRegProcInput.oWorkFlowMessageData.setEntityKey(eWorkFlowMessageDataElem.getAttribute("EntityKey"));
			YFCElement eWorkFlowMessageLinesElem = eWorkFlowMessageDataElem.getChildElement("WorkFlowMessageLineList");

			if(eWorkFlowMessageLinesElem != null){

				Iterator it = eWorkFlowMessageLinesElem.getChildren();

				while(it.hasNext()) {
					YFCElement eWorkFlowMessageLineElem = (YFCElement)it.next();
					YFSWorkFlowMessageLine oMessageLine = new YFSWorkFlowMessageLine();
					oMessageLine.setDropStatus(eWorkFlowMessageLineElem.getAttribute("DropStatus"));
					oMessageLine.setFromStatus(eWorkFlowMessageLineElem.getAttribute("FromStatus"));
					oMessageLine.setPipelineKey(eWorkFlowMessageLineElem.getAttribute("PipelineKey"));
					// Quantity is read as an int attribute.
					oMessageLine.setQuantity(eWorkFlowMessageLineElem.getIntAttribute("Quantity"));
					
					YFCElement eMapElement = eWorkFlowMessageLineElem.getChildElement("MapKeys");
					// MapKeys is optional. When it is present, its attributes, as name and value
					// pairs, become the line's key map.
					if (eMapElement != null)
					{
						oMessageLine.setKeyMap(eMapElement.getAttributes());
					}
					
					colWorkFlowMessageLine.add(oMessageLine);
				}
				oRegProcInput.oWorkFlowMessageData.setMessageLineList(colWorkFlowMessageLine);
			}
		}
	}

	/**
	 * Validates the input xml of registerProcessCompletion()
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateRegisterProcessCompletionInputXML(YFCDBContext oCtx, YFCDocument oInDoc)
	{
		cat.beginTimer("validateRegisterProcessCompletionInputXML");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));

		if (oInDoc == null || oInDoc.getDocumentElement() == null || !oInDoc.getDocumentElement().getTagName().equals("RegisterProcessCompletionInput")) throw new YFCException("YFS10363", "RegisterProcessCompletionInput Element must be passed");
		// KeepTaskOpen must be non-empty, and CurrentTask must exist with a non-empty TaskQKey.
		if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("KeepTaskOpen"))) throw new YFCException("YFS10364", "RegisterProcessCompletionInput:KeepTaskOpen");
		if (oInDoc.getDocumentElement().getChildElement("CurrentTask") == null) throw new YFCException("YFS10363", "RegisterProcessCompletionInput:CurrentTask Element must be passed");
		if (YFCUtils.isVoid(oInDoc.getDocumentElement().getChildElement("CurrentTask").getAttribute("TaskQKey"))) throw new YFCException("YFS10364", "RegisterProcessCompletionInput:CurrentTask:TaskQKey");
	}	
	
	public Document registerProcessCompletion(YFSEnvironment oEnv, Document inDoc) {
		
		cat.beginTimer("registerProcessCompletion");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));

		try
		{
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			validateRegisterProcessCompletionInputXML(getContext(oEnv), inpDoc);
			
			RegisterProcessCompletionInput inp = new RegisterProcessCompletionInput().getInstance(inpDoc);
			
			prepareWorkFlowMessageData(inp, inpDoc.getDocumentElement());
			
			// The CurrentTask element is passed as the key source for the task queue lookup. A
			// task that is not found fails with YCP0209 before the workflow manager is called.
			YFS_Task_Queue oTaskQueue = YFS_Task_QueueDBHome.getInstance().selectWithKey(getContext(oEnv), inpDoc.getDocumentElement().getChildElement("CurrentTask"));
			
			if (oTaskQueue == null) {
				YFCException ex = new YFCException("YCP0209");
				throw ex;
			}
			inp.oTaskQueue = oTaskQueue; 
			
			YFSWorkFlowManager.registerProcessCompletion(getContext(oEnv), inp.oTaskQueue, inp.bKeepTaskOpen, inp.tNewTaskDate, inp.oWorkFlowMessageData, false);
			
			// On success this API always returns null rather than an output document.
			return null;
		}
		finally
		{
			cat.endTimer("registerProcessCompletion");
		}
	}
	
	/**
	 * Validates the input xml of getTaskQueueDataList()
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateGetTaskQueueDataListInputXML(YFCDBContext oCtx, YFCDocument oInDoc)
	{
		cat.beginTimer("validateGetTaskQueueDataListInputXML");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));

		if (oInDoc == null || oInDoc.getDocumentElement() == null || !oInDoc.getDocumentElement().getTagName().equals("GetTaskQueueDataInput")) throw new YFCException("YFS10363", "GetTaskQueueDataInput Element must be passed");
		// MaximumRecords and TransactionId are the only attributes checked here; the other paging
		// values come from GetTaskQueueDataInput.
		if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("MaximumRecords"))) throw new YFCException("YFS10364", "GetTaskQueueDataInput:MaximumRecords");
		if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("TransactionId"))) throw new YFCException("YFS10364", "GetTaskQueueDataInput:TransactionId");
	}	

	
	public Document getTaskQueueDataList(YFSEnvironment oEnv, Document inDoc) {
		
		cat.beginTimer("getTaskQueueDataList");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
		
		try
		{
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			validateGetTaskQueueDataListInputXML(getContext(oEnv), inpDoc);
			
			GetTaskQueueDataInput inp = new GetTaskQueueDataInput().getInstance(inpDoc);
			
			List oQueueDataKeyList = YFSWorkFlowManager.getQueueDataListWithTranID(getContext(oEnv), inp.sCurrentTransaction, inp.iMaxRecs, inp.sLastQKey, inp.iMaxInstances, inp.iInstanceNum);
			
			//Get the template for the call
			YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(getContext(oEnv), "getTaskQueueDataList",inpDoc);
			
			// The template is optional. Only the first TaskQueue element found anywhere in it is
			// used to shape each record. With no template, or no TaskQueue element in it, null is
			// passed and each record is written without a template.
			YFCElement templateRoot = ((oTpl == null) ? null : oTpl.getDocumentElement());

			YFCNodeList oNd = ((templateRoot == null) ?null : templateRoot.getElementsByTagName("TaskQueue"));
	
			YFCElement template = ((oNd == null)? null : (YFCElement)oNd.item(0));	
			
			YFCDocument outDoc = YFCDocument.createDocument("GetTaskQueueDataOutput");
			// TaskQueueList is always added, so an empty result still gives GetTaskQueueDataOutput
			// with an empty TaskQueueList.
			YFCElement oXML = outDoc.createElement("TaskQueueList");			
			outDoc.getDocumentElement().appendChild(oXML);	

			YFCElement oTQXML = null;
			for (Iterator i = oQueueDataKeyList.iterator(); i.hasNext(); )
			{
				YFS_Task_Queue oTQ = (YFS_Task_Queue) i.next();
				
				if (template == null)
				{
					oTQXML = oTQ.getXML(outDoc, null);
				}
				else
				{
					oTQXML = oTQ.getXML(outDoc, template);
				}
				oXML.appendChild(oTQXML);
			}
			
			return outDoc.getDocument();
		}
		finally
		{
			cat.endTimer("getTaskQueueDataList");
		}
       
	}
}
