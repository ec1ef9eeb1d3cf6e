/*
 * Finds an email XSL template on the classpath and returns it as a stream, trying candidate names
 * from most to least specific and returning the first that resolves. The caller's parameter map
 * may supply an enterprise code and a document type. With a context, the organization hierarchy
 * for the enterprise is fetched, and each organization's resource identifier gives a prefixed
 * folder that is searched first. Names built from the base name, document type and enterprise code
 * are then tried under the global folder and finally under the plain base folder. Each candidate
 * name expands into several resource paths, and a null result means none resolved.
 */
package com.pelmevel.ycp.core;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCConsts;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

public class YCPEmailTemplateManager implements YFCConsts 
{
	/**
	 * Created eagerly; the class keeps only static constant strings and no per-call state, so
	 * every caller shares this one instance.
	 */
	private static YCPEmailTemplateManager mgr = new YCPEmailTemplateManager();
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPEmailTemplateManager.class);
	private static String TEMPLATE = "Template";
	private static String ENTERPRISE_CODE = "EnterpriseCode";
	private static String DOCUMENT_TYPE = "DocumentType";
	private static final String BASE_EMAIL_URL = "/template/email/";
	
	private YCPEmailTemplateManager() 
	{

	}

	public static YCPEmailTemplateManager getInstance() 
	{
		return mgr;
	}

	public InputStream getEmailTemplateAsStream(YFSContext oEnv, String apiName,
		YFCDocument inDoc, Map bufParams) 
	{
		// The API name becomes the base name searched under /template/email/.
		return getTemplateForBaseName(BASE_EMAIL_URL, apiName, bufParams,oEnv);
	}
	
	private InputStream getTemplateForBaseName(String baseURL, String baseName, Map bufParams, YFSContext oEnv) 
	{
		String enterpriseCode = null;
		String documentType = null;
		InputStream templateDoc = null;
		// Strip the .xsl extension from the base name
		if (baseName.endsWith(".xsl"))
		{
			// Cuts at the first ".xsl": "orderMail.xsl" becomes "orderMail", and a name without
			// that suffix is kept as is.
			baseName = baseName.substring(0, baseName.indexOf(".xsl"));
		}
		if(bufParams!=null){
			enterpriseCode = (String) bufParams.get(ENTERPRISE_CODE);
			documentType = (String) bufParams.get(DOCUMENT_TYPE);
		}
		cat.debug("getTemplateForBaseName....enterpriseCode in bufParams: "+ enterpriseCode);
		
		String fileName = null;
		
		if(oEnv!=null)
		{
			String resourceIdentifier;
			// Get RI
			YFCDocument inDoc = YFCDocument.createDocument("DetermineOrgHierarchy");
			YFCElement inElem = inDoc.getDocumentElement();
			inElem.setAttribute("TableName", "YFS_USER_EXIT_IMPL");
			inElem.setAttribute("CallingOrganizationCode", enterpriseCode);
			YFCNodeList orgList = null; 
			try
			{
				YFCDocument orgHierarchy = YCPConfigurationManager.getInstance().getOrganizationList(oEnv,inDoc);
				orgList = orgHierarchy.getDocumentElement().getElementsByTagName("Organization");
			}
			catch(YFCException e)
			{
				// Error YCP0045 is only logged and leaves orgList null, so the search skips
				// resource identifiers and goes straight to the global names; any other error
				// propagates.
				if ("YCP0045".equals(e.getLastErrorCode())) 
				{
					cat.debug("Received exception YCP0045 while trying to get org hierarchy");
				}
				else
				{
					throw e;
				}
			}
			catch(RuntimeException e)
			{
				throw e;
			}
			if(orgList!=null){
				resourceIdentifier = "";
				// Organizations are visited in the order returned, and the first whose resource
				// identifier yields a template wins.
				Iterator orgIter = orgList.iterator();
				while (orgIter.hasNext()) 
				{
					YFCElement orgElm = (YFCElement) orgIter.next();
					String parentEnterpriseCode = orgElm.getAttribute("OrganizationCode"); 
					PLTQueryBuilder qryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
					qryBuilder.appendString("ORGANIZATION_CODE","=",parentEnterpriseCode);
					YFS_Organization org = YFS_OrganizationDBHome.getInstance().selectWithWhere(oEnv, qryBuilder);	
					resourceIdentifier = org.getResource_Identifier();
					cat.debug("resourceIdentifier "+ resourceIdentifier);
					//Look for the file first with the document type and then without it.
					//As long as a RI specific file exists, no global file is looked for.
					if(resourceIdentifier != null && !YFCObject.isVoid(resourceIdentifier)){
						// Example: base orderMail, type DT and identifier R1 try "orderMail.DT",
						// then "orderMail", under /R1/template/email/; this path never falls back
						// to a root-level file, unlike getTemplate.
						fileName = baseName + (YFCObject.isVoid(documentType) ? "" : "." + documentType);
						String baseRIURL = "/"+resourceIdentifier+baseURL;
						if(null != (templateDoc = getTemplateForRI(baseRIURL,fileName))){
							cat.debug("found template,returning the inputstream to caller ");
							return templateDoc;
						}
						fileName =baseName;
						if(null != (templateDoc = getTemplateForRI(baseRIURL,fileName))){
							cat.debug("found template,returning the inputstream to caller ");
							return templateDoc;
						}
					}
				}
			}
		}
			
		// Check Global Files
		if (!YFCObject.isVoid(documentType) && !YFCObject.isVoid(enterpriseCode)) 
		{
			// Example with type DT and enterprise ENT: the candidates are orderMail.DT.ENT,
			// orderMail.ENT, orderMail.DT, then orderMail, each under /global/template/email/ and
			// each also tried as a root resource by getTemplate.
			fileName = baseName + "." + documentType + "." + enterpriseCode;
			if (null != (templateDoc=getTemplate("/global" + baseURL,fileName))) 
			{
				return templateDoc;
			}
		}
		if (!YFCObject.isVoid(enterpriseCode)) 
		{
			fileName = baseName + "." + enterpriseCode;
			if (null != (templateDoc =getTemplate("/global" + baseURL,fileName))) 
			{
				return templateDoc;
			}
		}
		if (!YFCObject.isVoid(documentType)) 
		{
			fileName = baseName + "." + documentType;
			if (null != (templateDoc=getTemplate("/global" + baseURL,fileName))) 
			{
				return templateDoc;
			}
		}
		// The bare-name global attempt also tries /orderMail.xsl at the classpath root, so a root
		// file of that name is found before any non-global candidate.
		fileName = baseName;
		if (null != (templateDoc=getTemplate("/global" + baseURL,fileName))) 
		{
			return templateDoc;
		}
		// Get files other than Global

		if (!YFCObject.isVoid(documentType) && !YFCObject.isVoid(enterpriseCode)) 
		{
			fileName = baseName + "." + documentType + "." + enterpriseCode;
			if (null != (templateDoc = getTemplate(baseURL,fileName))) 
			{
				return templateDoc;
			}
		}
		if (!YFCObject.isVoid(enterpriseCode)) 
		{
			fileName = baseName + "." + enterpriseCode;
			if (null != (templateDoc =getTemplate(baseURL,fileName))) 
			{
				return templateDoc;
			}
		}
		if (!YFCObject.isVoid(documentType)) 
		{
			fileName = baseName + "." + documentType;
			if (null != (templateDoc=getTemplate(baseURL,fileName))) 
			{
				return templateDoc;
			}
		}	

		// Final attempt; the result is null when nothing resolved, since getResourceAsStream
		// returns null for a missing resource.
		templateDoc=getTemplate(baseURL,baseName);
		return templateDoc;
	}
	

	private InputStream getTemplate(String sBaseURL, String fileName) 
	{
		// A void name gives null without any lookup; when no folder path resolves, the bare file
		// name is tried at the classpath root.
		if (YFCObject.isVoid(fileName)) 
		{
			return null;
		}
		InputStream is = getDocumentFromFile(sBaseURL, fileName);
		if (is == null)
			is = getDocumentFromFile(fileName);
		return is;
	}
	
	private InputStream getTemplateForRI(String sBaseURL, String fileName) 
	{
		if (YFCObject.isVoid(fileName)) 
		{
			return null;
		}
		// Only the folder paths are tried here, with no root fallback.
		return getDocumentFromFile(sBaseURL, fileName);
	}


	private InputStream getDocumentFromFile(String fileName) 
	{		
		String fl;
		fl = fileName;
		// Normalises to an absolute resource path with an .xsl extension: "orderMail" becomes
		// "/orderMail.xsl", and an existing leading slash or extension is kept.
		if ( !fileName.startsWith("/") ) 
			fl = "/" + fileName;
		if ( !fl.endsWith(".xsl") ) 
			fl = fl + ".xsl";
		
		InputStream inStream = null;
		try {
			if (cat.isVerboseEnabled())
				cat.verbose("Looking for (3): " + fl);
			inStream = getInputStream(fl);
		} 
		catch (Exception ex) 
		{
				// Lookup failures are rethrown wrapped in YFCException; a missing resource is not
				// a failure and yields null.
				throw new YFCException(ex);
		}
		return inStream;
	}

	private InputStream getInputStream(String file) throws IOException 
	{
		// A leading slash makes Class.getResourceAsStream resolve from the classpath root rather
		// than from this class's package.
		return this.getClass().getResourceAsStream(file);
	}

	private InputStream getDocumentFromFile(String sBaseURL, String fileName) 
	{
		// Three paths are tried in order: /global plus the folder, the folder plus extn/, then the
		// folder itself. For the folder /global/template/email/, the first path doubles the prefix
		// and gives /global/global/template/email/orderMail.xsl.
		String acFileName = "/global" + sBaseURL + fileName + ".xsl";
		
		InputStream inStream = null;
		try 
		{
			if (cat.isVerboseEnabled())
				cat.verbose("Looking for (1): " + acFileName);
			inStream = getInputStream(acFileName);
		
			if (inStream == null) 
			{
				// The extn subfolder is checked before the folder itself.
				acFileName = sBaseURL + "extn/" + fileName + ".xsl";
				try 
				{
					if (cat.isVerboseEnabled())
						cat.verbose("Looking for (2): " + acFileName);
					inStream = getInputStream(acFileName);
				
					if (inStream == null) 
					{
						acFileName = sBaseURL + fileName + ".xsl";
						if (cat.isVerboseEnabled())
							cat.verbose("Looking for (3): " + acFileName);
						inStream = getInputStream(acFileName);
					}
				}
				catch(Exception ex){
					throw new YFCException(ex);
				}
			}
			return inStream;
		} 
		catch (Exception ex) 
		{
			// An exception from any attempt propagates wrapped in YFCException.
			throw new YFCException(ex);
		}
	}
}
