/*
 * Exposes a set of public API entry points, each taking an environment and a W3C DOM Document and
 * returning a Document or null. Most follow one shape: start a timer named after the API on the
 * shared log category, log parameters when verbose, wrap the input with
 * YFCDocument.getDocumentFor, run a private validator that throws YFCException with a message
 * code, then hand off to a manager class or to YCPEntityApi.invoke after
 * YCPTemplateManager.setEntityTemplate has chosen the output template. getContext turns the
 * environment into the YFSContext that every helper receives. The only mutable shared state is the
 * static list of OrgRelationshipExtender callbacks that manageOrgRelationship runs after its
 * entity call. Several manage methods turn a void or "Manage" Action into Create or Modify by
 * looking the record up first.
 */
package com.pelmevel.ycp.api;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.colony.xapi.ColonyApiHelper;
import com.pelmevel.interop.client.InteropUIEnvStub;
import com.pelmevel.interop.services.security.util.AccessTokenHelper;
import com.pelmevel.shared.dbclasses.PLT_Access_TokenBase;
import com.pelmevel.shared.dbclasses.PLT_Access_TokenDBHome;
import com.pelmevel.shared.dbclasses.PLT_Application_VersionDBHome;
import com.pelmevel.shared.dbclasses.PLT_Password_PolicyDBHome;
import com.pelmevel.shared.dbclasses.PLT_Pwd_Rule_CfgDBHome;
import com.pelmevel.shared.dbclasses.PLT_Pwd_Rule_DefnDBHome;
import com.pelmevel.shared.dbclasses.PLT_Qualified_TagDBHome;
import com.pelmevel.shared.dbclasses.PLT_Qualified_Tag_TypeDBHome;
import com.pelmevel.shared.dbclasses.PLT_Qualified_Tag_Version_CompatibilityDBHome;
import com.pelmevel.shared.dbclasses.YFS_Exception_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_InboxDBHome;
import com.pelmevel.shared.dbclasses.YFS_Line_Relationship_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_PipelineDBHome;
import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Task_QueueDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.PLT_Access_Token;
import com.pelmevel.shared.dbi.PLT_Application_Version;
import com.pelmevel.shared.dbi.PLT_Password_Policy;
import com.pelmevel.shared.dbi.PLT_Pwd_Rule_Cfg;
import com.pelmevel.shared.dbi.PLT_Pwd_Rule_Defn;
import com.pelmevel.shared.dbi.PLT_Qualified_Tag;
import com.pelmevel.shared.dbi.PLT_Qualified_Tag_Type;
import com.pelmevel.shared.dbi.PLT_Qualified_Tag_Version_Compatibility;
import com.pelmevel.shared.dbi.YFS_Line_Relationship_Type;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Pipeline;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.struct.YCPGenericInputStruct;
import com.pelmevel.shared.ycp.wf.YFSPipelineStatusStruct;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageData;
import com.pelmevel.shared.ycp.wf.YFSWorkFlowMessageLine;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.agent.server.YCPAgentHelper;
import com.pelmevel.ycp.business.YCPAppVersionApi;
import com.pelmevel.ycp.business.YCPDepartmentManager;
import com.pelmevel.ycp.business.YCPGetPersonInfo;
import com.pelmevel.ycp.business.YCPUpdateShipNodeCoordinates;
import com.pelmevel.ycp.business.calendar.YCPCalendarDayDetails;
import com.pelmevel.ycp.business.calendar.YCPCalendarDetails;
import com.pelmevel.ycp.business.calendar.YCPManageCalendar;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPDataFilter;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.core.YCPPropertyManager;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.cs.server.YCPCommManager;
import com.pelmevel.ycp.customdb.YFS_Exception_TypeImpl;
import com.pelmevel.ycp.customdb.YFS_UserImpl;
import com.pelmevel.ycp.customdb.YFS_User_GroupImpl;
import com.pelmevel.ycp.datasecurity.PLTDataSecurityUtil;
import com.pelmevel.ycp.em.server.YCPInboxManager;
import com.pelmevel.ycp.em.server.YCPInboxUtilManagerImpl;
import com.pelmevel.ycp.holdtype.YCPHoldTypeTranList;
import com.pelmevel.ycp.page.YCPPageManager;
import com.pelmevel.ycp.page.YCPSortManager;
import com.pelmevel.ycp.passwordpolicy.YCPAuthQuestionAnswerManager;
import com.pelmevel.ycp.passwordpolicy.YCPPasswordChangeManager;
import com.pelmevel.ycp.passwordpolicy.YCPPasswordResetRequestManager;
import com.pelmevel.ycp.passwordpolicy.ruletype.YCPLoginPolicyManager;
import com.pelmevel.ycp.pm.server.YCPGetOrganizationListManager;
import com.pelmevel.ycp.pm.server.YCPOrganizationManager;
import com.pelmevel.ycp.sm.server.PLTLoginExtensionRegistry;
import com.pelmevel.ycp.sm.server.YCPDataSecurityManager;
import com.pelmevel.ycp.sm.server.YCPSecurityManager;
import com.pelmevel.ycp.sm.server.YCPUserSynchronizer;
import com.pelmevel.ycp.ui.backend.YCPUserActAuditRecorder;
import com.pelmevel.ycp.ui.backend.YCPUserActivityRecorder;
import com.pelmevel.ycp.wf.server.ChangeAvailDateInput;
import com.pelmevel.ycp.wf.server.GetDropStatusInput;
import com.pelmevel.ycp.wf.server.GetPickUpStatusInput;
import com.pelmevel.ycp.wf.server.GetTaskQueueDataInput;
import com.pelmevel.ycp.wf.server.RegisterProcessCompletionInput;
import com.pelmevel.ycp.wf.server.YCPStatusModification;
import com.pelmevel.ycp.wf.server.YFSWorkFlowManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSBaseRuleManager;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Extends YFCObject, which is where the unqualified isVoid calls in this class come from, since
 * the class declares no isVoid of its own and has no static imports.
 */
public class YCPApiImpl extends YFCObject 
{
	
	/**
	 * One static log category serves the whole class. Each API begins a timer under its own name
	 * and ends it in a finally block. The verbose parameter dump is guarded by isVerboseEnabled,
	 * so the toString work is skipped when verbose logging is off.
	 */
	private static com.pelmevel.yfc.log.YFCLogCategory cat = com.pelmevel.yfc.log.YFCLogCategory.instance(YCPApiImpl.class);
	
