package com.pelmevel.ycp.api;

import com.pelmevel.shared.dbclasses.PLT_Application_VersionDBHome;
import com.pelmevel.shared.dbclasses.PLT_Pwd_Rule_CfgDBHome;
import com.pelmevel.shared.dbclasses.PLT_Pwd_Rule_DefnDBHome;
import com.pelmevel.shared.dbclasses.PLT_Qualified_TagDBHome;
import com.pelmevel.shared.dbclasses.PLT_Qualified_Tag_Version_CompatibilityDBHome;
import com.pelmevel.shared.dbi.PLT_Application_Version;
import com.pelmevel.shared.dbi.PLT_Pwd_Rule_Cfg;
import com.pelmevel.shared.dbi.PLT_Pwd_Rule_Defn;
import com.pelmevel.shared.dbi.PLT_Qualified_Tag;
import com.pelmevel.shared.dbi.PLT_Qualified_Tag_Version_Compatibility;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.business.YCPAppVersionApi;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.passwordpolicy.YCPAuthQuestionAnswerManager;
import com.pelmevel.ycp.passwordpolicy.YCPPasswordResetRequestManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * These are the API entry points for password rule definitions and configs, application versions,
 * qualified tag version compatibility, authentication questions and password reset. Each method
 * builds a context from env and hands off to the template manager and entity API or to a manager
 * class.
 */
public class YCPApiImpl extends YFCObject {
	
	/**
	 * This is one logger shared by all instances. It is used for the verbose parameter logs and
	 * for the per-API timers.
	 */
	private static com.pelmevel.yfc.log.YFCLogCategory cat = com.pelmevel.yfc.log.YFCLogCategory.instance(YCPApiImpl.class);
	
