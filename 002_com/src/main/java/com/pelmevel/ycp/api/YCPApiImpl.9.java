package com.pelmevel.ycp.api;

import com.ibm.sterling.Utils;
import com.pelmevel.interop.services.security.util.AccessTokenHelper;
import com.pelmevel.shared.dbclasses.PLT_Access_TokenBase;
import com.pelmevel.shared.dbclasses.PLT_Access_TokenDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.PLT_Access_Token;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.passwordpolicy.YCPAuthQuestionAnswerManager;
import com.pelmevel.ycp.passwordpolicy.YCPPasswordChangeManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import java.sql.SQLException;
import java.util.Iterator;

import org.w3c.dom.Document;

public class YCPApiImpl extends YFCObject{

    /** Log category */
    private static YFCLogCategory cat = YFCLogCategory.instance(YCPApiImpl.class);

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
		// The timer starts before the try block and ends in finally, so every call is timed even
		// when it throws.
		cat.beginTimer("changePassword");        
		if(cat.isVerboseEnabled()) {
            cat.verbose("Parameters:" +  YFCLogUtil.toString( env ) + ":" + YFCLogUtil.toString( inDoc ));
        }
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YCPPasswordChangeManager oMngr = new YCPPasswordChangeManager();
            oMngr.changePassword(ctx, inpDoc);
			// The password manager's work is the whole result. This API always returns null.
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
			return oMgr.manageAuthQuestion(ctx, inpDoc);
		}
		finally {
			cat.endTimer("manageAuthQuestion");
		}
	}
	

    public static void validateAction( YFCElement inElem ) {
    	
    	String action = inElem.getAttribute( "Action" );
    	
    	// A missing or empty Action passes. Any other value must match one of the four names
    	// exactly, with case counted, or YFS10423 is thrown carrying the bad value.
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
        
        // Access-token calls also go to a separate security logger category, so their input and
        // output can be logged at debug apart from this class's own category.
        YFCLogCategory accessTokCat = YFCLogCategory.instance("com.stercomm.SecurityLogger.AccessTokenLogger");
        accessTokCat.beginTimer("createAccessToken");
        
        
        if (accessTokCat.isDebugEnabled()) {
        	accessTokCat.debug("API input : "+ YFCLogUtil.toString(inDoc));
        }
        try
        {
        	// A null document and a document with no root element both fail with YFS10198 before
        	// any wrapping.
        	if (inDoc == null) {
        		throw new YFCException("YFS10198");
        	}
        	if (inDoc.getDocumentElement() == null) {
        		throw new YFCException("YFS10198");
        	}
    		YFCDocument inYFCDoc = YFCDocument.getDocumentFor(inDoc);
    		
    		YFCElement inYFCRoot = inYFCDoc.getDocumentElement();

    		// The root tag must be exactly AccessToken, compared with case counted.
    		if (!inYFCRoot.getTagName().equals("AccessToken")) {
    			throw new YFCException("YFS10363",
    					"AccessToken Element must be passed");
    		}

    		Long tokenExpireTime = inYFCRoot.getLongAttribute("TokenExpireTime");
    		String tokenExpireTimeStr = inYFCRoot.getAttribute("TokenExpireTime");
    		YTimestamp tokenExpireTS = inYFCRoot.getYTimestampAttribute("TokenExpireTS");
    		String sessionId = inYFCRoot.getAttribute("SessionId");
    		String userId = inYFCRoot.getAttribute("UserId");
    		String applicationName = inYFCRoot.getAttribute("ApplicationName");
    		
    		YFSContext ctx = this.getContext(env);
    		// The token value is always generated here. Any TokenValue in the input is ignored,
    		// because the record is built from the new root element rather than from the input.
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
    		// Only the attributes set on the new root reach the record, and ActiveFlag always
    		// starts as Y. The expiry is set after readXML so that the computed value is the one
    		// stored.
    		accessToken.readXML(root);

    		Long currTime = ctx.getDBDate().getTime();
    		long maxAllowedTime = AccessTokenHelper.getMaximumAllowedExpireTime();
    		
    		if (tokenExpireTS == null) {
    			if (YFCUtils.isVoid(tokenExpireTimeStr)) {
    				tokenExpireTime = AccessTokenHelper.getDefaultExpireTime();
    			}
    			
    			// A negative maximum means no cap, so the requested or default lifetime is kept as
    			// is.
    			if ( (maxAllowedTime >= 0) && (tokenExpireTime > maxAllowedTime) ) {
    				tokenExpireTime = maxAllowedTime;
    			}
    			// With no TokenExpireTS, the expiry is the database time plus a lifetime in
    			// seconds. If TokenExpireTime is absent, the default lifetime is used. A
    			// non-negative maximum caps it. Example: a request for 3600 s with a maximum of
    			// 1800 s expires at currTime + 1,800,000 ms.
    			tokenExpireTS = new YTimestamp(currTime + (tokenExpireTime * 1000), false);
    		}
    		else {
    			// maxAllowedTime is in seconds, the timestamp difference in milliseconds
    			if ( (maxAllowedTime >= 0) && (tokenExpireTS.getTime() - currTime) > (maxAllowedTime * 1000)) {
    				tokenExpireTS = new YTimestamp(currTime + (maxAllowedTime * 1000), false);
    			}
    		}
    		accessToken.setToken_Expire_TS(tokenExpireTS);
    		accessToken.insert();

    		YFCDocument retDoc = YFCDocument.createDocument("AccessToken");
    		retDoc.getDocumentElement().setAttribute("TokenValue", accessToken.getToken_Value());
    		// The returned expiry is read back from the record, so it shows the capped or
    		// defaulted value, not the one requested.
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

    		String tokenValue = inYFCRoot.getAttribute("TokenValue");
    		if (YFCUtils.isVoid(tokenValue)) {
    			throw new YFCException("YFS10364", "AccessToken:TokenValue");
    		}

    		YFCElement root = YFCDocument.createDocument("AccessToken")
    		.getDocumentElement();
    		root.setAttribute("TokenValue", tokenValue);

    		YFSContext ctx = this.getContext(env);
    		// The lookup is by TokenValue alone. An unknown value fails with YFS10001 instead of
    		// returning an empty document.
    		PLT_Access_Token accessToken = PLT_Access_TokenDBHome.getInstance()
    		.selectWithKey(ctx, root);

    		if (accessToken == null) {
    			YFCException ex = new YFCException("YFS10001",
    			"getAccessTokenDetails");
    			ex.setAttribute("TokenValue", tokenValue);
    			throw ex;
    		}

    		
    		String isValid = "N";
    		// A token is valid only while its active flag is true and the database time has not
    		// passed its expiry. A time exactly equal to the expiry still counts as valid. An
    		// inactive token is always reported as N.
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
        	
    		YFCDocument retDoc = YFCDocument.createDocument();

    		YFCDocument oTemplate = YCPTemplateManager.getInstance().
    		getAPITemplate( ctx, "getAccessTokenDetails", inYFCDoc, null);
    		
    		YFCElement childEl = accessToken.getXML(retDoc,
    				oTemplate.getDocumentElement());
    		retDoc.appendChild(childEl);
    		
    		// These are set after getXML, so IsValid and TokenValue are returned whatever the API
    		// template includes.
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
    		PLTQueryBuilder pltQuery = PLTQueryBuilderHelper.createPLTQueryBuilder();
    		// The where clause is built from whatever token attributes the input root carries.
    		pltQuery.appendQueryBuilder(PLT_Access_TokenDBHome.getInstance()
    				.getWhereClausePS(inYFCRoot));

    		YTimestamp expiresBefore = inYFCDoc.getDocumentElement().getYTimestampAttribute("ExpiresBefore");
    		YTimestamp expiresAfter = inYFCDoc.getDocumentElement().getYTimestampAttribute("ExpiresAfter");
    		if (expiresBefore != null) {
    			// AND is added only when a condition already exists, so the clause never starts
    			// with a dangling AND.
    			if (pltQuery.hasQueryAdded())
    				pltQuery.appendAND();
    			// Both expiry bounds are strict. A token expiring exactly at ExpiresBefore or
    			// ExpiresAfter is not matched.
    			pltQuery.appendYTimestamp("TOKEN_EXPIRE_TS", "<", expiresBefore);
    		}
    		
    		if (expiresAfter != null) {
    			if (pltQuery.hasQueryAdded())
    				pltQuery.appendAND();
    			pltQuery.appendYTimestamp("TOKEN_EXPIRE_TS", ">", expiresAfter);
    		}
    		
    		// At least one caller criterion is required, so an empty request can never deactivate
    		// every token.
    		if (!pltQuery.hasQueryAdded())
    			throw new YFCException("YFS10364", "Atleast one search criteria should be provided.");

    		// The active-flag filter comes after the criterion check, so it does not count as a
    		// criterion. The AND here needs no guard because the query is known to be non-empty.
    		pltQuery.appendAND();
    		pltQuery.appendString("ACTIVE_FLAG", "=", "Y");
    		
    		PLT_Access_TokenBase accessTokenBase = PLT_Access_TokenBase.newInstance(ctx);
    		// Only the active flag is set on this instance, and every matching active row is
    		// switched to N in one update.
    		accessTokenBase.setActive_Flag("N");
    		
    		PLT_Access_TokenDBHome.getInstance().updateWithWhere(ctx, accessTokenBase, pltQuery);
    		
    		// The reply is an empty AccessToken element. It does not say how many tokens were
    		// deactivated.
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
			
			// The template is registered before the entity call so that the call can use it for
			// its output.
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

			// The template is registered under this API's name, while the entity operation run is
			// getApiTemplate.
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getApiTemplateDetails", inpDoc ,"getApiTemplate" );
	    	YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getApiTemplate", inpDoc, (YFCElement)null );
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
	        pltQueryBuilder.appendString("ORGANIZATION_CODE","=",sCallingOrgCode);
	        YFS_Organization org = YFS_OrganizationDBHome.getInstance().selectWithWhere(ctx,pltQueryBuilder);

	        // raise an exception if sCallingOrgCode does not exist or is the DEFAULT organization.
		    if ( (org == null) || (org.getOrganization_Code().equalsIgnoreCase("DEFAULT")))
		    {
		    	YFCException ex = new YFCException("YCP0040");
		    	ex.setAttribute("CallingOrganizationCode", sCallingOrgCode);
		        throw ex;
		    }

			// The existing rules are deleted before the copy. Doing it afterwards would delete the
			// rules just copied in.
			deleteCurrentStatusModification(ctx, elem);
			YFCDocument inDoc = YFCDocument.createDocument("StatusModification");
			YFCElement inElem = inDoc.getDocumentElement();
			inElem.setAttribute("OrganizationCode", "DEFAULT");
			YFCElement statusModTypeElem = inElem.createChild("StatusModificationType");
			statusModTypeElem.setAttribute("ProcessTypeKey", elem.getAttribute("ProcessTypeKey"));
			YFCDocument oDoc = YCPEntityApi.getInstance().invoke(ctx, "listStatusModification", inDoc);
			// A null listing means nothing is copied, and the old rules have still been deleted by
			// this point.
			if (oDoc != null) 
			{
				cat.debug("copyHubModificationRules:copy records:--->" + oDoc.getString());
				for (Iterator i = oDoc.getDocumentElement().getChildren(); i.hasNext();)
	            {
	    			YFCElement oneRecord = (YFCElement)((YFCElement) i.next());
	                YFCDocument docNewRecord =  YFCDocument.createDocument("StatusModification");
	                YFCElement newRecord = docNewRecord.getDocumentElement();
	
	                newRecord.setAttributes(oneRecord.getAttributes());
	                // The key is removed so that each create makes a new record instead of reusing
	                // the DEFAULT record's key.
	                newRecord.removeAttribute("StatusModificationKey");
					newRecord.setAttribute("OrganizationCode", elem.getAttribute("CallingOrganizationCode"));
					// Copied rules are marked as not system defined, even where the DEFAULT record
					// was.
					newRecord.setAttribute("SystemDefinedCode", "N");
	                YCPEntityApi.getInstance().invoke(ctx, "createStatusModification", docNewRecord);
				}
			}
		}
		finally
		{
	    	cat.endTimer("copyHubModificationRules");
		}
		// This API always returns null.
		return null;
	}

	/**
	 * Deletes every status modification of the calling organization for the given process type.
	 * Each listed record is passed back with all its attributes to identify it.
	 */
	private void deleteCurrentStatusModification(YFSContext ctx,
			YFCElement elem) {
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
    
    public interface OrgRelationshipExtender {
    	void handleOrgRelationship(YFSContext ctx, YFCDocument inDoc) ;
    }
}
