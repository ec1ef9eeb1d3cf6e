/*
 * Lists document types in two ways through one shared instance. The first returns module document
 * type rows for an application code and/or module code, dropping template documents. The second
 * takes an input XML document and builds a where clause from its root. When a DataAccessFilter
 * with a UserId is present, it narrows the clause to the document types that user may access. It
 * then fetches document parameter rows up to MaximumRecords and writes them into a list document
 * shaped by the getDocumentTypeList API template. A total row count and the default document type
 * are added when switched on by the input root or the template.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.dbclasses.YFS_Document_ParamsDBHome;
import com.pelmevel.shared.dbclasses.YFS_Module_Document_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_Document_Params;
import com.pelmevel.shared.dbi.YFS_Module_Document_Type;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.sm.server.YCPDataSecurityManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YCPDocumentTypeListManager {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPDocumentTypeListManager.class);
	/**
	 * Created eagerly at class load; the constructor is private, so getInstance always returns
	 * this one object.
	 */
	private static YCPDocumentTypeListManager _instance = new YCPDocumentTypeListManager();
	/**
	 * Used both as the switch read from the input root or template and as the name of the output
	 * attribute that carries the default document type.
	 */
	private static String YCP_DEF_APP = "DefaultDocTypeForApplication";
    // ** Hide Constructor **
	private YCPDocumentTypeListManager()
	{
	}
	public static YCPDocumentTypeListManager getInstance()
	{
		return _instance;
	}
    
	
	/**
	 * Builds equality conditions on APPLICATION_CODE and MODULE_CODE, joined with AND when both
	 * codes are given. With neither code, the builder is still null when passed to the query. Rows
	 * whose document parameters mark a template document are left out of the result.
	 */
	public List getDocumentTypeList(YFSContext oEnv, String sAppCode, String sModuleCode ){
		PLTQueryBuilder  	pltQueryBuilder = null;
		if ( !YFCCommon.isVoid (sAppCode) ) {
			pltQueryBuilder =  PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQueryBuilder.appendString("APPLICATION_CODE","=", sAppCode );
		}
		if ( !YFCCommon.isVoid(sModuleCode) ) {
			// A builder exists here only if an application code was added, so AND is appended only
			// between two conditions.
			if (YFCCommon.isVoid(pltQueryBuilder) ) {
				pltQueryBuilder =  PLTQueryBuilderHelper.createPLTQueryBuilder();
			}else {
				pltQueryBuilder.appendAND();
			}
		    pltQueryBuilder.appendString(" MODULE_CODE","=", sModuleCode );
			
		}
		List modDocList =  YFS_Module_Document_TypeDBHome.getInstance().listWithWhere( oEnv ,  pltQueryBuilder , Integer.MAX_VALUE );
		List outList = new ArrayList();
		Iterator itr = modDocList.iterator();
		while ( itr.hasNext() ){
			YFS_Module_Document_Type oModDoc  = (YFS_Module_Document_Type) itr.next();
			if (oModDoc.getDocumentParams().isTemplateDocument() == false) {
				outList.add( oModDoc );
			}
		}
		return outList;
		
	}
	
    /**
     *   Returns The document type list with details that is valid for the passed in Input
     */
	public YFCDocument getDocumentTypeList( YFSContext oEnv , YFCDocument inDoc ) {
		cat.debug("In getDocumentTypeListManager....");
		return processDocumentTypeList( oEnv , inDoc );	
		
	}
	private YFCDocument processDocumentTypeList( YFSContext oEnv , YFCDocument inDoc ){
		cat.debug("Trying to apply data filter....");
		YFCElement root = inDoc.getDocumentElement();
		// The output root is named by the list XML name of the document parameter table, and each
		// kept row is appended under it.
		YFCDocument aDoc = YFCDocument.createDocument( YFS_Document_ParamsDBHome.getInstance().getListXMLName() );
		aDoc.setLocale( oEnv.getYFCLocale() );
		YFCElement outRoot = aDoc.getDocumentElement();
		
		//init output variables with the MaxRecords value from the input document
		int maxRecs = Integer.MAX_VALUE;
				
		// MaximumRecords caps the fetch only when present and not blank; otherwise the cap is
		// Integer.MAX_VALUE.
		if ( root.hasAttribute( "MaximumRecords") != false 
				&& ( !("".equals( root.getAttribute( "MaximumRecords" ).trim()) ) ))
		{
			maxRecs = root.getIntAttribute("MaximumRecords");
		}
		
		// If { root tag / template tag} has the TotalNumOfRecords attribute, 
		// then set the flag to true and also remove the attribute from template
		boolean getTotalRecords = false;
		boolean defaultDocTypeRequired = false;
		boolean isTemplateFilterRequired = false;
		boolean isTemplateDocTypeValue = false;	
		// Read before the switches are set, because either the input root or this template can
		// turn on the extra outputs.
		YFCElement template = getTemplate( oEnv , inDoc );
		if ( root.hasAttribute( "TotalNumberOfRecords") != false 
				|| ( template != null &&  template.hasAttribute( "TotalNumberOfRecords") != false ) )
		{
			getTotalRecords = true;
			if ( template != null ) {
			    // getTemplate copies TotalNumberOfRecords from the list-level template onto the
			    // per-record element it returns. The attribute is therefore removed here once
			    // noted, before that element shapes each row in getXML.
			    template.removeAttribute( "TotalNumberOfRecords");
				
			}
		}		
		
		if ( root.hasAttribute( YCP_DEF_APP ) != false 
				|| ( template != null &&  template.hasAttribute(YCP_DEF_APP) != false ) )
		{
			defaultDocTypeRequired = true;
		}	
		
       // If the input root tag has the IsTemplateDocument attribute a 
       // filter is applied after the result is fetched. Here we are only singling out the value from the input document
		if ( root.hasAttribute( "IsTemplateDocument") != false 
				&& ( !("".equals( root.getAttribute( "IsTemplateDocument" ).trim()) ) ))
		{
			isTemplateDocTypeValue = root.getBooleanAttribute("IsTemplateDocument");
			isTemplateFilterRequired = true;		   
		}	

		
		String whereClause = getWhereClause( oEnv , inDoc );			
		// getWhereClause returns null when data security applies but the user has no permitted
		// document types. The result is then an empty list, with a zero total if one was asked for
		// and no default document type.
		if ( YFCCommon.isVoid( whereClause ) ){
			if (getTotalRecords) {
				outRoot.setAttribute( "TotalNumberOfRecords" , 0L );
		
			}
			return aDoc;
		}
		
		List l =new ArrayList();	
		PLTQueryBuilder  pltQueryBuilder = null;
		pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
		pltQueryBuilder.append(whereClause);
		YFS_Document_ParamsDBHome.getInstance().listWithWhere( oEnv ,  pltQueryBuilder , null ,  l , maxRecs );
		
		
		Iterator i = l.iterator();
		while ( i.hasNext() ) {
			YFS_Document_Params entity = (YFS_Document_Params) i.next();
			boolean addThisDocType = true;
			// This filter runs in memory after the capped fetch, so fewer rows than maxRecs may
			// come back. For example, with MaximumRecords 10, IsTemplateDocument N and 4 of the 10
			// fetched rows being templates, only 6 are written.
			if (isTemplateFilterRequired ) {
				if (isTemplateDocTypeValue != entity.isTemplateDocument() ) {
					addThisDocType = false;
				}
			}				 
			if (addThisDocType) {
				YFCElement el = entity.getXML( aDoc , template );
				outRoot.appendChild( el );		
			}	
		}
		
		if ( getTotalRecords) {		 
			// call count to calculate the total number of records for this query.
			int totalCount = YFS_Document_ParamsDBHome.getInstance().countWithWhere( oEnv, whereClause );
			outRoot.setAttribute( "TotalNumberOfRecords" , totalCount );
		
		}
		if ( defaultDocTypeRequired ) {
			outRoot.setAttribute(YCP_DEF_APP, getDefaultDocumentType(oEnv , inDoc) );
		}
		return aDoc;
	}
	/**
	 * Returns an empty string when there is no root or DataAccessFilter, or when no row matching
	 * the filter's application and module codes has Default_For_Application set to Y. Otherwise it
	 * returns the document type of the first such row.
	 */
	private String getDefaultDocumentType( YFSContext oEnv , YFCDocument inDoc ) {
		// check for null doc and root
		if ( inDoc == null || inDoc.getDocumentElement() == null ) {
			return "";
		}
		YFCElement dataAccessElm = inDoc.getDocumentElement().getChildElement("DataAccessFilter");
		if ( dataAccessElm == null ) {
			return "";
		}
		String moduleCode		=  dataAccessElm.getAttribute("ModuleCode");
		String appCode		    =  dataAccessElm.getAttribute("ApplicationCode");
		PLTQueryBuilder  	pltQueryBuilder = null;
		
		if ( !YFCCommon.isVoid (appCode) ) {
			if ( pltQueryBuilder == null ) {
				pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			}		
			pltQueryBuilder.appendString("APPLICATION_CODE","="  , appCode );
		}
		if ( !YFCCommon.isVoid( moduleCode ) ) {
			if ( pltQueryBuilder == null ) {
				pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();			
			}
			else {
				pltQueryBuilder.appendAND();
			}
			pltQueryBuilder.appendString( "MODULE_CODE" , "=" , moduleCode );
		}
		
		List docList = YFS_Module_Document_TypeDBHome.getInstance().listWithWhere( oEnv , pltQueryBuilder , Integer.MAX_VALUE );
		
		String defDocType = "";
		for( int i=0 ; i < docList.size() ; i++ ) {
			YFS_Module_Document_Type oObj = (YFS_Module_Document_Type) docList.get(i);
			if ( YFCCommon.equals( "Y" , oObj.getDefault_For_Application()  ) ) {
				defDocType = oObj.getDocument_Type();				
				break;
			}
		}		
		return defDocType;
	}
	private String getWhereClauseWithSecurity( YFSContext oEnv , YFCDocument inDoc )
	{
		// Assumes DataAccessFilter exists; getWhereClause calls this only after
		// hasDataSecurityNode has found it with a non-void UserId.
		YFCElement dataAccessElm		= inDoc.getDocumentElement().getChildElement("DataAccessFilter");
		String userId					=  dataAccessElm.getAttribute("UserId");
		String moduleCode				=  dataAccessElm.getAttribute("ModuleCode");
		String appCode				    =  dataAccessElm.getAttribute("ApplicationCode");
		String addToConsole				=  dataAccessElm.getAttribute("AddToConsole");

		YFS_User oUser = YFS_UserDBHome.getInstance().selectWithLoginID( oEnv , userId );
		List oList = YCPDataSecurityManager.getInstance().getDataSecurityDocumentTypes(oEnv , oUser , moduleCode , appCode , addToConsole );
		// A null or empty access list gives null, which getWhereClause turns into no results
		// rather than an unrestricted query.
		if ( oList != null && oList.size() != 0 ){
			cat.debug("Adding additional Query conditions....");
			// For types A and B this builds, with extra spaces, AND DOCUMENT_TYPE in ( 'A' , 'B'
			// ). The leading AND lets it be appended straight after the base clause.
			StringBuffer oBuf = new StringBuffer();
			for( int i=0 ; i < oList.size() ; i++ ) {
				String dt = (String) oList.get(i);
				if ( oBuf.length() == 0 ) {
					oBuf.append(" AND DOCUMENT_TYPE in ("   );
				}
				else {
					oBuf.append(" , ");
				}
				oBuf.append(" '"+ dt + "' " );
			}
			if ( oBuf.length() != 0 ) {
				oBuf.append(" ) ");
			}
			return oBuf.toString();
		}

		return null;
	}
	
	private String getWhereClause( YFSContext oEnv , YFCDocument inDoc )
	{
		YFCElement input = inDoc.getDocumentElement();
		// The base conditions are derived from the attributes of the input root by the document
		// parameter table's where-clause node.
		YFCQueryBuilder.EntityNode node = YFS_Document_ParamsDBHome.getInstance().getWhereClauseNode( oEnv , input );	
		YFCQueryBuilder qb = new YFCQueryBuilder( );
		String whereClause = qb.getWhereClause( node );
		cat.verbose("list WhereClause is "+whereClause);
		
		if ( hasDataSecurityNode( inDoc ) ) {
		 	String secWhereClause = getWhereClauseWithSecurity( oEnv , inDoc );
		 	cat.debug(secWhereClause);
		 	if ( YFCCommon.isVoid(secWhereClause ) ){
		 		return null;
		 	}
		 	else {
		 		whereClause = whereClause + " " + secWhereClause ;
		 	}
		}
		return whereClause;
	}
	
	/**
	 * Fetches the getDocumentTypeList API template and returns null when there is none. When its
	 * root is the list element, the per-record child is returned instead, after the list-level
	 * TotalNumberOfRecords and default-type switches are copied onto it. If that child is absent,
	 * null is returned.
	 */
	private YFCElement getTemplate( YFSContext oEnv , YFCDocument inDoc ) {
		YFCDocument tplDoc = YCPTemplateManager.getInstance().getAPITemplate( oEnv , "getDocumentTypeList" , inDoc , null );
		
		// validation
		if ( tplDoc == null ) {
			return null;
		}
		if ( tplDoc.getDocumentElement() == null ) {
			return null;
		}
		YFCElement template =  tplDoc.getDocumentElement();
		
		// template value handling	
		if ( template != null && template.getTagName().equals( YFS_Document_ParamsDBHome.getInstance().getListXMLName() ) ) {
			YFCElement templateChild =  template.getChildElement( YFS_Document_ParamsDBHome.getInstance().getXMLName() );
			if ( templateChild != null && template.hasAttribute( "TotalNumberOfRecords" ) ){
				templateChild.setAttribute( "TotalNumberOfRecords" , template.getAttribute("TotalNumberOfRecords") );				
				
			}
			if ( templateChild != null && template.hasAttribute( YCP_DEF_APP ) ){
				templateChild.setAttribute( YCP_DEF_APP , template.getAttribute( YCP_DEF_APP ) );				
				
			}
			template =  templateChild;
		}
		return template;
	}
	
	/**
	 * True only when the root has a DataAccessFilter child whose UserId is present and not void. A
	 * null document, missing root, missing filter or blank UserId all give false.
	 */
	private boolean hasDataSecurityNode( YFCDocument inDoc ) {
		
		if ( inDoc == null ) {
			return false;
		}
		if ( inDoc.getDocumentElement() == null ) {
			return false;
		}
		YFCElement root =  inDoc.getDocumentElement();
		
		YFCElement secElm = root.getChildElement( "DataAccessFilter" );
		
		if ( secElm != null && secElm.hasAttribute("UserId") ) {
			if ( YFCCommon.isVoid( secElm.getAttribute("UserId") ) ) {
				return false;
			}
			return true;
		}
		return false;
	}

}
