package com.pelmevel.ycp.api;

import com.pelmevel.interop.client.InteropUIEnvStub;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.customdb.YFS_UserImpl;
import com.pelmevel.ycp.customdb.YFS_User_GroupImpl;
import com.pelmevel.ycp.passwordpolicy.ruletype.YCPLoginPolicyManager;
import com.pelmevel.ycp.sm.server.PLTLoginExtensionRegistry;
import com.pelmevel.ycp.sm.server.YCPSecurityManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.ui.backend.util.Util;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Each public API method starts a named timer and ends it in a finally block, so the timing is
 * closed even when validation or the entity call throws.
 */
public class YCPApiImpl extends YFCObject{
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPApiImpl.class);
    public Document getServiceList(YFSEnvironment env, Document inDoc)
    {
        cat.beginTimer("getServiceList");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
        try
        {
            YFSContext ctx = getContext(env);
            YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
            // The template is registered under this API name before invoke, so the listService
            // output is shaped by the getServiceList template.
            YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getServiceList", inpDoc, "listService");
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
            // Validation runs before the entity call, so invalid input fails without reaching
            // invoke. The method always returns null; callers get no output document.
            validateCreateService(ctx, inpDoc);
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
            
            // Organization checks run only when ValidateOrgCode is "Y", in any case. Otherwise the
            // input goes to the entity call unchecked.
            if (inpDoc != null && documentElement != null){
	            String validateOrgCode = documentElement.getAttribute("ValidateOrgCode");
	            if (!YFCCommon.isStringVoid(validateOrgCode) && validateOrgCode.equalsIgnoreCase("Y")){
	            	// This one document is reused as the lookup key. The ToOrgCode value
	            	// overwrites the FromOrgCode value, so each lookup must run before the next
	            	// setAttribute.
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
	            	

	            	// Checks run in a fixed order: FromOrgCode, then RelationshipTypeID, then
	            	// ToOrgCode. The first failure is the one reported.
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
            
            
           	// Extenders run only after the relationship call returns, and are skipped when
           	// IgnoreTransferScheduleDeletion is true. They run in registration order and get the
           	// input, not the output.
           	if(!documentElement.getBooleanAttribute("IgnoreTransferScheduleDeletion")){
	        	Iterator i = orgRelationshipExtenders.iterator();
	            while(i.hasNext()){
	            	OrgRelationshipExtender orgR = (OrgRelationshipExtender) i.next();
	                orgR.handleOrgRelationship(ctx, inpDoc);
	            }
            }

            // invoke may return null, and that is passed through rather than dereferenced.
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
    
    public interface OrgRelationshipExtender{
    	void handleOrgRelationship(YFSContext ctx, YFCDocument inDoc);
    }
    
    /**
     * Static list shared by every instance. Registrations last as long as the class is loaded, and
     * a handler added twice is called twice.
     */
    private static List orgRelationshipExtenders = new ArrayList();
    
    public static void addOrgRelationshipExtender(OrgRelationshipExtender e){
    	orgRelationshipExtenders.add(e);
    }

    public Document login(YFSEnvironment env, Document inDoc)
    {
        cat.beginTimer("login");
        if(cat.isVerboseEnabled())
            cat.verbose("login API Parameters not logged for security reasons ");
        boolean bApplyPasswordPolicy = false;

        // Login extensions may replace inDoc before it is parsed below. An environment whose
        // application ID is registered uses its own extensions, other interop or YCP environments
        // fall back to "HUB", and any other environment type skips extensions.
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
        	// A LoginID together with a TokenId selects token authentication instead of password
        	// login.
        	boolean noUILogin = !YFCCommon.isVoid(sLoginId) && !YFCCommon.isVoid(tokenID); 
            String sPassword = root.getAttribute("Password");
            Long timeout = root.getLongAttribute("Timeout");
            boolean fetchTimeout = root.getBooleanAttribute("FetchTimeout");
            boolean createUserToken = root.getBooleanAttribute("CreateUserToken", true);
            Map oMap = null;
            Map outMap = new HashMap();
            // The login id is copied to Loginid so the key lookup below, which receives root, can
            // find the user by it.
            if(!YFCUtils.isVoid(sLoginId))
            	root.setAttribute("Loginid", sLoginId);
            YFS_User user=YFS_UserDBHome.getInstance().selectWithKey(getContext(env),root);
            // An explicit positive Timeout wins. Otherwise, with FetchTimeout set, the user's
            // Session_Timeout is multiplied by 1000, e.g. 1800 gives 1800000. The cast to long
            // comes before the multiplication, so the product cannot overflow int.
            if((timeout == null || timeout<=0) && fetchTimeout && !isVoid(user) )
            	timeout = (long)user.getSession_Timeout()*1000;
            // The attempt policy runs before authentication and only for a user that was found.
            // Its results go into outMap, which the success policy later adds to.
            if(!isVoid(user))
                YCPLoginPolicyManager.invokePolicyForLoginAttempt(getContext(env), user, outMap);
            if(!YFCUtils.isVoid(sLoginId))
            {
                if (noUILogin){
                    // The token is turned into a session id before it is handed to the no-UI
                    // authentication.
                    tokenID = Util.getInstance().getSessionIdFromNoUiLoginToken(tokenID);
                    oMap = YCPSecurityManager.noUILoginAuthenticate(getContext(env), sLoginId, tokenID, timeout, createUserToken);
                }else{
                    oMap = YCPSecurityManager.login(getContext(env), sLoginId, sPassword, timeout, createUserToken, root.getAttribute("Oidcuniqueid") );
                }
            }else
                oMap = YCPSecurityManager.login(getContext(env), root, timeout, createUserToken);
            // Reached only if authentication did not throw, so the success policy never runs for a
            // failed login.
            if(!isVoid(user))
                YCPLoginPolicyManager.invokePolicyForLoginSuccess(getContext(env), user, outMap);
            YFCDocument retDoc = YFCDocument.createDocument("Login");
            YFCElement loginRoot=retDoc.getDocumentElement();
            if(null!=oMap){
            	loginRoot.setAttributes(oMap);
            }
            // The PasswordPolicyResult child is added only when a policy wrote at least one entry.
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
        // The root tag must match the expected name exactly (case-sensitive). A null document or
        // missing root fails the same way.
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
        validateAndAugmentResourcePermissionHierarchy(ctx, oInDoc,true);
    }
    
	private void validateAndAugmentResourcePermissionHierarchy(
			YFSContext ctx, YFCDocument oInDoc, boolean createRes) {
		YFCElement oRootElement = oInDoc.getDocumentElement();
	    YFCNodeList resourcePermissionList = oRootElement.getElementsByTagName("ResourcePermissionList");
	    		
	    if(resourcePermissionList.getLength() > 0)
	    {
	    	validateCreateResourcePermissionList(ctx, resourcePermissionList,createRes);
	    }
	}

	/**
	 * Each ResourcePermission must name exactly one of Loginid, UserKey, UsergroupId or
	 * UsergroupKey to be handled here. With zero or several, it is left unchanged. A given Loginid
	 * or UsergroupId is resolved and its key written back into the input. A key given directly is
	 * kept without a lookup.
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
	 * The error carries all four identifier attributes of the failing element, so the message
	 * shows which permission entry was rejected.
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
        validateAndAugmentResourcePermissionHierarchy(ctx, oInDoc,false);
    }

    private void validateDeleteResourceHierarchy(YFCDBContext oCtx, YFCDocument oInDoc)
    {
        cat.beginTimer("validateDeleteResourceHierarchy");
        if(cat.isVerboseEnabled())
            cat.verbose("Parameters:" + YFCLogUtil.toString(oCtx) + ":" + YFCLogUtil.toString(oInDoc));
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
                // The root-name check runs before these checks, which read attributes from the
                // root.
                additionalValidationsForGetResourcesForUser(ctx, inpDoc);
            	YFCDocument oTpl = YCPTemplateManager.getInstance().getTemplateDocument(ctx, "getResourcesForUser", inpDoc);
                return YCPSecurityManager.getResourceHierarchyForUser(ctx, inpDoc, oTpl).getDocument();
        }
        finally
        {
            cat.endTimer("getResourcesForUser");
        }
    }
    /**
     * Either UserKey or Loginid is required, otherwise YCP0078. An empty ResourceKey or ResourceId
     * is removed, so later steps see it as absent rather than empty.
     */
    private void additionalValidationsForGetResourcesForUser(YFSContext ctx,
			YFCDocument inpDoc) {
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
	 * UserKey takes precedence. When both are given, only UserKey is looked up and Loginid is
	 * ignored. If no user is found, the result is YCP0084.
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
    
}