	/**
	 * Returns Details of a Password Rule Definition based on input Criteria
	 */
	public Document getPasswordRuleDefnDetails(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		// The template is registered for this API name before invoke, so the output has the
		// caller's template shape.
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getPasswordRuleDefnDetails", inpDoc, "getPasswordRuleDefn");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getPasswordRuleDefn", inpDoc, null);
		// The details APIs treat a null result as not found and raise YFS10001 with the input XML
		// attached.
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
		// An absent, empty or "Manage" (any case) action becomes Modify when a row exists for the
		// key read from the root element, otherwise Create.
		if (YFCCommon.isVoid(action) || "Manage".equalsIgnoreCase(action)) {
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
		// Type, Name and OrganizationCode are enforced only on Create. Modify goes ahead without
		// them.
		if (action.equals("Create") && (isVoid(pwdRuleType) || isVoid(pwdRuleName) || isVoid(orgCode))) {
			YFCException ex = new YFCException("YCP0046");
			ex.setAttribute("Type", pwdRuleType);
			ex.setAttribute("Name", pwdRuleName);
			ex.setAttribute("OrganizationCode", orgCode);
			throw ex;
		}
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "managePasswordRuleDefn", inpDoc, "managePasswordRuleDefn");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "managePasswordRuleDefn", inpDoc, null);
		// The manage APIs pass a null entity result back as null instead of raising an error.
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
		// The list result is returned without a null check, unlike the details APIs.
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
			PLT_Pwd_Rule_Cfg pwdRuleCfgObj = PLT_Pwd_Rule_CfgDBHome.getInstance().selectWithKey((YFCDBContext) env, inpDoc.getDocumentElement());
			if(!YFCCommon.isVoid(pwdRuleCfgObj)){
				action = "Modify";
			} else {
				action = "Create";
			}
		}
		String pwdPolicyKey = inpDoc.getDocumentElement().getAttribute("PasswordPolicyKey");
		String pwdRuleDefnKey = inpDoc.getDocumentElement().getAttribute("PasswordRuleDefnKey");
		// Both keys are required only on Create. Modify does not check them here.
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
    	// A new YCPAppVersionApi is created for each call. No state is kept between calls.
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
		// The list is returned without a null check on the entity result.
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getQualifiedTagVerCompatbltyList", inpDoc, "listQualifiedTagVersionCompatibility");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "listQualifiedTagVersionCompatibility", inpDoc, null);
		return outDoc.getDocument();
	}
	
	/**
	 * Raises YFS10001 with the input XML when no matching compatibility record is found.
	 */
	public Document getQualifiedTagVerCompatbltyDetails(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getQualifiedTagVerCompatbltyDetails", inpDoc, "getQualifiedTagVersionCompatibility");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getQualifiedTagVersionCompatibility", inpDoc, null);
		if (outDoc == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("Input XML", inpDoc.getString());
			throw ex;
		}
		return outDoc.getDocument();
	}
	
	/**
	 * Validates, then creates, modifies or otherwise acts on a compatibility record based on the
	 * resolved action. Returns null if the entity layer returns nothing.
	 */
	public Document manageQualifiedTagVerCompatblty(YFSEnvironment env, Document inDoc) {
		YFSContext ctx = getContext(env);
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		// Validation runs before the template is set and before invoke, so a failed check throws
		// before the entity call.
		validateQualifiedTagVersionCompatibility(ctx, inpDoc);
		YCPTemplateManager.getInstance().setEntityTemplate(ctx, "manageQualifiedTagVerCompatblty", inpDoc, "manageQualifiedTagVersionCompatibility");
		YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "manageQualifiedTagVersionCompatibility", inpDoc, null);
		if (outDoc == null) {
			return null;
		}
		return outDoc.getDocument();
	}

	/**
	 * Throws YFS10198 when there is no input or root, YCP0046 when Create lacks required fields,
	 * and YCP0045 naming the table when a referenced tag or version does not exist.
	 */
	private void validateQualifiedTagVersionCompatibility(YFSContext ctx, YFCDocument inpDoc) {
		String action = null;
		if (inpDoc == null) {
			throw new YFCException("YFS10198");
		}
		YFCElement root = inpDoc.getDocumentElement();
		if (root == null) {
			throw new YFCException("YFS10198");
		}
		if (root.hasAttribute("Action")) {
			validateAction(root);
			action = root.getAttribute("Action");
		}
		// The stored record is read before the action is resolved, whatever the action. Later
		// steps use it to skip checks for a missing Modify target and to supply the application
		// code.
		PLT_Qualified_Tag_Version_Compatibility qlfdTagVerCompObj = PLT_Qualified_Tag_Version_CompatibilityDBHome.getInstance().selectWithKey(ctx, inpDoc.getDocumentElement());
		// An absent, empty or "Manage" (any case) action becomes Modify when a record exists for
		// the input key, otherwise Create. Any other value, such as "Delete", is kept as given.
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
		// Create needs the tag id, the application code and at least one version bound. A record
		// with only MaxVersionSupported passes.
		if (action.equals("Create") && (isVoid(qualifiedTagId) || isVoid(appCode) || (isVoid(minVersionSupported) && isVoid(maxVersionSupported)))) {
			YFCException ex = new YFCException("YCP0046");
			ex.setAttribute("QualifiedTagId", qualifiedTagId);
			ex.setAttribute("ApplicationCode", appCode);
			ex.setAttribute("MinVersionSupported", minVersionSupported);
			ex.setAttribute("MaxVersionSupported", maxVersionSupported);
			throw ex;
		}
		// Reference checks run only for Create and Modify. Other actions go to the entity layer
		// unchecked.
		if(action.equals("Create") || action.equals("Modify")) {
			// Nothing to validate when modifying a record that does not exist
			if(action.equals("Modify") && isVoid(qlfdTagVerCompObj)) {
			} else {
				YFCException ex;
				// Each check runs only when its attribute is present, so a Modify that leaves out
				// a field keeps the stored value without rechecking it. An attribute present with
				// an empty value still runs the query.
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
					// This only proves that some version row exists for the application code. No
					// particular version is required.
					com.pelmevel.shared.dbi.PLT_Application_Version appVersionObj = PLT_Application_VersionDBHome.getInstance().selectWithWhere(ctx,appCodeQryBuilder);
					if(isVoid(appVersionObj)) {
						ex = new YFCException("YCP0045");
						ex.setAttribute("TableName", PLT_Application_Version.getTableCode());
						ex.setAttribute("ApplicationCode", appCode);
						throw ex;
					}
				}
				if(inpDoc.getDocumentElement().hasAttribute("MinVersionSupported")) {
					// On Modify without ApplicationCode, the stored record's code is used. For
					// example, a stored record for application A with input
					// MinVersionSupported="2.0" looks up (A, 2.0).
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
					// This uses the same fallback as the minimum bound, so both bounds are checked
					// against the same application.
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
			YFCDocument outDoc = oMngr.getAuthQuestionList(ctx, inpDoc);
			if (outDoc == null) {
				return null;
			}
			return outDoc.getDocument();
		} finally {
			// The timer ends in finally, so it closes on the early null return and on exceptions.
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
	
			// The root must be AuthAnswerList. A missing document, a missing root or any other tag
			// raises YFS10363 before the manager runs.
			if ((inpDoc == null) || (inpDoc.getDocumentElement() == null)
					|| !inpDoc.getDocumentElement().getTagName().equals("AuthAnswerList")) {
				throw new YFCException("YFS10363", "AuthAnswerList Element must be passed");
			}
			YCPAuthQuestionAnswerManager oMngr = new YCPAuthQuestionAnswerManager();
			oMngr.validateAuthAnswers(ctx, inpDoc);
			// Returns null whenever the manager call completes, as the javadoc states.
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
		// The timer name differs from the method name. beginTimer and endTimer must use the same
		// string.
		cat.beginTimer("validatePasswordResetRequestId");
		if (cat.isVerboseEnabled()){
			// The input holds the reset request id, so it is not logged
			cat.verbose("Parameters:"+YFCLogUtil.toString(env));
		}
		try {
			YFSContext ctx = this.getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPPasswordResetRequestManager oMngr = new YCPPasswordResetRequestManager();
			oMngr.validatePasswordResetRequestId(ctx, inpDoc);
			return null;
		} finally {
			cat.endTimer("validatePasswordResetRequestId");
		}
	}

  	/**
  	 * Hands the request to the reset request manager. Returns null when the manager produces no
  	 * document.
  	 */
  	public Document requestPasswordReset(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("requestPasswordReset");
		if (cat.isVerboseEnabled()){
			// Unlike the validate methods, this one logs the full input at verbose level.
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = this.getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPPasswordResetRequestManager oMngr = new YCPPasswordResetRequestManager();
			// The manager's null result passes straight through as a null Document.
			YFCDocument outDoc = oMngr.requestPasswordReset(ctx, inpDoc);
			if (outDoc == null){
			  return null;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("requestPasswordReset");
		}
	}
}
