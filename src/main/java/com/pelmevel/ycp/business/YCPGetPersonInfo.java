package com.pelmevel.ycp.business;

import com.obbenor.woodstock.util.frame.colony.xapi.ColonyApiHelper;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements getPersonInfoList. The helper methods read ctx, which getPersonInfoList sets on the
 * instance, so they work only after that call has started.
 */
public class YCPGetPersonInfo implements PLTLiterals, PLTConstants, PLTErrorCodes{

	private static YFCLogCategory cat=YFCLogCategory.instance(YCPGetPersonInfo.class);
	YFSContext ctx=null;
	public String sAPIName="getPersonInfoList";

	/**
	 * This API returns list of person information per the criteria specified in the input.	  
	 * 	  
	 * @param oEnv
	 *            - YFSContext object
	 * @param inpDoc
	 *            - Input xml for getPersonInfoList API
	 * @return Xml containing the list of person information as per criteria specified in the input
	 */
	public YFCDocument getPersonInfoList(YFSContext oEnv, YFCDocument inpDoc) {
		cat.beginTimer(sAPIName);
		// Stored before any helper runs, because validation, template lookup and both queries read
		// this field.
		ctx = oEnv;
		if (cat.isVerboseEnabled()) {
			cat
					.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inpDoc));
		}
		try {
			validateGetPersonInfoListInputXML(inpDoc);


			ColonyApiHelper.extractExtraFacts(ctx ,inpDoc);

			YFCElement input=inpDoc.getDocumentElement();
			// The template decides two things: whether PersonInfo elements are built, and whether
			// TotalNumberOfRecords is filled.
			YFCElement templateRootNode=getOutputTemplateElement(inpDoc);


			YFCDocument outDoc = YFCDocument.createDocument("PersonInfoList");

			// The attribute's presence, not its value, selects the key lookup. All other input
			// attributes are then ignored.
			if(input.hasAttribute("PersonInfoKey")) //PK based query
				getPersonInfoWithPK(input,outDoc,templateRootNode);
			else
				getPersonInfoWithWhere(input,outDoc,templateRootNode); // non PK based query


			if (cat.isVerboseEnabled())
			{
				cat
				.verbose("output:"+outDoc.getDocumentElement().toString());
			}
			return outDoc;
		}
		finally {
			cat.endTimer(sAPIName);
		}
	}

	/**
	 * this method gets fetch the personinfo with the primarykey and updates the outDoc with the person info xml
	 * @param input  xml input element
	 * @param outDoc  person info list document
	 * @param templateRootNode XPFC template for the getPersonInfoList API
	 */
	private void getPersonInfoWithPK(YFCElement input, YFCDocument outDoc, YFCElement templateRootNode) {

		YFS_Person_Info oPerson=	YFS_Person_InfoDBHome.getInstance().selectWithPK(ctx,input.getAttribute("PersonInfoKey"));
		// A missing record is an error (YCP0045) carrying the key, not an empty list.
		if(YFCCommon.isVoid(oPerson)) {
			YFCException ex=new YFCException("YCP0045");
			ex.setAttribute("PersonInfoKey",input.getAttribute("PersonInfoKey"));
			throw ex;
		}
		YFCElement templateNode = templateRootNode.getChildElement("PersonInfo");
		YFCElement outNode = outDoc.getDocumentElement();
		// With no PersonInfo element in the template, the lookup still runs and a missing record
		// still throws, but nothing is appended.
		if (!YFCCommon.isVoid(templateNode))
		{
			YFCElement personInfoElement=oPerson.getXML(outDoc, templateNode);	
			outNode.appendChild(personInfoElement);
		}
		// The record was found above, so the count here is always 1.
		if(templateRootNode.hasAttribute("TotalNumberOfRecords"))//update totalrecords attribute in case requested.
			outNode.setIntAttribute("TotalNumberOfRecords",1);
	}

	/**
	 * this method gets the list of available personinfo records with the where clause and updates the outDoc with the person info list xml
	 * @param input xml input element
	 * @param outDoc PersonInfoList document
	 * @param templateRootNode XPFC template for the getPersonInfoList API
	 */
	private void getPersonInfoWithWhere(YFCElement input, YFCDocument outDoc, YFCElement templateRootNode) {

		// Built with ORDER BY, since this clause feeds the list query.
		String aWhereClause = getWhereClause(input, false);
		YFCElement templateNode = templateRootNode.getChildElement("PersonInfo");
		YFCElement outNode = outDoc.getDocumentElement();
		PLTQueryBuilder pltQueryBuilder= PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
		// Without a PersonInfo template element the list query is skipped, but the count below can
		// still run.
		if (!YFCCommon.isVoid(templateNode))
		{
			// Absent, zero or negative values fall back to 500: "0" gives 500, "25" gives 25.
			int maxRecords = input.getIntAttribute("MaximumRecords", 500);
			maxRecords=(maxRecords >0) ? maxRecords :500;
			pltQueryBuilder.append(aWhereClause);
			List personInfoList = YFS_Person_InfoDBHome.getInstance().listWithWhere(ctx, pltQueryBuilder, maxRecords);
			Iterator i= personInfoList.iterator();
			while(i.hasNext())
			{
				YFS_Person_Info person=(YFS_Person_Info)i.next();
				YFCElement personInfoElement=person.getXML(outDoc, templateNode);
				// Records for which getXML returns null are left out of the output.
				if(personInfoElement!=null)
				outNode.appendChild(personInfoElement);
			}
		}
		if(templateRootNode.hasAttribute("TotalNumberOfRecords"))
		{
			// Passing true drops ORDER BY, which the count query does not use.
			String sCountWhereClause = getWhereClause(input, true);
			// A new builder is needed because the first one already holds the list clause.
			pltQueryBuilder=PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
			pltQueryBuilder.append(sCountWhereClause);
			// Counts every matching row, not capped by MaximumRecords, so it can exceed the number
			// of elements returned.
			outNode.setAttribute("TotalNumberOfRecords",YFS_Person_InfoDBHome.getInstance().countWithWhere(ctx,pltQueryBuilder));
		}

	}

	/**
	 * Validates the required input for the getPersonInList API.
	 * @param oInDoc - XPFC document
	 */
	private void validateGetPersonInfoListInputXML(YFCDocument oInDoc)  {
		cat.debug("begin validateGetPersonInListInputXML");
		// Only the root tag name is enforced. The method completes normally with or without a
		// PersonInfoKey.
		if(oInDoc != null && oInDoc.getDocumentElement() != null && oInDoc.getDocumentElement().getTagName().equals("PersonInfo")) {
			YFCElement elem = oInDoc.getDocumentElement();
			if (!YFCCommon.isVoid(elem.getAttribute("PersonInfoKey")))
			return;
		}else {
			YFCException ex=new YFCException("YFS10363");
			ex.setAttribute("Expected Root Node","PersonInfo");
			ex.setAttribute("Given root Node",oInDoc.getDocumentElement().getTagName());
			throw ex;
		}
		cat.debug("validateGetPersonInListInputXML returns");	
	}

	/**
	 * Get the output template for the getPersonInfoList API call.
	 * @param inpDoc input document
	 * @return root element of the output template
	 */
	private YFCElement getOutputTemplateElement(YFCDocument inpDoc) {
		cat.debug("Begin getOutputTemplateElement");
		Map bufParams = new HashMap();
		YFCDocument outTemplate = YCPTemplateManager.getInstance().getAPITemplate(ctx, sAPIName, inpDoc, bufParams);
		// With no template there is no output shape, so the call fails with YFS10379 naming the
		// API.
		if (outTemplate==null) {
			throw new YFCException("YFS10379", sAPIName);
		}
		YFCElement outTemplateRootNode = outTemplate.getDocumentElement();
		cat.debug("getOutputTemplateElement returns: "+outTemplateRootNode.toString());
		return outTemplateRootNode;
	}

	/**
	 * Retrieves the where clause which includes attributes and extn attributes from the input.
	 * @param input
	 * @param supressWhereClause -- the supressWhereClause flag has to be set in case of getTotalNum of records
	 * @return String where clause
	 */
	private String getWhereClause(YFCElement input, boolean supressWhereClause) {
		cat.debug("Begin getWhereClause");
		String tableCode = YFS_Person_Info.getTableCode();
		boolean notFirst = false;
		StringBuffer sbuf = new StringBuffer();

		// Every root attribute is tried. One that maps to no column name adds no condition.
		Set attributes = input.getAttributes().keySet();
		for (Iterator i = attributes.iterator(); i.hasNext();) {
			String colXMLName = (String) i.next();
			String colName = YFS_Person_InfoDBHome.getInstance().getColumnName(colXMLName);
			notFirst=addCondition(input, tableCode, notFirst, sbuf, colXMLName, colName);
		}
		
		//handling Extn attributes
		YFCElement extnElement = input.getChildElement("Extn");
		if (extnElement!=null) {
			Set exntAttributes = extnElement.getAttributes().keySet();
			for (Iterator itr = exntAttributes.iterator();itr.hasNext();) {
				String extnColXMLName = (String) itr.next();
				// Extension columns are looked up with the "Extn_" prefix (attribute Foo becomes
				// "Extn_Foo"), but the value is read from the Extn element under the plain name.
				String extnColName = YFS_Person_InfoDBHome.getInstance().getColumnName("Extn_"+extnColXMLName);
				cat.verbose("Found extn column:"+extnColName+" for the extn input attribute:"+extnColXMLName);
				if (!YFCCommon.isVoid(extnColName)) {
					notFirst=addCondition(extnElement, tableCode, notFirst, sbuf, extnColXMLName, extnColName);
				}
			}
		}

		
		cat.debug("getWhereClause returns: "+sbuf.toString());

		// ORDER BY must follow all conditions, so it is appended last and only for the list query.
		if (!supressWhereClause)
		{
			String sOrderBy = YFS_Person_InfoDBHome.getInstance().getOrderByClause(ctx, input);
			if (!YFCCommon.isVoid(sOrderBy))
				sbuf.append(" "+sOrderBy);
		}
		return sbuf.toString();
	}


   /**
	* This method adds the condition to the where clause being constructed for the attribute being considered
     * @param input
     * @param tableCode
     * @param notFirst
     * @param sbuf
     * @param colXMLName
     * @param colName
     * @return true once a condition has been added to the clause
     */
    private boolean addCondition(YFCElement input, String tableCode, boolean notFirst, StringBuffer sbuf, String colXMLName, String colName) {
        // Attributes without a column add nothing and leave notFirst unchanged.
        if (!YFCCommon.isVoid(colName)) {
        	String colValue = input.getAttribute(colXMLName);
        	// Uppercased to match UPPER(column) below, which makes the comparison
        	// case-insensitive: "smith" becomes "SMITH".
        	colValue = colValue.toUpperCase();
        	if (!YFCCommon.isVoid(colValue)) {
        		String colQueryType = input.getAttribute(colXMLName+"QryType");
        		// A missing query type means an equality match.
        		if (YFCCommon.isVoid(colQueryType))
        			colQueryType = "EQ";
        		if (!YFCCommon.isVoid(colQueryType) || "BETWEEN".equals(colQueryType) || "VOID".equals(colQueryType) || "DATERANGE".equals(colQueryType) || "NOTVOID".equals(colQueryType)) {
        			// Marks where this condition starts, so the WHERE or AND wrapper encloses only
        			// this condition.
        			int bufPosition = sbuf.length();
        			boolean addedCondition = true;
        			if (!"BETWEEN".equals(colQueryType) && !"DATERANGE".equals(colQueryType)) 
        				addedCondition = YFS_Person_InfoDBHome.addCondition(sbuf, colValue,  colQueryType, "UPPER ("+tableCode+"."+colName+")", "String");
        			else {
        				// Range types read From<Name> and To<Name> instead of the attribute's own
        				// value, e.g. FromCreatets and ToCreatets.
        				String colValue1 = input.getAttribute("From"+colXMLName);
        				String colValue2 = input.getAttribute("To"+colXMLName);
						addedCondition = YFS_Person_InfoDBHome.addCondition(sbuf, colValue1, colValue2, colQueryType, tableCode+"."+colName, "String");
					}
        			// The first added condition opens the clause and later ones are ANDed: two
        			// conditions give " WHERE ( a )  AND ( b ) ".
        			if (notFirst && addedCondition) {
        				sbuf.insert(bufPosition, " AND ( ");
        				sbuf.append(" ) ");
        			}
        			else if (addedCondition) {
    					sbuf.insert(bufPosition, " WHERE ( ");
    					sbuf.append(" ) ");
        				notFirst = true;
        			}
        		}
        	}
        }
        // Callers must pass the returned flag into the next call so that only one WHERE is
        // written.
        return notFirst;
    }

	/**
	 * Runs the select inside a "selectPersonInfo" pool partition, with the parent's table name as
	 * a resolver fact.
	 */
	public static YFS_Person_Info selectWithWhere(YFCDBContext ctx, YFCEntity parent, PLTQueryBuilder qb) 
	{
		String partitionId = ctx.getPoolResolver().pushPartition("selectPersonInfo");
		try {
			ctx.getPoolResolver().addFact("TableName", parent.getTableName());
			return  YFS_Person_InfoDBHome.getInstance().selectWithWhere(ctx, qb);	
		} finally {
			// Popped in finally so the partition is removed even when the select throws.
			ctx.getPoolResolver().popPartition(partitionId);
		}
	}    

}
