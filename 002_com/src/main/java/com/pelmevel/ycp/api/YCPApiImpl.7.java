package com.pelmevel.ycp.api;
import com.pelmevel.shared.dbclasses.PLT_Password_PolicyDBHome;
import com.pelmevel.shared.dbclasses.PLT_Qualified_TagDBHome;
import com.pelmevel.shared.dbclasses.PLT_Qualified_Tag_TypeDBHome;
import com.pelmevel.shared.dbi.PLT_Password_Policy;
import com.pelmevel.shared.dbi.PLT_Qualified_Tag;
import com.pelmevel.shared.dbi.PLT_Qualified_Tag_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.agent.server.YCPAgentHelper;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.customdb.YFS_Exception_TypeImpl;
import com.pelmevel.ycp.page.YCPPageManager;
import com.pelmevel.ycp.page.YCPSortManager;
import com.pelmevel.ycp.sm.server.YCPDataSecurityManager;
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
import com.pelmevel.yfs.japi.YFSException;

import org.w3c.dom.Document;

/**
 * Public API entry points. Each method turns the environment into a context and the DOM into a
 * YFCDocument, then delegates to the entity API or a manager. Every entity call first registers
 * the template of its public API name.
 */
public class YCPApiImpl extends YFCObject
{
	// The log category is set with the class name by default.
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPApiImpl.class);

	public Document getUserGroupDetails(YFSEnvironment yfsenvironment, Document document)
		throws YFSException {

		YFSContext oCtx = getContext(yfsenvironment);
		YFCDocument oInDoc = YFCDocument.getDocumentFor(document);
		// Validation runs first, so input that fails it never reaches template setup or the entity
		// call.
		this.validateUserGroup(oCtx, oInDoc, "UserGroup", "getUserGroupDetails");
		// The template is registered under the public API name for the entity operation
		// "getUserGroup". This must happen before the invoke below, which runs on the same
		// context.
		YCPTemplateManager.getInstance().setEntityTemplate(  oCtx,
																							"getUserGroupDetails",
																							oInDoc,
																							"getUserGroup"); 
	
		// If the entity call yields no document, null is returned to the caller rather than an
		// exception.
		YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"getUserGroup", oInDoc,(YFCElement) null);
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
  
    YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"listUserGroup", oInDoc,(YFCElement) null);
  	return oOutputDocument.getDocument();
    
  }
	
	//~ ----------------------------------------------------------------------
	// Data Security
	//~ ----------------------------------------------------------------------
	public Document manageDataSecurityGroup(YFSEnvironment env_, Document docInput_)
	{
		YFSContext oCtx = getContext(env_);
		
		// Data security groups and teams share one manager method. The last argument is false here
		// and true in manageTeam.
		return YCPDataSecurityManager.getInstance().manageDataSecurityGroup(oCtx, docInput_, false);
	}
	
	public Document getTeamDetails(YFSEnvironment env_, Document docInput_)
	{
		YFSContext oCtx = getContext(env_);
		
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
		
		// true selects team handling in the shared manageDataSecurityGroup method.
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
        		// A null document, a missing root or a differently named root all raise YFS10363
        		// naming the expected element. The tag name comparison is case sensitive.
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
       		// The root must be ExceptionType before YFS_Exception_TypeImpl sees the document.
       		this.validateExceptionTypeInputXML(oCtx, exInDoc);
       	    YFS_Exception_TypeImpl.manageExceptionType(oCtx, exInDoc);
        		// The result is the side effect of the manage call, so this API always returns
        		// null.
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
        
        // The API template is resolved from the input before paging, and is passed to the page
        // manager to shape the output.
        YFCDocument oTemplate = YCPTemplateManager.getInstance().getAPITemplate( ctx, "getPage", oInDoc, null);
        
        // A new page manager is created on every call, so no manager state carries over between
        // requests.
        YCPPageManager oPageManager = new YCPPageManager();
        
        YFCDocument oOutDoc = oPageManager.getPage(ctx,oInDoc,oTemplate);            
        return oOutDoc.getDocument();	
    }           
    
	public Document deletePageCache(YFSEnvironment oValues, Document oXML) throws YFSException 
    {
        YFSContext ctx = getContext(oValues);
        YFCDocument oInDoc = YFCDocument.getDocumentFor(oXML);
        
        YCPPageManager oPageManager = new YCPPageManager();
        
        YFCDocument oOutDoc = oPageManager.deletePageCache(ctx,oInDoc);            
        return oOutDoc.getDocument();	
    }
	
	public Document getSortedData(YFSEnvironment oValues, Document oXML) throws YFSException 
    {
        YFSContext ctx = getContext(oValues);
        YFCDocument oInDoc = YFCDocument.getDocumentFor(oXML);
       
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
       		YFCDocument exInDoc = YFCDocument.getDocumentFor(exInDocument);            		
            		
            		(YCPAgentHelper.getAgentHelper()).triggerAgent(oCtx, exInDoc);
            			
        		// Triggering is done for its effect, so the API always returns null.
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
  
    // An empty lookup returns null here, whereas the tag and policy detail APIs throw YFS10001.
    YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"getQuery", oInDoc,(YFCElement) null);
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
		
		// A details lookup that finds nothing raises YFS10001 with the full input XML attached,
		// instead of returning null.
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
		
		// A null document or a missing root raises YFS10198 before any attribute is read.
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
		
			// A void Action or "Manage" (ignoring case) is resolved against the existing row.
			// Modify is used when a row is found for the key, Create otherwise. After this point
			// strAction is never null.
			if((YFCCommon.isVoid(strAction))
					|| "Manage".equalsIgnoreCase(strAction)) {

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
			
			if(strAction.equals("Create")){
				
	  		// A new tag type must name its QualifiedTagType. YCP0046 carries the void value that
	  		// was passed.
	  		if(YFCObject.isVoid(qualifiedTagType)) {
	  			YFCException ex = new YFCException("YCP0046");
		    	  ex.setAttribute("QualifiedTagType", qualifiedTagType);
		    	  throw ex;
	  		}	  			
			}
		
		// The template must be set after the action is resolved and validated, and before the
		// entity invoke.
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

		// An empty lookup raises YFS10001 carrying the input XML.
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
		
		// The tag row is read before the action is resolved because it serves two purposes. It
		// decides whether Manage becomes Modify or Create, and it later decides whether the tag
		// type check runs for a Modify.
		PLT_Qualified_Tag qlfdTagObj = PLT_Qualified_TagDBHome.getInstance()
		.selectWithKey((YFCDBContext) env,
				oInDoc
					.getDocumentElement());
		
			// A void Action or "Manage" (matched ignoring case) resolves to Modify when a row
			// exists for the key, and to Create when it does not. Any other Action is kept exactly
			// as passed.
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
			
	  	// Only the exact string "Create" triggers this check. A new tag needs both QualifiedTagId
	  	// and QualifiedTagType, and the exception carries both values even when one of them is
	  	// empty.
	  	if(strAction.equals("Create")){
	  	
	  		if(YFCObject.isVoid(qualifiedTagType) || YFCObject.isVoid(qualifiedTagId)) {
	  			YFCException ex = new YFCException("YCP0046");
		    	  ex.setAttribute("QualifiedTagId", qualifiedTagId);
		    	  ex.setAttribute("QualifiedTagType", qualifiedTagType);
		    	  throw ex;
	  	}
	  	
	  }
	  	
			// Explicit actions other than Create and Modify skip the tag type lookup entirely.
			if((strAction.equals("Create")) || strAction.equals("Modify")){
				      
				// The tag type is only checked when it is passed and the tag to modify exists
				if((strAction.equals("Modify") && YFCObject.isVoid(qlfdTagObj)) || !(oInDoc.getDocumentElement()
          .hasAttribute("QualifiedTagType"))) {} 
        else{

      // The referenced tag type must already exist as a row of PLT_Qualified_Tag_Type. Otherwise
      // YCP0045 is raised, carrying that table's code and the type value that was passed.
      PLTQueryBuilder qualifiedTagTypeQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
      qualifiedTagTypeQryBuilder.appendString("QUALIFIED_TAG_TYPE", "=", qualifiedTagType);
      PLT_Qualified_Tag_Type qlfdTagTypeObj = PLT_Qualified_Tag_TypeDBHome.getInstance().selectWithWhere(oCtx, qualifiedTagTypeQryBuilder);
                    
	    	 if(YFCObject.isVoid(qlfdTagTypeObj)){
	    	  YFCException ex = new YFCException("YCP0045");
	    	  ex.setAttribute("TableName", com.pelmevel.shared.dbi.PLT_Qualified_Tag_Type.getTableCode());
	    	  ex.setAttribute("QualifiedTagType", qualifiedTagType);
	    	  
	    	  throw ex;
	      }
        }
			}
			
			// The template is set only after the action and tag type checks pass, so rejected
			// input never reaches the entity call.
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
    // An empty lookup raises YFS10001 carrying the input XML.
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
		
	
	if (oInDoc.getDocumentElement().hasAttribute("Action")) 
	{            
		strAction = ((String)(oInDoc.getDocumentElement().getAttribute("Action")));
	}
			// Same resolution as for tag types. A void Action or "Manage" becomes Modify if a
			// policy row exists for the key, and Create otherwise.
			if((com.pelmevel.yfc.util.YFCCommon.isVoid(strAction)) || "Manage".equalsIgnoreCase(strAction))
			{
		         
		        	   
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
			
			  if(strAction.equals("Create")){
				  
				  // A new policy needs both Name and OrganizationCode. Both values go on the
				  // YCP0046 exception so the caller can see which one was empty.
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
		
		YFCDocument oOutputDocument = YCPEntityApi.getInstance().invoke(oCtx,"listPasswordRuleDefn", oInDoc,(YFCElement) null);
		
		return oOutputDocument.getDocument();
		
		
		
	}
}