	/**
	 * Narrows the environment with an instanceof check. A YFSContext is returned as the same
	 * object, and any other implementation yields null. That null is then passed on as the context
	 * to validators, database homes and managers, so database lookups have a context only when the
	 * caller's environment really is a YFSContext.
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
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));

		// The null document, missing root and wrong tag are tested in one short-circuit
		// expression, so getTagName is reached only when a root exists. Across the class, YFS10363
		// reports a missing or wrong element and YFS10364 a missing mandatory attribute, with the
		// element path given as the message.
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
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			validateDeterminePipelineInputXML(getContext(oEnv), inpDoc);
			YFCElement inpRoot = inpDoc.getDocumentElement();
			// The attributes of the ConditionVariables child become the YFCDataBuf that the
			// workflow manager uses to choose among the pipelines of the given ProcessType.
			YFCElement conditionData = inpRoot.getChildElement("ConditionVariables");
			String sProcessType = inpRoot.getAttribute("ProcessType");
			YFCDataBuf bufCondtionData = new YFCDataBuf(conditionData.getAttributes());
			// The manager returns the chosen pipeline key as a plain String. It becomes the only
			// attribute of the output, so the result looks like <DeterminePipelineOutput
			// PipelineKey="..."/>.
			String oPipeline = YFSWorkFlowManager.determinePipeline(getContext(oEnv), sProcessType, bufCondtionData);
			YFCDocument odoc = YFCDocument.createDocument("DeterminePipelineOutput");
			YFCElement oRoot = odoc.getDocumentElement();
			oRoot.setAttribute("PipelineKey" , oPipeline);
			return odoc.getDocument();
		}
		finally
		{
			// The timer ends whether determinePipeline returns or throws, which keeps begin and
			// end pairs balanced in the log category; the same finally pattern appears in most
			// APIs below.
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
		// TransactionId is required on the root element. The pipelines themselves come from the
		// PipelineKeyList children checked next.
		if (YFCUtils.isVoid(oRootElement.getAttribute("TransactionId"))) throw new YFCException("YFS10364", "GetPickUpStatusInput:TransactionId");

		// PipelineKeyList must exist and hold at least one child. Each child is passed to
		// validateAndPopulatePipelineKey, which can write a resolved PipelineKey into it, so this
		// validation changes the document before GetPickUpStatusInput reads it.
		YFCElement oPipelineKeyListElement = oRootElement.getChildElement("PipelineKeyList");
		if (oPipelineKeyListElement == null) throw new YFCException("YFS10363", "GetPickUpStatusInput:PipelineKeyList Element must be passed");

		// Every child element is treated as a pipeline key element. Its tag name is not checked;
		// only its attributes matter.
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
		
		// A non-void PipelineKey is accepted as given and no lookup runs. Otherwise PipelineId,
		// OwnerKey and ProcessType are all required. The process type code is resolved to its key
		// first, because the pipeline row is matched on PROCESS_TYPE_KEY and not on the code.
		String sPipelineKey = oPipelineKeyElement.getAttribute("PipelineKey");

		if (YFCUtils.isVoid(sPipelineKey))
		{
			String sPipelineId = oPipelineKeyElement.getAttribute("PipelineId");
			String sPipelineOwner = oPipelineKeyElement.getAttribute("OwnerKey");
			String sProcessType = oPipelineKeyElement.getAttribute("ProcessType");

			// Any one of the three being void is enough to fail. For example, PipelineId="P1" with
			// OwnerKey="" gives YFS10364, with all four values recorded on the exception so the
			// caller can see what was supplied.
			if (YFCUtils.isVoid(sPipelineId) || YFCUtils.isVoid(sPipelineOwner) || YFCUtils.isVoid(sProcessType))
			{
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
			// YFS10001 here means that no process type row has the given code, and the pipeline
			// query is not attempted.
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
			// The three conditions are joined with AND, so a pipeline with the same id under
			// another owner or another process type does not match. For example, PipelineId="P1",
			// OwnerKey="O1" and the key of process type "ORDER" must all agree on one row.
			YFS_Pipeline oPipeline = YFS_PipelineDBHome.getInstance().selectWithWhere(oCtx, pipelineQryBuilder);
			if (oPipeline == null)
			{
				YFCException ex = new YFCException("YFS10001", sAPIName);
				ex.setAttribute("PipelineId", sPipelineId);
				ex.setAttribute("OwnerKey", sPipelineOwner);
				ex.setAttribute("ProcessType", sProcessType);
				throw ex;
			}
			
			// An attribute can be present but void, such as PipelineKey="". In that case it is
			// removed and then set to the key read from the pipeline row, so later readers of this
			// element see the resolved key.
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
			validateGetPickupStatusInputXML(getContext(oEnv), inpDoc);
			
			// GetPickUpStatusInput is built from the document after validation, so keys filled in
			// by validateAndPopulatePipelineKey are the ones collected into colPipeLineKeys.
			GetPickUpStatusInput inp = new GetPickUpStatusInput().getInstance(inpDoc);
			List oPickupStatus = YFSWorkFlowManager.getPickupStatus(getContext(oEnv), inp.colPipeLineKeys, inp.sTransactionId);
		
			YFSPipelineStatusStruct pipelineStruct = new YFSPipelineStatusStruct();

			YFCDocument odoc = YFCDocument.createDocument("GetPickUpStatusOutput");	
			
			// A null or empty status list leaves GetPickUpStatusOutput with no children instead of
			// raising an error, so callers must treat an empty root as "no pick-up status".
			if ((oPickupStatus != null) && (oPickupStatus.size() > 0)) {

				YFCElement root = odoc.getDocumentElement();
				// The struct instance serves only to render the list. getXML is given the output
				// document, so the created nodes belong to it and can be appended directly.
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

		if (oInDoc == null || oInDoc.getDocumentElement() == null || !oInDoc.getDocumentElement().getTagName().equals("GetDropStatusInput")) throw new YFCException("YFS10363", "GetDropStatusInput Element must be passed");
		if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("BaseDropStatus"))) throw new YFCException("YFS10364", "GetDropStatusInput:BaseDropStatus");	
		if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("FromStatus"))) throw new YFCException("YFS10364", "GetDropStatusInput:FromStatus");

		// Pipeline resolution runs on the root element itself. For drop status, PipelineKey, or
		// PipelineId with OwnerKey and ProcessType, therefore sit on GetDropStatusInput directly,
		// not on children of a list as for pick-up status. TransactionId is checked only after
		// that lookup, so a pipeline that cannot be found is reported first.
		validateAndPopulatePipelineKey(oCtx, oInDoc.getDocumentElement(), "GetDropStatusInput");

		if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("TransactionId"))) throw new YFCException("YFS10364", "GetDropStatusInput:TransactionId");
	}	
	
	public Document getDropStatus(YFSEnvironment oEnv, Document inDoc) {
		
		cat.beginTimer("getDropStatus");
		if (cat.isVerboseEnabled()) cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));

		try
		{
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			validateGetDropStatusInputXML(getContext(oEnv), inpDoc);
			
			GetDropStatusInput inp = new GetDropStatusInput().getInstance(inpDoc);
			YFCDataBuf bufConditionData = new YFCDataBuf(inp.mapConditionData);
			// The condition data map read from the input becomes a YFCDataBuf. The from status,
			// transaction id, base drop status and resolved pipeline key are passed along with it,
			// and the returned struct is then rendered under GetDropStatusOutput by calling getXML
			// on itself.
			YFSPipelineStatusStruct oDropStatus = YFSWorkFlowManager.getDropStatus(getContext(oEnv), inp.sFromStatus, inp.sTransactionId, inp.sBaseDropStatus, bufConditionData, inp.sPipelineKey, new ArrayList());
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
		// A fresh message data object is assigned even when the input has no WorkFlowMessageData
		// element, so registerProcessCompletion always receives a non-null object. In that case
		// its entity key and line list are left unset.
		oRegProcInput.oWorkFlowMessageData = new YFSWorkFlowMessageData();
		List colWorkFlowMessageLine = new ArrayList();
		YFCElement eWorkFlowMessageDataElem = eRegisterProcessCompletionElem.getChildElement("WorkFlowMessageData");

		if(eWorkFlowMessageDataElem != null){
			oRegProcInput.oWorkFlowMessageData.setEntityKey(eWorkFlowMessageDataElem.getAttribute("EntityKey"));
			YFCElement eWorkFlowMessageLinesElem = eWorkFlowMessageDataElem.getChildElement("WorkFlowMessageLineList");

			if(eWorkFlowMessageLinesElem != null){

				// Each child of WorkFlowMessageLineList becomes one message line, in document
				// order. Quantity is read with getIntAttribute, and when a MapKeys child exists,
				// all of its attributes become the line's key map.
				Iterator it = eWorkFlowMessageLinesElem.getChildren();

				while(it.hasNext()) {
					YFCElement eWorkFlowMessageLineElem = (YFCElement)it.next();
					YFSWorkFlowMessageLine oMessageLine = new YFSWorkFlowMessageLine();
					oMessageLine.setDropStatus(eWorkFlowMessageLineElem.getAttribute("DropStatus"));
					oMessageLine.setFromStatus(eWorkFlowMessageLineElem.getAttribute("FromStatus"));
					oMessageLine.setPipelineKey(eWorkFlowMessageLineElem.getAttribute("PipelineKey"));
					oMessageLine.setQuantity(eWorkFlowMessageLineElem.getIntAttribute("Quantity"));
					
					YFCElement eMapElement = eWorkFlowMessageLineElem.getChildElement("MapKeys");
					if (eMapElement != null)
					{
						oMessageLine.setKeyMap(eMapElement.getAttributes());
					}
					
					colWorkFlowMessageLine.add(oMessageLine);
				}
				// The line list is set only when a WorkFlowMessageLineList element exists. An
				// empty list element gives an empty list, while a missing one leaves the list
				// unset.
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
		// KeepTaskOpen only has to be non-void to pass this check. CurrentTask with a TaskQKey is
		// required because that element is later used as the key to load the task queue row.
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
			
			// Runs after getInstance, because it sets oWorkFlowMessageData on the object that
			// getInstance returned. Running it earlier would leave the built message data off the
			// input object.
			prepareWorkFlowMessageData(inp, inpDoc.getDocumentElement());
			
			// The row is selected using the CurrentTask element as the key source. A missing row
			// raises YCP0209 before any workflow processing starts.
			YFS_Task_Queue oTaskQueue = YFS_Task_QueueDBHome.getInstance().selectWithKey(getContext(oEnv), inpDoc.getDocumentElement().getChildElement("CurrentTask"));
			
			if (oTaskQueue == null) {
				YFCException ex = new YFCException("YCP0209");
				throw ex;
			}
			inp.oTaskQueue = oTaskQueue; 
			
			// The workflow manager gets the loaded task, the keep-open flag, the new task date and
			// the message data, all taken from the input object. The API returns null, so callers
			// get no output document.
			YFSWorkFlowManager.registerProcessCompletion(getContext(oEnv), inp.oTaskQueue, inp.bKeepTaskOpen, inp.tNewTaskDate, inp.oWorkFlowMessageData, false);
			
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
		// MaximumRecords and TransactionId are the only attributes required here. The other paging
		// values read by GetTaskQueueDataInput are not checked.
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
			
			// The rows come from the workflow manager, selected by transaction id. The record
			// limit, the last queue key and the instance count and number from the input are
			// passed along for paging.
			List oQueueDataKeyList = YFSWorkFlowManager.getQueueDataListWithTranID(getContext(oEnv), inp.sCurrentTransaction, inp.iMaxRecs, inp.sLastQKey, inp.iMaxInstances, inp.iInstanceNum);
			
			//Get the template for the call
			YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(getContext(oEnv), "getTaskQueueDataList",inpDoc);
			
			// Each step of the template lookup can yield null: no template, no root, or no
			// TaskQueue element. Any of these leaves template null. Only the first TaskQueue
			// element of the template is used. For example, <X><TaskQueue TaskQKey=""/></X> gives
			// that element as the shape for every row.
			YFCElement templateRoot = ((oTpl == null) ? null : oTpl.getDocumentElement());

			YFCNodeList oNd = ((templateRoot == null) ?null : templateRoot.getElementsByTagName("TaskQueue"));
	
			YFCElement template = ((oNd == null)? null : (YFCElement)oNd.item(0));	
			
			YFCDocument outDoc = YFCDocument.createDocument("GetTaskQueueDataOutput");
			YFCElement oXML = outDoc.createElement("TaskQueueList");			
			outDoc.getDocumentElement().appendChild(oXML);	

			YFCElement oTQXML = null;
			// Rows are appended in the order the manager returned them, all under one
			// TaskQueueList element inside GetTaskQueueDataOutput. An empty list gives an empty
			// TaskQueueList.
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



   /*
    * 
    * This method validates the input to changeAvailDateInTaskQueue
    * 
    * @param oCtx
    *                Yantra Database context
    * @param oInDoc
    *                Input xml with following structure
    *                <ChangeAvailDateInput AvailableDate="21-04-2007">
    *                <TaskQueueToChange TransactionKey="" DataKey="" DataType=""/>
    *                or
    *                <TaskQueueToChange TaskQKey="" />
    *                </ChangeAvailDateInput>
    */
   private void validateChangeAvailDateInTaskQueueInputXML(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateChangeAvailDateInTaskQueueInputXML");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      } // end of if

      if (oInDoc == null || oInDoc.getDocumentElement() == null
                  || !oInDoc.getDocumentElement().getTagName().equals("ChangeAvailDateInput")) {
         throw new YFCException("YFS10363", "ChangeAvailDateInput Element must be passed");
      }

      if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("AvailableDate"))) {
         throw new YFCException("YFS10364", "ChangeAvailDateInput:AvailableDate");
      }

      YFCElement eTaskQToChange = oInDoc.getDocumentElement().getChildElement("TaskQueueToChange");

      if (eTaskQToChange == null) {
         throw new YFCException("YFS10363", "ChangeAvailDateInput:TaskQueueToChange Element must be passed");
      }

      // When TransactionID is given without a TransactionKey, the transaction is looked up by id
      // and its key is written back into the element. The key check below and the later
      // selectWithKey then both see TransactionKey. An unknown id raises YCP0068.
      String sTransactionID = eTaskQToChange.getAttribute("TransactionID");
      String sTransactionKey = eTaskQToChange.getAttribute("TransactionKey");

      if ((!YFCUtils.isVoid(sTransactionID)) && (YFCUtils.isVoid(sTransactionKey))) {
         YFS_Transaction oTran = YFS_TransactionDBHome.getInstance().selectWithTranID(oCtx, sTransactionID);
         if (oTran == null) {
            YFCException ex = new YFCException("YCP0068");
            ex.setAttribute("TransactionId", sTransactionID);
            throw ex;
         } // end of if
         eTaskQToChange.setAttribute("TransactionKey", oTran.getTransaction_Key());
      }

      // The element must name the task either by TaskQKey alone or by all three of TransactionKey,
      // DataKey and DataType. For example, TaskQKey="" with TransactionKey="T1", DataKey="D1" and
      // DataType="" fails, and all four values are attached to YFS10364.
      if (YFCUtils.isVoid(eTaskQToChange.getAttribute("TaskQKey"))
                  && (YFCUtils.isVoid(eTaskQToChange.getAttribute("TransactionKey"))
                              || YFCUtils.isVoid(eTaskQToChange.getAttribute("DataKey")) || YFCUtils
                              .isVoid(eTaskQToChange.getAttribute("DataType")))) {
         // Throw Error
         YFCException ex = new YFCException("YFS10364");
         ex.setAttribute("TaskQKey", eTaskQToChange
                     .getAttribute("TaskQKey"));
         ex.setAttribute("TransactionKey", eTaskQToChange
                     .getAttribute("TransactionKey"));
         ex.setAttribute("DataKey", eTaskQToChange
                     .getAttribute("DataKey"));
         ex.setAttribute("DataType", eTaskQToChange
                     .getAttribute("DataType"));
         throw ex;
      }

   } // end of validateChangeAvailDateInTaskQueueInputXML

   /**
    * This method modifies the availability date of an entry in task queue
    * 
    * @param oEnv
    *                Yantra Environment
    * @param inDoc
    *                Input xml with following structure
    *                <ChangeAvailDateInput AvailableDate="21-04-2007">
    *                <TaskQueueToChange TransactionKey="" DataKey="" DataType=""/>
    *                or
    *                <TaskQueueToChange TaskQKey="" />
    *                </ChangeAvailDateInput>
    * @return null
    */
   public Document changeAvailDateInTaskQueue(YFSEnvironment oEnv, Document inDoc) {
      cat.beginTimer("changeAvailDateInTaskQueue");

      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));
      } // end of if

      try {
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         // Validate the Input XML Structure
         validateChangeAvailDateInTaskQueueInputXML(getContext(oEnv), inpDoc);

         // Input Class
         ChangeAvailDateInput inp = new ChangeAvailDateInput().getInstance(inpDoc);

         // get the task queue reffering to
         YFS_Task_Queue oTaskQueue = YFS_Task_QueueDBHome.getInstance().selectWithKey(getContext(oEnv),
                     inpDoc.getDocumentElement().getChildElement("TaskQueueToChange"));

         // The row is located from the same TaskQueueToChange element, using whichever key set the
         // validator accepted, including a TransactionKey it may have filled in. No match gives
         // YCP0209.
         if (oTaskQueue == null) {
            YFCException ex = new YFCException("YCP0209");
            throw ex;
         } // end of if

         // Assign the oTaskQueue into the input class
         inp.oTaskQueue = oTaskQueue;

         // Delegate control for manipulating task queue
         YFSWorkFlowManager.changeAvailDate(getContext(oEnv), inp.oTaskQueue, inpDoc.getDocumentElement().getYTimestampAttribute(
                     "AvailableDate"));
         // The new date is read again from the AvailableDate attribute as a YTimestamp rather than
         // taken from the ChangeAvailDateInput object. The API returns null.
         return null;
      }
      finally {
         cat.endTimer("changeAvailDateInTaskQueue");
      } // end of try

   } // end of changeAvailDateInTaskQueue

   /*
    * 
    * This method validates the input XML to various methods which deal with
    * Organization Hierarchy
    * 
    * @param oCtx
    *                Yantra Database context
    * @param oInDoc
    *                Input xml
    */
   private void validateOrganizationInputXML(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateOrganizationInputXML");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }

      // Checks only that the root is Organization. The get, create, modify and delete validators
      // call this first and then add their own key or address rules.
      if (oInDoc == null || oInDoc.getDocumentElement() == null
                  || !oInDoc.getDocumentElement().getTagName().equals("Organization")) {
         throw new YFCException("YFS10363", "Organization Element must be passed");
      } // end of if
   } // end of validateOrganizationInputXML

   /**
    * This method validates the input xml to getOrganizationHierarchy method
    * 
    * @param oCtx
    *                Yantra Database Context
    * @param oInDoc
    *                Input Xml
    */
   private void validateGetOrganizationHierarchy(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateGetOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateOrganizationInputXML(oCtx, oInDoc);

      // Either OrganizationKey or OrganizationCode is enough. YCP0200 is raised only when both are
      // void.
      if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationKey"))
                  && YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationCode"))) {
         throw new YFCException("YCP0200");
      } // end of if
   } // end of validateGetOrganizationHierarchy

   /**
    * This method validates the input xml to createOrganizationHierarchy
    * 
    * @param oCtx
    *                Yantra Database Context
    * @param oInDoc
    *                Input Xml
    */
   private void validateCreateOrganizationHierarchy(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateCreateOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateOrganizationInputXML(oCtx, oInDoc);

      // Creation needs a corporate address, given either as a CorporatePersonInfo child element or
      // as an existing CorporateAddressKey. YCP0201 is raised when neither is given.
      if (oInDoc.getDocumentElement().getChildElement("CorporatePersonInfo") == null
                  && YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("CorporateAddressKey"))) {
         throw new YFCException("YCP0201");
      } // end of if
   } // end of validateCreateOrganizationHierarchy

   /**
    * This method validates the input to modifyOrganizationHierarchy
    * 
    * @param oCtx
    *                Yantra Database Context
    * @param oInDoc
    *                input xml
    */
   private void validateModifyOrganizationHierarchy(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateModifyOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateOrganizationInputXML(oCtx, oInDoc);

      // Same key-or-code rule as for reading the hierarchy.
      if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationKey"))
                  && YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationCode"))) {
         throw new YFCException("YCP0200");
      } // end of if

   } // end of validateModifyOrganizationHierarchy

   /**
    * Applies the Organization root check and the key-or-code rule before
    * deleteOrganizationHierarchy calls the manager in Delete mode.
    */
   private void validateDeleteOrganizationHierarchy(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateDeleteOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }

      validateOrganizationInputXML(oCtx, oInDoc);
      if (YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationKey"))
                  && YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("OrganizationCode"))) {
         throw new YFCException("YCP0200");
      } // end of if
   } // end of validateDeleteOrganizationHierarchy

   /*
    * 
    * returns the list of persons matching the input criteria
    */
   public Document getPersonInfoList(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("getPersonInfoList");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }
      try {
         YFSContext ctx = getContext(env);

         // Invoke the Core
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         // A new YCPGetPersonInfo is created for each call. No validation happens here, and a null
         // result from it is returned as a null Document.
         YCPGetPersonInfo oImpl = new YCPGetPersonInfo();
         YFCDocument outDoc = oImpl.getPersonInfoList(ctx, inpDoc);

         if (outDoc == null) {
            return null;
         }
         return outDoc.getDocument();
      }
      finally {
         cat.endTimer("getPersonInfoList");
      } // end of try
   } // end of getPersonInfoList

   /**
    * Returns the list of organizations based on the Input Criteria
    */
   public Document getOrganizationList(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("getOrganizationList");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }
      try {
         YFSContext ctx = getContext(env);

         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

         // Invoke Extensions
         YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
         // Extensions registered under YCP_BEFORE_GET_ORGANIZATIONLIST_EP are invoked with a
         // struct that carries the input root, before the list manager runs. The struct's error
         // flag is cleared first.
         YCPGenericInputStruct struct = new YCPGenericInputStruct();
         struct.setInputElement(inpDoc.getDocumentElement());
         struct.setError(false);
         epr.invokeExtensions(ctx, "YCP_BEFORE_GET_ORGANIZATIONLIST_EP", struct);

         YFCDocument outDoc = YCPGetOrganizationListManager.getInstance().getOrganizationList(ctx, inpDoc);
         if (outDoc == null) {
            return null;
         }
         return outDoc.getDocument();
      }
      finally {
         cat.endTimer("getOrganizationList");
      } // end of try
   } // end of getOrganizationList

   /**
    * This method returns the whole organization hierarchy using Template
    * mechanism. The input xml may be like
    * 
    * <Organization OrganizationKey="" ParentOrganizationKey=""> <Organization
    * OrganizationKey=""> <Organization OrganizationKey=""> </Organization>
    * </Organization> <Organization OrganizationKey=""> </Organization>
    * </Organization>
    * 
    * @param env
    *                Yantra Environment
    * @param inDoc
    *                Input Xml with Root of the organization passed to it
    */
   public Document getOrganizationHierarchy(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("getOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }

      try {
         YFSContext ctx = getContext(env);

         // Get the template information
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         // The template is fetched before validation, so a template lookup takes place even for
         // input that then fails the key check.
         YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(ctx, "getOrganizationHierarchy", inpDoc);
         YFCDocument outDoc = null;

         // Validate the Input xml
         validateGetOrganizationHierarchy(ctx, inpDoc);

         // The only difference between the two branches is the template element: the root of the
         // found template, or null when none was found. The -1 argument is the same in both.
         if (oTpl == null) {
            outDoc = YCPOrganizationManager.getOrganizationHierarchy(ctx, inpDoc, -1, null);
         }
         else {
            outDoc = YCPOrganizationManager.getOrganizationHierarchy(ctx, inpDoc, -1, oTpl.getDocumentElement());
         }

         return outDoc.getDocument();
      }
      finally {
         cat.endTimer("getOrganizationHierarchy");
      } // end of try
   } // end of getOrganizationHierarchy

   /**
    * This method creates the organization hierarchy.
    * 
    * @param env
    *                Yantra Environment
    * @param inDoc
    *                Input XML
    */
   public Document createOrganizationHierarchy(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("createOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }

      try {
         YFSContext ctx = getContext(env);
         // The inherit-from-self check runs before the structural validation, so it reads the root
         // attributes without first confirming that the root is Organization.
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

         // validations to stop inheriting org config stuff from itself
         validateInheritConfigFromEnterprise(ctx, inpDoc);

         // Validate the Input xml
         validateCreateOrganizationHierarchy(ctx, inpDoc);

         // Call the manager method
         YCPOrganizationManager.manageOrganizationHierarchy(ctx, inpDoc, "Create");

         // The create, modify, delete and manage APIs all call the same manager method and differ
         // only in the mode string they pass: "Create", "Modify", "Delete" or "Manage".
         return null;
      }
      finally {
         cat.endTimer("createOrganizationHierarchy");
      } // end of try
   } // end of createOrganizationHierarchy

   /**
    * Stops an organization from inheriting configuration from itself. The value compared is
    * OrganizationCode, or OrganizationKey when the code is void. For example, OrganizationCode=""
    * with OrganizationKey="ORG1" and InheritConfigFromEnterprise="ORG1" raises YCP0255. A void
    * InheritConfigFromEnterprise never raises.
    */
   private void validateInheritConfigFromEnterprise(YFSContext ctx, YFCDocument inpDoc) {

      String inheritConfigFromEnterprise = inpDoc.getDocumentElement().getAttribute("InheritConfigFromEnterprise");
      String organizationCode = inpDoc.getDocumentElement().getAttribute("OrganizationCode");
      if (YFCCommon.isVoid(organizationCode)) {
         organizationCode = inpDoc.getDocumentElement().getAttribute("OrganizationKey");

      }

      if (!YFCCommon.isVoid(inheritConfigFromEnterprise) && YFCCommon.equals(inheritConfigFromEnterprise, organizationCode)) {
         YFCException oEx = new YFCException("YCP0255");
         throw oEx;

      }
   }

   /**
    * This method modifies the organization hierarchy
    * 
    * @param env
    *                Yantra Environment
    * @param inDoc
    *                Input xml with orgnziation key provided to it
    */
   public Document modifyOrganizationHierarchy(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("modifyOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }

      try {
         YFSContext ctx = getContext(env);

         // Validate the input xml
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

         // validations to stop inheriting org config stuff from itself
         validateInheritConfigFromEnterprise(ctx, inpDoc);
         // Modify runs the same inherit-from-self check as create, then only requires a key or
         // code. It does not require an address as create does.
         validateModifyOrganizationHierarchy(ctx, inpDoc);

         YCPOrganizationManager.manageOrganizationHierarchy(ctx, inpDoc, "Modify");
         return null;
      }
      finally {
         cat.endTimer("modifyOrganizationHierarchy");
      } // end of try
   } // end of modifyOrganizationHierarchy

   /**
    * The method deletes an org hierarchy from the DB
    * 
    * @param env
    *                Yantra Environment
    * @param inDoc
    *                Input xml
    */
   public Document deleteOrganizationHierarchy(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("deleteOrganizationHierarchy");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      } // end of if

      try {
         YFSContext ctx = getContext(env);

         // Validate the input xml
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         // Delete skips the inherit-from-self check and only applies the root and key-or-code
         // rules.
         validateDeleteOrganizationHierarchy(ctx, inpDoc);

         // Call Implementation
         YCPOrganizationManager.manageOrganizationHierarchy(ctx, inpDoc, "Delete");

         return null;
      }
      finally {
         cat.endTimer("deleteOrganizationHierarchy");
      } // end of try
   } // end of deleteOrganizationHierarchy

   /**
    * This organization manages an organization hierarchy either through create,
    * modify or delete
    * 
    * @param env
    *                Yantra Environment
    * @param inDoc
    *                Input xml for manageing the organization
    */
   public Document manageOrganizationHierarchy(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("manageOrganizationHierarchy");

      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      } // end of if

      try {
         YFSContext ctx = getContext(env);
         // Validate the input xml
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         // Only the root tag is checked. No key, code or address rule is enforced before the
         // manager is called in Manage mode.
         validateOrganizationInputXML(ctx, inpDoc);

         // Call manage org hierarchy for managing
         YCPOrganizationManager.manageOrganizationHierarchy(ctx, inpDoc, "Manage");

         return null;
      }
      finally {
         cat.endTimer("manageOrganizationHierarchy");
      } // end of try
   } // end of manageOrganizationHierarchy

   /*
    * 
    * This method retrieves a Role list through listRole
    * 
    * @param env Yantra Environment
    * @param inDoc
    *                Input XML
    * 
    * When the input carries OrgRoleList/OrgRole with a RoleKey, that RoleKey
    * is used as the filter. If the input also has a different RoleKey, an
    * empty <RoleList> is returned.
    */
   public Document getRoleList(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("getRoleList");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      }
      try {
         YFSContext ctx = getContext(env);
         // Invoke the Yantra Core
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         YFCElement inElem = inpDoc.getDocumentElement();
         if (inElem != null) {
            YFCElement eOrgRoleListElem = inElem.getChildElement("OrgRoleList");
            if (eOrgRoleListElem != null) {
               YFCElement eOrgRoleElem = eOrgRoleListElem.getChildElement("OrgRole");
               // Only the first OrgRole child of OrgRoleList is looked at. An OrgRole with a void
               // RoleKey is ignored, and the input is then passed on unchanged.
               if (eOrgRoleElem != null && YFCCommon.isVoid(eOrgRoleElem.getAttribute("RoleKey")) == false) {
                  if (YFCCommon.isVoid(inElem.getAttribute("RoleKey")) == false) {
                     if (YFCCommon.equals(inElem.getAttribute("RoleKey"), eOrgRoleElem
                                 .getAttribute("RoleKey")) == false) {
                        return YFCDocument.createDocument("RoleList").getDocument();
                     }
                  } else {
                     inElem.setAttribute("RoleKey", eOrgRoleElem.getAttribute("RoleKey"));
                  }
               }
            }

         }
         // The getRoleList API template is registered against listRole before invoke. Most
         // entity-backed list and manage methods below use the same two steps.
         YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getRoleList", inpDoc, "listRole");
         YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listRole", inpDoc);
         return outDoc.getDocument();
      }
      finally {
         cat.endTimer("getRoleList");
      } // end of try
   } // end of getRoleList

   /**
    * Returns the List of Transaction Details based on Input Criteria.
    * 
    * <Transaction TransactionKey="" TransactionId="" Description="" />
    * 
    * When HoldTypeEnabled="Y" is passed, the list is built with the hold type
    * transaction associations.
    * 
    */
   public Document getTransactionList(YFSEnvironment env, Document inDoc) {
      cat.beginTimer("getTransactionList");

      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
      } // end of if

      try {
         YFSContext ctx = getContext(env);
         YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
         // Invoke the Yantra Core

         YFCElement root = inpDoc.getDocumentElement();
         String attr = root.getAttribute("HoldTypeEnabled");

         // Any HoldTypeEnabled value other than "Y", including a missing one, takes the plain
         // listTransaction path. Only "Y" builds the list through YCPHoldTypeTranList.
         if (!YFCCommon.equals(attr, "Y")) {
            YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getTransactionList", inpDoc,
                        "listTransaction");
            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listTransaction", inpDoc);
            return outDoc.getDocument();
         }

         YCPHoldTypeTranList obj = new YCPHoldTypeTranList();
         YFCDocument outDoc = obj.getTransactionList(ctx, inpDoc);
         return outDoc.getDocument();
      }
      finally {
         cat.endTimer("getTransactionList");
      } // end of try
   } // end of getTransactionList

   /*
    * 
    * This method validates the input XML to various methods which deal with
    * Service configuration
    * 
    * @param oCtx
    *                Yantra Database context
    * @param oInDoc
    *                Input xml
    */
   private void validateServiceInputXML(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateServiceInputXML");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }

      // The create, modify and delete service validators each apply only this Service root check.
      // They add no attribute rules of their own.
      if (oInDoc == null || oInDoc.getDocumentElement() == null
                  || !oInDoc.getDocumentElement().getTagName().equals("Service")) {
         throw new YFCException("YFS10363", "Service Element must be passed");
      } // end of if
   } // end of validateServiceInputXML

   private void validateCreateService(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateCreateService");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateServiceInputXML(oCtx, oInDoc);

   } // end of validateCreateService

   private void validateModifyService(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateModifyService");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateServiceInputXML(oCtx, oInDoc);

   } // end of validateModifyService

   private void validateDeleteService(YFCDBContext oCtx, YFCDocument oInDoc) {
      cat.beginTimer("validateDeleteService");
      if (cat.isVerboseEnabled()) {
         cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
      }
      validateServiceInputXML(oCtx, oInDoc);

   } // end of validateDeleteService



    public Document getServiceList(YFSEnvironment env, Document inDoc)
    {
        cat.beginTimer("getServiceList");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
        try
        {
            YFSContext ctx = getContext(env);
            YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
            YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getServiceList", inpDoc, "listService");
            // No validation runs. The input goes straight to listService, shaped by the
            // getServiceList template.
            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listService", inpDoc);
            return outDoc.getDocument();
        }
        finally
        {
            cat.endTimer("getServiceList");
        }
    }

    public Document createService(YFSEnvironment env, Document inDoc)
    {
        cat.beginTimer("createService");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
        try
        {
            YFSContext ctx = getContext(env);
            YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
            validateCreateService(ctx, inpDoc);
            // The entity call's output is discarded and null is returned. modifyService and
            // deleteService behave the same way.
            YCPEntityApi.getInstance().invoke(ctx, "createService", inpDoc);
            return null;
        }
        finally
        {
            cat.endTimer("createService");
        }
    }

    public Document modifyService(YFSEnvironment env, Document inDoc)
    {
        cat.beginTimer("modifyService");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
        try
        {
            YFSContext ctx = getContext(env);
            YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
            validateModifyService(ctx, inpDoc);
            YCPEntityApi.getInstance().invoke(ctx, "modifyService", inpDoc);
            return null;
        }
        finally
        {
            cat.endTimer("modifyService");
        }
    }

    public Document deleteService(YFSEnvironment env, Document inDoc)
    {
        cat.beginTimer("deleteService");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
        try
        {
            YFSContext ctx = getContext(env);
            YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
            validateDeleteService(ctx, inpDoc);
            YCPEntityApi.getInstance().invoke(ctx, "deleteService", inpDoc);
            return null;
        }
        finally
        {
            cat.endTimer("deleteService");
        }
    }

    public Document manageOrgRelationship(YFSEnvironment env, Document inDoc)
    {
        cat.beginTimer("manageOrgRelationship");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
        try
        {
            YFSContext ctx = getContext(env);
            YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
            YFCElement documentElement = inpDoc.getDocumentElement();
            
            // When ValidateOrgCode is "Y" (compared ignoring case), the checks run in this order:
            // FromOrgCode present and existing, RelationshipTypeID present, then ToOrgCode present
            // and existing. Any other value skips all of them.
            if (inpDoc != null && documentElement != null){
	            String validateOrgCode = documentElement.getAttribute("ValidateOrgCode");
	            if (!YFCCommon.isStringVoid(validateOrgCode) && validateOrgCode.equalsIgnoreCase("Y")){
	            	// This document is scratch space: its root is reused as the key element for
	            	// both organization lookups by OrganizationCode and is never returned. For
	            	// example, with FromOrgCode="A" and ToOrgCode="B", the first lookup uses
	            	// OrganizationCode="A", and then the same attribute is overwritten with "B".
	            	YFCDocument outDoc = YFCDocument.createDocument("OrganizationCode");
	            	String fromOrgCode = documentElement.getAttribute("FromOrgCode");
	            	if (YFCCommon.isStringVoid(fromOrgCode)){
	            		throw new YFCException("YFS10363", "FromOrgCode must be passed");
	            	}else{
	            		outDoc.getDocumentElement().setAttribute("OrganizationCode", fromOrgCode);
						if(YFCCommon.isVoid(YFS_OrganizationDBHome.getInstance().selectWithKey(ctx,outDoc.getDocumentElement()))){
		            		throw new YFCException("YCP0040", "FromOrgCode must refer to a valid organisation");
	            		}
	            	}
	            	

	            	if (YFCCommon.isStringVoid(documentElement.getAttribute("RelationshipTypeID"))){
	            		throw new YFCException("YFS10363", "RelationShipTypeID must be passed");
	            	}
	            	
	            	String toOrgCode = documentElement.getAttribute("ToOrgCode");
	            	if (YFCCommon.isStringVoid(toOrgCode)){
	            		throw new YFCException("YFS10363", "ToOrgCode must be passed");
	            	}else{
	            		outDoc.getDocumentElement().setAttribute("OrganizationCode", toOrgCode);
						if(YFCCommon.isVoid(YFS_OrganizationDBHome.getInstance().selectWithKey(ctx,outDoc.getDocumentElement()))){
		            		throw new YFCException("YCP0040", "ToOrgCode must refer to a valid organisation");
	            		}
	            	}
	            }
            }
            
            YCPTemplateManager.getInstance().setEntityTemplate(ctx, "manageOrgRelationship", inpDoc, "manageOrgRelationship");
            YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageOrgRelationship", inpDoc);
            
            
           	// Registered extenders run after the entity call unless IgnoreTransferScheduleDeletion
           	// is true. They run in registration order and receive the input document, not the
           	// output. An exception from one stops the rest and leaves the method.
           	if(!documentElement.getBooleanAttribute("IgnoreTransferScheduleDeletion")){
	        	Iterator i = orgRelationshipExtenders.iterator();
	            while(i.hasNext()){
	            	OrgRelationshipExtender orgR = (OrgRelationshipExtender) i.next();
	                orgR.handleOrgRelationship(ctx, inpDoc);
	            }
            }

            // A null entity result is returned as null. Otherwise the wrapped DOM document is
            // returned.
            if(outDoc == null)
                return null;
            else
            	return outDoc.getDocument();
        }
        finally
        {
            cat.endTimer("manageOrgRelationship");
        }
    }
    
    /**
     * Callback type for code that must react to organization relationship changes. Instances added
     * through addOrgRelationshipExtender are called by manageOrgRelationship with the context and
     * the input document.
     */
    public interface OrgRelationshipExtender{
    	void handleOrgRelationship(YFSContext ctx, YFCDocument inDoc);
    }
    
    /**
     * Static, so registrations are shared by every YCPApiImpl instance. This class only ever adds
     * to the list and never removes from it.
     */
    private static List orgRelationshipExtenders = new ArrayList();
    
    /**
     * Appends without a duplicate check, so an extender registered twice runs twice on each
     * manageOrgRelationship call.
     */
    public static void addOrgRelationshipExtender(OrgRelationshipExtender e){
    	orgRelationshipExtenders.add(e);
    }

    public Document login(YFSEnvironment env, Document inDoc)
    {
        cat.beginTimer("login");
        if(cat.isVerboseEnabled())
            cat.verbose("login API Parameters not logged for security reasons ");
        boolean bApplyPasswordPolicy = false;

        // Login extensions may replace the whole input document before anything is read from it.
        // The application id chooses the extension set, and an unregistered id falls back to
        // "HUB". The InteropUIEnvStub test comes first, and environments of neither type skip the
        // extensions entirely.
        PLTLoginExtensionRegistry pltLogExtnReg = PLTLoginExtensionRegistry.getInstance();
        if(env instanceof InteropUIEnvStub) {
            if(pltLogExtnReg.isRegistered(((InteropUIEnvStub)env).getApplicationID())) 
                inDoc = pltLogExtnReg.invokeExtensions(((InteropUIEnvStub)env).getApplicationID(), getContext(env), inDoc);
            else
                inDoc = pltLogExtnReg.invokeExtensions("HUB", getContext(env), inDoc);
        }
        else if(env instanceof YCPContext) {
            if(pltLogExtnReg.isRegistered(((YCPContext)env).getApplicationID())) 
                inDoc = pltLogExtnReg.invokeExtensions(((YCPContext)env).getApplicationID(), getContext(env), inDoc);
            else
                inDoc = pltLogExtnReg.invokeExtensions("HUB", getContext(env), inDoc);
        }

        YFCElement root = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
        try
        {
        	if(root == null)
        		throw new YFCException("YFS10363", "Login Element must be passed");          
           	String sLoginId = root.getAttribute("LoginID");
           	String tokenID = root.getAttribute("TokenId");
        	// A non-void LoginID together with a non-void TokenId marks a login without a UI. On
        	// that path the Password attribute is not used.
        	boolean noUILogin = !YFCCommon.isVoid(sLoginId) && !YFCCommon.isVoid(tokenID); 
            String sPassword = root.getAttribute("Password");
            Long timeout = root.getLongAttribute("Timeout");
            boolean fetchTimeout = root.getBooleanAttribute("FetchTimeout");
            // CreateUserToken defaults to true when the attribute is absent.
            boolean createUserToken = root.getBooleanAttribute("CreateUserToken", true);
            Map oMap = null;
            Map outMap = new HashMap();
            // LoginID is copied into Loginid on the root before selectWithKey reads the root to
            // load the user row.
            if(!YFCUtils.isVoid(sLoginId))
            	root.setAttribute("Loginid", sLoginId);
            YFS_User user=YFS_UserDBHome.getInstance().selectWithKey(getContext(env),root);
            // When no positive Timeout was passed and FetchTimeout is true, the user's session
            // timeout times 1000 is used. For example, Session_Timeout 30 gives 30000. The value
            // is cast to long before multiplying, so the product is computed in long arithmetic.
            if((timeout == null || timeout<=0) && fetchTimeout && !isVoid(user) )
            	timeout = (long)user.getSession_Timeout()*1000;
            // The attempt and success policy hooks run only when a user row was found, and both
            // share outMap. The success hook runs only after the login call returns, so a login
            // that throws skips it.
            if(!isVoid(user))
                YCPLoginPolicyManager.invokePolicyForLoginAttempt(getContext(env), user, outMap);
            // With LoginID void, the whole root element is passed to YCPSecurityManager.login
            // instead of an id and a password.
            if(!YFCUtils.isVoid(sLoginId))
            {
                if (noUILogin){
                    // The incoming token is first converted to a session id, and authentication
                    // then runs against that session id.
                    tokenID = Util.getInstance().getSessionIdFromNoUiLoginToken(tokenID);
                    oMap = YCPSecurityManager.noUILoginAuthenticate(getContext(env), sLoginId, tokenID, timeout, createUserToken);
                }else{
                    oMap = YCPSecurityManager.login(getContext(env), sLoginId, sPassword, timeout, createUserToken, root.getAttribute("Oidcuniqueid") );
                }
            }else
                oMap = YCPSecurityManager.login(getContext(env), root, timeout, createUserToken);
            if(!isVoid(user))
                YCPLoginPolicyManager.invokePolicyForLoginSuccess(getContext(env), user, outMap);
            YFCDocument retDoc = YFCDocument.createDocument("Login");
            YFCElement loginRoot=retDoc.getDocumentElement();
            // The entries of oMap become attributes of the Login root. Policy results in outMap,
            // if any, go on a PasswordPolicyResult child so they stay apart from the login
            // attributes.
            if(null!=oMap){
            	loginRoot.setAttributes(oMap);
            }
            if(outMap != null && !outMap.isEmpty()){
            	YFCElement pwdPolicyResultElem = loginRoot.createChild("PasswordPolicyResult");
            	pwdPolicyResultElem.setAttributes(outMap);
            }
            return retDoc.getDocument();
        }
        finally
        {
            cat.endTimer("login");
        }
    }

    private void validateResourceInputXML(YFCDBContext oCtx, YFCDocument oInDoc, String sElementName)
    {
        cat.beginTimer("validateResourceInputXML");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc) + ":" + sElementName);
        // Shared root check for the resource validators, with the expected tag passed in. Note
        // that the getResourcesForUser and getResourcesForUserGroup validators expect roots named
        // after the API, not User or UserGroup.
        if(oInDoc == null || oInDoc.getDocumentElement() == null || !oInDoc.getDocumentElement().getTagName().equals(sElementName))
            throw new YFCException("YFS10363", sElementName + " Element must be passed");
        else
            return;
    }

    private void validateGetResourcesForUser(YFCDBContext oCtx, YFCDocument oInDoc)
    {
        cat.beginTimer("validateGetResourcesForUser");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
        validateResourceInputXML(oCtx, oInDoc, "getResourcesForUser");
    }

    private void validateGetResourcesForUserGroup(YFCDBContext oCtx, YFCDocument oInDoc)
    {
        cat.beginTimer("validateGetResourcesForUserGroup");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
        validateResourceInputXML(oCtx, oInDoc, "getResourcesForUserGroup");
    }

    private void validateGetResourceHierarchy(YFCDBContext oCtx, YFCDocument oInDoc)
    {
        // Only logs. No root or attribute check is applied, so getResourceHierarchy accepts any
        // input.
        cat.beginTimer("validateGetResourceHierarchy");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
    }

    private void validateCreateResourceHierarchy(YFSContext ctx, YFCDocument oInDoc)
    {
        cat.beginTimer("validateCreateResourceHierarchy");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + YFCLogUtil.toString(oInDoc));
        
        validateResourceInputXML(ctx, oInDoc, "Resource");
        // After the Resource root check, permission identifiers are resolved to keys. On create
        // and modify, ResourcePermission elements can therefore name a user or group by id instead
        // of by key.
        validateAndAugmentResourcePermissionHierarchy(ctx, oInDoc,true);
    }
    
	private void validateAndAugmentResourcePermissionHierarchy(
			YFSContext ctx, YFCDocument oInDoc, boolean createRes) {
		// getElementsByTagName searches the whole input at any depth, so permission lists on
		// nested resources are also found and augmented.
		YFCElement oRootElement = oInDoc.getDocumentElement();
	    YFCNodeList resourcePermissionList = oRootElement.getElementsByTagName("ResourcePermissionList");
	    		
	    if(resourcePermissionList.getLength() > 0)
	    {
	    	validateCreateResourcePermissionList(ctx, resourcePermissionList,createRes);
	    }
	}

	/**
	 * For each ResourcePermission, counts how many of Loginid, UserKey, UsergroupId and
	 * UsergroupKey are set. Only when exactly one is set is anything resolved: a Loginid becomes
	 * UserKey, and a UsergroupId becomes UsergroupKey. For example, Loginid="u1" alone gets
	 * UserKey set, while Loginid with UserKey triggers no lookup.
	 */
	private void validateCreateResourcePermissionList(YFSContext ctx, YFCNodeList nodeList,boolean createRes){
		for(int i = 0; i < nodeList.getLength(); i++)
	    {
			YFCElement resPermList = (YFCElement) nodeList.item(i);
			YFCNodeList resourcePermissions = resPermList.getElementsByTagName("ResourcePermission");
	    	if(resourcePermissions.getLength() > 0){
	    		for(int j = 0; j < resourcePermissions.getLength(); j++){
	    			YFCElement resPerm = (YFCElement) resourcePermissions.item(j);
	    			String loginId = resPerm.getAttribute("Loginid");
	    			String userKey = resPerm.getAttribute("UserKey");
	    			String userGroupId = resPerm.getAttribute("UsergroupId");
	    			String userGroupKey = resPerm.getAttribute("UsergroupKey");
	    			int valuesPresent = 0;
	    			if(!YFCUtils.isVoid(loginId)){
	    				valuesPresent++;
	    			}
	    			if(!YFCUtils.isVoid(userKey)){
	    				valuesPresent++;
	    			}
	    			if(!YFCUtils.isVoid(userGroupId)){
	    				valuesPresent++;
	    			}
	    			if(!YFCUtils.isVoid(userGroupKey)){
	    				valuesPresent++;
	    			}
	    			if(valuesPresent == 1){
	    				if(!YFCCommon.isVoid(loginId)){
	    					YFS_User u 	= YFS_UserImpl.selectWithLoginID(ctx, loginId);
	    					if(u==null){
	    						// A Loginid that matches no user stops the whole validation, and
	    						// the message lists all four identifiers.
	    						throwCreateResourceException("Loginid does not exist.",resPerm);
	    					}else{
	    					String key = YFS_UserImpl.selectWithLoginID(ctx, loginId).getUser_Key();
	    					resPerm.setAttribute("UserKey", key);
	    					}
	    				}
	    				
	    				if(!YFCCommon.isVoid(userGroupId)){
	    					YFS_User_Group ug = YFS_User_GroupImpl.selectWithUsergroupID(ctx, userGroupId);
	    					if(ug==null){
	    						throwCreateResourceException("UsergroupId does not exist.",resPerm);
	    					}else{
	    					String key = ug.getUsergroup_Key();
	    					resPerm.setAttribute("UsergroupKey", key);
	    					}
	    				}
	    				
	    			}
	    		}
	    	}
	    }
	}
	
	/**
	 * Builds the exception from the given cause text and attaches all four identifier attributes
	 * of the permission element, so the caller sees exactly what was supplied. It always throws.
	 */
	private void throwCreateResourceException(String exceptionCause,YFCElement rootNode){
		YFCException ex =  new YFCException(exceptionCause,"Missing Mandatory Fields for ResourcePermission");
		ex.setAttribute("Loginid", rootNode.getAttribute("Loginid"));
		ex.setAttribute("UserKey", rootNode.getAttribute("UserKey"));
		ex.setAttribute("UsergroupId", rootNode.getAttribute("UsergroupId"));
		ex.setAttribute("UsergroupKey", rootNode.getAttribute("UsergroupKey"));
		throw ex;
	}

    private void validateModifyResourceHierarchy(YFSContext ctx, YFCDocument oInDoc)
    {
        cat.beginTimer("validateModifyResourceHierarchy");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + YFCLogUtil.toString(oInDoc));
     
        validateResourceInputXML(ctx, oInDoc, "Resource");
        // Modify resolves login and group ids to keys in the same way as create.
        validateAndAugmentResourcePermissionHierarchy(ctx, oInDoc,false);
    }

    private void validateDeleteResourceHierarchy(YFCDBContext oCtx, YFCDocument oInDoc)
    {
        cat.beginTimer("validateDeleteResourceHierarchy");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
        // Delete only checks for the Resource root. No permission identifiers are resolved.
        validateResourceInputXML(oCtx, oInDoc, "Resource");
    }

    public Document getResourcesForUser(YFSEnvironment oEnv, Document inDocUser)
    {
        cat.beginTimer("getResourcesForUser");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDocUser));
        try
        {
        	    YFSContext ctx = getContext(oEnv);
                YFCDocument inpDoc = YFCDocument.getDocumentFor(inDocUser);
                validateGetResourcesForUser(ctx, inpDoc);
                // Runs after the root check, so the attribute rules apply only to a root named
                // getResourcesForUser. The template is fetched only after both checks pass.
                additionalValidationsForGetResourcesForUser(ctx, inpDoc);
            	YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(ctx, "getResourcesForUser", inpDoc);
                return YCPSecurityManager.getResourceHierarchyForUser(ctx, inpDoc, oTpl).getDocument();
        }
        finally
        {
            cat.endTimer("getResourcesForUser");
        }
    }
    private void additionalValidationsForGetResourcesForUser(YFSContext ctx,
			YFCDocument inpDoc) {
		// Requires UserKey or Loginid (YCP0078). Void ResourceKey and ResourceId attributes are
		// removed from the input, so the security manager does not see them. The user must then
		// exist (YCP0084), and if a resource was named it must exist too (YCP0094).
		YFCElement root = inpDoc.getDocumentElement();
        String userKey = root.getAttribute("UserKey");
        String loginId = root.getAttribute("Loginid");
        String resourceId = root.getAttribute("ResourceId");
        String resourceKey = root.getAttribute("ResourceKey");
        
        if(isVoid(userKey) && isVoid(loginId)){
        	throw  new YFCException("YCP0078");
        }
        
        // if resourceKey input is uninitialized string, remove it
        if(isVoid(resourceKey))
        	root.removeAttribute("ResourceKey");
        	
        // if resourceId input is uninitialized string, remove it
        if(isVoid(resourceId))
        	root.removeAttribute("ResourceId");
         
        validateUser(ctx, userKey, loginId);
        validateResource(ctx, resourceId, resourceKey);
	}

	/**
	 * UserKey takes precedence over Loginid when both are set: the first is a primary-key select,
	 * the second a select by login id. If both are void, no lookup runs and YCP0084 is thrown.
	 */
	private void validateUser(YFSContext ctx, String userKey, String loginId) {
		YFS_User oUser = null;
		if(!isVoid(userKey)){
			oUser = YFS_UserDBHome.getInstance().selectWithPK(ctx, userKey);
        }else if ( !isVoid(loginId)) {
        	oUser = YFS_UserDBHome.getInstance().selectWithLoginID(ctx,loginId);
		}
		if(oUser ==null) 
			throw new YFCException("YCP0084");
	}
    



	
	/*
	 * Validates whether the passed Resource Id (or) Resource Key refers to an existing resource.
	 * Nothing is checked when both are empty.
	 * 
	 * @param ctx
	 * @param resourceId
	 * @param resourceKey
	 */
	private void validateResource(YFSContext ctx, String resourceId, String resourceKey) {
		
		YFS_Resource oResource = null;
		
		if ( YFCObject.isVoid(resourceKey) && YFCObject.isVoid(resourceId) ){
			return;
		}
		
		// ResourceKey takes precedence over ResourceId. A ResourceId is matched by an equality
		// query on RESOURCE_ID, and a missing row gives YCP0094.
		if ( ! YFCObject.isVoid(resourceKey)) {
			oResource = YFS_ResourceDBHome.getInstance().selectWithPK(ctx, resourceKey);
		} else if ( ! YFCObject.isVoid(resourceId)) {
			PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQueryBuilder.appendString("RESOURCE_ID", "=", resourceId);			
			oResource = YFS_ResourceDBHome.getInstance().selectWithWhere(ctx, pltQueryBuilder);
		}
		
		if (oResource == null ) {
			throw new YFCException("YCP0094");
		}
	}	


	/*
	 * This api gets all the resource for the group passed.
	 * 
	 * @param oEnv
	 * @param inDocGroup
	 * @return
	 */
	public Document getResourcesForUserGroup(YFSEnvironment oEnv, Document inDocGroup) {

		cat.beginTimer("getResourcesForUserGroup");		
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(inDocGroup));

		try {
			YFSContext ctx = getContext(oEnv);			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDocGroup);
			validateGetResourcesForUserGroup (ctx, inpDoc);

			YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(
					ctx, "getResourcesForUserGroup", inpDoc);
			// Only the root tag is checked before the security manager builds the group's resource
			// hierarchy with the found template, which may be null.
			return YCPSecurityManager.getResourceHierarchyForGroup(ctx,inpDoc,oTpl).getDocument();
			
		} finally {
			cat.endTimer("getResourcesForUserGroup");
		}
	}

	/**
	 * Get resource hierarchy
	 * 
	 * @param oEnv
	 * @param docResource
	 * @return
	 */
	public Document getResourceHierarchy(YFSEnvironment oEnv, Document docResource) {

		cat.beginTimer("getResourceHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(docResource));

		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(docResource);
			validateGetResourceHierarchy(ctx, inpDoc);

			YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(ctx, "getResourceHierarchy",inpDoc);
			// The template may be null, and it is passed to the security manager as is.
			return YCPSecurityManager.getResourceHierarchy(ctx,inpDoc,oTpl).getDocument();
			
		} finally {
			cat.endTimer("getResourceHierarchy");
		}
	}

	/**
	 * Create resources from the passed hierarchy
	 * 
	 * @param oEnv
	 * @param docResource
	 * @return
	 */
	public Document createResourceHierarchy(YFSEnvironment oEnv, Document docResource) {

		cat.beginTimer("createResourceHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(docResource));
			
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(docResource);
			validateCreateResourceHierarchy(ctx, inpDoc);
			
			// The root handed to the manager already has user and group keys filled in by the
			// validator.
			YCPSecurityManager.createResourceHierarchy(ctx, inpDoc.getDocumentElement());
			
			return null;
			
		} finally {
			cat.endTimer("createResourceHierarchy");
		}
	}

	/**
	 * Modify resource hierarchy
	 * 
	 * @param oEnv
	 * @param docResource
	 * @return
	 */
	public Document modifyResourceHierarchy(YFSEnvironment oEnv, Document docResource) {

		cat.beginTimer("modifyResourceHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(docResource));
			
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(docResource);
			validateModifyResourceHierarchy(ctx, inpDoc);
			
			YCPSecurityManager.updateResourceHierarchy(ctx, inpDoc.getDocumentElement());
			
			return null;
			
		} finally {
			cat.endTimer("modifyResourceHierarchy");
		}
	}

	/**
	 * Delete resource hierarchy.
	 * 
	 * @param oEnv
	 * @param docResource
	 * @return
	 */
	public Document deleteResourceHierarchy(YFSEnvironment oEnv, Document docResource) {

		cat.beginTimer("deleteResourceHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(docResource));
			
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(docResource);
			validateDeleteResourceHierarchy(ctx, inpDoc);
			
			YCPSecurityManager.deleteResourceHierarchy(ctx, inpDoc.getDocumentElement());
			
			return null;
			
		} finally {
			cat.endTimer("deleteResourceHierarchy");
		}
	}

	/**
	 * validates the input xml for modify menu
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateModifyMenuHierarchy(YFCDBContext oCtx, YFCDocument oInDoc) {
		cat.beginTimer("validateModifyMenuHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
		
		//check for missing parameters
		if(YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("MenuKey"))){
			// Modify and delete need MenuKey on the root. No root tag name is checked, so any
			// element name passes.
			throw new YFCException("YFS10364", "Menu:MenuKey");
		}
	}

	/**
	 * validates the input xml for delete menu
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateDeleteMenuHierarchy(YFCDBContext oCtx, YFCDocument oInDoc) {
		cat.beginTimer("validateDeleteMenuHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
		
		//check for missing parameters
		if(YFCUtils.isVoid(oInDoc.getDocumentElement().getAttribute("MenuKey"))){
			throw new YFCException("YFS10364", "Menu:MenuKey");
		}
	}

	/**
	 * Returns the menu hierarchy for the user, shaped by the API template.
	 * 
	 * @param oEnv
	 * @param inDocUserApp
	 * @return
	 */
	public Document getMenuHierarchyForUser(YFSEnvironment oEnv, Document inDocUserApp) {

		cat.beginTimer("getMenuHierarchyForUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(inDocUserApp));
			
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDocUserApp);

			// No validation runs. The template root, or null, shapes the menu tree, and the -1
			// argument is passed as is.
			YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(ctx,"getMenuHierarchyForUser",inpDoc);

			YFCElement elem = null;
			elem = (oTpl == null) ? null : oTpl.getDocumentElement();

			return YCPSecurityManager.getMenuHierarchyForUser(ctx,inpDoc, -1,elem).getDocument();
			
		} finally {
			cat.endTimer("getMenuHierarchyForUser");
		}
	}

	/**
	 * Creates a menu hierarchy.
	 * 
	 * @param oEnv
	 * @param docMenu
	 * @return
	 */
	public Document createMenuHierarchy(YFSEnvironment oEnv, Document docMenu) {

		cat.beginTimer("createMenuHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(docMenu));
			
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(docMenu);
	
			// Create has no validator. The root element goes to the security manager unchecked.
			YCPSecurityManager.createMenuHierarchy(
					ctx, 
					inpDoc.getDocumentElement());		    
	
			return null;		
			
		} finally {
			cat.endTimer("createMenuHierarchy");
		}
	}

	/**
	 * modifies the menu hiearchy
	 * 
	 * @param oEnv
	 * @param docMenu
	 * @return
	 */
	public Document modifyMenuHierarchy(YFSEnvironment oEnv, Document docMenu) {

		cat.beginTimer("modifyMenuHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(docMenu));
			
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(docMenu);
			validateModifyMenuHierarchy(ctx, inpDoc);
			
			YCPSecurityManager.updateMenuHierarchy(
					ctx, 
					inpDoc.getDocumentElement());
			
			return null;
			
		} finally {
			cat.endTimer("modifyMenuHierarchy");
		}
	}

	/**
	 * delete the Menu hiearchy
	 * 
	 * @param oEnv
	 * @param docMenu
	 * @return
	 */
	public Document deleteMenuHierarchy(YFSEnvironment oEnv, Document docMenu) {

		cat.beginTimer("deleteMenuHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(docMenu));
			
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(docMenu);
			validateDeleteMenuHierarchy(ctx, inpDoc);
			
			YCPSecurityManager.deleteMenuHierarchy(
					ctx, 
					inpDoc.getDocumentElement());
	
			return null;			
			
		} finally {
			cat.endTimer("deleteMenuHierarchy");
		}
	}

	
	/**
	 * validates the input xml 
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateUserInputXML(YFCDBContext oCtx, YFCDocument oInDoc) {
		cat.beginTimer("validateUserInputXML");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":"	+ YFCLogUtil.toString(oInDoc));
		// Shared User root check. The get, create, modify and delete validators call it and add
		// nothing else.
		if(oInDoc == null || oInDoc.getDocumentElement()==null || ! oInDoc.getDocumentElement().getTagName().equals("User")){
			throw new YFCException("YFS10363","User Element must be passed");
		}
	}

	/**
	 * validate the API inputs
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateGetUserHierarchy(YFCDBContext oCtx, YFCDocument oInDoc){
		cat.beginTimer("validateGetUserHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":"	+ YFCLogUtil.toString(oInDoc));
		validateUserInputXML(oCtx, oInDoc);
	}
	/**
	 * validate the API inputs
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateCreateUserHierarchy(YFCDBContext oCtx, YFCDocument oInDoc){
		cat.beginTimer("validateCreateUserHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":"	+ YFCLogUtil.toString(oInDoc));
		validateUserInputXML(oCtx, oInDoc);
		
	}
	/**
	 * validate the input xml
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateModifyUserHierarchy(YFCDBContext oCtx, YFCDocument oInDoc){
		cat.beginTimer("validateModifyUserHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":"	+ YFCLogUtil.toString(oInDoc));
		
		validateUserInputXML(oCtx, oInDoc);
	}
	/**
	 * validate the API inputs
	 * @param oCtx
	 * @param oInDoc
	 */
	private void validateDeleteUserHierarchy(YFCDBContext oCtx, YFCDocument oInDoc){
		cat.beginTimer("validateDeleteUserHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":"	+ YFCLogUtil.toString(oInDoc));
		validateUserInputXML(oCtx, oInDoc);
	}

	/**
	 * Deletes User Hierarchy
	 * 
	 * @param oEnv
	 * @param docUser
	 * @return
	 */
	public Document deleteUserHierarchy(YFSEnvironment oEnv, Document docUser) {
		cat.beginTimer("deleteUserHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(docUser));
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(docUser);
			validateDeleteUserHierarchy(ctx, inpDoc);
			
			// Only the root tag is validated before the user hierarchy is deleted. The API returns
			// null.
			YCPSecurityManager.deleteUserHierarchy(
					ctx, 
					inpDoc.getDocumentElement());

			return null;
		} finally {
			cat.endTimer("deleteUserHierarchy");
		}
	}

	/**
	 * creates User Hierarchy from the passed input document and returns the created user
	 * without its password.
	 * 
	 * @param oEnv
	 * @param docUser
	 * @return
	 */
	public Document createUserHierarchy(YFSEnvironment oEnv, Document docUser) {
		cat.beginTimer("createUserHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(docUser));
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(docUser);
			validateCreateUserHierarchy(ctx, inpDoc);
			
			/* SETTING ACTIVATE FLAG TO 'Y' WHEN MISSING OR SPECIFIED WITH EMPTY STRING */
			String activateFlag = inpDoc.getDocumentElement().getAttribute("Activateflag");
			if(activateFlag==null || activateFlag.length()==0)
			{
				inpDoc.getDocumentElement().setAttribute("Activateflag", "Y");
			}
			
			String code = inpDoc.getDocumentElement().getAttribute("DepartmentCode");
			String orgCode = inpDoc.getDocumentElement().getAttribute("OrganizationKey");
			String IsCust = inpDoc.getDocumentElement().getAttribute("IsCustomer");
			
			// A missing OrganizationKey defaults to "DEFAULT" and is written back, so the
			// department lookup and the user creation both use the same organization.
			if (YFCCommon.isVoid(orgCode))
			{	
				orgCode = "DEFAULT";
				inpDoc.getDocumentElement().setAttribute("OrganizationKey", orgCode);
				
			}
			// A DepartmentCode is converted to a DepartmentKey within that organization. The code
			// attribute stays on the input as well.
			if (!YFCCommon.isVoid(code))
			{
			String key =YCPDepartmentManager.getDepartmentkey(ctx, code, orgCode);
							
			inpDoc.getDocumentElement().setAttribute("DepartmentKey", key);
			}
			
			// IsCustomer is kept only when it equals "Y" ignoring case. Any other value, such as
			// "n" or "", removes the attribute, so it behaves as if it had not been passed.
			if(inpDoc.getDocumentElement().hasAttribute("IsCustomer")&& !("Y".equalsIgnoreCase(IsCust)))
			{
				inpDoc.getDocumentElement().removeAttribute("IsCustomer");
			}
			
			YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(ctx, "createUserHierarchy", inpDoc);
			YFCDocument outDoc = null;
			if(oTpl!=null) {
				outDoc = YCPSecurityManager.createUserHierarchy(ctx, inpDoc,oTpl.getDocumentElement());
			} else {
				outDoc = YCPSecurityManager.createUserHierarchy(ctx, inpDoc, null);
			}			
			// Removal applies to the root of the manager's output only. A Password attribute on
			// any nested element is left as it is.
			outDoc.getDocumentElement().removeAttribute("Password");
			return outDoc.getDocument();
			
		} finally {
			cat.endTimer("createUserHierarchy");
		}
	}

	/**
	 * modify Userhirearchy 
	 * Does the necessary updates/changes to user
	 * 
	 * @param oEnv
	 * @param docUser
	 * @return
	 */
	public Document modifyUserHierarchy(YFSEnvironment oEnv, Document docUser) {
		cat.beginTimer("modifyUserHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(docUser));
		try {
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(docUser);
			validateModifyUserHierarchy(ctx, inpDoc);
			String IsCust = inpDoc.getDocumentElement().getAttribute("IsCustomer");
			// Same IsCustomer rule as in create, applied before the update.
			if(inpDoc.getDocumentElement().hasAttribute("IsCustomer") && !("Y".equalsIgnoreCase(IsCust)))
			{
				inpDoc.getDocumentElement().removeAttribute("IsCustomer");
			}
			YCPSecurityManager.updateUserHierarchy(ctx, inpDoc.getDocumentElement());
			
			return null;
		} finally {
			cat.endTimer("modifyUserHierarchy");
		}
	}

	/**
	 * Returns the user hierarchy without the password.
	 */
	public Document getUserHierarchy(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getUserHierarchy");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
			
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			validateGetUserHierarchy(ctx, inpDoc);
			
			//find a suitable template and pass it into the Security MGR API
			YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(ctx, "getUserHierarchy", inpDoc);
			YFCDocument outDoc = null;
			if(oTpl == null) {
				outDoc = YCPSecurityManager.getUserHierarchy(ctx, inpDoc, -1, null);
			} else {
				outDoc = YCPSecurityManager.getUserHierarchy(ctx, inpDoc, -1, oTpl.getDocumentElement());
			}					
			// As in createUserHierarchy, only the output root loses its Password attribute.
			outDoc.getDocumentElement().removeAttribute("Password");
			return outDoc.getDocument();
			
		} finally {
			cat.endTimer("getUserHierarchy");
		}
	}

	/**
	 * Sends a mail described by the input document.
	 */
	public Document sendMail(YFSEnvironment oEnv, Document inDoc) {

		cat.beginTimer("sendMail");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(inDoc));
			
		try {
			// No validation runs here. The whole input goes to the mail manager and null is
			// returned.
			YCPCommManager.sendMail(getContext(oEnv), YFCDocument.getDocumentFor(inDoc));
			return null;
			
		} finally {
			cat.endTimer("sendMail");
		}
	}

	public Document logError(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("logError");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"	+ YFCLogUtil.toString(inDoc));
			
		try {
			YFCElement root = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
			if (root == null) {
				throw new YFCException("YCP0042");
			}
			String sErrorString = root.getAttribute("ErrorString");
			
			// The log source label joins "APIImpl:", the context's user id and its program id with
			// colons. For example, user "u1" and program "P" give "APIImpl:u1:P". ErrorString may
			// be void and is logged as it is.
			YFSSystem.log("APIImpl:"+getContext(env).getUserID()+":"+getContext(env).getProgID(),sErrorString);
			return null;
			
		} finally {
			cat.endTimer("logError");
		}
	}

	public Document createException(YFSEnvironment oEnv, Document inXMLDoc) {
		
		cat.beginTimer("createException");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(inXMLDoc));
			
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
			// Creation is delegated to the inbox manager, and its document is returned unchanged.
			YFCDocument oDoc = YCPInboxManager.createException(this.getContext(oEnv), inpDoc);
			return oDoc.getDocument();
			
		} finally {
			cat.endTimer("createException");
		}
	}

	public Document getNextException(YFSEnvironment oEnv, Document inXMLDoc) {
		
		cat.beginTimer("getNextException");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(inXMLDoc));
		
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
			// The next exception is delegated to the inbox manager, whose output is returned
			// directly.
			YFCDocument oDoc = YCPInboxManager.getNextException(this.getContext(oEnv), inpDoc);
			return oDoc.getDocument();
			
		} finally {
			cat.endTimer("getNextException");
		}
	}



	public Document getExceptionListForUser(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("getExceptionListForUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
			// Delegates straight to the inbox manager. There is no validation here.
			YFCDocument oDoc = YCPInboxManager.getExceptionListForUser(getContext(oEnv), inpDoc);
			return oDoc.getDocument();
		} finally {
			cat.endTimer("getExceptionListForUser");

		}
	}

	public Document assignException(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("assignException");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try{
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
			// Assigning, unassigning and updating references delegate to the inbox manager and
			// return null. Validation, if any, takes place in the manager.
			YCPInboxManager.assignException(getContext(oEnv), inpDoc);
			return null;
		}finally{
			cat.endTimer("assignException");

		}
	}

	public Document unassignException(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("unassignException");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try{
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
		YCPInboxManager.unassignException(getContext(oEnv), inpDoc);
		return null;
		}finally{
			cat.endTimer("unassignException");

		}
	}

	public Document updateExceptionReferences(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("updateExceptionReferences");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try{
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
		YCPInboxManager.updateExceptionReferences(getContext(oEnv), inpDoc);
		return null;
		}finally{
			cat.endTimer("updateExceptionReferences");

		}
	}

	public Document resolveException(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("resolveException");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try {
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
		// Unlike assign and unassign, resolving returns the manager's output document.
		YFCDocument oDoc = YCPInboxManager.resolveException(getContext(oEnv), inpDoc);
		return oDoc.getDocument();
		}finally{
			cat.endTimer("resolveException");

		}
	}

	public Document getAlertStatisticsForUser(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("getAlertStatisticsForUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);

			// Alert statistics are computed by the inbox manager for the input given.
			YFCDocument outDoc = YCPInboxManager.getAlertStatisticsForUser(getContext(oEnv), inpDoc);
			return outDoc.getDocument();
		} finally{
			cat.endTimer("getAlertStatisticsForUser");
		}
	}

	public Document getExceptionList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getExceptionList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement input = inpDoc.getDocumentElement();

            // The data filter for getExceptionList is added to the input only when the data
            // security extension is not enabled. The element returned by addFilter replaces input
            // from here on.
            if(!PLTDataSecurityUtil.getInstance().isDataSecurityExtensionEnabled()) {
			    input = YCPDataFilter.addFilter(ctx, input, "getExceptionList");
            }
			YCPInboxUtilManagerImpl oManager = new YCPInboxUtilManagerImpl();
			// The where clause is built from the possibly filtered element and the order-by from
			// the inbox home. The output builder then receives the original inpDoc together with
			// these.
			PLTQueryBuilder pltQryBuilder = oManager.getExceptionWhereClausePS(ctx, input);

			String orderBy = YFS_InboxDBHome.getInstance().getOrderByClause(ctx, input);
			return oManager.getExceptionOutputDoc(ctx, "getExceptionList", inpDoc, pltQryBuilder, orderBy).getDocument();
		} finally {
			cat.endTimer("getExceptionList");

		}
	}

	public Document getExceptionTypeList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getExceptionTypeList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement input = inpDoc.getDocumentElement();

			YCPInboxUtilManagerImpl oManager = new YCPInboxUtilManagerImpl();

			// Exception types get no data filter. The where clause and the order-by both come
			// straight from the input root.
			PLTQueryBuilder pltQryBuilder = oManager.getExceptionTypeWhereClausePS(ctx, input);
			String orderBy = YFS_Exception_TypeDBHome.getInstance().getOrderByClause(ctx, input);

			YFCDocument outDoc = oManager.getExceptionTypeOutputDoc(ctx, "getExceptionTypeList", inpDoc, pltQryBuilder, orderBy);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getExceptionTypeList");
		}
	}

	public Document getExceptionDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getExceptionDetails");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getExceptionDetails", inpDoc, "getInbox");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getInbox", inpDoc);

			// A null result from getInbox becomes YFS10001, with the whole input XML attached as a
			// string attribute so the failed lookup can be traced.
			if (outDoc == null) {
				YFCException ex = new YFCException("YFS10001");
				ex.setAttribute("Input XML", inpDoc.getString());
				throw ex;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getExceptionDetails");
		}
	}

	// Returns the list of Date Types
	public Document getDateTypeList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getDateTypeList");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext ctx = getContext(env);


			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement inpDocElem = inpDoc.getDocumentElement();
			// The root must be DateType, otherwise YCP0073 is raised.
			if (inpDoc == null || inpDocElem == null || !inpDocElem.getTagName().equals("DateType"))
				throw new YFCException("YCP0073");

			YFCDocument outDoc = null;

			// The getDateTypeList API template is fetched directly and its root is passed to
			// invoke, instead of registering the template through setEntityTemplate.
			YFCDocument oTemplate = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getDateTypeList", null, null);

			outDoc = YCPEntityApi.getInstance().invoke(ctx, "listDateType", inpDoc,oTemplate.getDocumentElement());
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		}finally{
		cat.endTimer("getDateTypeList");
		}

	}

	// Returns the details of the Date Type
	public Document getDateTypeDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getDateTypeDetails");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext ctx = getContext(env);


			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement inpDocElem = inpDoc.getDocumentElement();
			if (inpDoc == null || inpDocElem == null || !inpDocElem.getTagName().equals(
					"DateType"))
				throw new YFCException("YCP0073");

			// A process type row found from the same root fills in ProcessTypeKey. A date type is
			// then identified by DateTypeKey alone, or by DateTypeId together with ProcessTypeKey.
			// YCP0072 is raised otherwise.
			YFS_Process_Type oProcessType = YFS_Process_TypeDBHome.getInstance().selectWithKey(ctx, inpDocElem);
			if (oProcessType != null)
				inpDocElem.setAttribute("ProcessTypeKey", oProcessType.getProcess_Type_Key());

			if (YFCObject.isVoid(inpDocElem.getAttribute("DateTypeKey")) && (YFCObject.isVoid(inpDocElem.getAttribute("DateTypeId")) || YFCObject.isVoid(inpDocElem.getAttribute("ProcessTypeKey"))))
			{
				throw new YFCException("YCP0072");
			}

			YFCDocument outDoc = null;

			YFCDocument oTemplate = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getDateTypeDetails",null, null);

			outDoc = YCPEntityApi.getInstance().invoke(ctx, "getDateType", inpDoc,oTemplate.getDocumentElement());
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		}finally{
		cat.endTimer("getDateTypeDetails");
		}
	}

	// Creates the Calendar

	public Document createCalendar(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("createCalendar");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext ctx = getContext(env);
			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		    // A new YCPManageCalendar is created for each call, and its output is returned without
		    // any check here.
		    YCPManageCalendar oMgCal = new YCPManageCalendar();
			YFCDocument outDoc = oMgCal.createCalendar(ctx, inpDoc);
			
			return outDoc.getDocument();
		}finally{
		cat.endTimer("createCalendar");
		}

	}

	/**
	   * <PRE>
	   * <p/>
	   * This API returns the calendar information. For the details refer to YCPCalendarDetails::getCalendarDetails API.
	   *
	   * </PRE>
	   *
	   * @param env     A valid YFSEnvironment object
	   * @param inDoc   Calendar Definition
	   * @return        Calendar Definition details
	   */
	public Document getCalendarDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCalendarDetails");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext ctx = getContext(env);
			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		    // Calendar details are built by a fresh YCPCalendarDetails. No template or validation
		    // is applied here.
		    YCPCalendarDetails oCalDtls = new YCPCalendarDetails();
			YFCDocument outDoc = oCalDtls.getCalendarDetails(ctx, inpDoc);
			
			return outDoc.getDocument();
		}finally{
		cat.endTimer("getCalendarDetails");
		}
	}

	// API to get the calendar day details

	public Document getCalendarDayDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCalendarDayDetails");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext ctx = getContext(env);
			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		    // Day details come from a fresh YCPCalendarDayDetails.
		    YCPCalendarDayDetails oCalDtls = new YCPCalendarDayDetails();
			YFCDocument outDoc = oCalDtls.getCalendarDayDetails(ctx, inpDoc);
			
			return outDoc.getDocument();
		}finally{
		cat.endTimer("getCalendarDayDetails");
		}
	}

	// API to change the calendar details

	public Document changeCalendar(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("changeCalendar");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));

		try{
			YFSContext ctx = getContext(env);
			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		    // Changes go through the same manager class as create.
		    YCPManageCalendar oMgCal = new YCPManageCalendar();
			YFCDocument outDoc = oMgCal.changeCalendar(ctx, inpDoc);
			
			return outDoc.getDocument();
		}finally{
		cat.endTimer("changeCalendar");
		}
	}

	// API to delete the calendar
    public Document deleteCalendar(YFSEnvironment env, Document inDoc) {
    	cat.beginTimer("deleteCalendar");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
    	try{
			YFSContext ctx = getContext(env);
			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// Deletion goes through the entity API without a template, and null is returned.
			YCPEntityApi.getInstance().invoke(ctx,"deleteCalendar", inpDoc);
			
			return null;
    	}finally{
		cat.endTimer("deleteCalendar");
		}
	}

	/**
	 * Obtains the database connection parameters.
	 *
	 * @param env     A valid datasource object
	 * @param inDoc   ignored
	 * @return  the database connection parameters.
	 *
	 */

	public Document getDBConnParams(YFSEnvironment env, Document inDoc) {
	    cat.beginTimer("getDBConnParams");
	    try {
	        // The environment is cast to YFSContext directly rather than through getContext, so
	        // any other environment type fails with a ClassCastException. Parameters are not
	        // logged.
	        YFCDocument outDoc = YCPSecurityManager.getDBConnParams((YFSContext)env);
	        return outDoc.getDocument();
	    }
	    finally {
	        cat.endTimer("getDBConnParams");
	    }
	}


	/**
	 * Obtains the type of Database Management System (DBMS) software the system is running on.
	 *
	 * <br>
	 * <br>
	 *
	 * <pre>
	 * </pre>
	 *
	 * @param env     A valid datasource object
	 * @param inDoc   ignored
	 * @return  indicates the DBMS software.
	 *
	 */

	public Document getDBMSType(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getDBMSType");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try {
			// Same direct cast as getDBConnParams.
			YFCDocument outDoc = YCPSecurityManager.getDBMSType((YFSContext)env);
			return outDoc.getDocument();
		}
		finally {
			cat.endTimer("getDBMSType");
		}
	}

	/**
	 * Obtains the property information.
	 *
	 * <br>
	 * <br>
	 *
	 * <pre>
	 * </pre>
	 *
	 * @param env     A valid datasource object
	 * @param inDoc   An XML containing the name of the file as attribute and the corresponding  properties as child elements of format.
	 * 				  Sample XML:<br>
	 *                 <Property FileName="FileName">
	 *  					<Property Name="prop name1" Value="prop value1/>
	 * 					<Property Name="prop name1" Value="prop value2/>
	 * 				 </Property>
	 * @return  Elements corresponding to the respective property files.
	 *
	 */

	public Document getProperty(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getProperty");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext oCtx = getContext(env);



			// The root must be present (YCP0042). The input is then wrapped again and handed to
			// the property manager.
			YFCElement root = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
			if (root == null)
				throw new YFCException("YCP0042");
			YFCDocument retDoc = YCPPropertyManager.getInstance().getProperty(oCtx, YFCDocument.getDocumentFor(inDoc));
			return retDoc.getDocument();
		}finally{
		cat.endTimer("getProperty");
		}
	}


    public org.w3c.dom.Document multiApi(YFSEnvironment env, org.w3c.dom.Document doc) throws YFSException, java.rmi.RemoteException
    {
    	cat.beginTimer("multiApi");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(doc));

        try{
	        YCPMultiApiImpl multiApi = new YCPMultiApiImpl();
	        // A new YCPMultiApiImpl is created for each call, and the environment and raw document
	        // are passed through unchanged.
	        return multiApi.multiApi(env, doc);

    }finally {
		cat.endTimer("multiApi");
    	}
    }

	public Document synchronizeUsers(YFSEnvironment env, Document inpDoc) throws YFSException, RemoteException {
		cat.beginTimer("synchronizeUsers");

		try {
			YCPUserSynchronizer userSync = new YCPUserSynchronizer(getContext(env), YFCDocument.getDocumentFor(inpDoc));

			YFCDocument outDoc = userSync.synchronizeUsers();

			if (outDoc == null)
				return null;

			// The output's DepartmentKey is replaced by a DepartmentCode. The code is first set to
			// "", so it is present even when there is no key. For example, key "K1" with
			// department code "SALES" gives DepartmentCode="SALES" and no DepartmentKey.
			String key = outDoc.getDocumentElement().getAttribute("DepartmentKey");
			outDoc.getDocumentElement().removeAttribute("DepartmentKey");
			outDoc.getDocumentElement().setAttribute("DepartmentCode", "");
			if (!YFCCommon.isVoid(key)) {
				String code = YCPDepartmentManager.getDepartmentCode(getContext(env), key);
				outDoc.getDocumentElement().setAttribute("DepartmentCode", code);
			}

			return outDoc.getDocument();
		} finally {
			cat.endTimer("synchronizeUsers");
		}
	}

	/**
	 * <pre>
	 * Returns the modification type attribute details for the given input.
	 * </pre>
	 */
	public Document getModificationTypeAttributes(YFSEnvironment env, Document inpDoc) throws YFSException, RemoteException {
		cat.beginTimer("getModificationTypeAttributes");
		try {
			// A new YCPStatusModification is created for each call. A null result is returned as
			// null.
			YCPStatusModification obj = new YCPStatusModification();
			YFCDocument outDoc = obj.getModificationTypeAttributes(getContext(env), YFCDocument.getDocumentFor(inpDoc));
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getModificationTypeAttributes");
		}
	}

	// Records the user's login
	public Document registerLogin(YFSEnvironment env, Document inDoc) {
		
		cat.beginTimer("registerLogin");
		
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YCPUserActivityRecorder oUserActivityRecorder = new YCPUserActivityRecorder();
			YFCDocument inpDoc  = YFCDocument.getDocumentFor(inDoc);
			
	        // The environment is cast to YFSContext directly. The returned activity key is what
	        // ties the audit record to this login.
	        String userActivityKey = oUserActivityRecorder.registerLogin((YFSContext)env,inpDoc);
 	

        // Audit the login when user session activity auditing is enabled.
		 	cat.debug("In register login - before invoking the act audit trailer....");
		 	// The audit runs only when an activity key was returned and the property
		 	// yfs.audit.user.session.activity is exactly "Y".
		 	if(userActivityKey != null && "Y".equals(YFCConfigurator.getInstance().getProperty("yfs.audit.user.session.activity"))) 
						YCPUserActAuditRecorder.auditLogin((YFSContext)env,userActivityKey,inpDoc);	 	
	    	return null;
	    
		}finally{
		cat.endTimer("registerLogin");
		}

	}




	public Document registerLogout(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("registerLogout");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		YCPUserActivityRecorder oUserActivityRecorder = new YCPUserActivityRecorder();
		// The environment must be a YCPContext. Its user id is set from the input's UserId before
		// the logout is recorded, so the recorder sees that user.
		YCPContext ctx = (YCPContext) env;
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		ctx.setUserID(inpDoc.getDocumentElement().getAttribute("UserId"));
		String userActKey = oUserActivityRecorder.registerLogout((YFSContext) env, inpDoc);
		cat.debug("In register logout - before invoking the act audit trailer....");
		// Here auditing depends only on the property. The key returned by registerLogout is passed
		// on as it is.
		if ("Y".equals(YFCConfigurator.getInstance().getProperty("yfs.audit.user.session.activity")))
		{
			YCPUserActAuditRecorder.auditLogout((YFSContext) env, userActKey, inpDoc);
		}
		return null;
		}
		finally
		{
			cat.endTimer("registerLogout");
		}
	}

	public Document authorizeUser(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("authorizeUser");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}

		try {
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		// Authorization is delegated to the data security manager. A failure there surfaces as its
		// exception, and success returns null.
		YCPDataSecurityManager.getInstance().authorizeUser((YFSContext) env,
				inpDoc);
		cat.debug("In authorizeUser - before invoking authorizeUser trailer....");
		return null;
		}
		finally
		{
			cat.endTimer("authorizeUser");
		}
	}

	public Document changeException(YFSEnvironment oEnv, Document inXMLDoc)
	{
		cat.beginTimer("changeException");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(inXMLDoc));
		}

		try {
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
		// The inbox manager's output is returned without a null check here.
		YFCDocument oDoc = YCPInboxManager.changeException(getContext(oEnv),
				inpDoc);

		return oDoc.getDocument();
		}
		finally
		{
			cat.endTimer("changeException");
		}
	}

	public Document getProcessStatusList(YFSEnvironment env, Document inDoc)
	{
		// There is no timer or logging. An explicit null template element is passed, so the output
		// follows the getProcessStatusList template registered just before.
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"getProcessStatusList", inpDoc, "listProcessStatus");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listProcessStatus", inpDoc, (YFCElement) null);
		return outDoc.getDocument();
	}

	/**
	 * This method is used to get Database Verification Script details from DB
	 * for the given API.
	 * 
	 * @param env
	 * @param inDoc
	 * @return Document
	 */
	public Document getDbVerifyScriptDetails(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("getDbVerifyScriptDetails");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"getDbVerifyScriptDetails", inpDoc, "getDbVerifyScript");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"getDbVerifyScript", inpDoc, (YFCElement) null);
		// A null result from getDbVerifyScript is returned as null.
		if(outDoc==null)
			return null;
		return outDoc.getDocument();
		}
		finally
		{
			cat.endTimer("getDbVerifyScriptDetails");
		}
	}

	public Document getLineRelationshipTypeList(YFSEnvironment env, Document inDoc) 
	{
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getLineRelationshipTypeList",
				inpDoc, "listLineRelationshipType");
		// The list is produced by listLineRelationshipType, shaped by the
		// getLineRelationshipTypeList template, with no validation or timer.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listLineRelationshipType", inpDoc, (YFCElement) null);
		return outDoc.getDocument();
	}
	
	public Document manageLineRelationshipType(YFSEnvironment env, Document inDoc) 
	{
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		String action=null;
		
		// Both a null document and a missing root give YFS10198.
		if (inpDoc == null)
			throw new YFCException("YFS10198");
		
		YFCElement root = inpDoc.getDocumentElement();
		
		if (root == null)
			throw new YFCException("YFS10198");
		
		// Action is not passed through validateAction here, so any other value, such as "Delete"
		// or "X", goes on unchanged and skips the create checks.
		if (inpDoc.getDocumentElement().hasAttribute("Action"))
			action=inpDoc.getDocumentElement().getAttribute("Action");
		
		// Without an explicit action, create or modify depending on whether the record exists
		if(YFCCommon.isVoid(action) || "Manage".equalsIgnoreCase(action) )
		{
			// A void Action or "Manage" becomes Modify when a row exists for the root's key and
			// Create otherwise. The environment is cast to YFCDBContext for the lookup.
			YFS_Line_Relationship_Type lineRelationshipTypeObj = YFS_Line_Relationship_TypeDBHome.getInstance().selectWithKey((YFCDBContext) env, inpDoc.getDocumentElement());
			if(!YFCCommon.isVoid(lineRelationshipTypeObj))
				action="Modify";
			else 
				action = "Create";
		}
		String relationshipType = inpDoc.getDocumentElement().getAttribute("RelationshipType");
		String orgCode  = inpDoc.getDocumentElement().getAttribute("OrganizationCode");
		String docType = inpDoc.getDocumentElement().getAttribute("DocumentType");
		// Create requires RelationshipType, OrganizationCode and DocumentType. YCP0046 carries all
		// three values, so the caller sees which one was void.
		if(action.equals("Create"))
		{
			if(isVoid(relationshipType) || isVoid(orgCode) || isVoid(docType) )
			{
				YFCException ex = new YFCException("YCP0046");
				ex.setAttribute("RelationshipType",relationshipType);
				ex.setAttribute("OrganizationCode",orgCode);
				ex.setAttribute("DocumentType",docType);
				throw ex;
			}
		}
			
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "manageLineRelationshipType",
				inpDoc, "manageLineRelationshipType");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"manageLineRelationshipType", inpDoc, (YFCElement) null);
		if(outDoc==null)
			return null;
		return outDoc.getDocument();
	}

	public Document getAuditList(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("getAuditList");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getAuditList",
				inpDoc, "listAudit");
		
		// Runs after the template is registered and before listAudit, on the same input document.
		ColonyApiHelper.extractExtraFacts(ctx, inpDoc);

		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listAudit", inpDoc);
		
		return outDoc.getDocument();
		}
		finally
		{
			cat.endTimer("getAuditList");
		}
	}

	
	public Document manageConfigVersionLabel(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("manageConfigVersionLabel");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"manageConfigVersionLabel", inpDoc, "manageConfigVersionLabel");
		// No validation runs. The input and the template go straight to manageConfigVersionLabel.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"manageConfigVersionLabel", inpDoc);
		return outDoc.getDocument();
		}
		finally
		{
			cat.endTimer("manageConfigVersionLabel");
		}
	}

	public Document getConfigVersionLabelList(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("getConfigVersionLabelList");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"getConfigVersionLabelList", inpDoc, "listConfigVersionLabel");
		// Version labels are listed through listConfigVersionLabel, shaped by the API template.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listConfigVersionLabel", inpDoc);
		return outDoc.getDocument();
		}
		finally
		{
			cat.endTimer("getConfigVersionLabelList");
		}
	}

	public Document getRuleDetails(YFSEnvironment oEnv, Document inXMLDoc)
	{
		cat.beginTimer("getRuleDetails");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(inXMLDoc));
		}

		try {
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
		// System rules are read through YFSBaseRuleManager, with the API name passed as the label.
		YFCDocument oDoc = YFSBaseRuleManager.getSystemRules(getContext(oEnv),
				inpDoc, "getRuleDetails");

		return oDoc.getDocument();
		}
		finally
		{
			cat.endTimer("getRuleDetails");
		}
	}
	/**
	 * This method is used to get rule details from DB for the given API.
	 * 
	 * @param env
	 * @param inDoc
	 * @return Document
	 */
	public Document getRuleList(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("getRuleList");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getRuleList",
				inpDoc, "listRules");
		// Rules are listed through listRules, shaped by the getRuleList template.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listRules", inpDoc);
		return outDoc.getDocument();
		}
		finally
		{
			cat.endTimer("getRuleList");
		}
	}

	/**
	 * This method is used to create or update rule details in DB for the given
	 * API.
	 * 
	 * @param env
	 * @param inDoc
	 * @return Document
	 */
	public Document manageRule(YFSEnvironment env, Document inDoc) 
	{
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		// There is no timer or validation. The entity manageRules decides between create and
		// update.
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "manageRule",
				inpDoc, "manageRules");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"manageRules", inpDoc);
		return outDoc.getDocument();
	}

	public Document updateShipNodeCoordinates(YFSEnvironment oEnv, Document inXMLDoc)
	{
		cat.beginTimer("updateShipNodeCoordinates");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
					+ YFCLogUtil.toString(inXMLDoc));
		}

		try 
		{
			YFSContext ctx = getContext(oEnv);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
			// A new YCPUpdateShipNodeCoordinates is created for each call. A null result is
			// returned as null.
			YCPUpdateShipNodeCoordinates impl = new YCPUpdateShipNodeCoordinates();
			YFCDocument oDoc = impl.updateShipNodeCoordinates(ctx, inpDoc);
			if(oDoc==null)
				return null;
			return oDoc.getDocument();
		}
		finally
		{
			cat.endTimer("updateShipNodeCoordinates");
		}
	}
	/**
	 * Get a list of Doc Type Determination Keys based on certain search criterias
	 * @param env
	 * @param inDoc
	 * @return Document
	 */
	public Document getDocTypeDeterminationList(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("getDocTypeDeterminationList");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"getDocTypeDeterminationList", inpDoc, "listDocTypeDeter");
		// Records are listed through listDocTypeDeter, shaped by the API template.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listDocTypeDeter", inpDoc);
		return outDoc.getDocument();
		}
		finally
		{
			cat.endTimer("getDocTypeDeterminationList");
		}
	}

	/**
	 * Get all the details for a particular Doc Type Determination record
	 * @param env
	 * @param inDoc
	 * @return Document
	 */
	public Document getDocTypeDeterminationDetails(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("getDocTypeDeterminationDetails");
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}

		try {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		// Runs before the template is set, so input that lacks both key forms fails without any
		// entity call.
		validateMandatoryParamForDocTypeDeter(inpDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"getDocTypeDeterminationDetails", inpDoc, "getDocTypeDeter");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"getDocTypeDeter", inpDoc);
		// A missing record gives YFS10001 with the input XML attached, like the other details
		// APIs.
		if (outDoc == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}
		return outDoc.getDocument();
		}
		finally
		{
			cat.endTimer("getDocTypeDeterminationDetails");
		}
	}
	
	/**
	 * Gets a all Agent Criterias satisfying input criteria 
	 * @param env
	 * @param inDoc
	 * @return Document
	 */
	public Document getAgentCriteriaList(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("getAgentCriteriaList");
		// The context is computed before the try block. Parameters are not logged, but the timer
		// still ends in finally.
		YFSContext ctx = getContext(env);
		try 
		{
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getAgentCriteriaList", inpDoc, "listAgentCriteria");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listAgentCriteria",inpDoc, (YFCElement) null);
			
			return outDoc.getDocument();
		}
		finally
		{
			cat.endTimer("getAgentCriteriaList");
		}
	}

	
	/**
	 * A record is identified by DocTypeDeterKey alone, or by PCAModuleCode together with
	 * DocumentTypeName. For example, PCAModuleCode="M" with a void DocumentTypeName and no key
	 * gives YFS10364 carrying all three values.
	 */
	private void validateMandatoryParamForDocTypeDeter(YFCDocument doc) {

		YFCElement elem = doc.getDocumentElement();
		String docTypeDeterKey = elem.getAttribute("DocTypeDeterKey");
		String pcaModuleCode = elem.getAttribute("PCAModuleCode");
		String docTypeName = elem.getAttribute("DocumentTypeName");
		if (YFCUtils.isVoid(docTypeDeterKey)
				&& (YFCUtils.isVoid(pcaModuleCode) || YFCUtils
						.isVoid(docTypeName))) {
			YFCException ex = new YFCException("YFS10364",
					"getDocTypeDeterminationDetails");
			ex.setAttribute("DocTypeDeterKey", docTypeDeterKey);
			ex.setAttribute("PCAModuleCode", pcaModuleCode);
			ex.setAttribute("DocumentTypeName", docTypeName);
			throw ex;
		}
	}

	
	/**
	 * Chooses the attributes to attach by API and operation. For getUserGroupDetails, and for
	 * manageUserGroup with Delete or Modify, both UsergroupKey and UsergroupId are attached. For
	 * other manageUserGroup operations only UsergroupId is attached, and for a void or unknown API
	 * name none are. It always throws.
	 */
	private void throwUserGroupException(String exceptionCause,
			YFCElement rootNode, String _operation, String apiName) {
		YFCException ex = new YFCException(exceptionCause,
				"Missing Mandatory Fields");
		if (!YFCUtils.isVoid(apiName)) {
			if (apiName.equalsIgnoreCase("getUserGroupDetails")) {
				ex.setAttribute("UsergroupKey",
						rootNode.getAttribute("UsergroupKey"));
				ex.setAttribute("UsergroupId",
						rootNode.getAttribute("UsergroupId"));

			} else if (apiName.equalsIgnoreCase("manageUserGroup")) {
				if (_operation != null
						&& (_operation.equalsIgnoreCase("Delete") || _operation
								.equalsIgnoreCase("Modify"))) {
					ex.setAttribute("UsergroupKey",
							rootNode.getAttribute("UsergroupKey"));
					ex.setAttribute("UsergroupId",
							rootNode.getAttribute("UsergroupId"));
				} else {
					ex.setAttribute("UsergroupId",
							rootNode.getAttribute("UsergroupId"));
				}
			}
		}
		throw ex;
	}

	private void validateUserGroup(YFCDBContext oCtx, YFCDocument oInDoc,
			String rootElement, String apiName) {
		// The root must match the given element name. The attribute rules below depend on the API
		// name.
		validateRootElementInputXML(oCtx, oInDoc, rootElement);

		YFCElement oRootElement = oInDoc.getDocumentElement();

		if (!YFCUtils.isVoid(apiName)) {
			if (apiName.equalsIgnoreCase("getUserGroupDetails")) {
				if (YFCUtils.isVoid(oRootElement.getAttribute("UsergroupKey"))
						&& YFCUtils.isVoid(oRootElement
								.getAttribute("UsergroupId")))
					throwUserGroupException("YFS10196", oRootElement, null,
							apiName);
			} else if (apiName.equalsIgnoreCase("manageUserGroup")) {
				// get the operation code
				String _operation = oRootElement.getAttribute("Operation");
				// For manageUserGroup, a void Operation or anything other than Delete or Modify
				// (ignoring case) is treated as creation and needs UsergroupId (YFS10195). Delete
				// and Modify need UsergroupKey or UsergroupId (YFS10196). For example,
				// Operation="Create" with UsergroupId="" raises YFS10195.
				if (YFCUtils.isVoid(_operation)
						|| (!_operation.equalsIgnoreCase("Delete") && !_operation
								.equalsIgnoreCase("Modify"))) {
					// If user group id is missing in creation of user group
					// case.
					if (YFCUtils.isVoid(oRootElement
							.getAttribute("UsergroupId")))
						throwUserGroupException("YFS10195", oRootElement,
								_operation, apiName);

				} else if (YFCUtils.isVoid(oRootElement
						.getAttribute("UsergroupKey"))
						&& YFCUtils.isVoid(oRootElement
								.getAttribute("UsergroupId")))
					throwUserGroupException("YFS10196", oRootElement,
							_operation, apiName);

			}
		}
	}

	/**
	 * Validates the UserGroup input and invokes the manageUserGroup entity API.
	 * 
	 * @param env
	 * @param doc
	 * @return Document
	 * @throws YFSException
	 */
	public Document manageUserGroup(YFSEnvironment env, Document doc) throws YFSException {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(doc);
		
		// Validation runs before the template is registered and the entity is invoked.
		validateUserGroup(ctx, inpDoc, "UserGroup", "manageUserGroup");
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"manageUserGroup", inpDoc, "manageUserGroup");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"manageUserGroup", inpDoc, (YFCElement) null);
		return outDoc.getDocument();
	}




	public Document getUserGroupDetails(YFSEnvironment yfsenvironment, Document document)
		throws YFSException {

		YFSContext oCtx = getContext(yfsenvironment);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(document);
		this.validateUserGroup(oCtx, oInDoc, "UserGroup", "getUserGroupDetails");
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
																							"getUserGroupDetails",
																							oInDoc,
																							"getUserGroup"); 
	
		YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"getUserGroup", oInDoc,(YFCElement) null);
  	// A missing group is returned as null instead of raising YFS10001 as other details APIs do.
  	if (oOutputDocument != null) {
			return oOutputDocument.getDocument();
		} 
  	return null;
  }

	public Document getUserGroupList(YFSEnvironment yfsenvironment, Document document)
		throws YFSException 
	{

		YFSContext oCtx = getContext(yfsenvironment);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(document);
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
																							"getUserGroupList",
																							oInDoc,
																							"listUserGroup"); 
  
    // No validation runs before listing.
    YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"listUserGroup", oInDoc,(YFCElement) null);
  	return oOutputDocument.getDocument();
    
  }
	
	//~ ----------------------------------------------------------------------
	// Data Security
	//~ ----------------------------------------------------------------------
	public Document manageDataSecurityGroup(YFSEnvironment env_, Document docInput_)
	{
		YFSContext oCtx = getContext(env_);
		
		// The team and data security group APIs share one manager method. The boolean is false
		// here and true in manageTeam, and the raw DOM input is passed without wrapping.
		return YCPDataSecurityManager.getInstance().manageDataSecurityGroup(oCtx, docInput_, false);
	}
	
	public Document getTeamDetails(YFSEnvironment env_, Document docInput_)
	{
		YFSContext oCtx = getContext(env_);
		
		// The raw DOM input goes straight to the data security manager.
		return YCPDataSecurityManager.getInstance().getTeamDetails(oCtx, docInput_);
	}

	public Document getTeamList(YFSEnvironment env_, Document docInput_)
	{
		YFSContext oCtx = getContext(env_);
			
		return YCPDataSecurityManager.getInstance().getTeamList(oCtx, docInput_);
	}
	
	public Document manageTeam(YFSEnvironment env_, Document docInput_)
	{
		YFSContext oCtx = getContext(env_);
		
		// Same manager method as manageDataSecurityGroup, called with the flag set to true.
		return YCPDataSecurityManager.getInstance().manageDataSecurityGroup(oCtx, docInput_, true);
	}
	
	
