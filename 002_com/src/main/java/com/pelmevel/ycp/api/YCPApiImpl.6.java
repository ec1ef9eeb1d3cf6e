package com.pelmevel.ycp.api;
import com.obbenor.woodstock.util.frame.colony.xapi.ColonyApiHelper;
import com.pelmevel.shared.dbclasses.YFS_Line_Relationship_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Line_Relationship_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.business.YCPUpdateShipNodeCoordinates;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.em.server.YCPInboxManager;
import com.pelmevel.ycp.sm.server.YCPDataSecurityManager;
import com.pelmevel.ycp.ui.backend.YCPUserActAuditRecorder;
import com.pelmevel.ycp.ui.backend.YCPUserActivityRecorder;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSBaseRuleManager;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import org.w3c.dom.Document;

public class YCPApiImpl extends YFCObject
{
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPApiImpl.class);

	/**
	 * Always returns null. The user ID from the input's UserId attribute is set on the context
	 * before the logout is recorded, so the recorder works on a context that already carries that
	 * user.
	 */
	public Document registerLogout(YFSEnvironment env, Document inDoc)
	{
		cat.beginTimer("registerLogout");
		// The guard keeps the parameter strings from being built when verbose logging is off.
		if (cat.isVerboseEnabled())
		{
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":"
					+ YFCLogUtil.toString(inDoc));
		}
		try {
		YCPUserActivityRecorder oUserActivityRecorder = new YCPUserActivityRecorder();
		YCPContext ctx = (YCPContext) env;
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		ctx.setUserID(inpDoc.getDocumentElement().getAttribute("UserId"));
		String userActKey = oUserActivityRecorder.registerLogout((YFSContext) env, inpDoc);
		cat.debug("In register logout - before invoking the act audit trailer....");
		// Session auditing runs only when the property is exactly "Y". It has to follow
		// registerLogout because it needs the activity key returned there.
		if ("Y".equals(YFCConfigurator.getInstance().getProperty("yfs.audit.user.session.activity")))
		{
			YCPUserActAuditRecorder.auditLogout((YFSContext) env, userActKey, inpDoc);
		}
		return null;
		}
		finally
		{
			// Ending the timer in finally pairs every beginTimer with an endTimer, even when the
			// call throws.
			cat.endTimer("registerLogout");
		}
	}

	/**
	 * Always returns null on normal completion.
	 */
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
		YFCDocument oDoc = YCPInboxManager.changeException(getContext(oEnv),
				inpDoc);

		return oDoc.getDocument();
		}
		finally
		{
			cat.endTimer("changeException");
		}
	}

	/**
	 * Sets the entity template under this API's name, then invokes the "listProcessStatus" entity
	 * API. The same two-step pattern is used by the list and manage methods below.
	 */
	public Document getProcessStatusList(YFSEnvironment env, Document inDoc)
	{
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
		// A null entity result is returned as null instead of being dereferenced.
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
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listLineRelationshipType", inpDoc, (YFCElement) null);
		return outDoc.getDocument();
	}
	
	/**
	 * Resolves the action before validating: an empty Action or "Manage" (any case) becomes Modify
	 * if a record exists for the root element's key, otherwise Create.
	 */
	public Document manageLineRelationshipType(YFSEnvironment env, Document inDoc) 
	{
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		String action=null;
		
		// Both null checks raise the same error code, so the caller cannot tell a missing document
		// from a missing root element.
		if (inpDoc == null)
			throw new YFCException("YFS10198");
		
		YFCElement root = inpDoc.getDocumentElement();
		
		if (root == null)
			throw new YFCException("YFS10198");
		
		if (inpDoc.getDocumentElement().hasAttribute("Action"))
			action=inpDoc.getDocumentElement().getAttribute("Action");
		
		// Without an explicit action, create or modify depending on whether the record exists
		if(YFCCommon.isVoid(action) || "Manage".equalsIgnoreCase(action) )
		{
			// The environment is used directly as the database context for this key lookup.
			YFS_Line_Relationship_Type lineRelationshipTypeObj = YFS_Line_Relationship_TypeDBHome.getInstance().selectWithKey((YFCDBContext) env, inpDoc.getDocumentElement());
			if(!YFCCommon.isVoid(lineRelationshipTypeObj))
				action="Modify";
			else 
				action = "Create";
		}
		String relationshipType = inpDoc.getDocumentElement().getAttribute("RelationshipType");
		String orgCode  = inpDoc.getDocumentElement().getAttribute("OrganizationCode");
		String docType = inpDoc.getDocumentElement().getAttribute("DocumentType");
		// The three mandatory attributes are checked only when the resolved action is exactly
		// "Create". Other actions pass them through unchecked.
		if(action.equals("Create"))
		{
			if(isVoid(relationshipType) || isVoid(orgCode) || isVoid(docType) )
			{
				// All three values are attached, including the empty ones, so the error shows
				// which were missing.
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
		// A null entity result is returned as null.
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
		
		// Extra facts are taken from the input after the template is set and before the entity
		// call.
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
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"listConfigVersionLabel", inpDoc);
		return outDoc.getDocument();
		}
		finally
		{
			cat.endTimer("getConfigVersionLabelList");
		}
	}

	/**
	 * Reads rules through the rule manager under the name "getRuleDetails" rather than through an
	 * entity API.
	 */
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
			// A new instance is created for each call. A null result is returned as null.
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
		// Validation runs before the template is set, so an incomplete request fails before any
		// entity call.
		validateMandatoryParamForDocTypeDeter(inpDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"getDocTypeDeterminationDetails", inpDoc, "getDocTypeDeter");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"getDocTypeDeter", inpDoc);
		// An empty lookup is turned into error YFS10001 carrying the full input XML, so callers
		// never receive null.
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
	 * DocTypeDeterKey alone is enough. Without it, both PCAModuleCode and DocumentTypeName are
	 * required. For example, an empty key with PCAModuleCode "X" and an empty DocumentTypeName
	 * throws YFS10364.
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
	 * Never returns; it always throws. The attributes attached depend on the API and operation.
	 * For getUserGroupDetails and for manageUserGroup Delete or Modify, both UsergroupKey and
	 * UsergroupId are attached. For any other manageUserGroup operation, only UsergroupId is
	 * attached. For an empty or other API name, none are attached.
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

	/**
	 * The root element is checked first; the attribute rules below then read that root.
	 */
	private void validateUserGroup(YFCDBContext oCtx, YFCDocument oInDoc,
			String rootElement, String apiName) {
		validateRootElementInputXML(oCtx, oInDoc, rootElement);

		YFCElement oRootElement = oInDoc.getDocumentElement();

		if (!YFCUtils.isVoid(apiName)) {
			// getUserGroupDetails needs UsergroupKey or UsergroupId. Both empty throws YFS10196.
			if (apiName.equalsIgnoreCase("getUserGroupDetails")) {
				if (YFCUtils.isVoid(oRootElement.getAttribute("UsergroupKey"))
						&& YFCUtils.isVoid(oRootElement
								.getAttribute("UsergroupId")))
					throwUserGroupException("YFS10196", oRootElement, null,
							apiName);
			} else if (apiName.equalsIgnoreCase("manageUserGroup")) {
				// get the operation code
				String _operation = oRootElement.getAttribute("Operation");
				// An empty Operation, or any value other than Delete or Modify (compared
				// case-insensitively), is handled as a create and needs UsergroupId, else
				// YFS10195. Delete and Modify need UsergroupKey or UsergroupId, else YFS10196.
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
		
		// Validation runs before the template is set and the entity API is invoked, using the root
		// element name "UserGroup".
		validateUserGroup(ctx, inpDoc, "UserGroup", "manageUserGroup");
		YCPTemplateManager.getInstance().setEntityTemplate(ctx,
				"manageUserGroup", inpDoc, "manageUserGroup");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx,
				"manageUserGroup", inpDoc, (YFCElement) null);
		return outDoc.getDocument();
	}

}
