/*
 * Serves backend requests for a rich-client UI. It returns the signed-in user, locale data,
 * selected system properties and three cached documents: merged datatypes, merged datatype maps,
 * and regex validations built from those datatypes. It also runs API and service commands, login,
 * and activity events. Each datatype document is built once: the first repository entry is cloned
 * as a base and later entries are merged into it by Name, under the class lock, into a static
 * volatile field. executeCommand is the shared path for several delegating methods, and it keeps
 * page-set tokens in a session list.
 */
package com.pelmevel.ycp.rcp.backend;

import com.obbenor.activity.SCActivity;
import com.obbenor.baseutil.SCXmlUtil;
import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCDVUtils;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidationContext;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.regex.SCRegularExpression;
import com.obbenor.security.dv.regex.SCRegularExpressionHelper;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class YRCServletSCImpl implements IYRCServlet {
	
	public static final String qualifiedClassName = "com.pelmevel.ycp.rcp.backend.YRCServletSCImpl";
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YRCServletSCImpl.class);

	// Cached merged document representing the datatype objects
	private static volatile YFCDocument mergedDatatypesDoc = null;
	
	/**
	 * Cached validations document derived from the merged datatypes document; set once under the
	 * class lock, like the other caches.
	 */
	private static volatile YFCDocument mergedDatatypesValidationDoc = null;
	
	// Merged document representing the datatypeMap objects
	private static volatile YFCDocument mergedDatatypesMapDoc = null;
	
	/**
	 * Attribute that identifies the same datatype across documents when merging.
	 */
	private static final String DATA_TYPE_NAME = "Name";
	
	/**
	 * On an override, this attribute is taken from the standard entry rather than the extension.
	 */
	private static final String DATA_TYPE_TYPE = "Type";
	
	/**
	 * The three command types executeCommand accepts; any other type yields an error document.
	 */
	private static final String COMMAND_TYPE_JAVACLASS = "JAVACLASS";
	
	private static final String COMMAND_TYPE_SERVICE = "SERVICE";
	
	private static final String COMMAND_TYPE_API = "API";
	
	/**
	 * These keys are always written to the properties document, whether or not they are set.
	 */
	private static final String[] SYSTEM_PROPERTY_KEYS = { "yfs.ui.MaxRecords", 
		"yfs.install.date.bcmode", "yfs.install.displaydoublequantity", "yfs.rcp.ui.pagesize", "yfs.ui.countRecords", 
		"yfc.ui.ListPageSize" ,"yfs.activity.events.enabled"};

	/**
	 * Every system property whose name starts with this prefix is copied to the client.
	 */
	private static final String FILE_UPLOAD_KEY = "sc.file.upload";
	
	/**
	 * For these two commands, executeCommand adds or removes the response's PageSetToken in the
	 * session token list.
	 */
	public static final String API_GET_PAGE = "getPage";
	
	public static final String API_DELETE_PAGE_CACHE = "deletePageCache";
	
	/**
	 * Works on the session's CurrentUser document; for a non-enterprise user the
	 * PrimaryEnterpriseKey is written into that session document before the copy is taken.
	 */
	public YFCDocument getUserElement(YRCContext context) {
		
		HttpServletRequest req = context.getRequest();
		// A session without a CurrentUser element makes this line throw a NullPointerException.
		YFCDocument outputDocument = ((YFCElement)req.getSession().getAttribute("CurrentUser")).getOwnerDocument();
		
		boolean isEnterprise = outputDocument.getDocumentElement().getBooleanAttribute("IsEnterprise");
		
		if(!isEnterprise) {
			outputDocument  = getPrimaryEnterprise(outputDocument, context);
		}
		
		// Copies the document so that removing Password affects only the returned copy, not the
		// user kept in the session.
		outputDocument = YFCDocument.getDocumentFor((Document)outputDocument.cloneNode(true).getDOMNode());
		outputDocument.getDocumentElement().removeAttribute("Password");
		return outputDocument;
	}

	/**
	 * Runs getOrganizationHierarchy in a fresh context built on the same request and response, so
	 * the caller's command object is left untouched; plugin, form and command type come from
	 * request headers.
	 */
	private YFCDocument getPrimaryEnterprise(YFCDocument outputDocument, YRCContext context) {
		YRCContext contextNew = new YRCContext(context.getRequest(), context.getResponse(), context.isCompressionEnabled());
		YRCCommand command = contextNew.getCommand();
		String pluginId = context.getRequest().getHeader("com.pelmevel.rcp.plugin_id");
		String formId = context.getRequest().getHeader("com.pelmevel.rcp.form_id");
		String commandType = context.getRequest().getHeader("com.pelmevel.rcp.yrc-commandtype");
		command.setCommandType(commandType);
		command.setService(false);
		command.setServerCommand("getOrganizationHierarchy");
		command.setPluginId(pluginId);
		command.setFormId(formId);
		contextNew.setLoginId(context.getLoginId());
		
		// ShipNode wins over OrganizationKey; a user with ShipNode "N1" and OrganizationKey "ORG"
		// is looked up as "N1".
		String organizationKey = outputDocument.getDocumentElement().getAttribute("ShipNode");
		if(YFCCommon.isVoid(organizationKey)){
			organizationKey =outputDocument.getDocumentElement().getAttribute("OrganizationKey");
		}
		YFCDocument inputDoc = YFCDocument.createDocument();
		YFCElement orgEle = inputDoc.createElement("Organization");
		orgEle.setAttribute("OrganizationKey", organizationKey);
		inputDoc.appendChild(orgEle);
		YFCDocument primElem  = YRCBackendUtil.invokeCommand(context.getRequest(), contextNew, inputDoc);
		String primaryEnterprise = primElem.getDocumentElement().getAttribute("PrimaryEnterpriseKey");
		// Assumes the document's first child is its root element, where the key is stored.
		YFCElement primaryElem = (YFCElement)outputDocument.getFirstChild();
		primaryElem.setAttribute("PrimaryEnterpriseKey", primaryEnterprise);
		
		return outputDocument;
	}
	
	public YFCDocument getUserLocale(YRCContext context) {
		return YRCUserInfo.getUserLocaleInfo(context.getCommand().getInputXml(), context.getRequest().getSession(false));
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.ycp.rcp.backend.IYRCServlet#getDataTypesXML(com.pelmevel.ycp
	 * .rcp.backend.YRCContext)
	 */
	public YFCDocument getDataTypesXML(YRCContext context) {

		// check for static cached copy
		if (mergedDatatypesDoc != null) {
			// Fast path with no lock; the volatile field lets threads see a document published by
			// another thread.
			return mergedDatatypesDoc;
		}
		//synchronize
		synchronized (YRCServletSCImpl.class) {
			//check again
			if (mergedDatatypesDoc != null) {
				// Checked again under the lock so that only one thread builds and publishes the
				// merge.
				return mergedDatatypesDoc;
			}
	
			ArrayList datatypeLst = YFCDataTypeRepository.getInstance().getDataTypesElementList();
	
			if (datatypeLst == null) {
				// This fallback is not cached, so a later call tries the repository again.
				return YFCDocument.getDocumentFor("<DataTypes/>");
			}
	
			// The first entry's whole document is cloned to form the merge base, so merging never
			// edits the repository's own documents.
			YFCElement elem = YFCDocument.getDocumentFor((Document) ((YFCElement) datatypeLst.get(0))
					.getOwnerDocument().cloneNode(true).getDOMNode()).getDocumentElement();
	
			// Later entries win over earlier ones by Name. If the base has Name="Qty"
			// Type="Decimal" and a later entry also has Name="Qty", the later element takes the
			// base's place but keeps Type "Decimal".
			for (int i = 1; i < datatypeLst.size(); i++) {
				YFCElement elemI = (YFCElement) ((YFCElement) datatypeLst.get(i))
						.cloneNode(true);
	
				mergeWithOverrideDataTypeDocuments(elem.getOwnerDocument(),
						elemI.getOwnerDocument());
			}
			
			// Removes Validation children, so the client datatypes document carries no validation
			// data; validations are served by getDataTypeValidationsXML.
			processValidationElements(elem);
	
			// Published only after the merge is complete, so the fast path never returns a
			// half-built document.
			mergedDatatypesDoc = elem.getOwnerDocument();
	
			return mergedDatatypesDoc;
		}
	}
	
	public YFCDocument getDataTypeValidationsXML(YRCContext context) {

		// check for static cached copy
		if (mergedDatatypesValidationDoc != null) {
			return mergedDatatypesValidationDoc;
		}
		// synchronize
		synchronized (YRCServletSCImpl.class) {
			// check again
			if (mergedDatatypesValidationDoc != null) {
				return mergedDatatypesValidationDoc;
			}
			// An empty Validations root; when validation is suppressed or there are no datatypes,
			// it is cached and returned as is.
			YFCDocument doc = YFCDocument.createDocument("Validations");
			ServletContext servletContext = context.getRequest().getSession().getServletContext();
			// If suppression is on, the empty document is cached for good, and later calls never
			// consult the validator.
			boolean suppressValidation = SCUIWebValidationUtils.suppressRequestValidation(servletContext);
			if(suppressValidation) {
				mergedDatatypesValidationDoc = doc;
				return mergedDatatypesValidationDoc;
			}
			// getDataTypesXML also locks on the class. The lock is reentrant, so calling it while
			// holding the lock does not block this thread.
			YFCDocument datatypesDoc = getDataTypesXML(context);
			if(datatypesDoc == null){
				mergedDatatypesValidationDoc = doc;
				return mergedDatatypesValidationDoc;
			}
			// Each DataType name is looked up in the validator as a "datatype" rule set; a
			// datatype without regex rules adds nothing.
			YFCIterable<YFCElement> children = datatypesDoc.getDocumentElement().getChildren("DataType");
			
			String applicationId = SCUIWebValidationUtils.getApplicationID(servletContext);
			SCValidator validator = SCValidator.getInstanceFor(applicationId);
			YFCElement validationsEl = doc.getDocumentElement();
			while(children.hasNext()){
				YFCElement child = children.next();
				String datatypeName = child.getAttribute("Name");
				ArrayList<ISCValidationRule> rules = validator.getRules(datatypeName, "datatype");
				createValidationElement(validationsEl, datatypeName, rules, applicationId);
			}
			// Adds entries under the reserved names _global_ and _default after all datatype
			// entries.
			appendGlobalAndDefaultRegex(validationsEl,applicationId);
			mergedDatatypesValidationDoc =  doc;
			return mergedDatatypesValidationDoc;
		}
	}
	
	/**
	 * Both rule sets are the HTTPParameterValue rules of the application's validator, written like
	 * a datatype entry under a reserved name.
	 */
	private void appendGlobalAndDefaultRegex(YFCElement validationsEl,String applicationId) {
		ArrayList<ISCValidationRule> globalRules = SCValidator.getInstanceFor(applicationId).getGlobalRules("HTTPParameterValue");
		createValidationElement(validationsEl,"_global_",globalRules,applicationId);
		
		ArrayList<ISCValidationRule> defaultRules = SCValidator.getInstanceFor(applicationId).getDefaultRules("HTTPParameterValue");
		createValidationElement(validationsEl,"_default",defaultRules,applicationId);
		
	}

	/**
	 * Removes the Validation child found by getChildElement from each DataType in the merged
	 * document.
	 */
	private void processValidationElements(YFCElement dataypesEl) {
		YFCIterable<YFCElement> children = dataypesEl.getChildren("DataType");
		while(children.hasNext()){
			YFCElement datatypeEl = children.next();
			YFCElement validationEl = datatypeEl.getChildElement("Validation");
			if(validationEl != null ){
				datatypeEl.removeChild(validationEl);
			}
		}
	}

	/**
	 * Collects every whitelist and blacklist pattern from the regex rules; rules of other kinds
	 * are ignored. Patterns are map keys, so a pattern repeated across rules appears once with the
	 * last error message seen. The output has the form Validation Name, then Whitelist and
	 * Blacklist, each holding RegularExpression elements with Pattern and ErrorMsg.
	 */
	private void createValidationElement(YFCElement validationsEl,String datatypeName,
			ArrayList<ISCValidationRule> rules,String applicationId) {
		HashMap<String, String> whitelists = new HashMap<String, String>();
		HashMap<String, String> blacklists = new HashMap<String, String>();
		for(ISCValidationRule rule : rules){
			if(!(rule instanceof SCRegexValidationRule)){
				continue;
			}
			@SuppressWarnings("unchecked")
			SCRegexValidationRule<SCValidationContext>  regexRule = (SCRegexValidationRule<SCValidationContext>) rule;
			
			// Compiled patterns get their error message by pattern text, and regular-expression
			// objects by the object itself.
			for(Pattern p : regexRule.getWhitelistPatterns()){
				String pattern = p.pattern();
				String errorMsg = SCRegularExpressionHelper.getWhitelistErrorMessage(pattern, applicationId);
				whitelists.put(pattern, errorMsg);
			}
			for(Pattern p : regexRule.getBlacklistPatterns()){
				String pattern = p.pattern();
				String errorMsg = SCRegularExpressionHelper.getBlacklistErrorMessage(pattern, applicationId);
				blacklists.put(pattern, errorMsg);
			}
			for(SCRegularExpression regex : regexRule.getWhitelistRegularExpressions()){
				String pattern = regex.getJavaPattern();
				// Expressions with a void Java pattern are skipped, because they would give an
				// empty key.
				if(SCDVUtils.isVoid(pattern)){
					continue;
				}
				String errorMsg = SCRegularExpressionHelper.getWhitelistErrorMessage(regex, applicationId);
				whitelists.put(pattern, errorMsg);
			}
			for(SCRegularExpression regex : regexRule.getBlacklistRegularExpressions()){
				String pattern = regex.getJavaPattern();
				if(SCDVUtils.isVoid(pattern)){
					continue;
				}
				String errorMsg = SCRegularExpressionHelper.getBlacklistErrorMessage(regex, applicationId);
				blacklists.put(pattern, errorMsg);
			}
			
			
		}
		
		// A name with no patterns gets no Validation element at all.
		if(whitelists.isEmpty() && blacklists.isEmpty()){
			return;
		}
		
		YFCElement validationEl = validationsEl.createChild("Validation");
		validationEl.setAttribute("Name", datatypeName);
		
		if(!whitelists.isEmpty()){
			YFCElement whitelistEl = validationEl.createChild("Whitelist");
			// Iterates a HashMap, so the order of the RegularExpression elements is not defined.
			for(String pattern : whitelists.keySet()){
				YFCElement el = whitelistEl.createChild("RegularExpression");
				el.setAttribute("Pattern", pattern);
				el.setAttribute("ErrorMsg", whitelists.get(pattern));
			}
		}
		
		if(!blacklists.isEmpty()){
			YFCElement blacklistEl = validationEl.createChild("Blacklist");
			for(String pattern : blacklists.keySet()){
				YFCElement el = blacklistEl.createChild("RegularExpression");
				el.setAttribute("Pattern", pattern);
				el.setAttribute("ErrorMsg", blacklists.get(pattern));
			}
		}
		
		
		
	}
	

	/**
	 * Mutates standardXML in place and returns it. Each child of the extended root either replaces
	 * the standard child with the same Name or is imported as new. A null extended document leaves
	 * the standard one unchanged.
	 */
	private YFCDocument mergeWithOverrideDataTypeDocuments(
			YFCDocument standardXML, YFCDocument extendedXML) {

		if (null != extendedXML) {
			YFCElement standardRoot = standardXML.getDocumentElement();
			// child elements of extn are either overriding or new
			Iterator i = extendedXML.getDocumentElement().getChildren(); 
			while (i.hasNext()) {
				
				YFCElement extendedChild = (YFCElement) i.next();
				YFCElement sameStandardChild = findExistingElement(standardRoot,
						extendedChild, DATA_TYPE_NAME);

				if (null != sameStandardChild) {	//overriding
					overrideDataType(standardRoot, sameStandardChild,
							extendedChild);
				} else {							//new entry
					standardRoot.importNode(extendedChild);
				}
			}
		}

		return standardXML;
	}

	/**
	 * The imported extension is inserted before the element it replaces, so the list keeps its
	 * order. The standard Type is copied over the extension's Type unless the standard Type is
	 * void.
	 */
	private void overrideDataType(YFCElement standardRoot,
			YFCElement standardElem, YFCElement extendedElem) {
		YFCElement importedExtnElem = (YFCElement) (standardRoot
				.importNode(extendedElem));
		standardRoot.insertBefore(importedExtnElem, standardElem);

		// copy the type attribute from the standard element
		String standardType = standardElem.getAttribute(DATA_TYPE_TYPE);
		if (!YFCObject.isVoid(standardType)) {
			importedExtnElem.setAttribute(DATA_TYPE_TYPE, standardType);
		}

		standardRoot.removeChild(standardElem);
	}

	/**
	 * Linear scan that returns the first child whose key attribute equals the searched element's,
	 * or null if none matches.
	 */
	private YFCElement findExistingElement(YFCElement listRoot,
			YFCElement toFindElem, String keyAttribute) {
		Iterator i = listRoot.getChildren();
		while (i.hasNext()) {
			YFCElement listChild = (YFCElement) i.next();
			if (YFCObject.equals(listChild.getAttribute(keyAttribute),
					toFindElem.getAttribute(keyAttribute))) {
				return listChild;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelmevel.ycp.rcp.backend.IYRCServlet#getDataTypesMapXML(com.pelmevel
	 * .ycp.rcp.backend.YRCContext)
	 */
	public YFCDocument getDataTypesMapXML(YRCContext context) {

		// check for static cached copy
		if (mergedDatatypesMapDoc != null) {
			return mergedDatatypesMapDoc;
		}
		//synchronize
		synchronized (YRCServletSCImpl.class) {
			//check again
			if (mergedDatatypesMapDoc != null) {
				return mergedDatatypesMapDoc;
			}
	
			ArrayList datatypeMapLst = YFCDataTypeRepository.getInstance()
					.getDataTypesMapElementList();
	
			if (datatypeMapLst == null) {
				// Not cached, so a later call tries again.
				return YFCDocument.getDocumentFor("<Attributes/>");
			}
	
			YFCElement elem = (YFCElement) ((YFCElement) datatypeMapLst.get(0))
					.cloneNode(true);
	
			for (int i = 1; i < datatypeMapLst.size(); i++) {
				YFCElement elemI = (YFCElement) ((YFCElement) datatypeMapLst
						.get(i)).cloneNode(true);
	
				mergeWithOverrideDataTypeDocuments(elem.getOwnerDocument(),
						elemI.getOwnerDocument());
			}
	
			mergedDatatypesMapDoc = elem.getOwnerDocument();
			return mergedDatatypesMapDoc;
		}
	}
	
	public YFCDocument getUserDBLocalizedStrings(YRCContext context) {
		return YRCUserInfo.getUserDBLocalizedStrings(context.getRequest().getSession(false));
	}
	
	/**
	 * Returns a single attribute named by the property key itself, holding that property's raw
	 * value.
	 */
	public YFCDocument getDisplayDoubleQuantity(YRCContext context) {

    	String bFlag = YFSSystem.getProperty("yfs.install.displaydoublequantity");
    	
    	YFCDocument outputDocument = YFCDocument.createDocument("DisplayQuantity");
    	
    	YFCElement rootElem = outputDocument.getDocumentElement();
    	
    	rootElem.setAttribute("yfs.install.displaydoublequantity" , bFlag);
		return outputDocument;
	}
	
	public YFCDocument getSystemLocale(YRCContext context){
		return YRCUserInfo.getSystemLocaleInfo(null,context.getRequest().getSession(false));
	}
	
	public YFCDocument getSytemProperties(YRCContext context) {

		YFCDocument outputDocument = YFCDocument.createDocument("Properties");
		
		populateYFSSytemProperties(outputDocument);
    	
		
		return outputDocument;
	}
	
	/**
	 * Works in two passes: first all sc.file.upload properties, in the order the enumeration
	 * gives, then the fixed keys in array order. Each Property element is built in a throwaway
	 * document and imported into the output root.
	 */
	private void populateYFSSytemProperties(YFCDocument outputDocument) {
		YFCElement propertyElement = null;
		
		Properties properties = YFSSystem.getProperties();
		Enumeration propNames = properties.propertyNames();
		while (propNames.hasMoreElements()) {
			String name = (String) propNames.nextElement();
			if(!name.startsWith(FILE_UPLOAD_KEY)) {
				continue;
			}
			propertyElement = YFCDocument.createDocument("Property").getDocumentElement();
	    	propertyElement.setAttribute("key", name);
	    	propertyElement.setAttribute("value",properties.getProperty(name));
	    	outputDocument.getDocumentElement().importNode(propertyElement);
		}
		
		for(int i = 0 ; i < SYSTEM_PROPERTY_KEYS.length ; i++){
			String value = properties.getProperty(SYSTEM_PROPERTY_KEYS[i]);
			propertyElement = YFCDocument.createDocument("Property").getDocumentElement();
	    	propertyElement.setAttribute("key", SYSTEM_PROPERTY_KEYS[i]);
	    	propertyElement.setAttribute("value",value);
	    	outputDocument.getDocumentElement().importNode(propertyElement);
		}
	}
	
	/**
	 * Shared command path. Exceptions thrown inside are turned into an error document rather than
	 * propagated, so callers always get XML back, except for JAVACLASS commands, which return
	 * null.
	 */
	public YFCDocument executeCommand(YRCContext ctx, YFCDocument input) {
		try {
	    	
			cat.debug("compression:" + ctx.isCompressionEnabled());
			cat.debug("command name is :" + ctx.getCommand().getServerCommand());
			cat.debug("isService :" + ctx.getCommand().isService());
	    	HttpSession session = ctx.getRequest().getSession();
			// A logout command gets the current session id stamped on its input; with null input
			// nothing is added.
			if(!YFCCommon.isVoid(ctx.getCommand().getCommandName()) && ctx.getCommand().getCommandName().equals("logout") && input != null) {
				input.getDocument().getDocumentElement().setAttribute("SessionId", session.getId());
			}
			
			if (cat.isDebugEnabled()) {
				cat.debug("Api input xml is :" + (input != null ? input.getString() : null));
			}

	    	
	        // A null or unknown command type falls through to the error document below.
	        if (COMMAND_TYPE_API.equals(ctx.getCommand().getCommandType()) || COMMAND_TYPE_SERVICE.equals(ctx.getCommand().getCommandType()))
	        {
	        	YFCDocument respDoc = YRCBackendUtil.invokeCommand(ctx.getRequest(), ctx, input);
	        	if(API_GET_PAGE.equals(ctx.getCommand().getCommandName())) {
	        		// The session token list is created lazily. Tokens are stored once: two
	        		// getPage calls that both return "T1" leave the list as [T1].
	        		ArrayList list = (ArrayList)session.getAttribute("yfcPageDataKeysList");	        		
	        		if(null == list) {
	        			list = new ArrayList();
	        			session.setAttribute("yfcPageDataKeysList",list);
	        		}
	        		
	        		String token = respDoc.getDocumentElement().getAttribute("PageSetToken");
	        		if (!YFCObject.isVoid(token)&&!list.contains(token)) {
						list.add(token);
					}
	        		return respDoc;	
				} else if (API_DELETE_PAGE_CACHE.equals(ctx.getCommand().getCommandName())) {
					ArrayList list = (ArrayList) session
					.getAttribute("yfcPageDataKeysList");
					// Without a list there is nothing to remove, and the response is still
					// returned by the line after this block.
					if (null != list) {
						String token = respDoc.getDocumentElement()
						.getAttribute("PageSetToken");
						if (!YFCObject.isVoid(token)) {
							list.remove(token);
						}
						return respDoc;
					}
				}
	        	return respDoc;
	            
	        }
	        else if (COMMAND_TYPE_JAVACLASS.equals(ctx.getCommand().getCommandType()))
	        {
	            // JAVACLASS commands are not executed by this method.
	            return null;
	        }
	        else
	        {
	            Exception yex = new Exception("Invalid server command type " + ctx.getCommand().getCommandType() + ". It can only be " + COMMAND_TYPE_API + 
	            		                      " or " + COMMAND_TYPE_SERVICE + " or " + COMMAND_TYPE_JAVACLASS);
	            return new YFCException(yex).getXML();
	        }
	    }
	    catch (Exception ex)
	    {
	        // Converts any failure, including from invokeCommand, into an error document.
	        return YRCBackendUtil.getXMLFromException(ex);
	    }
	}
	/**
	 * This and the following methods delegate unchanged; which command runs is decided by the
	 * command already set in the context.
	 */
	public YFCDocument getUserHierarchy(YRCContext context, YFCDocument inputXml) {
		return executeCommand(context, inputXml);
	}
	public YFCDocument getCurrencyList(YRCContext context, YFCDocument inputXml) {
		return executeCommand(context, inputXml);
	}
	
	public YFCDocument getMenuHierarchyForUser(YRCContext context, YFCDocument inputXml){
		return executeCommand(context, inputXml);
	}
	
	public YFCDocument getResourcesForUser(YRCContext context, YFCDocument inputXml){
		return executeCommand(context, inputXml);
	}
	public YFCDocument executeMultiAPICommand(YRCContext context, YFCDocument inputXml) {
		return executeCommand(context, inputXml);
	}
	/**
	 * Builds a Login document from the request parameters, calls the local API's login and returns
	 * its output. Extension hooks run before and after login. Failures come back as error XML, and
	 * the environment is released in the finally block whenever one was obtained.
	 */
	public YFCDocument authenticate(HttpServletRequest req, HttpServletResponse res)
	{
		// Uses only an existing session; without one, reading the application name throws, and the
		// catch below returns that as error XML.
		HttpSession session = req.getSession(false);
		YRCContext context = new YRCContext();
	    
	    YIFApi oApi = null;
	    YFSEnvironment environment = null;
	    try
	    {
	        oApi = YIFClientFactory.getInstance().getApi("LOCAL");
	        context.setLoginId(req.getParameter("UserId"));
			context.setRequest(req);
			context.setResponse(res);
			context.setApplicationId((String) session.getAttribute("yrc_ApplicationName"));
			
	        YFCDocument inDoc = YFCDocument.createDocument("Login");
	        YFCElement loginRoot = inDoc.getDocumentElement();
	        Map loginMap = req.getParameterMap();
	        Iterator i = loginMap.keySet().iterator();
				while (i.hasNext()) {
					
					String key = (String) i.next();
					String[] value = (String[])loginMap.get(key);
					if(key.equals("UserId")) {
						key = "LoginID";						
					}
					// Only the first value of each parameter is used; UserId=["ann"] becomes
					// LoginID="ann".
					loginRoot.setAttribute(key, value[0]); 
				}

	        environment = YRCBackendUtil.getEnvironment(req, context);
	        YRCBackendUtil.handleExtns(YRCBackendUtil.getWebObj(environment, req, "login", inDoc, null));
	        
	        Document outDoc = oApi.login(environment, inDoc.getDocument());
	        YRCBackendUtil.handleExtns(YRCBackendUtil.getWebObj(environment, req, "login", inDoc, null));
	        return YFCDocument.getDocumentFor(outDoc);
	    }
	    catch (Exception ex)
	    {
	        return YRCBackendUtil.getXMLFromException(ex);
	    }
	    finally
	    {
	    	if (environment != null)
	    		YRCBackendUtil.releaseEnvironment(environment, oApi);
	    }
		
	}

	/**
	 * Raises one activity event per Event child that has a non-void eventId and an EventData
	 * element with a child element. Incomplete events are skipped silently, and the method always
	 * returns null.
	 */
	public YFCDocument postUserActivityData(YRCContext context,	YFCDocument inputXml) {
		Element el = inputXml.getDocument().getDocumentElement();
		
		ArrayList<Element> children = SCXmlUtil.getChildren(el, "Event");
		for (Element child : children) {
			String eventId = child.getAttribute("eventId");
			if(YFCCommon.isVoid(eventId)){
				continue;
			}
			
			Element eventDataContainerEl = SCXmlUtil.getChildElement(child, "EventData");
			if(eventDataContainerEl == null){
				continue;
			}
			
			Element actualDataEl = SCXmlUtil.getFirstChildElement(eventDataContainerEl);
			if(actualDataEl == null){
				continue;
			}
			// The data is copied so the raised event gets its own owner document instead of the
			// request document.
			actualDataEl  = SCXmlUtil.getCopy(actualDataEl);
			
			SCActivity.raiseEvent(eventId, actualDataEl.getOwnerDocument(), context.getRequest());
			
		}
		return null;
	}


}
