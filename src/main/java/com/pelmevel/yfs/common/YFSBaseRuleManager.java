package com.pelmevel.yfs.common;

import com.pelmevel.shared.dbclasses.YFS_RulesDBHome;
import com.pelmevel.shared.dbclasses.YFS_Uom_ConversionDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Rules;
import com.pelmevel.shared.dbi.YFS_Uom_Conversion;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;

import org.omg.CORBA.StringHolder;

/**
 * Rules (YFS_RULES) and unit of measure conversion rates (YFS_UOM_CONVERSION) of an organization.
 * A rule or rate that the organization does not define is read from the DEFAULT organization.
 */
public class YFSBaseRuleManager {
	private static YFCLogCategory cat = YFCLogCategory.instance(YFSBaseRuleManager.class);
	public static final String DEFAULT_ORG = "DEFAULT";

	/**
	 * The organization whose rules apply to the buffer: its OrganizationCode, else its
	 * EnterpriseCode, else DEFAULT. A code that names no organization is refused.
	 */
	public static String getOrgCode(YFSContext oEnv, YFCDataBuf oBuf) {
		String sOrgCode = oBuf == null ? null : oBuf.getValue("OrganizationCode");
		if (YFCCommon.isVoid(sOrgCode))
			sOrgCode = oBuf == null ? null : oBuf.getValue("EnterpriseCode");
		if (YFCCommon.isVoid(sOrgCode) || DEFAULT_ORG.equals(sOrgCode))
			return DEFAULT_ORG;
		YFS_Organization oOrg = YCPFactory.getCache(oEnv).getOrganization(oEnv, sOrgCode);
		if (oOrg == null) {
			YFCException ex = new YFCException("Invalid organization");
			ex.setAttribute("OrganizationCode", sOrgCode);
			throw ex;
		}
		return oOrg.getOrganization_Code();
	}

	/**
	 * Sets oValue to the value of rule sRuleName for the organization of oBuf (see getOrgCode), or
	 * of DEFAULT, or to sDefaultValue where neither defines the rule.
	 */
	public static void getSystemRules(YFSContext oEnv, YFCDataBuf oBuf, String sDefaultValue, String sRuleName, StringHolder oValue) {
		YFS_Rules oRule = getRule(oEnv, getOrgCode(oEnv, oBuf), sRuleName);
		oValue.value = oRule == null ? sDefaultValue : oRule.getRule_Set_Value();
		if (cat.isDebugEnabled())
			cat.debug("Rule " + sRuleName + " = " + oValue.value);
	}

	/**
	 * The rule named by RuleSetFieldName of the input for its OrganizationCode (or DEFAULT), in the
	 * output template of sApiName; a rule that is not defined comes back with the input's names and
	 * no value.
	 */
	public static YFCDocument getSystemRules(YFSContext oEnv, YFCDocument inDoc, String sApiName) {
		YFCElement eIn = inDoc.getDocumentElement();
		String sRuleName = eIn.getAttribute("RuleSetFieldName");
		if (YFCCommon.isVoid(sRuleName)) {
			YFCException ex = new YFCException("RuleSetFieldName is required");
			ex.setAttribute("ApiName", sApiName);
			throw ex;
		}
		YFCDataBuf oBuf = new YFCDataBuf();
		if (!YFCCommon.isVoid(eIn.getAttribute("OrganizationCode")))
			oBuf.append("OrganizationCode", eIn.getAttribute("OrganizationCode"));
		String sOrgCode = getOrgCode(oEnv, oBuf);
		YFS_Rules oRule = getRule(oEnv, sOrgCode, sRuleName);
		YFCDocument outDoc = YFCDocument.createDocument();
		if (oRule == null) {
			YFCElement eOut = outDoc.createElement("Rules");
			eOut.setAttribute("OrganizationCode", sOrgCode);
			eOut.setAttribute("RuleSetFieldName", sRuleName);
			outDoc.appendChild(eOut);
			return outDoc;
		}
		YFCDocument tpl = YCPTemplateManager.getInstance().getAPITemplate(oEnv, sApiName, inDoc, null);
		outDoc.appendChild(oRule.getXML(outDoc, tpl == null ? null : tpl.getDocumentElement()));
		return outDoc;
	}

	/**
	 * Rate that turns a quantity in sFromUOM into sToUOM for the organization, or DEFAULT; a rate
	 * defined only the other way round is inverted. 0 when no rate is defined.
	 */
	public static double getConversionRate(YFSContext oEnv, String sFromUOM, String sToUOM, String sOrgCode) {
		if (YFCCommon.isVoid(sOrgCode))
			sOrgCode = DEFAULT_ORG;
		YFS_Uom_Conversion oConv = getConversion(oEnv, sOrgCode, sFromUOM, sToUOM);
		if (oConv != null)
			return oConv.getConversion_Rate();
		oConv = getConversion(oEnv, sOrgCode, sToUOM, sFromUOM);
		if (oConv != null && oConv.getConversion_Rate() != 0)
			return 1 / oConv.getConversion_Rate();
		if (!DEFAULT_ORG.equals(sOrgCode))
			return getConversionRate(oEnv, sFromUOM, sToUOM, DEFAULT_ORG);
		return 0;
	}

	private static YFS_Uom_Conversion getConversion(YFSContext oEnv, String sOrgCode, String sFromUOM, String sToUOM) {
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", sOrgCode);
		qb.appendAND().appendString("UOM_FROM", "=", sFromUOM);
		qb.appendAND().appendString("UOM_TO", "=", sToUOM);
		return YFS_Uom_ConversionDBHome.getInstance().selectWithWhere(oEnv, qb);
	}

	private static YFS_Rules getRule(YFSContext oEnv, String sOrgCode, String sRuleName) {
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", sOrgCode);
		qb.appendAND().appendString("RULE_SET_FIELD_NAME", "=", sRuleName);
		YFS_Rules oRule = YFS_RulesDBHome.getInstance().selectWithWhere(oEnv, qb);
		if (oRule == null && !DEFAULT_ORG.equals(sOrgCode))
			return getRule(oEnv, DEFAULT_ORG, sRuleName);
		return oRule;
	}
}
