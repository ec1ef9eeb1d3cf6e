package com.pelmevel.ycp.common;

import com.pelmevel.shared.dbclasses.YFS_Base_Common_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Base_Config_Grp_DefnDBHome;
import com.pelmevel.shared.dbclasses.YFS_Base_Config_TablesDBHome;
import com.pelmevel.shared.dbclasses.YFS_Base_RulesDBHome;
import com.pelmevel.shared.dbclasses.YFS_Common_CodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_Org_Group_OverrideDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_RulesDBHome;
import com.pelmevel.shared.dbi.YFS_Base_Common_Code;
import com.pelmevel.shared.dbi.YFS_Base_Config_Grp_Defn;
import com.pelmevel.shared.dbi.YFS_Base_Config_Tables;
import com.pelmevel.shared.dbi.YFS_Base_Rules;
import com.pelmevel.shared.dbi.YFS_Org_Group_Override;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.pm.server.YCPGetOrganizationListManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCConfigurationManager;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the organization related where clause to be suffixed to a query. 1. Look up the group definition for the
 * configuration. 2. Depending on the Group Level, collect the organizations that are applicable. 3. Return them as a
 * where clause or as a list. 4. The caller appends this to its query.
 */
public class YCPConfigurationManager implements YFCConfigurationManager, PLTLiterals, PLTErrorCodes, PLTConstants {
  /**
   * OrgTypeConfig.
   *
   */
  public static interface OrgTypeConfig {

    /**
     * Appends only this type's own condition. getOrganizationListForOrgType adds the joining AND
     * itself before calling the query builder form.
     */
    void appendWhereClauseForOrgType(StringBuffer sWhereClause);

    void appendWhereClauseForOrgType(PLTQueryBuilder qryBuilder);
  }

  /**
   * OrgLevelConfig.
   *
   */
  public abstract static class OrgLevelConfig {

    /**
     * Implementations add the applicable organizations to oOrgConfig. The order of addOrg calls
     * becomes the order of the list. orgCode is passed as received and may be void.
     */
    public abstract void setOrganizationForLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig,
        String orgCode);