/**
* Validates the root element of the input XML. Raises an exception if 
* input XML is invalid.
* @param oCtx Database context.
* @param oInDoc Input XML Document.
* @param rootElement Name of the root element
*/
   	private void validateRootElementInputXML(YFCDBContext oCtx, YFCDocument oInDoc, String rootElement)
	{
		cat.beginTimer("validateRootElementInputXML");
		if(cat.isVerboseEnabled())
		{
		   cat.verbose("Parameters:" +  YFCLogUtil.toString(oCtx) +  ":" + YFCLogUtil.toString(oInDoc));
		}
        		// Generic root check with the expected tag passed in. It raises YFS10363 with
        		// "<name> Element must be passed".
        		if(oInDoc == null || oInDoc.getDocumentElement() == null || !oInDoc.getDocumentElement().getTagName().equals( rootElement ) )
        		{ throw new YFCException("YFS10363", rootElement + " Element must be passed" ); }
	}


   public Document manageExceptionType(YFSEnvironment exEnv, Document exInDocument)
	{
		cat.beginTimer("manageExceptionType");
		if(cat.isVerboseEnabled())
		{
		   cat.verbose("Parameters:" +  YFCLogUtil.toString(exEnv) +  ":" + YFCLogUtil.toString(exInDocument));
		}
		try
		{
        		YFSContext oCtx = getContext(exEnv);  
       		YFCDocument exInDoc = YFCDocument.getDocumentFor(exInDocument);
       		// The root must be ExceptionType before YFS_Exception_TypeImpl handles the change. The
       		// API returns null.
       		this.validateExceptionTypeInputXML(oCtx, exInDoc);
       	    YFS_Exception_TypeImpl.manageExceptionType(oCtx, exInDoc);
        		return null;
		}
		finally{cat.endTimer("manageExceptionType");}
	}
   
	/**
* Validates that the root element of the input XML is ExceptionType. Raises an exception if 
* input XML is invalid.
* @param exCtx Database context.
* @param exInDoc Input XML Document.
*/
   private void validateExceptionTypeInputXML(YFCDBContext exCtx, YFCDocument exInDoc)
	{
		cat.beginTimer("validateExceptionTypeInputXML");
		if(cat.isVerboseEnabled())
		{
		   cat.verbose("Parameters:" +  YFCLogUtil.toString(exCtx) +  ":" + YFCLogUtil.toString(exInDoc));
		}
        		if(exInDoc == null || exInDoc.getDocumentElement() == null || !exInDoc.getDocumentElement().getTagName().equals( "ExceptionType" ) )
        		{ throw new YFCException("YFS10363", "ExceptionType" + " Element must be passed" ); }
	}



 

	public Document getPage(YFSEnvironment oValues, Document oXML) throws YFSException 
    {
        YFSContext ctx = getContext(oValues);
        YFCDocument oInDoc = YFCDocument.getDocumentFor(oXML);
        
        // The getPage template is looked up with the input document. A new YCPPageManager is
        // created for each call.
        YFCDocument oTemplate = YCPTemplateManager.getInstance().getAPITemplate( ctx, "getPage", oInDoc, null);
        
        YCPPageManager oPageManager = new YCPPageManager();
        
        YFCDocument oOutDoc = oPageManager.getPage(ctx,oInDoc,oTemplate);            
        return oOutDoc.getDocument();	
    }           
    
	public Document deletePageCache(YFSEnvironment oValues, Document oXML) throws YFSException 
    {
        YFSContext ctx = getContext(oValues);
        YFCDocument oInDoc = YFCDocument.getDocumentFor(oXML);
        
        YCPPageManager oPageManager = new YCPPageManager();
        
        // The page manager's output is returned without a null check.
        YFCDocument oOutDoc = oPageManager.deletePageCache(ctx,oInDoc);            
        return oOutDoc.getDocument();	
    }
	
	public Document getSortedData(YFSEnvironment oValues, Document oXML) throws YFSException 
    {
        YFSContext ctx = getContext(oValues);
        YFCDocument oInDoc = YFCDocument.getDocumentFor(oXML);
       
        // Sorting is handled by a static call on YCPSortManager.
        YFCDocument oOutDoc = YCPSortManager.getSortedData(ctx,oInDoc);            
        return oOutDoc.getDocument();	
    }
	
	public Document triggerAgent(YFSEnvironment exEnv,Document exInDocument)
	{
		cat.beginTimer("triggerAgent");
		if(cat.isVerboseEnabled())
		{
		   cat.verbose("Parameters:" +  YFCLogUtil.toString(exEnv) +  ":" + YFCLogUtil.toString(exInDocument));
		}
		try
		{
               YFSContext oCtx = getContext(exEnv);  
       		// Agent triggering is delegated to the helper from getAgentHelper, and null is
       		// returned.
       		YFCDocument exInDoc = YFCDocument.getDocumentFor(exInDocument);            		
            		
            		(YCPAgentHelper.getAgentHelper()).triggerAgent(oCtx, exInDoc);
            			
        		return null;
		}
		finally{cat.endTimer("triggerAgent");}
	}
	
	public Document manageQuery(YFSEnvironment yfsenvironment, Document document)
		throws YFSException 
	{

		YFSContext oCtx = getContext(yfsenvironment);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(document);
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
																							"manageQuery",
																							oInDoc,
																							"manageQuery"); 
  
    // There is no validation. The entity handles the query record as the input describes.
    YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"manageQuery", oInDoc,(YFCElement) null);
  
    return oOutputDocument.getDocument();
    
  }
	
	public Document getQueryDetails(YFSEnvironment yfsenvironment, Document document)
		throws YFSException 
	{

		YFSContext oCtx = getContext(yfsenvironment);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(document);
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
																							"getQueryDetails",
																							oInDoc,
																							"getQuery"); 
  
    YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"getQuery", oInDoc,(YFCElement) null);
    // A missing query is returned as null instead of raising an exception.
    if (oOutputDocument != null) {
			return oOutputDocument.getDocument();
		}
    return null;
    
  }
	
	public Document getQueryList(YFSEnvironment yfsenvironment, Document document)
		throws YFSException 
	{

		YFSContext oCtx = getContext(yfsenvironment);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(document);
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
																							"getQueryList",
																							oInDoc,
																							"listQuery"); 
  
    YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"listQuery", oInDoc,(YFCElement) null);

    return oOutputDocument.getDocument();
    
  }
	
	public Document getQualifiedTagTypeList(YFSEnvironment env, Document doc) {
		
		YFSContext oCtx = getContext(env);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(doc);
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
																							"getQualifiedTagTypeList",
																							oInDoc,
																							"listQualifiedTagType"); 
	
	
    // Qualified tag types are listed through listQualifiedTagType, shaped by the API template.
    YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"listQualifiedTagType", oInDoc,(YFCElement) null);
	
    return oOutputDocument.getDocument();
	  
	  
	}
	
	public Document getQualifiedTagTypeDetails(YFSEnvironment env, Document doc) {
		
		YFSContext oCtx = getContext(env);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(doc);
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
				 "getQualifiedTagTypeDetails",
				 oInDoc,
				 "getQualifiedTagType");

		YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx, "getQualifiedTagType", oInDoc, (YFCElement) null);
		
		// A missing tag type gives YFS10001 with the input XML attached.
		if(oOutputDocument == null) {
			YFCException ex = new YFCException("YFS10001");        	
				ex.setAttribute("Input XML", oInDoc.getString());				
				throw ex;        		        	        	
		}
		else{
			return oOutputDocument.getDocument();
		}
	  
	  
	}
	
	public Document manageQualifiedTagType(YFSEnvironment env, Document doc) {
		
		YFSContext oCtx = getContext(env);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(doc);
		String strAction = null;
		
		if (oInDoc == null) {
			throw new YFCException("YFS10198");
		}
		YFCElement oTagElement = oInDoc.getDocumentElement();

		if (oTagElement == null) {
			throw new YFCException("YFS10198");
		}
		
		// Action is validated only when the attribute is present: Create, Modify, Delete and
		// Manage are accepted, and anything else raises YFS10423.
		if (oTagElement.hasAttribute("Action")) {
			this.validateAction(oTagElement);
			strAction = ((String) (oTagElement.getAttribute("Action")));
		}
		
			if((YFCCommon.isVoid(strAction))
					|| "Manage".equalsIgnoreCase(strAction)) {

					// The record lookup happens only when Action is void or "Manage". That lookup
					// decides between Modify and Create.
					PLT_Qualified_Tag_Type qlfdTagTypeObj = PLT_Qualified_Tag_TypeDBHome.getInstance()
												.selectWithKey((YFCDBContext) env,
																oInDoc
																	.getDocumentElement());
					if (!YFCCommon.isVoid(qlfdTagTypeObj)) {
						strAction = "Modify";
					}
					else {
						strAction = "Create";
					}
		}
			
			String qualifiedTagType = oInDoc.getDocumentElement()
																.getAttribute("QualifiedTagType");
			
			// Create requires QualifiedTagType, and YCP0046 is raised otherwise. Modify and Delete
			// go to the entity without this check.
			if(strAction.equals("Create")){
				
	  		if(YFCObject.isVoid(qualifiedTagType)) {
	  			YFCException ex = new YFCException("YCP0046");
		    	  ex.setAttribute("QualifiedTagType", qualifiedTagType);
		    	  throw ex;
	  		}	  			
			}
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
				 "manageQualifiedTagType",
				 oInDoc,
				 "manageQualifiedTagType");

		YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx, "manageQualifiedTagType", oInDoc, (YFCElement) null);
		
		if(oOutputDocument == null){
			return null;
		}
		else{
			return oOutputDocument.getDocument();
		}
	}
	
	public Document getQualifiedTagList(YFSEnvironment env, Document doc) {
		
		YFSContext oCtx = getContext(env);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(doc);
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
																							"getQualifiedTagList",
																							oInDoc,
																							"listQualifiedTag"); 
		
		YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"listQualifiedTag", oInDoc,(YFCElement) null);
		
		return oOutputDocument.getDocument();
		
	
	}
	
	public Document getQualifiedTagDetails(YFSEnvironment env, Document doc) {
		
		YFSContext oCtx = getContext(env);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(doc);
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
				 "getQualifiedTagDetails",
				 oInDoc,
				 "getQualifiedTag");

		YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx, "getQualifiedTag", oInDoc, (YFCElement) null);

		if(oOutputDocument == null) {
			YFCException ex = new YFCException("YFS10001");        	
				ex.setAttribute("Input XML", oInDoc.getString());				
				throw ex;        		        	        	
		}
		else{
			return oOutputDocument.getDocument();
		}
	
	}
	
	public Document manageQualifiedTag(YFSEnvironment env, Document doc) {
		
		String strAction = null;
		YFSContext oCtx = getContext(env);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(doc);
		
		if (oInDoc == null) {
			throw new YFCException("YFS10198");
		}
		YFCElement oTagElement = oInDoc.getDocumentElement();

		if (oTagElement == null) {
			throw new YFCException("YFS10198");
		}
		
		if (oTagElement.hasAttribute("Action")) {
			this.validateAction(oTagElement);
			strAction = ((String) (oTagElement.getAttribute("Action")));
		}
		
		// The existing tag is looked up before the action is resolved, because the tag type check
		// below also needs it for Modify.
		PLT_Qualified_Tag qlfdTagObj = PLT_Qualified_TagDBHome.getInstance()
		.selectWithKey((YFCDBContext) env,
				oInDoc
					.getDocumentElement());
		
			if((YFCCommon.isVoid(strAction))
					|| "Manage".equalsIgnoreCase(strAction)) {

					
					if (!YFCCommon.isVoid(qlfdTagObj)) {
						strAction = "Modify";
					}
					else {
						strAction = "Create";
					}
		}
			
			String qualifiedTagId = oInDoc.getDocumentElement()
			.getAttribute("QualifiedTagId");
			
			String qualifiedTagType = oInDoc.getDocumentElement()
				.getAttribute("QualifiedTagType");
			
	  	if(strAction.equals("Create")){
	  	
	  		if(YFCObject.isVoid(qualifiedTagType) || YFCObject.isVoid(qualifiedTagId)) {
	  			YFCException ex = new YFCException("YCP0046");
		    	  ex.setAttribute("QualifiedTagId", qualifiedTagId);
		    	  ex.setAttribute("QualifiedTagType", qualifiedTagType);
		    	  throw ex;
	  	}
	  	
	  }
	  	
			// For Create or Modify, a QualifiedTagType that is passed must exist as a tag type row
			// (YCP0045). The check is skipped when the attribute is absent, or when Modify targets
			// a tag that does not exist. For example, Action="Modify" for a missing tag with
			// QualifiedTagType="X" is not checked.
			if((strAction.equals("Create")) || strAction.equals("Modify")){
				      
				// The tag type is only checked when it is passed and the tag to modify exists
				if((strAction.equals("Modify") && YFCObject.isVoid(qlfdTagObj)) || !(oInDoc.getDocumentElement()
          .hasAttribute("QualifiedTagType"))) {} 
        else{

      PLTQueryBuilder qualifiedTagTypeQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
      qualifiedTagTypeQryBuilder.appendString("QUALIFIED_TAG_TYPE", "=", qualifiedTagType);
      PLT_Qualified_Tag_Type qlfdTagTypeObj = PLT_Qualified_Tag_TypeDBHome.getInstance().selectWithWhere(oCtx, qualifiedTagTypeQryBuilder);
                    
	    	 if(YFCObject.isVoid(qlfdTagTypeObj)){
	    	  YFCException ex = new YFCException("YCP0045");
	    	  // The table code of the tag type entity is attached so the error names the table in
	    	  // which the lookup failed.
	    	  ex.setAttribute("TableName", com.pelmevel.shared.dbi.PLT_Qualified_Tag_Type.getTableCode());
	    	  ex.setAttribute("QualifiedTagType", qualifiedTagType);
	    	  
	    	  throw ex;
	      }
        }
			}
			
			YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
					 "manageQualifiedTag",
					 oInDoc,
					 "manageQualifiedTag");

			YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx, "manageQualifiedTag", oInDoc, (YFCElement) null);
			if(oOutputDocument == null){
				return null;
			}
			else{
				return oOutputDocument.getDocument();
			}
	
	}
	
	public Document getPasswordPolicyList(YFSEnvironment env, Document doc) {
		
		YFSContext oCtx = getContext(env);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(doc);
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
																							"getPasswordPolicyList",
																							oInDoc,
																							"listPasswordPolicy"); 
		
		// Password policies are listed through listPasswordPolicy, shaped by the API template.
		YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"listPasswordPolicy", oInDoc,(YFCElement) null);
		
		return oOutputDocument.getDocument();
		
	}
	
	public Document getPasswordPolicyDetails(YFSEnvironment env, Document doc) {
		
		YFSContext oCtx = getContext(env);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(doc);
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
				 "getPasswordPolicyDetails",
				 oInDoc,
				 "getPasswordPolicy");

		YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx, "getPasswordPolicy", oInDoc, (YFCElement) null);
    // A missing policy gives YFS10001 with the input XML attached.
    if(oOutputDocument == null) {
    	YFCException ex = new YFCException("YFS10001");        	
				ex.setAttribute("Input XML", oInDoc.getString());				
				throw ex;        		        	        	
    }
		else
    return oOutputDocument.getDocument();
	}
	
	public Document managePasswordPolicy(YFSEnvironment env, Document doc) {
		
		YFSContext oCtx = getContext(env);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(doc);
		String strAction = null;
		
		if (oInDoc == null) {
			throw new YFCException("YFS10198");
		}
		YFCElement oTagElement = oInDoc.getDocumentElement();

		if (oTagElement == null) {
			throw new YFCException("YFS10198");
		}
		
	
	// Action is not passed through validateAction here, so a value other than Manage is sent to
	// the entity unchanged.
	if (oInDoc.getDocumentElement().hasAttribute("Action")) 
	{            
		strAction = ((String)(oInDoc.getDocumentElement().getAttribute("Action")));
	}
			if((com.pelmevel.yfc.util.YFCCommon.isVoid(strAction)) || "Manage".equalsIgnoreCase(strAction))
			{
		         
		        	   
					// A void or "Manage" Action becomes Modify when a policy exists for the root's
					// key and Create otherwise.
					PLT_Password_Policy pwdPolicyObj = PLT_Password_PolicyDBHome.getInstance().selectWithKey((YFCDBContext)env, oInDoc.getDocumentElement());            

		        	   if(!com.pelmevel.yfc.util.YFCCommon.isVoid(pwdPolicyObj) )
		               {
		                   strAction =  "Modify";
		               }
		               else 
		               {
		                    strAction =  "Create";
		               }
				}
			String policyName = oInDoc.getDocumentElement().getAttribute("Name");
			String orgCode = oInDoc.getDocumentElement().getAttribute("OrganizationCode");
			
			  // Create requires Name and OrganizationCode, and YCP0046 carries both values.
			  if(strAction.equals("Create")){
				  
				  if(YFCObject.isVoid(policyName) || YFCObject.isVoid(orgCode)) {
					  
					  YFCException ex = new YFCException("YCP0046");
					  ex.setAttribute("Name", policyName);
					  ex.setAttribute("OrganizationCode", orgCode);
					  throw ex;
				  }
			  }
   				
			  YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
				 "managePasswordPolicy",
				 oInDoc,
				 "managePasswordPolicy");


			YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx, "managePasswordPolicy", oInDoc, (YFCElement) null);

			if(oOutputDocument == null){
				return null;
			}
			else{
				return oOutputDocument.getDocument();
			}
	  
	}
	
	public Document getPasswordRuleDefnList(YFSEnvironment env, Document doc) {
		
		YFSContext oCtx = getContext(env);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(doc);
		
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
																							"getPasswordRuleDefnList",
																							oInDoc,
																							"listPasswordRuleDefn"); 
		
		// Rule definitions are listed through listPasswordRuleDefn.
		YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"listPasswordRuleDefn", oInDoc,(YFCElement) null);
		
		return oOutputDocument.getDocument();
		
		
		
	}


	
	/**
	 * Returns Details of a Password Rule Definition based on input Criteria
	 */
	public Document getPasswordRuleDefnDetails(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getPasswordRuleDefnDetails", inpDoc, "getPasswordRuleDefn");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getPasswordRuleDefn", inpDoc, null);
		// A missing definition gives YFS10001 with the input XML attached.
		if (outDoc == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}
		return outDoc.getDocument();
	}
	
	/**
	 * Create or Modify a Password Rule Defn based on Action
	 */
	public Document managePasswordRuleDefn(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		String action = null;
		if (inpDoc == null) {
			throw new YFCException("YFS10198");
		}
		YFCElement root = inpDoc.getDocumentElement();
		if (root == null) {
			throw new YFCException("YFS10198");
		}
		if (inpDoc.getDocumentElement().hasAttribute("Action")) {
			action = inpDoc.getDocumentElement().getAttribute("Action");
		}
		if (YFCCommon.isVoid(action) || "Manage".equalsIgnoreCase(action)) {
			// A void or "Manage" Action is resolved by looking up the definition by the root's
			// key.
			PLT_Pwd_Rule_Defn pwdRuleDefnObj = PLT_Pwd_Rule_DefnDBHome.getInstance().selectWithKey((YFCDBContext) env, inpDoc.getDocumentElement());
			if (!YFCCommon.isVoid(pwdRuleDefnObj)){
				action = "Modify";
			} else {
				action = "Create";
			}
		}
		String pwdRuleType = inpDoc.getDocumentElement().getAttribute("Type");
		String pwdRuleName = inpDoc.getDocumentElement().getAttribute("Name"); 
		String orgCode = inpDoc.getDocumentElement().getAttribute("OrganizationCode");
		// Create requires Type, Name and OrganizationCode. For example, Type="LENGTH", Name="" and
		// OrganizationCode="O1" give YCP0046 with all three values.
		if (action.equals("Create") && (isVoid(pwdRuleType) || isVoid(pwdRuleName) || isVoid(orgCode))) {
			YFCException ex = new YFCException("YCP0046");
			ex.setAttribute("Type", pwdRuleType);
			ex.setAttribute("Name", pwdRuleName);
			ex.setAttribute("OrganizationCode", orgCode);
			throw ex;
		}
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "managePasswordRuleDefn", inpDoc, "managePasswordRuleDefn");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "managePasswordRuleDefn", inpDoc, null);
		if (outDoc == null) {
			return null;
		}
		return outDoc.getDocument();
	}

	/**
	 * Returns a list of Password Rule Config based on input Criteria
	 */
	public Document getPasswordRuleCfgList(YFSEnvironment env, Document inDoc){
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getPasswordRuleCfgList", inpDoc, "listPasswordRuleCfg");
		// Rule configurations are listed with no validation.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listPasswordRuleCfg", inpDoc, null);
		return outDoc.getDocument();
	}
	
	/**
	 * Returns Details of Password Rule Config based on singular input Criteria
	 */
	public Document getPasswordRuleCfgDetails(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getPasswordRuleCfgDetails", inpDoc, "getPasswordRuleCfg");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getPasswordRuleCfg", inpDoc, null);
		// A missing configuration gives YFS10001 with the input XML attached.
		if (outDoc == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}
		return outDoc.getDocument();
	}
	
	/**
	 * Create or Modify a Password Rule Config based on Action
	 */
	public Document managePasswordRuleCfg(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		String action = null;
		if(inpDoc == null) {
			throw new YFCException("YFS10198");
		}
		YFCElement root = inpDoc.getDocumentElement();
		if(root == null) {
			throw new YFCException("YFS10198");
		}
		if(inpDoc.getDocumentElement().hasAttribute("Action")) {
			action = inpDoc.getDocumentElement().getAttribute("Action");
		}
		if(YFCCommon.isVoid(action) || "Manage".equalsIgnoreCase(action)) {
			// A void or "Manage" Action is resolved by looking up the configuration by the root's
			// key.
			PLT_Pwd_Rule_Cfg pwdRuleCfgObj = PLT_Pwd_Rule_CfgDBHome.getInstance().selectWithKey((YFCDBContext) env, inpDoc.getDocumentElement());
			if(!YFCCommon.isVoid(pwdRuleCfgObj)){
				action = "Modify";
			} else {
				action = "Create";
			}
		}
		String pwdPolicyKey = inpDoc.getDocumentElement().getAttribute("PasswordPolicyKey");
		String pwdRuleDefnKey = inpDoc.getDocumentElement().getAttribute("PasswordRuleDefnKey");
		// Create requires both PasswordPolicyKey and PasswordRuleDefnKey, since a configuration
		// links a policy with a rule definition.
		if(action.equals("Create") && (isVoid(pwdPolicyKey) || isVoid(pwdRuleDefnKey))) {
			YFCException ex = new YFCException("YCP0046");
			ex.setAttribute("PasswordPolicyKey", pwdPolicyKey);
			ex.setAttribute("PasswordRuleDefnKey", pwdRuleDefnKey);
			throw ex;
		}

		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "managePasswordRuleCfg", inpDoc, "managePasswordRuleCfg");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "managePasswordRuleCfg", inpDoc, null);
		if(outDoc == null) {
			return null;
		}
		return outDoc.getDocument();
	}
	
	
	/* Application Version APIs */

    /**
    * Returns a list of Application Versions based on input Criteria
    */
	public Document getApplicationVersionList(YFSEnvironment env, Document inDoc) {
    	// Application version APIs pass the raw DOM input to a new YCPAppVersionApi, which does
    	// its own wrapping and validation.
    	return new YCPAppVersionApi().getApplicationVersionList(getContext(env), inDoc);
    }
    
    /**
    * Returns Details of Application Version based on singular input Criteria
    */
	public Document getApplicationVersionDetails(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
    	return new YCPAppVersionApi().getApplicationVersionDetails(ctx, inDoc);
    }
     
    /**
    * Create or Modify a Application Version based on Action
    */
    public Document manageApplicationVersion(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
    	return new YCPAppVersionApi().manageApplicationVersion(ctx, inDoc);
    }
    
    
    /* Qualified Tag Version Compatiblity APIs */
    
	public Document getQualifiedTagVerCompatbltyList(YFSEnvironment env, Document inDoc){
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getQualifiedTagVerCompatbltyList", inpDoc, "listQualifiedTagVersionCompatibility");
		// Compatibility records are listed with no validation.
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listQualifiedTagVersionCompatibility", inpDoc, null);
		return outDoc.getDocument();
	}
	
	public Document getQualifiedTagVerCompatbltyDetails(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getQualifiedTagVerCompatbltyDetails", inpDoc, "getQualifiedTagVersionCompatibility");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getQualifiedTagVersionCompatibility", inpDoc, null);
		// A missing record gives YFS10001 with the input XML attached.
		if (outDoc == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}
		return outDoc.getDocument();
	}
	
	public Document manageQualifiedTagVerCompatblty(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		// All action resolution and reference checks happen in the validator before the entity
		// call.
		validateQualifiedTagVersionCompatibility(ctx, inpDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "manageQualifiedTagVerCompatblty", inpDoc, "manageQualifiedTagVersionCompatibility");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageQualifiedTagVersionCompatibility", inpDoc, null);
		if (outDoc == null) {
			return null;
		}
		return outDoc.getDocument();
	}

	private void validateQualifiedTagVersionCompatibility(YFSContext ctx, YFCDocument inpDoc) {
		String action = null;
		if (inpDoc == null) {
			throw new YFCException("YFS10198");
		}
		YFCElement root = inpDoc.getDocumentElement();
		if (root == null) {
			throw new YFCException("YFS10198");
		}
		// Action is validated with validateAction only when the attribute is present.
		if (root.hasAttribute("Action")) {
			validateAction(root);
			action = root.getAttribute("Action");
		}
		// The existing record is loaded before the action is resolved, because the Modify checks
		// below need it even when Action was given explicitly.
		PLT_Qualified_Tag_Version_Compatibility qlfdTagVerCompObj = PLT_Qualified_Tag_Version_CompatibilityDBHome.getInstance().selectWithKey(ctx, inpDoc.getDocumentElement());
		if (YFCCommon.isVoid(action) || "Manage".equalsIgnoreCase(action)) {
			if (!YFCCommon.isVoid(qlfdTagVerCompObj)) {
				action = "Modify";
			} else {
				action = "Create";
			}
		}
		String qualifiedTagId = inpDoc.getDocumentElement().getAttribute("QualifiedTagId");
		String appCode = inpDoc.getDocumentElement().getAttribute("ApplicationCode");
		String minVersionSupported = inpDoc.getDocumentElement().getAttribute("MinVersionSupported"); 
		String maxVersionSupported = inpDoc.getDocumentElement().getAttribute("MaxVersionSupported");
		// Create requires QualifiedTagId, ApplicationCode, and at least one of MinVersionSupported
		// and MaxVersionSupported. For example, MinVersionSupported="" with
		// MaxVersionSupported="2.0" passes this check. Delete skips every check that follows.
		if (action.equals("Create") && (isVoid(qualifiedTagId) || isVoid(appCode) || (isVoid(minVersionSupported) && isVoid(maxVersionSupported)))) {
			YFCException ex = new YFCException("YCP0046");
			ex.setAttribute("QualifiedTagId", qualifiedTagId);
			ex.setAttribute("ApplicationCode", appCode);
			ex.setAttribute("MinVersionSupported", minVersionSupported);
			ex.setAttribute("MaxVersionSupported", maxVersionSupported);
			throw ex;
		}
		if(action.equals("Create") || action.equals("Modify")) {
			// Nothing to validate when modifying a record that does not exist
			if(action.equals("Modify") && isVoid(qlfdTagVerCompObj)) {
			} else {
				YFCException ex;
				// Each reference is checked only when its attribute is present: the tag id must
				// exist, the application code must exist among application versions, and each
				// given min or max version must exist for that application. Any failure is YCP0045
				// with the table code attached.
				if(inpDoc.getDocumentElement().hasAttribute("QualifiedTagId")) {
					PLTQueryBuilder qualifiedTagQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder(); 
					qualifiedTagQryBuilder.appendString("QUALIFIED_TAG_ID", "=", qualifiedTagId);
					com.pelmevel.shared.dbi.PLT_Qualified_Tag qlfdTagObj = PLT_Qualified_TagDBHome.getInstance().selectWithWhere(ctx,qualifiedTagQryBuilder);
					if(isVoid(qlfdTagObj)) {
						ex = new YFCException("YCP0045");
						ex.setAttribute("TableName", PLT_Qualified_Tag.getTableCode());
						ex.setAttribute("QualifiedTagId", qualifiedTagId);
						throw ex;
					}
				}
				if(inpDoc.getDocumentElement().hasAttribute("ApplicationCode")) {
					PLTQueryBuilder appCodeQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
					appCodeQryBuilder.appendString("APPLICATION_CODE", "=", appCode);
					com.pelmevel.shared.dbi.PLT_Application_Version appVersionObj = PLT_Application_VersionDBHome.getInstance().selectWithWhere(ctx,appCodeQryBuilder);
					if(isVoid(appVersionObj)) {
						ex = new YFCException("YCP0045");
						ex.setAttribute("TableName", PLT_Application_Version.getTableCode());
						ex.setAttribute("ApplicationCode", appCode);
						throw ex;
					}
				}
				if(inpDoc.getDocumentElement().hasAttribute("MinVersionSupported")) {
					// For Modify without ApplicationCode, the stored record's application code is
					// used. For example, a stored ApplicationCode="APP" with input
					// MinVersionSupported="1.0" is checked as APPLICATION_CODE=APP AND
					// APPLICATION_VERSION=1.0.
					if(action.equals("Modify") && isVoid(appCode) && !isVoid(qlfdTagVerCompObj)) {
						appCode = qlfdTagVerCompObj.getApplication_Code();
					}
					PLTQueryBuilder appCodeQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
					appCodeQryBuilder.appendString("APPLICATION_CODE", "=", appCode);
					appCodeQryBuilder.appendAND();
					appCodeQryBuilder.appendString("APPLICATION_VERSION", "=", minVersionSupported);
					com.pelmevel.shared.dbi.PLT_Application_Version appVersionObj = PLT_Application_VersionDBHome.getInstance().selectWithWhere(ctx,appCodeQryBuilder);
					if(isVoid(appVersionObj)) {
						ex = new YFCException("YCP0045");
						ex.setAttribute("TableName", PLT_Application_Version.getTableCode());
						ex.setAttribute("ApplicationCode", appCode);
						ex.setAttribute("ApplicationVersion", minVersionSupported);
						throw ex;
					}
				}
				if(inpDoc.getDocumentElement().hasAttribute("MaxVersionSupported")) {
					// Same fallback to the stored application code as for the minimum version.
					if(action.equals("Modify") && isVoid(appCode) && !isVoid(qlfdTagVerCompObj)) {
						appCode = qlfdTagVerCompObj.getApplication_Code();
					}
					PLTQueryBuilder appCodeQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
					appCodeQryBuilder.appendString("APPLICATION_CODE", "=", appCode);
					appCodeQryBuilder.appendAND();
					appCodeQryBuilder.appendString("APPLICATION_VERSION", "=", maxVersionSupported);
					com.pelmevel.shared.dbi.PLT_Application_Version appVersionObj = PLT_Application_VersionDBHome.getInstance().selectWithWhere(ctx,appCodeQryBuilder);
					if(isVoid(appVersionObj)) {
						ex = new YFCException("YCP0045");
						ex.setAttribute("TableName", PLT_Application_Version.getTableCode());
						ex.setAttribute("ApplicationCode", appCode);
						ex.setAttribute("ApplicationVersion", maxVersionSupported);
						throw ex;
					}
				}
			}
		}
	}
	
	/* Authentication Question/Answer APIs */
	
	/**
	 *
	 * <PRE>
	 * This method returns Authentication Question List for a particular beID.
	 * </PRE>
	 *
	 * @param inDoc
	 *        <BEAuthQuestionList BEID="" />
	 * @return Document with the following structure
	 *         <AuthQuestionList> <AuthQuestion AuthQuestionId = ""
	 *         Question="What is the name of your first pet?"/>
	 *         <AuthQuestion AuthQuestionId = "" Question=
	 *         "What was your high-school mascot?"/> <AuthQuestion
	 *         AuthQuestionId = "" Question="What primary school did you attend?"
	 *         /> </AuthQuestionList>
	 */
	public Document getAuthQuestionList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getAuthQuestionList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = this.getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPAuthQuestionAnswerManager oMngr = new YCPAuthQuestionAnswerManager();
			// A fresh YCPAuthQuestionAnswerManager lists the questions. A null result is returned
			// as null.
			YFCDocument outDoc = oMngr.getAuthQuestionList(ctx, inpDoc);
			if (outDoc == null) {
				return null;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getAuthQuestionList");
		}
	}
	
	/**
	 *
	 * <PRE>
	 * This method validates the Authentication Answers with saved Answers
	 * on the service.
	 * </PRE>
	 *
	 * @param inDoc
	 *        <AuthAnswerList BEID=""> <AuthAnswer AuthQuestionId = "" If
	 *        set, then ignored Answer="fluffy" /> <AuthAnswer AuthQuestionId =
	 *        "" If set, then ignored Answer="fido" /> <AuthAnswer
	 *        AuthQuestionId = "" If set, then ignored Answer="lovedale" />
	 *        </AuthAnswerList>
	 * @return null
	 */
	public Document validateAuthAnswers(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("validateAuthAnswers");
		if (cat.isVerboseEnabled()) {
			// The input holds the answers, so it is not logged
			cat.verbose("Parameters:" + YFCLogUtil.toString(env));
		}
		try {
			YFSContext ctx = this.getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
	
			// The root must be AuthAnswerList before the manager compares the answers. A mismatch
			// surfaces as the manager's exception, and success returns null.
			if ((inpDoc == null) || (inpDoc.getDocumentElement() == null)
					|| !inpDoc.getDocumentElement().getTagName().equals("AuthAnswerList")) {
				throw new YFCException("YFS10363", "AuthAnswerList Element must be passed");
			}
			YCPAuthQuestionAnswerManager oMngr = new YCPAuthQuestionAnswerManager();
			oMngr.validateAuthAnswers(ctx, inpDoc);
			return null;
		} finally {
			cat.endTimer("validateAuthAnswers");
		}
	}
	
	
	 /**
	 *
	 * <PRE>
	 * This method validates the Password Reset Request Id.
	 * </PRE>
	 *
	 * @param inDoc
	 *        <PasswordResetRequestList RequestId=""/>
	 * @return null
	 */
	public Document validatePasswordResetRequest(YFSEnvironment env, Document inDoc) {
		// The timer is named after the manager method, validatePasswordResetRequestId, not after
		// this API.
		cat.beginTimer("validatePasswordResetRequestId");
		if (cat.isVerboseEnabled()){
			// The input holds the reset request id, so it is not logged
			cat.verbose("Parameters:"+YFCLogUtil.toString(env));
		}
		try {
			YFSContext ctx = this.getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPPasswordResetRequestManager oMngr = new YCPPasswordResetRequestManager();
			// Validation failure surfaces as the manager's exception. A valid request returns
			// null.
			oMngr.validatePasswordResetRequestId(ctx, inpDoc);
			return null;
		} finally {
			cat.endTimer("validatePasswordResetRequestId");
		}
	}

  	public Document requestPasswordReset(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("requestPasswordReset");
		if (cat.isVerboseEnabled()){
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = this.getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPPasswordResetRequestManager oMngr = new YCPPasswordResetRequestManager();
			// A null result from the reset manager is returned as null.
			YFCDocument outDoc = oMngr.requestPasswordReset(ctx, inpDoc);
			if (outDoc == null){
			  return null;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("requestPasswordReset");
		}
	}



    /**
     * Changes password of a specified user<br><br>
     * Sample input xml:<br>
     * <PRE>
     * &lt;User IPAddress="" LoginID="" Locale="en_US" 
     * OldPassword="xxxxxx" NewPassword="xxxxxx" 
     * MessageID="YCP0057" /&gt;
     * <PRE>
     * @param env YFS environment object
     * @param inDoc input document
     * @return Output document
     */	
    public Document changePassword(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("changePassword");        
		if(cat.isVerboseEnabled()) {
            cat.verbose("Parameters:" +  YFCLogUtil.toString( env ) + ":" + YFCLogUtil.toString( inDoc ));
        }
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPPasswordChangeManager oMngr = new YCPPasswordChangeManager();
            // The password change is done entirely by YCPPasswordChangeManager, and the API
            // returns null.
            oMngr.changePassword(ctx, inpDoc);
			return null;
		}
		finally {
			cat.endTimer("changePassword");
		}
	}
	

	/**
	 * Manage Authentication Questions and Answers<br><br>
     * Sample input xml:<br><PRE>
	 *  &lt;AuthQuestion authAnswer="DALLAS"  authAnswerConfirm="DALLAS"  authQuestionKey="20041126000010035631"   authQuestion="In which city was your father born?"   userId=""/&gt;
	 * </PRE>
	 *
	 * @param env  YFS environment object 
	 * @param inDoc  Input document 
	 * @return Output document
	 * 
	 */
	public Document manageAuthQuestion(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("manageAuthQuestion");
		if(cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" +  YFCLogUtil.toString( env ) + ":" + YFCLogUtil.toString( inDoc ));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPAuthQuestionAnswerManager oMgr = new YCPAuthQuestionAnswerManager();
			// The manager returns a DOM Document directly, so no unwrapping is needed.
			return oMgr.manageAuthQuestion(ctx, inpDoc);
		}
		finally {
			cat.endTimer("manageAuthQuestion");
		}
	}
	

    /**
     * A void Action passes. Otherwise it must be exactly Create, Modify, Delete or Manage,
     * compared with String.equals, so "create" raises YFS10423. The callers that then resolve
     * Manage compare it ignoring case.
     */
    public static void validateAction( YFCElement inElem ) {
    	
    	String action = inElem.getAttribute( "Action" );
    	
    	if( !YFCObject.isVoid( action ) && !( action.equals("Create") || action.equals("Modify") || action.equals("Delete") || action.equals("Manage") ) ) {
    		YFCException ex = new YFCException("YFS10423");
    		ex.setAttribute("Action",action);
    		throw ex;
    	}    		
    }
    
	public Document createAccessToken( YFSEnvironment env, Document inDoc ) {
        cat.beginTimer("createAccessToken");
        if( cat.isVerboseEnabled() )
            cat.verbose( "Parameters:" + 
                         YFCLogUtil.toString( env ) + ":" +
                         YFCLogUtil.toString( inDoc ) );
        
        // A separate security log category records the input and output at debug level and keeps
        // its own timer. Both timers end in the finally block.
        YFCLogCategory accessTokCat = YFCLogCategory.instance("com.stercomm.SecurityLogger.AccessTokenLogger");
        accessTokCat.beginTimer("createAccessToken");
        
        
        if (accessTokCat.isDebugEnabled()) {
        	accessTokCat.debug("API input : "+ YFCLogUtil.toString(inDoc));
        }
        try
        {
        	// The raw document and its root are checked for null before wrapping, and both give
        	// YFS10198.
        	if (inDoc == null) {
        		throw new YFCException("YFS10198");
        	}
        	if (inDoc.getDocumentElement() == null) {
        		throw new YFCException("YFS10198");
        	}
    		YFCDocument inYFCDoc = YFCDocument.getDocumentFor(inDoc);
    		
    		YFCElement inYFCRoot = inYFCDoc.getDocumentElement();

    		if (!inYFCRoot.getTagName().equals("AccessToken")) {
    			throw new YFCException("YFS10363",
    					"AccessToken Element must be passed");
    		}

    		// TokenExpireTime is read both as a Long and as a raw string. The string is what tells
    		// "not given" apart, and that case uses the default lifetime.
    		Long tokenExpireTime = inYFCRoot.getLongAttribute("TokenExpireTime");
    		String tokenExpireTimeStr = inYFCRoot.getAttribute("TokenExpireTime");
    		YTimestamp tokenExpireTS = inYFCRoot.getYTimestampAttribute("TokenExpireTS");
    		String sessionId = inYFCRoot.getAttribute("SessionId");
    		String userId = inYFCRoot.getAttribute("UserId");
    		String applicationName = inYFCRoot.getAttribute("ApplicationName");
    		
    		YFSContext ctx = this.getContext(env);
    		// The token value comes from AccessTokenHelper. A new AccessToken element carrying
    		// that value, ActiveFlag "Y" and the session, user and application read from the input
    		// is loaded into a fresh access token record.
    		String token = AccessTokenHelper
    		.createAccessToken(ctx);
    		
    		YFCElement root = YFCDocument.createDocument("AccessToken")
    		.getDocumentElement();
    		root.setAttribute("TokenValue", token);
    		root.setAttribute("ActiveFlag", "Y");
    		root.setAttribute("SessionId", sessionId);
    		root.setAttribute("UserId", userId);
    		root.setAttribute("ApplicationName", applicationName);
    		
    		PLT_Access_Token accessToken = PLT_Access_TokenBase.newInstance(ctx);
    		accessToken.readXML(root);

    		// The current database time in milliseconds is the base for every expiry computation
    		// below.
    		Long currTime = ctx.getDBDate().getTime();
    		long maxAllowedTime = AccessTokenHelper.getMaximumAllowedExpireTime();
    		
    		// Without TokenExpireTS, the lifetime is TokenExpireTime in seconds, capped at the
    		// maximum when the maximum is not negative. For example, 7200 with a maximum of 3600
    		// and current time T gives T plus 3,600,000 ms. An explicit TokenExpireTS is kept
    		// unless it lies further ahead than the maximum allows.
    		if (tokenExpireTS == null) {
    			if (YFCUtils.isVoid(tokenExpireTimeStr)) {
    				tokenExpireTime = AccessTokenHelper.getDefaultExpireTime();
    			}
    			
    			if ( (maxAllowedTime >= 0) && (tokenExpireTime > maxAllowedTime) ) {
    				tokenExpireTime = maxAllowedTime;
    			}
    			tokenExpireTS = new YTimestamp(currTime + (tokenExpireTime * 1000), false);
    		}
    		else {
    			// maxAllowedTime is in seconds, the timestamp difference in milliseconds
    			if ( (maxAllowedTime >= 0) && (tokenExpireTS.getTime() - currTime) > (maxAllowedTime * 1000)) {
    				tokenExpireTS = new YTimestamp(currTime + (maxAllowedTime * 1000), false);
    			}
    		}
    		accessToken.setToken_Expire_TS(tokenExpireTS);
    		// The record is inserted, and the response echoes the value and expiry read back from
    		// the saved object, not from the input.
    		accessToken.insert();

    		YFCDocument retDoc = YFCDocument.createDocument("AccessToken");
    		retDoc.getDocumentElement().setAttribute("TokenValue", accessToken.getToken_Value());
    		retDoc.getDocumentElement().setAttribute("TokenExpireTS", accessToken.getToken_Expire_TS());
        	
            if (accessTokCat.isDebugEnabled() == true) {
            	accessTokCat.debug("API output : " +
                        YFCLogUtil.toString(retDoc));
            }
            return retDoc.getDocument();
        }
        finally
        {
        	cat.endTimer("createAccessToken");
            accessTokCat.endTimer("createAccessToken");
        }
	}
    
    public Document getAccessTokenDetails( YFSEnvironment env, Document inDoc ) throws SQLException {
        cat.beginTimer("getAccessTokenDetails");
        if( cat.isVerboseEnabled() )
            cat.verbose( "Parameters:" + 
                         YFCLogUtil.toString( env ) + ":" +
                         YFCLogUtil.toString( inDoc ) );
        
        YFCLogCategory accessTokCat = YFCLogCategory.instance("com.stercomm.SecurityLogger.AccessTokenLogger");
        accessTokCat.beginTimer("getAccessTokenDetails");
        
        
        if (accessTokCat.isDebugEnabled()) {
        	accessTokCat.debug("API input : "+ YFCLogUtil.toString(inDoc));
        }
        try
        {
        	if (inDoc == null) {
        		throw new YFCException("YFS10198");
        	}
        	if (inDoc.getDocumentElement() == null) {
        		throw new YFCException("YFS10198");
        	}
    		YFCDocument inYFCDoc = YFCDocument.getDocumentFor(inDoc);

    		YFCElement inYFCRoot = inYFCDoc.getDocumentElement();

    		if (!inYFCRoot.getTagName().equals("AccessToken")) {
    			throw new YFCException("YFS10363",
    					"AccessToken Element must be passed");
    		}

    		// TokenValue is mandatory. The lookup uses a new element carrying only TokenValue, so
    		// no other input attribute narrows the select.
    		String tokenValue = inYFCRoot.getAttribute("TokenValue");
    		if (YFCUtils.isVoid(tokenValue)) {
    			throw new YFCException("YFS10364", "AccessToken:TokenValue");
    		}

    		YFCElement root = YFCDocument.createDocument("AccessToken")
    		.getDocumentElement();
    		root.setAttribute("TokenValue", tokenValue);

    		YFSContext ctx = this.getContext(env);
    		PLT_Access_Token accessToken = PLT_Access_TokenDBHome.getInstance()
    		.selectWithKey(ctx, root);

    		// An unknown token value gives YFS10001 with the value attached.
    		if (accessToken == null) {
    			YFCException ex = new YFCException("YFS10001",
    			"getAccessTokenDetails");
    			ex.setAttribute("TokenValue", tokenValue);
    			throw ex;
    		}

    		
    		// IsValid is "Y" only when the active flag is true and the database time has not
    		// passed the expiry. A current time equal to the expiry still counts as valid, and an
    		// inactive token is "N" whatever its expiry.
    		String isValid = "N";
    		if (Utils.isTrue(accessToken.getActive_Flag())) {
    			long currentTime = ctx.getDBTime().getTime();
    			long expireTime = accessToken.getToken_Expire_TS().getTime();
    			
    			if (currentTime > expireTime) { 
    				isValid = "N";
    				
    			} 
    			else {
    				isValid = "Y";
    			}
    		}
        	
    		// The document is created without a root. The token's templated XML becomes the root,
    		// and IsValid and TokenValue are set on it afterwards, so both are present even when
    		// the template leaves them out.
    		YFCDocument retDoc = YFCDocument.createDocument();

    		YFCDocument oTemplate = YCPTemplateManager.getInstance().
    		getAPITemplate( ctx, "getAccessTokenDetails", inYFCDoc, null);
    		
    		YFCElement childEl = accessToken.getXML(retDoc,
    				oTemplate.getDocumentElement());
    		retDoc.appendChild(childEl);
    		
    		childEl.setAttribute("IsValid", isValid);
    		childEl.setAttribute("TokenValue", tokenValue);
        	
            if (accessTokCat.isDebugEnabled() == true) {
            	accessTokCat.debug("Template :" + oTemplate);
            	accessTokCat.debug("API output : " +
                        YFCLogUtil.toString(retDoc));
            }
            return retDoc.getDocument();
        }
        finally
        {
        	cat.endTimer("getAccessTokenDetails");
            accessTokCat.endTimer("getAccessTokenDetails");
        }
    }
	
	public Document invalidateAccessToken( YFSEnvironment env, Document inDoc ) {
        cat.beginTimer("invalidateAccessToken");
        if( cat.isVerboseEnabled() )
            cat.verbose( "Parameters:" + 
                         YFCLogUtil.toString( env ) + ":" +
                         YFCLogUtil.toString( inDoc ) );
        
        YFCLogCategory accessTokCat = YFCLogCategory.instance("com.stercomm.SecurityLogger.AccessTokenLogger");
        accessTokCat.beginTimer("invalidateAccessToken");
        
        
        if (accessTokCat.isDebugEnabled()) {
        	accessTokCat.debug("API input : "+ YFCLogUtil.toString(inDoc));
        }
        try
        {
        	if (inDoc == null) {
        		throw new YFCException("YFS10198");
        	}
        	if (inDoc.getDocumentElement() == null) {
        		throw new YFCException("YFS10198");
        	}
    		YFCDocument inYFCDoc = YFCDocument.getDocumentFor(inDoc);
    		
    		YFCElement inYFCRoot = inYFCDoc.getDocumentElement();

    		if (!inYFCRoot.getTagName().equals("AccessToken")) {
    			throw new YFCException("YFS10363",
    					"AccessToken Element must be passed");
    		}

    		YFSContext ctx = this.getContext(env);
    		// The where clause starts from whatever token attributes the root carries. Each expiry
    		// bound is added with an AND only when some condition already precedes it.
    		PLTQueryBuilder pltQuery = PLTQueryBuilderHelper.createPLTQueryBuilder();
    		pltQuery.appendQueryBuilder(PLT_Access_TokenDBHome.getInstance()
    				.getWhereClausePS(inYFCRoot));

    		YTimestamp expiresBefore = inYFCDoc.getDocumentElement().getYTimestampAttribute("ExpiresBefore");
    		YTimestamp expiresAfter = inYFCDoc.getDocumentElement().getYTimestampAttribute("ExpiresAfter");
    		if (expiresBefore != null) {
    			if (pltQuery.hasQueryAdded())
    				pltQuery.appendAND();
    			pltQuery.appendYTimestamp("TOKEN_EXPIRE_TS", "<", expiresBefore);
    		}
    		
    		if (expiresAfter != null) {
    			if (pltQuery.hasQueryAdded())
    				pltQuery.appendAND();
    			pltQuery.appendYTimestamp("TOKEN_EXPIRE_TS", ">", expiresAfter);
    		}
    		
    		// At least one criterion from the attributes or the expiry bounds is required. Without
    		// one, the update would match every active token.
    		if (!pltQuery.hasQueryAdded())
    			throw new YFCException("YFS10364", "Atleast one search criteria should be provided.");

    		// ACTIVE_FLAG = 'Y' is added last, so only active tokens change. For example,
    		// ExpiresBefore=T alone gives TOKEN_EXPIRE_TS < T AND ACTIVE_FLAG = 'Y', and every
    		// match gets Active_Flag "N". The output is an empty AccessToken element.
    		pltQuery.appendAND();
    		pltQuery.appendString("ACTIVE_FLAG", "=", "Y");
    		
    		PLT_Access_TokenBase accessTokenBase = PLT_Access_TokenBase.newInstance(ctx);
    		accessTokenBase.setActive_Flag("N");
    		
    		PLT_Access_TokenDBHome.getInstance().updateWithWhere(ctx, accessTokenBase, pltQuery);
    		
    		YFCDocument retDoc = YFCDocument.createDocument("AccessToken");
        	
            if (accessTokCat.isDebugEnabled() == true) {
            	accessTokCat.debug("API output : " +
                        YFCLogUtil.toString(retDoc));
            }
            return retDoc.getDocument();
        }
        finally
        {
        	cat.endTimer("invalidateAccessToken");
            accessTokCat.endTimer("invalidateAccessToken");
        }
	}
	
	/**
	 * 
	 API to persist the API templates<br><br>
     * Sample input xml:<br><PRE>
     * &lt;API Name="manageDivision" Operation="manage"/&gt;
     * <PRE>
	 * @param env  the environment class 
	 * @param inDoc Input doc
	 * @return Output doc
	 * 
	 */
	public Document manageApiTemplate(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("manageApiTemplate");
		if(cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" +  YFCLogUtil.toString( env ) + ":" + YFCLogUtil.toString( inDoc ));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			
			// The template is registered under manageApiTemplate, and the entity call stores the
			// template record the input describes.
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "manageApiTemplate", inpDoc ,"manageApiTemplate" );
	        
	    	YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageApiTemplate", inpDoc, (YFCElement)null );
	    	return outDoc.getDocument();
	    	
		}
		finally {
			cat.endTimer("manageApiTemplate");
		}
	}
	
	/**
	 * To get the  details API template<br><br>
     * Sample input xml:<br><PRE>
     * &lt;API Name="checkApiAccessRules" Operation="checkApiAccess"/&gt;
     * <PRE>
	 * @param env  the environment class 
	 * @param inDoc Input doc
	 * @return Output doc
	 * 
	 */
	public Document getApiTemplateDetails(YFSEnvironment env, Document inDoc) throws YFSException
	{
		cat.beginTimer("getApiTemplateDetails");
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);

			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getApiTemplateDetails", inpDoc ,"getApiTemplate" );
	    	YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getApiTemplate", inpDoc, (YFCElement)null );
	    	// An unknown template is YFS10001 with the input XML, as in the other details APIs.
	    	if (outDoc == null) {
	    		YFCException ex = new YFCException("YFS10001");
	    		ex.setAttribute("Input XML", inpDoc.getString());
	    		throw ex;
	    	}
	    	return outDoc.getDocument();	
		}
		finally {
			cat.endTimer("getApiTemplateDetails");
		}
	}
	
	/**
	 * To get a list of registered API templates<br><br>
	 * Sample Input XML:
	 * <PRE>
	 * &lt;API MaximumRecords="100"&gt;
	 * &lt;/API&gt;
	 * </PRE>
	 * @param env  the environment class 
	 * @param inDoc Input doc
	 * @return Output doc
	 * 
	 */
	public Document getApiTemplateList(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("getApiTemplateList");
        if(cat.isVerboseEnabled()) {
            cat.verbose("Parameters:" +  YFCLogUtil.toString( env ) + ":" + YFCLogUtil.toString( inDoc ));
        }
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			 
			// Registered templates are listed through listApiTemplate with no validation.
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getApiTemplateList", inpDoc ,"listApiTemplate" );
	    	YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listApiTemplate", inpDoc, (YFCElement)null );
	    	return outDoc.getDocument();	
		}
		finally {
			cat.endTimer("getApiTemplateList");
		}
	}
	
	/**
	 * copyHubModificationRules -
	 *              replaces the calling organization's status modification rules
	 *              with copies of those of the DEFAULT organization.
	 * @param env
	 * @param inputDoc 
	 *             <StatusModification CallingOrganizationCode="OrgCode" ProcessTypeKey="Key"/>
	 * @return
	 *             null
	 */
	public Document copyHubModificationRules(YFSEnvironment env, Document inputDoc) {
		cat.beginTimer("copyHubModificationRules");
		
		try
		{
			YFCDocument doc = YFCDocument.getDocumentFor(inputDoc);
			YFSContext ctx = this.getContext(env);		
			
			YFCElement elem = doc.getDocumentElement(); 
			String sCallingOrgCode = elem.getAttribute("CallingOrganizationCode");
	    	// Verifying the validity of sCallingOrgCode
			PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
	        // The calling organization is looked up by code. It must exist and must not be DEFAULT
	        // (compared ignoring case), otherwise YCP0040 is raised.
	        pltQueryBuilder.appendString("ORGANIZATION_CODE","=",sCallingOrgCode);
	        YFS_Organization org = YFS_OrganizationDBHome.getInstance().selectWithWhere(ctx,pltQueryBuilder);

	        // raise an exception if sCallingOrgCode does not exist or is the DEFAULT organization.
		    if ( (org == null) || (org.getOrganization_Code().equalsIgnoreCase("DEFAULT")))
		    {
		    	YFCException ex = new YFCException("YCP0040");
		    	ex.setAttribute("CallingOrganizationCode", sCallingOrgCode);
		        throw ex;
		    }

			// The caller's existing rules for the given ProcessTypeKey are deleted before
			// DEFAULT's rules are listed. Because of this order, the caller ends up holding only
			// copies of DEFAULT's rules for that process type.
			deleteCurrentStatusModification(ctx, elem);
			YFCDocument inDoc = YFCDocument.createDocument("StatusModification");
			YFCElement inElem = inDoc.getDocumentElement();
			inElem.setAttribute("OrganizationCode", "DEFAULT");
			YFCElement statusModTypeElem = inElem.createChild("StatusModificationType");
			statusModTypeElem.setAttribute("ProcessTypeKey", elem.getAttribute("ProcessTypeKey"));
			YFCDocument oDoc = YCPEntityApi.getInstance().invoke(ctx, "listStatusModification", inDoc);
			if (oDoc != null) 
			{
				cat.debug("copyHubModificationRules:copy records:--->" + oDoc.getString());
				for (Iterator i = oDoc.getDocumentElement().getChildren(); i.hasNext();)
	            {
	    			YFCElement oneRecord = (YFCElement)((YFCElement) i.next());
	                YFCDocument docNewRecord =  YFCDocument.createDocument("StatusModification");
	                YFCElement newRecord = docNewRecord.getDocumentElement();
	
	                // Each copy takes all attributes of the listed DEFAULT record except
	                // StatusModificationKey, so it is not created with the source record's key. It
	                // then gets the caller's OrganizationCode and SystemDefinedCode "N".
	                newRecord.setAttributes(oneRecord.getAttributes());
	                newRecord.removeAttribute("StatusModificationKey");
					newRecord.setAttribute("OrganizationCode", elem.getAttribute("CallingOrganizationCode"));
					newRecord.setAttribute("SystemDefinedCode", "N");
	                YCPEntityApi.getInstance().invoke(ctx, "createStatusModification", docNewRecord);
				}
			}
		}
		finally
		{
	    	cat.endTimer("copyHubModificationRules");
		}
		// The API returns null after the finally block has ended the timer.
		return null;
	}

	private void deleteCurrentStatusModification(YFSContext ctx,
			YFCElement elem) {
		// Lists the calling organization's status modifications for the given ProcessTypeKey, then
		// deletes each one by sending all of its listed attributes as the delete input.
		YFCDocument inDoc = YFCDocument.createDocument("StatusModification");
		YFCElement inElem = inDoc.getDocumentElement();
		inElem.setAttribute("OrganizationCode", elem.getAttribute("CallingOrganizationCode"));
		YFCElement statusModTypeElem = inElem.createChild("StatusModificationType");
		statusModTypeElem.setAttribute("ProcessTypeKey", elem.getAttribute("ProcessTypeKey"));
		
		YFCDocument oDoc = YCPEntityApi.getInstance().invoke(ctx, "listStatusModification", inDoc);
		if (oDoc != null) 
		{
			cat.debug("copyHubModificationRules:delete records");
			for (Iterator i = oDoc.getDocumentElement().getChildren(); i.hasNext();)
            {
    			YFCElement oneRecord = (YFCElement)((YFCElement) i.next());
                YFCDocument docNewRecord =  YFCDocument.createDocument("StatusModification");
                YFCElement newRecord = docNewRecord.getDocumentElement();

                newRecord.setAttributes(oneRecord.getAttributes());
                
                YCPEntityApi.getInstance().invoke(ctx, "deleteStatusModification", docNewRecord);
			}
		}
	}

}
