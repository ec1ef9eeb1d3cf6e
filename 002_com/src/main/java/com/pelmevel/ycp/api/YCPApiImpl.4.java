package com.pelmevel.ycp.api;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.business.YCPDepartmentManager;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.cs.server.YCPCommManager;
import com.pelmevel.ycp.em.server.YCPInboxManager;
import com.pelmevel.ycp.sm.server.YCPSecurityManager;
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
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * API entry points for resources, menus, users, mail, error logging and exceptions. Each public
 * method wraps its work in a named timer, converts the DOM input to a YFCDocument, optionally
 * validates it, and hands the work to a manager class.
 */
public class YCPApiImpl extends YFCObject {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPApiImpl.class);

	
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
		
		// With neither value present there is nothing to check, so the method returns without
		// touching the database.
		if ( YFCObject.isVoid(resourceKey) && YFCObject.isVoid(resourceId) ){
			return;
		}
		
		// When both are given, the key wins and the id is not looked at. The lookup by id uses an
		// equality match on RESOURCE_ID.
		if ( ! YFCObject.isVoid(resourceKey)) {
			oResource = YFS_ResourceDBHome.getInstance().selectWithPK(ctx, resourceKey);
		} else if ( ! YFCObject.isVoid(resourceId)) {
			PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQueryBuilder.appendString("RESOURCE_ID", "=", resourceId);			
			oResource = YFS_ResourceDBHome.getInstance().selectWithWhere(ctx, pltQueryBuilder);
		}
		
		// Reached when the chosen lookup found no row, whether by key or by id.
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
		// The verbose check avoids building the parameter strings when verbose logging is off.
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"	+ YFCLogUtil.toString(inDocGroup));

		try {
			YFSContext ctx = getContext(oEnv);			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDocGroup);
			validateGetResourcesForUserGroup (ctx, inpDoc);

			YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(
					ctx, "getResourcesForUserGroup", inpDoc);
			return YCPSecurityManager.getResourceHierarchyForGroup(ctx,inpDoc,oTpl).getDocument();
			
		} finally {
			// Ends the timer on both normal return and exception, so timings are recorded for
			// failed calls too.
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
			
			YCPSecurityManager.createResourceHierarchy(ctx, inpDoc.getDocumentElement());
			
			// The create, modify and delete APIs return null, so callers get no output document.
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
			// The second argument names the missing attribute as element:attribute.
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
			// Delete requires the same MenuKey as modify.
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

			YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(ctx,"getMenuHierarchyForUser",inpDoc);

			YFCElement elem = null;
			elem = oTpl.getDocumentElement();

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
		// A null document, a document without a root, and a root not named exactly "User"
		// (case-sensitive) all fail with the same error.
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
		// All four user validators apply this same root-element check.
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
			// A missing attribute and an empty one are both treated as absent and become "Y". An
			// explicit value such as "N" is left untouched.
			if(activateFlag==null || activateFlag.length()==0)
			{
				inpDoc.getDocumentElement().setAttribute("Activateflag", "Y");
			}
			
			String code = inpDoc.getDocumentElement().getAttribute("DepartmentCode");
			String orgCode = inpDoc.getDocumentElement().getAttribute("OrganizationKey");
			String IsCust = inpDoc.getDocumentElement().getAttribute("IsCustomer");
			
			// The organization must be defaulted before the department lookup below, so the key is
			// resolved against the same organization that is written back into the input.
			if (YFCCommon.isVoid(orgCode))
			{	
				orgCode = "DEFAULT";
				inpDoc.getDocumentElement().setAttribute("OrganizationKey", orgCode);
				
			}
			// A department key is looked up only when a code is given. If found, it overwrites any
			// DepartmentKey already present in the input.
			if (!YFCCommon.isVoid(code))
			{
			String key =YCPDepartmentManager.getDepartmentkey(ctx, code, orgCode);
							
			inpDoc.getDocumentElement().setAttribute("DepartmentKey", key);
			}
			
			// IsCustomer survives only when it equals "Y" ignoring case. For example "y" is kept,
			// while "N" or an empty value is removed. Downstream code therefore sees either no
			// attribute or a Y value.
			if(inpDoc.getDocumentElement().hasAttribute("IsCustomer")&& !("Y".equalsIgnoreCase(IsCust)))
			{
				inpDoc.getDocumentElement().removeAttribute("IsCustomer");
			}
			
			YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(ctx, "createUserHierarchy", inpDoc);
			YFCDocument outDoc = null;
			// The template may be null when none is configured. The security manager is then
			// called with a null template element.
			if(oTpl!=null) {
				outDoc = YCPSecurityManager.createUserHierarchy(ctx, inpDoc,oTpl.getDocumentElement());
			} else {
				outDoc = YCPSecurityManager.createUserHierarchy(ctx, inpDoc, null);
			}			
			// The Password attribute is stripped from the root of the returned document on every
			// path, whether or not a template was found, so it is never echoed back at the top
			// level.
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
			// Same IsCustomer rule as in createUserHierarchy: anything other than "Y" (any case)
			// is dropped before the update.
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
			// No template means null is passed and the security manager decides the output shape.
			if(oTpl == null) {
				outDoc = YCPSecurityManager.getUserHierarchy(ctx, inpDoc, -1, null);
			} else {
				outDoc = YCPSecurityManager.getUserHierarchy(ctx, inpDoc, -1, oTpl.getDocumentElement());
			}					
			// Same as in createUserHierarchy: the root Password attribute is removed after the
			// security manager has built the output, whatever the template asked for.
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
			// Input without a root element is rejected before any attribute is read.
			if (root == null) {
				throw new YFCException("YCP0042");
			}
			String sErrorString = root.getAttribute("ErrorString");
			
			// The log source is built as "APIImpl:" + user id + ":" + program id. For example,
			// user "admin" running program "Console" gives "APIImpl:admin:Console".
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
			YFCDocument oDoc = YCPInboxManager.createException(this.getContext(oEnv), inpDoc);
			// The document built by the inbox manager is returned as is, with no template applied
			// here.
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
			YFCDocument oDoc = YCPInboxManager.getNextException(this.getContext(oEnv), inpDoc);
			// As in createException, the inbox manager's document is returned directly.
			return oDoc.getDocument();
			
		} finally {
			cat.endTimer("getNextException");
		}
	}
}
