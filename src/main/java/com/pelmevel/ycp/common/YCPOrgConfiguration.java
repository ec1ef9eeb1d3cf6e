/*
 * Collects organizations and ship nodes for one organization-configuration lookup and turns them
 * into either an XML description or an SQL filter. Callers construct it with the lookup
 * parameters, add YFS_Organization and YFS_Ship_Node entries, optionally retarget the filter
 * columns, then call getXML, getWhereClause or getWhereClausePS. Both where-clause methods read
 * the same two lists and column names, so column changes must come before either call.
 * Organizations are de-duplicated on add; nodes are not.
 */
package com.pelmevel.ycp.common;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.List;

public class YCPOrgConfiguration implements PLTLiterals,PLTConstants{
	/**
	 * These lookup parameters are set only by the eight-argument constructor; getXML writes every
	 * one of them except bDocumentTypeSpecific as a root attribute.
	 */
	String CallingOrganizationCode;
	String GroupName;
	String CallingNodeKey;
	String DocumentType;
	String bInheritable;
	boolean bExtendedMode;
	String bDocumentTypeSpecific;
	String NodeSpecific;
	String overrideMode;
	
	String Level;
	
	/**
	 * Column names placed on the left of each equality in both where clauses; the no-arg
	 * constructor defaults them to ORGANIZATION_CODE and NODE_KEY.
	 */
	String OrgColumn;
	String NodeColumn;

	
	/**
	 * Raw lists; every reader casts elements back to YFS_Organization or YFS_Ship_Node, so entries
	 * should only arrive through addOrg and addNode.
	 */
	List OrgList;
	List NodeList;
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPOrgConfiguration.class);

	
	public YCPOrgConfiguration() {
		OrgColumn = "ORGANIZATION_CODE";
		NodeColumn = "NODE_KEY";
		
		OrgList = new ArrayList();
		NodeList = new ArrayList();
	}

	public YCPOrgConfiguration(String callingOrgCode, String callingNodeKey, String documentType, String groupName, String inheritable, boolean extnMode, String documentTypeSpecific, String nodeSpecific) {
		// this() must run first so the lists and default columns exist; without it getXML and the
		// where-clause methods would throw NullPointerException on the null lists.
		this();
		this.CallingOrganizationCode = callingOrgCode;
		this.GroupName = groupName;
		this.CallingNodeKey = callingNodeKey;
		this.DocumentType = documentType;
		this.bInheritable = inheritable;
		this.bExtendedMode = extnMode;
		this.bDocumentTypeSpecific = documentTypeSpecific;
		this.NodeSpecific = nodeSpecific;
	}
	
	
	/**
	 * Builds an OrgConfiguration root carrying the parameters as attributes, then appends one
	 * Organization child per org and one Node child per node, in insertion order.
	 */
	public YFCDocument getXML() {
		YFCDocument oOrgConfigDoc = YFCDocument.createDocument("OrgConfiguration");
		YFCElement oOrgConfigRoot = oOrgConfigDoc.getDocumentElement();
		oOrgConfigRoot.setAttribute("CallingOrganizationCode", CallingOrganizationCode);
		oOrgConfigRoot.setAttribute("GroupName", GroupName);
		oOrgConfigRoot.setAttribute("CallingNodeKey", CallingNodeKey);
		oOrgConfigRoot.setAttribute("DocumentType", DocumentType);
		oOrgConfigRoot.setAttribute("IsInheritable", bInheritable);
		oOrgConfigRoot.setAttribute("ExtendedMode", bExtendedMode);
		oOrgConfigRoot.setAttribute("NodeSpecific", NodeSpecific);
		oOrgConfigRoot.setAttribute("OverrideMode", getOverrideMode());
		
		for(int i=0; i<OrgList.size(); i++) {
			YFS_Organization oOrg = (YFS_Organization)OrgList.get(i);
			YFCElement oOrgelement = oOrgConfigDoc.createElement("Organization");
			oOrgelement.setAttribute("OrganizationCode", oOrg.getOrganization_Code());
			
			oOrgConfigRoot.appendChild(oOrgelement);
		}

		for(int i=0; i<NodeList.size(); i++) {
			YFS_Ship_Node oNode = (YFS_Ship_Node)NodeList.get(i);
			YFCElement oNodeelement = oOrgConfigDoc.createElement("Node");
			oNodeelement.setAttribute("Node", oNode.getShip_Node());
			
			oOrgConfigRoot.appendChild(oNodeelement);
		}
		
		return oOrgConfigDoc;
		
	}

	public void addOrg(YFS_Organization oOrg) {
		if (cat.isDebugEnabled())
			cat.debug("addOrg --"+oOrg.getOrganization_Code());

		// Duplicates are detected with List.contains, so they are judged by the entity's equals.
		if (!OrgList.contains(oOrg)) {
			OrgList.add(oOrg);
		}
	}
	public void addNode(YFS_Ship_Node oNode) {
		// No duplicate check, so a node added twice gives two Node elements and a repeated OR
		// term.
		NodeList.add(oNode);
	}
	
	public void setLevel(String level) {
		Level = level;
	}
	
	public void setOrgColumn(String orgcolumn) {
		OrgColumn = orgcolumn;
	}
	public void setNodeColumn(String nodecolumn) {
		NodeColumn = nodecolumn;
	}

	/**
	 * Concatenates quoted values into text after passing each through YFCEntityDBHome.fixDBString.
	 * Example with orgs A, B and node N: " ( ORGANIZATION_CODE = 'A' OR ORGANIZATION_CODE = 'B' )
	 * AND  ( NODE_KEY = 'N' ) ". Both lists empty gives "", and nodes alone give " ( NODE_KEY =
	 * 'N' ) ".
	 */
	public String getWhereClause() {
		StringBuffer sOrgWhereClause = new StringBuffer();
		StringBuffer sNodeWhereClause = new StringBuffer();

		if(cat.isDebugEnabled())	cat.debug("OrgList.size() --"+ OrgList.size());
		if (OrgList.size() > 0) {
			sOrgWhereClause.append(" ( ");
		}
		for(int i=0; i<OrgList.size(); i++) {
			YFS_Organization oOrg = (YFS_Organization)OrgList.get(i); 
			if(cat.isDebugEnabled())	cat.debug("oOrg.getOrganization_Code() --"+oOrg.getOrganization_Code());
			if (i>0) sOrgWhereClause.append(" OR ");
			sOrgWhereClause.append(OrgColumn).append(" = '").append( YFCEntityDBHome.fixDBString(oOrg.getOrganization_Code()) ).append("'");
		}
		if (OrgList.size() > 0) {
			sOrgWhereClause.append(" ) ");
		}
		
		
		// AND is added only when both groups are present, so a single group never gets a dangling
		// conjunction.
		if (NodeList.size() > 0) {
			if (OrgList.size() > 0)
				sOrgWhereClause.append(" AND ");
			sOrgWhereClause.append(" ( ");
		}
		
		
		for(int i=0; i<NodeList.size(); i++) {
			YFS_Ship_Node oNode = (YFS_Ship_Node)NodeList.get(i); 
			if (i>0) sNodeWhereClause.append(" OR ");
			sNodeWhereClause.append(NodeColumn).append(" = '").append( YFCEntityDBHome.fixDBString(oNode.getShip_Node())  ).append("'");
		}
		
		sOrgWhereClause.append(sNodeWhereClause);
				
		if (NodeList.size() > 0) {
			sOrgWhereClause.append(" ) ");
		}
		
		if(cat.isDebugEnabled())	cat.debug("sOrgWhereClause.toString() --"+sOrgWhereClause.toString());
		return sOrgWhereClause.toString();
	}
	
	
	/**
	 * Returns the internal list itself, so caller edits change later XML and clauses.
	 */
	public List getOrgList() {
		return OrgList;
	}
	/**
	 * @return Returns the overrideMode.
	 */
	public String getOverrideMode() {
		return overrideMode;
	}
	/**
	 * @param overrideMode The overrideMode to set.
	 */
	public void setOverrideMode(String overrideMode) {
		this.overrideMode = overrideMode;
	}

	

	/**
	 * Same structure as getWhereClause, but values go to appendString on a PLTQueryBuilder rather
	 * than being quoted into text. Node terms are collected in a second builder and appended
	 * between the outer parentheses.
	 */
	public PLTQueryBuilder getWhereClausePS( ) {
        PLTQueryBuilder sOrgWhereClauseBldr = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
		
        if(cat.isDebugEnabled()) cat.debug("OrgList.size() --"+ OrgList.size());
        
		if (OrgList.size() > 0) {
			sOrgWhereClauseBldr.appendOpenParenthesis();
		}
		
		cat.debug("Setting Current DBHome to Organization");
		sOrgWhereClauseBldr.setCurrentDBHome(YFS_OrganizationDBHome.getInstance());
		for(int i=0; i<OrgList.size(); i++) {
			YFS_Organization oOrg = (YFS_Organization)OrgList.get(i);
			if (cat.isDebugEnabled()) cat.debug("oOrg.getOrganization_Code() --"+ oOrg.getOrganization_Code());
			if (i>0) sOrgWhereClauseBldr.appendOR();
			sOrgWhereClauseBldr.appendString(OrgColumn, "=", oOrg.getOrganization_Code());
		}
		if (OrgList.size() > 0) {
			sOrgWhereClauseBldr.appendCloseParenthesis();
		}
		
		
		if (NodeList.size() > 0) {
			PLTQueryBuilder sNodeWhereClauseBldr = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
			if (OrgList.size() > 0)
				sOrgWhereClauseBldr.appendAND();
			sOrgWhereClauseBldr.appendOpenParenthesis();
			
			cat.debug("Setting Current DBHome to Ship Node");
			
			sOrgWhereClauseBldr.setCurrentDBHome(YFS_Ship_NodeDBHome.getInstance());
			
			for(int i=0; i<NodeList.size(); i++) {
				YFS_Ship_Node oNode = (YFS_Ship_Node)NodeList.get(i); 
				if (i>0) sNodeWhereClauseBldr.appendOR();
				sNodeWhereClauseBldr.appendString(NodeColumn, "=", oNode.getShip_Node());
			}
			sOrgWhereClauseBldr.appendQueryBuilder(sNodeWhereClauseBldr);
			sOrgWhereClauseBldr.appendCloseParenthesis();
		}
		
		if(cat.isDebugEnabled())	cat.debug("sOrgWhereClauseBldr.getReadableWhereClause() --"+sOrgWhereClauseBldr.getReadableWhereClause());
		return sOrgWhereClauseBldr;
	}
	
	public String getInheritable() {
		return bInheritable;
	}
	public boolean getExtendedMode() {
		return bExtendedMode;
	}
	public boolean isDocumentTypeSpecific() {
		// True only when the flag equals "Y".
		return YFCCommon.equals(bDocumentTypeSpecific, "Y");
	}
	
}