    /**
     * Get the organization record
     *
     * @param oEnv environment.
     * @param organizationCode code
     * @return organization object
     */
    protected final YFS_Organization getOrganizationRecord(YFCDBContext oEnv, String organizationCode) {
      // oEnv must be a YFSContext, or the cast fails with a ClassCastException. Records come from
      // the context's cache rather than a direct query.
      return YCPFactory.getCache((YFSContext) oEnv).getOrganization((YFSContext) oEnv,
          organizationCode);

    }
  }

  /**
   * Registry of handlers for group levels, keyed by level name. It is consulted only in the
   * default branch of the level switch, so the built-in levels "Hub", "Organization",
   * "Enterprise", "OrgAndEnterprise", "System" and "OrgMonitorRule" cannot be replaced by
   * registering them. Registering the same level again replaces the earlier handler.
   */
  private static Map orgLevelHandlers = new HashMap();

  public static void registerOrganizationLevel(String level, OrgLevelConfig conf) {
    orgLevelHandlers.put(level, conf);
  }

  /**
   * Registry keyed by the OrganizationType attribute of a list request. An unknown type is only
   * logged, and the list query then runs without any type condition.
   */
  private static Map orgTypeHandlers = new HashMap();

  public static void registerOrganizationType(String orgType, OrgTypeConfig conf) {
    orgTypeHandlers.put(orgType, conf);
  }

  private static YFCLogCategory cat = YFCLogCategory.instance(YCPConfigurationManager.class);

  /* singleton class */
  private static YCPConfigurationManager _instance;

  /**
   * Returns the singleton instance.
   *
   * @return The singleton instance is available for this class.
   */
  public static YCPConfigurationManager getInstance() {
    if (null == _instance) {
      _instance = new YCPConfigurationManager();
    }
    return _instance;
  }

  /**
   * Extracts the input paramerters from the inDoc and returns the output XML with list of organization codes. Extracts
   * from the inDoc with DocumentType,CodeType, NodeKey. Based on this will get the corresponding Group Name and call
   * internal function and get the list of org codes. The outXML will contain the list of org codes.
   *
   * @param ctx
   * @param inDoc
   * @return
   */

  @Override
  public YFCDocument getOrganizationList(YFCDBContext ctx, YFCDocument inDoc) {
    if (cat.isDebugEnabled()) {
      cat.verbose("inDoc is " + inDoc.getString());
    }

    YFCElement inElem = inDoc.getDocumentElement();
    String callingOrgCode = inElem.getAttribute("CallingOrganizationCode");
    String groupName = inElem.getAttribute("GroupName");
    String callingNodeKey = inElem.getAttribute("CallingNodeKey");
    String documentType = inElem.getAttribute("DocumentType");
    String tableName = inElem.getAttribute("TableName");
    String sectionName = inElem.getAttribute("SectionName");
    String codeType = inElem.getAttribute("CodeType");
    String ruleName = inElem.getAttribute("RuleName");
    String orgColumn = inElem.getAttribute("OrgColumnName");
    String nodeColumn = inElem.getAttribute("NodeColumnName");
    YCPOrgConfiguration oOrgConfig = null;
    // Precedence is GroupName, then CodeType, then RuleName, then TableName. Only the first
    // non-void attribute is used, even if several are supplied.
    if (!YFCCommon.isVoid(groupName)) {
      oOrgConfig = getOrganizationListWithGroup(ctx, callingOrgCode, callingNodeKey, documentType, groupName,
          orgColumn, nodeColumn);
    } else if (!YFCCommon.isVoid(codeType)) {
      oOrgConfig = getOrganizationListWithCodeType(ctx, callingOrgCode, callingNodeKey, documentType, codeType,
          orgColumn, nodeColumn);
    } else if (!YFCCommon.isVoid(ruleName)) {
      oOrgConfig = getOrganizationListWithRuleName(ctx, callingOrgCode, callingNodeKey, documentType, ruleName,
          orgColumn, nodeColumn);
    } else if (!YFCCommon.isVoid(tableName)) {
      oOrgConfig = getOrganizationListWithEntity(ctx, callingOrgCode, callingNodeKey, documentType, sectionName,
          tableName, orgColumn, nodeColumn);
    }
    return oOrgConfig.getXML();
  }

  /**
   * From the incoming XML, gets where clause which will contain the processed result for the org to be used.
   *
   * @param ctx
   * @param inDoc
   * @return
   */

  @Override
  public String getCallingOrgWhereClause(YFCDBContext ctx, YFCDocument inDoc) {
    if (cat.isDebugEnabled()) {
      cat.verbose("inDoc is " + inDoc.getString());
    }

    YFCElement inElem = inDoc.getDocumentElement();
    return getCallingOrgWhereClause(ctx, inElem);
  }

  /**
   * From the incoming XML, gets where clause which will contain the processed result for the org to be used.
   *
   * @param ctx
   * @param inElem
   * @return
   */

  @Override
  public String getCallingOrgWhereClause(YFCDBContext ctx, YFCElement inElem) {
    String callingOrgCode = inElem.getAttribute("CallingOrganizationCode");
    String groupName = inElem.getAttribute("GroupName");
    String callingNodeKey = inElem.getAttribute("CallingNodeKey");
    String documentType = inElem.getAttribute("DocumentType");
    String tableName = inElem.getAttribute("TableName");
    String sectionName = inElem.getAttribute("SectionName");
    String codeType = inElem.getAttribute("CodeType");
    String ruleName = inElem.getAttribute("RuleName");
    String orgColumn = inElem.getAttribute("OrgColumnName");
    String nodeColumn = inElem.getAttribute("NodeColumnName");
    YCPOrgConfiguration oOrgConfig = null;
    if (!YFCCommon.isVoid(groupName)) {
      oOrgConfig = getOrganizationListWithGroup(ctx, callingOrgCode, callingNodeKey, documentType, groupName,
          orgColumn, nodeColumn);
    } else if (!YFCCommon.isVoid(codeType)) {
      oOrgConfig = getOrganizationListWithCodeType(ctx, callingOrgCode, callingNodeKey, documentType, codeType,
          orgColumn, nodeColumn);
    } else if (!YFCCommon.isVoid(ruleName)) {
      oOrgConfig = getOrganizationListWithRuleName(ctx, callingOrgCode, callingNodeKey, documentType, ruleName,
          orgColumn, nodeColumn);
    } else if (!YFCCommon.isVoid(tableName)) {
      oOrgConfig = getOrganizationListWithEntity(ctx, callingOrgCode, callingNodeKey, documentType, sectionName,
          tableName, orgColumn, nodeColumn);
    }
    return oOrgConfig.getWhereClause();
  }

  /**
   * From the incoming XML, gets where clause which will contain the processed result for the org to be used.
   *
   * @param ctx
   * @param inDoc
   * @return
   */

  @Override
  public PLTQueryBuilder getCallingOrgWhereClausePS(YFCDBContext ctx, YFCDocument inDoc) {
    if (cat.isDebugEnabled()) {
      cat.verbose("inDoc is " + inDoc.getString());
    }

    YFCElement inElem = inDoc.getDocumentElement();
    return getCallingOrgWhereClausePS(ctx, inElem);
  }

  /**
   * From the incoming XML, gets where clause which will contain the processed result for the org to be used.
   *
   * @param ctx
   * @param inElem
   * @return
   */

  @Override
  public PLTQueryBuilder getCallingOrgWhereClausePS(YFCDBContext ctx, YFCElement inElem) {
    String callingOrgCode = inElem.getAttribute("CallingOrganizationCode");
    String groupName = inElem.getAttribute("GroupName");
    String callingNodeKey = inElem.getAttribute("CallingNodeKey");
    String documentType = inElem.getAttribute("DocumentType");
    String tableName = inElem.getAttribute("TableName");
    String sectionName = inElem.getAttribute("SectionName");
    String codeType = inElem.getAttribute("CodeType");
    String ruleName = inElem.getAttribute("RuleName");
    String orgColumn = inElem.getAttribute("OrgColumnName");
    String nodeColumn = inElem.getAttribute("NodeColumnName");

    YCPOrgConfiguration oOrgConfig = null;
    if (!YFCCommon.isVoid(groupName)) {
      oOrgConfig = getOrganizationListWithGroup(ctx, callingOrgCode, callingNodeKey, documentType, groupName,
          orgColumn, nodeColumn);
    } else if (!YFCCommon.isVoid(codeType)) {
      oOrgConfig = getOrganizationListWithCodeType(ctx, callingOrgCode, callingNodeKey, documentType, codeType,
          orgColumn, nodeColumn);
    } else if (!YFCCommon.isVoid(ruleName)) {
      oOrgConfig = getOrganizationListWithRuleName(ctx, callingOrgCode, callingNodeKey, documentType, ruleName,
          orgColumn, nodeColumn);
    } else if (!YFCCommon.isVoid(tableName)) {
      oOrgConfig = getOrganizationListWithEntity(ctx, callingOrgCode, callingNodeKey, documentType, sectionName,
          tableName, orgColumn, nodeColumn);
    }
    return oOrgConfig.getWhereClausePS();
  }

  /**
   * Returns the where clause for the rules based on the parameters.
   *
   * @param ctx
   * @param callingOrgCode
   * @param callingNodeKey
   * @param documentType
   * @param ruleGroup
   * @param ruleName
   * @return
   */
  public String getWhereClauseForRule(YFCDBContext ctx, String callingOrgCode, String callingNodeKey,
      String documentType, String ruleGroup, String ruleName) {

    YCPOrgConfiguration oOrgConfig = getOrganizationListWithRuleName(ctx, callingOrgCode, callingNodeKey,
        documentType, ruleName, YFS_RulesDBHome.getInstance().getOrgColumnName(),
        YFS_RulesDBHome.getInstance().getNodeColumnName());
    StringBuilder sWhereClause = new StringBuilder();
    // The rule name is escaped with fixDBString because it is placed inside a quoted SQL literal.
    sWhereClause.append(" RULE_SET_FIELD_NAME = '").append(YFCEntityDBHome.fixDBString(ruleName)).append("' ");
    /* where clause for documentType */
    if (!YFCCommon.isVoid(documentType) && oOrgConfig.isDocumentTypeSpecific()) {
      sWhereClause.append(" AND DOCUMENT_TYPE = '").append(YFCEntityDBHome.fixDBString(documentType)).append("' ");
    }
    /* where clause for enterprise */
    String orgConfigWhereClause = oOrgConfig.getWhereClause();
    // When there is no organization clause, the AND is left out so that the clause does not end in
    // a dangling operator.
    if (!YFCCommon.isVoid(orgConfigWhereClause)) {
      sWhereClause.append(" AND ").append(orgConfigWhereClause);
    }
    return sWhereClause.toString();

  }

  /**
   * Returns the where clause for the rules in Prepared Statements format.
   *
   * @param ctx
   * @param callingOrgCode
   * @param callingNodeKey
   * @param documentType
   * @param ruleGroup
   * @param ruleName
   * @return
   */
  public PLTQueryBuilder getWhereClauseForRulePS(YFCDBContext ctx, String callingOrgCode, String callingNodeKey,
      String documentType, String ruleGroup, String ruleName) {

    YCPOrgConfiguration oOrgConfig = getOrganizationListWithRuleName(ctx, callingOrgCode, callingNodeKey,
        documentType, ruleName, YFS_RulesDBHome.getInstance().getOrgColumnName(),
        YFS_RulesDBHome.getInstance().getNodeColumnName());
    // A builder without a leading WHERE, so the result can be appended to a caller's existing
    // clause.
    PLTQueryBuilder qryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
    qryBuilder.appendString("RULE_SET_FIELD_NAME", "=", ruleName);

    /* where clause for documentType */
    if (!YFCCommon.isVoid(documentType) && oOrgConfig.isDocumentTypeSpecific()) {
      qryBuilder.appendAND().appendString("DOCUMENT_TYPE", "=", documentType);
    }

    /* where clause for enterprise */
    PLTQueryBuilder orgPltQryBuilder = oOrgConfig.getWhereClausePS();
    // The hasQueryAdded check keeps an empty organization builder from leaving a trailing AND.
    if (!YFCCommon.isVoid(orgPltQryBuilder) && orgPltQryBuilder.hasQueryAdded()) {
      qryBuilder.appendAND().appendQueryBuilder(orgPltQryBuilder);
    }

    return qryBuilder;
  }

  /**
   * Returns the where clause for the common codes based on the parameters.
   *
   * @param ctx
   * @param callingOrgCode
   * @param callingNodeKey
   * @param documentType
   * @param codeType
   * @return
   */
  public String getWhereClauseForCommonCodeList(YFCDBContext ctx, String callingOrgCode, String callingNodeKey,
      String documentType, String codeType) {

    YCPOrgConfiguration oOrgConfig = getOrganizationListWithCodeType(ctx, callingOrgCode, callingNodeKey,
        documentType, codeType, YFS_Common_CodeDBHome.getInstance().getOrgColumnName(),
        YFS_Common_CodeDBHome.getInstance().getNodeColumnName());
    StringBuffer sWhereClause = new StringBuffer();
    sWhereClause.append(" CODE_TYPE = '").append(YFCEntityDBHome.fixDBString(codeType)).append("' ");
    // Unlike the rule variant, the document type is added whenever it is supplied, regardless of
    // the group's document type specific flag.
    if (!YFCCommon.isVoid(documentType)) {
      sWhereClause.append(" AND DOCUMENT_TYPE = '").append(YFCEntityDBHome.fixDBString(documentType)).append("' ");
    }
    if (!YFCCommon.isVoid(oOrgConfig.getWhereClause())) {
      sWhereClause.append(" AND ").append(oOrgConfig.getWhereClause());
    }
    return sWhereClause.toString();
  }

  /**
   * Returns the where clause for the common codes in Prepared Statements format.
   *
   * @param ctx
   * @param callingOrgCode
   * @param callingNodeKey
   * @param documentType
   * @param codeType
   * @return
   */
  public PLTQueryBuilder getWhereClauseForCommonCodeListPS(YFCDBContext ctx, String callingOrgCode,
      String callingNodeKey, String documentType, String codeType) {

    YCPOrgConfiguration oOrgConfig = getOrganizationListWithCodeType(ctx, callingOrgCode, callingNodeKey,
        documentType, codeType, YFS_Common_CodeDBHome.getInstance().getOrgColumnName(),
        YFS_Common_CodeDBHome.getInstance().getNodeColumnName());
    PLTQueryBuilder qryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
    qryBuilder.appendString("CODE_TYPE", "=", codeType);

    if (!YFCCommon.isVoid(documentType)) {
      qryBuilder.appendAND().appendString("DOCUMENT_TYPE", "=", documentType);
    }
    PLTQueryBuilder orgPltQryBuilder = oOrgConfig.getWhereClausePS();
    if (!YFCCommon.isVoid(orgPltQryBuilder) && orgPltQryBuilder.hasQueryAdded()) {
      qryBuilder.appendAND().appendQueryBuilder(orgPltQryBuilder);
    }
    return qryBuilder;
  }

  /**
   * Returns the where clause for a configuration table based on the parameters.
   *
   * @param ctx
   * @param callingOrgCode
   * @param callingNodeKey
   * @param documentType
   * @param sectionName
   * @param oDBHome
   * @return
   */
  public String getWhereClauseForConfigTables(YFCDBContext ctx, String callingOrgCode, String callingNodeKey,
      String documentType, String sectionName, YFCEntityDBHome oDBHome) {

    YCPOrgConfiguration oOrgConfig = getOrganizationListWithEntity(ctx, callingOrgCode, callingNodeKey, documentType,
        sectionName, oDBHome.getTableName(), oDBHome.getOrgColumnName(), oDBHome.getNodeColumnName());
    StringBuffer sWhereClause = new StringBuffer();
    // Only the organization condition is returned. Callers must add their own table, section or
    // document type conditions.
    sWhereClause.append(oOrgConfig.getWhereClause());
    return sWhereClause.toString();
  }

  /**
   * Returns the where clause for a configuration table based on the parameters in Prepared Statements format.
   *
   * @param ctx
   * @param callingOrgCode
   * @param callingNodeKey
   * @param documentType
   * @param sectionName
   * @param oDBHome
   * @return
   */
  public PLTQueryBuilder getWhereClauseForConfigTablesPS(YFCDBContext ctx, String callingOrgCode, String callingNodeKey,
      String documentType, String sectionName, YFCEntityDBHome oDBHome) {

    YCPOrgConfiguration oOrgConfig = getOrganizationListWithEntity(ctx, callingOrgCode, callingNodeKey, documentType,
        sectionName, oDBHome.getTableName(), oDBHome.getOrgColumnName(), oDBHome.getNodeColumnName());
    PLTQueryBuilder qryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
    qryBuilder.appendQueryBuilder(oOrgConfig.getWhereClausePS());
    return qryBuilder;
  }

  /**
   * Returns the first applicable organization code for the given table, or an empty string.
   */
  public String getCallingOrgCodeWithEntity(YFCDBContext ctx, String OrgCode, String documentType,
      YFCEntityDBHome oDBHome) {
    // Section and node key are passed empty, so only the table name selects the configuration row.
    // The first list entry is the first organization added. For the enterprise level this is the
    // enterprise nearest the calling org, and DEFAULT, when added, is last. "" is returned when
    // the list is empty.
    YCPOrgConfiguration oOrgConfig = getOrganizationListWithEntity(ctx, OrgCode, "", documentType, "",
        oDBHome.getTableName(), oDBHome.getOrgColumnName(), oDBHome.getNodeColumnName());
    /*
     * Pick up the first one
     */
    String sCallingOrgCode = "";
    if (oOrgConfig.OrgList != null && oOrgConfig.OrgList.size() > 0) {
      YFS_Organization oOrg = (YFS_Organization) oOrgConfig.OrgList.get(0);
      sCallingOrgCode = oOrg.getOrganization_Code();
    }
    return sCallingOrgCode;

  }

  /**
   * Resolves the group of the given table (and section) and returns the applicable organizations. Throws an
   * exception if the table is not configured.
   *
   * @param oEnv
   * @param callingOrgCode
   * @param callingNodeKey
   * @param documentType
   * @param sectionName
   * @param tableName
   * @return
   */
  public YCPOrgConfiguration getOrganizationListWithEntity(YFCDBContext oEnv, String callingOrgCode,
      String callingNodeKey, String documentType, String sectionName, String tableName, String orgColumn,
      String nodeColumn) {
    YCPOrgConfiguration oOrg = null;
    PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
    pltQryBuilder.appendString("TABLE_NAME", "=", tableName);
    if (!YFCCommon.isVoid(sectionName)) {
      pltQryBuilder.appendAND().appendString("SECTION_NAME", "=", sectionName);
    }
    // The section condition is added only when a section is given, so a table configured per
    // section may match more than one row when none is given.
    YFS_Base_Config_Tables baseConfigTables = YFS_Base_Config_TablesDBHome.getInstance().selectWithWhere(oEnv, pltQryBuilder);
    if (baseConfigTables != null) {
      String groupName = baseConfigTables.getGroup_Name();
      // Only this path applies the property-based group rename. The code type and rule name paths
      // use the stored group name as it is.
      groupName = YCPConfigurationManager.resolveActualGroupName(groupName);
      oOrg = getOrganizationListWithGroup(oEnv, callingOrgCode, callingNodeKey, documentType, groupName,
          orgColumn, nodeColumn);
    } else {
      // An unconfigured table is an error here. The code type and rule name paths instead return
      // an empty configuration.
      YFCException ex = new YFCException("YCP0045");
      ex.setAttribute("TableName", "YFS_Base_Config_Tables");
      ex.setAttribute("TABLE_NAME", tableName);
      ex.setAttribute("SECTION_NAME", sectionName);
      throw ex;
    }
    return oOrg;
  }

  /**
   * Resolves the actual group name from the system property yfs.change.groupname.&lt;groupName&gt;.
   *
   * <pre>
   * Example :
   *   yfs.change.groupname.ENABLE_INV_CHECK_REQED=DEFAULTGROUP
   *
   *  Input -  ENABLE_INV_CHECK_REQED
   *  Output - DEFAULTGROUP
   * </pre>
   *
   * @param groupName
   * @return Actual group name to be used to fetch organization code, or groupName if no property is set
   */
  public static String resolveActualGroupName(String groupName) {

    // For group "X" the property read is "yfs.change.groupname.X". An unset or void value leaves
    // the name unchanged.
    String actualGroupName = YFSSystem.getProperty("yfs.change.groupname." + groupName);

    if (YFCCommon.isVoid(actualGroupName)) {
      return groupName;
    } else {
      return actualGroupName;
    }
  }

  /**
   * Resolves the group of the given code type and returns the applicable organizations.
   *
   * @param oEnv
   * @param callingOrgCode
   * @param callingNodeKey
   * @param documentType
   * @param codeType
   * @return
   */

  public YCPOrgConfiguration getOrganizationListWithCodeType(YFCDBContext oEnv, String callingOrgCode,
      String callingNodeKey, String documentType, String codeType, String orgColumn, String nodeColumn) {
    // Starts from an empty configuration, so an unknown code type yields no organizations instead
    // of an exception.
    YCPOrgConfiguration oOrg = new YCPOrgConfiguration();
    PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
    pltQryBuilder.appendString("CODE_TYPE", "=", codeType);
    YFS_Base_Common_Code baseCommonCode = YFS_Base_Common_CodeDBHome.getInstance().selectWithWhere(oEnv,
        pltQryBuilder);
    if (baseCommonCode != null) {
      String groupName = baseCommonCode.getGroup_Name();
      oOrg = getOrganizationListWithGroup(oEnv, callingOrgCode, callingNodeKey, documentType, groupName,
          orgColumn, nodeColumn);
    }
    return oOrg;
  }

  /* get enterprise values with rule name (Base_Rules table) */
  public YCPOrgConfiguration getOrganizationListWithRuleName(YFCDBContext oEnv, String callingOrgCode,
      String callingNodeKey, String documentType, String ruleName, String orgColumn, String nodeColumn) {
    YCPOrgConfiguration oOrg = new YCPOrgConfiguration();
    StringBuffer sWhereClause = new StringBuffer();
    // The string form of selectWithWhere needs the leading WHERE. The rule name is escaped because
    // it is quoted inline.
    sWhereClause.append(" WHERE RULE_NAME = '" + YFCEntityDBHome.fixDBString(ruleName) + "'");
    YFS_Base_Rules baseRules = YFS_Base_RulesDBHome.getInstance().selectWithWhere(oEnv, sWhereClause.toString());
    if (baseRules != null) {
      String groupName = baseRules.getGroup_Name();
      /*
       * get enterprise values with group name
       */
      oOrg = getOrganizationListWithGroup(oEnv, callingOrgCode, callingNodeKey, documentType, groupName, orgColumn,
          nodeColumn);
    }
    return oOrg;
  }

  /**
   * Function returns a list of organizations based on the Group Name
   *
   * @param callingOrgCode
   * @param callingNodeKey
   * @param groupName
   * @return
   */
  public YCPOrgConfiguration getOrganizationListWithGroup(YFCDBContext oEnv, String callingOrgCode,
      String callingNodeKey, String documentType, String groupName, String orgColumn, String nodeColumn) {
    StringBuilder sWhereClause = new StringBuilder();
    sWhereClause.append(" WHERE GROUP_NAME='").append(YFCEntityDBHome.fixDBString(groupName)).append("'");
    /*
     *    Retrieve the group defn row. It defines the group level (enterprise
     * , organization, etc.), the group type (override mode, document type specific,
     * and node specific), and inheritable (Y/N).
     */
    YFS_Base_Config_Grp_Defn baseConfigGrpDefn = YFS_Base_Config_Grp_DefnDBHome.getInstance().selectWithWhere(oEnv,
        sWhereClause.toString());
    // A definition row must exist for the group. Its fields are read directly below.
    String level = baseConfigGrpDefn.getGroup_Level();
    String overrideMode = baseConfigGrpDefn.getOverride_Mode();
    String inheritable = baseConfigGrpDefn.getInheritable();
    String documentTypeSpecific = baseConfigGrpDefn.getDocument_Type_Specific();
    String nodeSpecific = baseConfigGrpDefn.getNode_Specific();
    // Override mode "01" is extended mode. In that mode DEFAULT is appended after the resolved
    // organizations.
    boolean extnMode = isExtendedMode(overrideMode);
    if (cat.isVerboseEnabled()) {
      cat.verbose("BaseConfigGrpDefn:  level=" + level + "; overrideMode=" + overrideMode + "; inheritable="
          + inheritable + "; groupName1=" + baseConfigGrpDefn.getGroup_Name() + "; extnMode=" + extnMode
          + "; orgColumn=" + orgColumn + "; nodeColumn=" + nodeColumn);
    }

    // create a config parameter object extracting the group parameters.
    YCPOrgConfiguration oOrgConfig = new YCPOrgConfiguration(callingOrgCode, callingNodeKey, documentType,
        groupName, inheritable, extnMode, documentTypeSpecific, nodeSpecific);
    // set other members
    oOrgConfig.setLevel(level);
    oOrgConfig.setOverrideMode(overrideMode);
    // The column names are set only when supplied. Otherwise the configuration keeps its own
    // default columns.
    if (!YFCCommon.isVoid(orgColumn)) {
      oOrgConfig.setOrgColumn(orgColumn);
    }
    if (!YFCCommon.isVoid(nodeColumn)) {
      oOrgConfig.setNodeColumn(nodeColumn);
    }

    // Node level combined with the node specific flag takes only the single calling org. The
    // calling org code wins over the node key, and the node key is looked up as an organization
    // code. Node level without the flag falls into the switch default.
    if (YFCCommon.equals(nodeSpecific, "Y")
        && YFCCommon.equals(level, "Node")) {
      // This only handles the "Node Specific" condition where only the node
      // where the transaction is
      // initiated is considered as the "Node" level. There is no hierarchy
      // for "Node" level.
      cat.verbose("Processing for Node Level and Node Specific Flag set");
      if (!YFCObject.isVoid(callingOrgCode)) {
        setOrganizationForInputOrg(oEnv, oOrgConfig, callingOrgCode);
      } else if (!YFCObject.isVoid(callingNodeKey)) {
        setOrganizationForInputOrg(oEnv, oOrgConfig, callingNodeKey);
      }
    } else {
      // Based on the level, then set the orgCode
      switch (level) {
        case "Hub":
          cat.verbose("Processing for Hub Level");
          setOrganizationForHubLevel(oEnv, oOrgConfig);
          break;
        case "Organization":
          cat.verbose("Processing for Organization Level - New");
          setOrgForOrganizationLevel(oEnv, oOrgConfig, callingOrgCode);
          break;
        case "Enterprise":
          cat.verbose("Processing for Enterprise Level - New ");
          setOrgForEnterpriseLevel(oEnv, oOrgConfig, callingOrgCode);
          break;
        case "OrgAndEnterprise":
          cat.verbose("Processing for Organization and Enterprise Level");
          setOrgForOrgAndEnterpriseLevel(oEnv, oOrgConfig, callingOrgCode);
          break;
        case "System":
          cat.verbose("Processing for System Level");
          setOrganizationForSystemLevel(oEnv, oOrgConfig);
          break;
        case "OrgMonitorRule":
          cat.verbose("Processing for OrgMonitorRule");
          setOrgForOrganizationMonitorRule(oEnv, oOrgConfig, callingOrgCode);
          break;
        default:
          if (orgLevelHandlers.containsKey(level)) {
            OrgLevelConfig conf = (OrgLevelConfig) orgLevelHandlers.get(level);
            conf.setOrganizationForLevel(oEnv, oOrgConfig, callingOrgCode);
          } else {
            cat.verbose("Processing for Default");
            setOrganizationForDefault(oEnv, oOrgConfig);
          }
          break;
      }
    }
    if (cat.isVerboseEnabled()) {
      if (!YFCCommon.isVoid(callingOrgCode)) {
        cat.verbose("callingOrgCode :    " + callingOrgCode);
      }
      if (!YFCCommon.isVoid(callingNodeKey)) {
        cat.verbose("callingNodeKey :    " + callingNodeKey);
      }
    }
    return oOrgConfig;
  }

  /**
   * This method will be called recursively along the enterprise inheritance chain
   *
   * @param oEnv
   * @param oOrgConfig
   * @param orgCode
   */
  private void setOrgForEnterpriseLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode) {
    // A void code ends the walk quietly and adds nothing. This is also how the recursion stops on
    // a void inheritance target.
    if (YFCCommon.isVoid(orgCode)) {
      cat.debug("orgCode is void");
      return;
    }
    YFS_Organization orgObj = getOrganizationRecord(oEnv, orgCode);
    YFS_Organization enterpriseObj = null;
    // An org with no primary enterprise, or one whose primary enterprise is itself, is treated as
    // its own enterprise.
    if (!YFCUtils.isVoid(orgObj.getPrimary_Enterprise_Key())
        && !YFCUtils.equals(orgObj.getPrimary_Enterprise_Key(), orgObj.getOrganization_Code())) {
      enterpriseObj = getOrganizationRecord(oEnv, orgObj.getPrimary_Enterprise_Key());
    } else {
      enterpriseObj = orgObj;
    }
    /**
     * check whether current configuration states that the config has to be inherited<br>
     * and <br>
     * inherit_Config_from_Enterprise of the enterprise has something other than its own code<br>
     * <br>
     * and ensure that the config is not present for this enterprise. An existing config interrupts the inheritance
     * for this org<br>
     */
    if (YFCCommon.equals(oOrgConfig.bInheritable, "Y")
        && !YFCUtils.isVoid(enterpriseObj.getInherit_Config_From_Enterprise())
        && !YFCUtils.equals(enterpriseObj.getInherit_Config_From_Enterprise(), enterpriseObj.getOrganization_Code())
        && !isOwner(oEnv, oOrgConfig, enterpriseObj.getOrganization_Code(), " ")) {
      // In override mode "02" each enterprise passed along the inheritance chain is added before
      // following it. The list then runs from nearest to farthest. For example, with O1 under E1,
      // E1 inheriting from E2, and no override on E1, mode "02" gives E1, E2, DEFAULT; mode "01"
      // gives E2, DEFAULT; any other mode gives just E2.
      if (YFCCommon.equals(oOrgConfig.getOverrideMode(), "02")) {
        setOrgCode(oOrgConfig, enterpriseObj);
      }
      /**
       * the current call is redirected to the enterprise the config is inherited from
       */
      setOrgForEnterpriseLevel(oEnv, oOrgConfig, enterpriseObj.getInherit_Config_From_Enterprise());
    } else {
      // The walk stops here: the group is not inheritable, the enterprise has no distinct source,
      // or the enterprise owns an override record for the group.
      setOrgCode(oOrgConfig, enterpriseObj);
      // the following condition will mean that we have to make sure that
      // default appear as the last and overwritten as necessary.
      if (oOrgConfig.bExtendedMode || YFCCommon.equals(oOrgConfig.getOverrideMode(), "02")) {
        // DEFAULT is added after the owning enterprise so it remains the final fallback.
        setOrgCode(oOrgConfig, getOrganizationRecord(oEnv, "DEFAULT"));
      }
    }
  }

  /**
   * Method corresponds to process as defined in configuration set up for the current "Organization" level
   *
   * @param oEnv
   * @param oOrgConfig
   * @param orgCode
   */
  private void setOrgForOrganizationLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode) {
    if (YFCCommon.isVoid(orgCode)) {
      cat.debug("orgCode is void");
      return;
    }
    YFS_Organization orgObj = getOrganizationRecord(oEnv, orgCode);
    // The walk climbs the parent chain until the org has Inherit_Org_Config "N", has no parent, or
    // owns an override for the group. Only the org where it stops is added, never the orgs passed
    // along the way.
    if (YFCCommon.equals(oOrgConfig.bInheritable, "Y")
        && !YFCCommon.equals(orgObj.getInherit_Org_Config(), "N") && !YFCUtils.isVoid(orgObj.getParent_Organization_Code())
        && !isOwner(oEnv, oOrgConfig, orgCode, " ")) {
      setOrgForOrganizationLevel(oEnv, oOrgConfig, orgObj.getParent_Organization_Code());
    } else {
      setOrgCode(oOrgConfig, orgObj);
      // the following condition will mean that we have to make sure that
      // default appear as the last and overwritten as necessary.
      if (oOrgConfig.bExtendedMode) {
        // Only extended mode appends DEFAULT here. Override mode "02" does not, unlike at the
        // enterprise level.
        setOrgCode(oOrgConfig, getOrganizationRecord(oEnv, "DEFAULT"));
      }
    }
  }

  /**
   * Adds the organization and, while inheritable, each enterprise it inherits its configuration from.
   */
  private void setOrgForOrganizationMonitorRule(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode) {
    if (YFCCommon.isVoid(orgCode)) {
      cat.debug("orgCode is void");
      return;
    }
    YFS_Organization orgObj = getOrganizationRecord(oEnv, orgCode);
    // Every org along the Inherit_Config_From_Enterprise chain is added before the next is
    // followed. There is no ownership check, so the chain ends only on a void inheritance value, a
    // value equal to the org's own code, or a "N" Inherit_Org_Config.
    if (YFCCommon.equals(oOrgConfig.bInheritable, "Y")
        && !YFCCommon.equals(orgObj.getInherit_Org_Config(), "N")
        && !YFCUtils.isVoid(orgObj.getInherit_Config_From_Enterprise())
        && !YFCUtils.equals(orgObj.getInherit_Config_From_Enterprise(), orgObj.getOrganization_Code())) {
      // setting for current org level
      setOrgCode(oOrgConfig, orgObj);
      setOrgForOrganizationMonitorRule(oEnv, oOrgConfig, orgObj.getInherit_Config_From_Enterprise());
    } else {
      // setting for current org level
      setOrgCode(oOrgConfig, orgObj);
      // the following condition will mean that we have to make sure that
      // default appear as the last and overwritten as necessary.
      if (oOrgConfig.bExtendedMode) {
        setOrgCode(oOrgConfig, getOrganizationRecord(oEnv, "DEFAULT"));
      }
    }
  }

  /**
   * Method corresponds to process as defined in configuration set up for the current "Organization and Enterprise"
   * level
   *
   * @param oEnv
   * @param oOrgConfig
   * @param orgCode
   */
  private void setOrgForOrgAndEnterpriseLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode) {
    if (YFCCommon.isVoid(orgCode)) {
      cat.debug("orgCode is void");
      return;
    }
    YFS_Organization orgObj = getOrganizationRecord(oEnv, orgCode);
    // An org without a parent gets the full organization level walk. An org with a parent adds
    // only itself, and only when the list is empty or extended mode is on.
    if (YFCUtils.isVoid(orgObj.getParent_Organization_Code())) {
      setOrgForOrganizationLevel(oEnv, oOrgConfig, orgCode);

    } else {
      setOrganizationForInputOrg(oEnv, oOrgConfig,  orgCode);
    }
    // The enterprise level walk always runs afterwards from the same org, so enterprise entries
    // follow the organization entries.
    setOrgForEnterpriseLevel(oEnv, oOrgConfig, orgCode);
  }

  /**
   * Method will try add the org/node for the input organizationCode
   *
   * @param oOrgConfig
   * @param orgCode
   */
  private void setOrganizationForInputOrg(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode) {
    if (YFCCommon.isVoid(orgCode)) {
      cat.debug("orgCode is void");
      return;
    }
    /*
     * The org is only added if the configuration is in extended mode or no org has been added yet, so that
     * repeated calls do not add it over an earlier one.
     */
    if (!oOrgConfig.bExtendedMode && oOrgConfig.OrgList.size() > 0) {
      cat.verbose("orgConfig is not in extended mode and orgConfig has 1 or more orgs in it");
      return;
    }
    YFS_Organization orgObj = getOrganizationRecord(oEnv, orgCode);
    setOrgCode(oOrgConfig, orgObj);
  }

  /**
   * Adds the DEFAULT organization for the Hub level.
   *
   * @param oOrgConfig
   */
  private void setOrganizationForHubLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig) {
    // Hub, System and unknown levels all resolve to the DEFAULT organization alone.
    YFS_Organization oOrg = getOrganizationRecord(oEnv, "DEFAULT");
    oOrgConfig.addOrg(oOrg);
  }

  /**
   * Adds the DEFAULT organization for the System level.
   *
   * @param oOrgConfig
   */
  private void setOrganizationForSystemLevel(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig) {
    YFS_Organization oOrg = getOrganizationRecord(oEnv, "DEFAULT");
    oOrgConfig.addOrg(oOrg);
  }

  /**
   * Adds the DEFAULT organization for an unknown level.
   *
   * @param oOrgConfig
   */
  private void setOrganizationForDefault(YFCDBContext oEnv,YCPOrgConfiguration oOrgConfig) {
    YFS_Organization oOrg = getOrganizationRecord(oEnv, "DEFAULT");
    oOrgConfig.addOrg(oOrg);
  }

  private void setOrgCode(YCPOrgConfiguration oOrgConfig, YFS_Organization oOrg) {
    // All additions go through addOrg, so the order of calls is the order of the resulting list.
    oOrgConfig.addOrg(oOrg);
  }

  /**
   * Tests whether the organization has an override record for the configuration group (and node and document type,
   * where applicable).
   *
   * @param oOrgConfig
   * @param orgCode
   * @return
   */
  public boolean isOwner(YFCDBContext oEnv, YCPOrgConfiguration oOrgConfig, String orgCode, String nodeKey) {

    // An override row for this org and group marks the org as owner. The node condition applies
    // only when the node key is not void. The document type condition applies only when the group
    // is document type specific.
    PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
    pltQueryBuilder.appendString("ORGANIZATION_CODE", "=", orgCode);
    pltQueryBuilder.appendAND();
    pltQueryBuilder.appendString("GROUP_NAME", "=", oOrgConfig.GroupName);
    if (!YFCObject.isVoid(nodeKey)) {
      pltQueryBuilder.appendAND();
      pltQueryBuilder.appendString("NODE_KEY", "=", nodeKey);
    }

    if (YFCCommon.equals(oOrgConfig.bDocumentTypeSpecific, "Y")) {
      pltQueryBuilder.appendAND().appendString("DOCUMENT_TYPE", "=", oOrgConfig.DocumentType);
    }
    YFS_Org_Group_Override oOrgGroupOverride = YFS_Org_Group_OverrideDBHome.getInstance()
        .selectWithWhere(oEnv, pltQueryBuilder);
    if (oOrgGroupOverride != null) {
      return true;
    }
    return false;
  }

  /**
   * If the operation has been defined to be performed in "Extended" mode (override mode 01).
   *
   * @param overrideMode
   * @return
   */

  private boolean isExtendedMode(String overrideMode) {
    return YFCCommon.equals(overrideMode, "01");
  }

  /**
   * Get the organization record
   *
   * @param oEnv environment.
   * @param organizationCode code
   * @return organization object
   */
  private YFS_Organization getOrganizationRecord(YFCDBContext oEnv, String organizationCode) {
    return YCPFactory.getCache((YFSContext) oEnv).getOrganization((YFSContext) oEnv,
        organizationCode);

  }

  /**
   * Runs the organization list query for the input condition with the default template; the result is discarded.
   *
   * @param oEnv
   * @param doc
   */
  public void getOrganizationListForOrgType(YCPContext oEnv, YFCDocument doc) {
    // The built document is discarded, so this overload only runs the query.
    getOrganizationListForOrgType(oEnv, doc, null);
  }

  /**
   * The function returns a set of organizations based on the input condition. The template name decides the
   * returned values.
   *
   * @param oEnv
   * @param doc
   * @param sTemplateName
   * @throws YFCException
   * @return
   */
  public YFCDocument getOrganizationListForOrgType(YCPContext oEnv, YFCDocument doc, String sTemplateName)
      throws YFCException {
    YFCElement elem = doc.getDocumentElement();
    if (cat.isDebugEnabled()) {
      cat.verbose("getOrganizationListForOrgType: elem.getString(): " + elem.getString());
    }
    /*
     * We need to read the Rolekey elements and set them as rolekey attribute
     */
    YCPGetOrganizationListManager.getInstance().setOrgRoleToAttibute(elem);
    YFCQueryBuilder.EntityNode node = YFS_OrganizationDBHome.getInstance().getWhereClauseNodePS(oEnv, elem);

    YFCQueryBuilder queryBuilder = new YFCQueryBuilder();
    PLTQueryBuilder listQueryBuilder = queryBuilder.getWhereClausePS(node);
    if (cat.isDebugEnabled()) {
      cat.verbose("getOrganizationListForOrgType: listWhereClause: " + listQueryBuilder.getReadableWhereClause());
    }
    /*
     * Build the main where clause from the list condition and the organization type condition
     */
    PLTQueryBuilder mainQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
    if (!YFCCommon.isVoid(listQueryBuilder) && listQueryBuilder.hasQueryAdded()) {
      mainQueryBuilder.appendQueryBuilder(listQueryBuilder);
    }
    String orgType = elem.getAttribute("OrganizationType");
    if (!YFCCommon.isVoid(orgType)) {
      OrgTypeConfig conf = (OrgTypeConfig) orgTypeHandlers.get(orgType);
      if (conf != null) {
        // The AND is added only when the list builder exists and added a condition.
        if (!YFCCommon.isVoid(listQueryBuilder) && listQueryBuilder.hasQueryAdded()) {
          mainQueryBuilder.appendAND();
        }
        conf.appendWhereClauseForOrgType(mainQueryBuilder);
      } else {
        cat.debug("Unknown OrgType " + orgType);
      }
    }
    int maxRecords = elem.getIntAttribute("MaximumRecords");
    // A negative MaximumRecords means no limit. Zero and positive values are passed on unchanged.
    if (maxRecords < 0) {
      maxRecords = Integer.MAX_VALUE;
    }

    List aOrganization = new ArrayList();

    aOrganization = YFS_OrganizationDBHome.getInstance().listWithWhere(oEnv, mainQueryBuilder, maxRecords);

    // A void template name falls back to the "listOrganization" template.
    sTemplateName = (YFCObject.isVoid(sTemplateName)) ? "listOrganization" : sTemplateName;
    YFCDocument templateDoc = YCPTemplateManager.getInstance().getTemplateDocument(oEnv, sTemplateName,
        null);

    YFCDocument listDoc = YFCDocument.createDocument("OrganizationList");
    YFCElement listElem = listDoc.getDocumentElement();
    YFCElement childElem = null;

    if (aOrganization != null) {
      // The child element is appended in the loop's update step, so each organization is appended
      // right after it is converted.
      for (Iterator i = aOrganization.iterator(); i.hasNext(); listElem.appendChild(childElem)) {
        YFS_Organization oOrg = (YFS_Organization) i.next();
        if (templateDoc != null) {
          childElem = oOrg.getXML(listElem.getOwnerDocument(), templateDoc.getDocumentElement());
        } else {
          // Without a template document, each organization is converted with a null template.
          childElem = oOrg.getXML(listElem.getOwnerDocument(), null);
        }
      }

    }
    return listDoc;
  }

  /**
   * has {@link YFS_Organization#getInherit_Config_From_Enterprise()} set and
   * {@link YFS_Organization#getInherit_Config_From_Enterprise()} is not equals to
   * {@link YFS_Organization#getOrganization_Code()}
   *
   * @param oEnv
   * @param orgCode
   * @return
   */
  public boolean hasEnterpriseInherited(YFCDBContext oEnv, String orgCode) {
    boolean isInherited = false;
    // A void code counts as not inherited, and no lookup is made.
    if (YFCCommon.isVoid(orgCode)) {
      cat.verbose("orgCode is void");
      return false;
    }
    YFS_Organization orgObj = getOrganizationRecord(oEnv, orgCode);
    // Only the org's own Inherit_Config_From_Enterprise value is checked, not that of its primary
    // enterprise. A value equal to the org's own code counts as not inherited.
    if (!YFCUtils.isVoid(orgObj.getInherit_Config_From_Enterprise())
        && !YFCUtils.equals(orgObj.getInherit_Config_From_Enterprise(), orgObj.getOrganization_Code())) {
      isInherited = true;
    }
    if (cat.isDebugEnabled()) {
      cat.verbose(
          "orgCode:" + orgObj.getOrganization_Code() + ":inherit from enterprise:" + orgObj.getInherit_Config_From_Enterprise()
              + ":isInherited:" + isInherited);
    }
    return isInherited;
  }
}
