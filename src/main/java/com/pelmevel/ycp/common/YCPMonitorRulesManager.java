package com.pelmevel.ycp.common;

import com.pelmevel.shared.dbclasses.YFS_Monitor_RuleDBHome;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.List;

/**
 * 
 * Looks up monitor rules
 */
public class YCPMonitorRulesManager implements PLTConstants

{
	/**
	 * Variable for the YFCLogCategory Class
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPMonitorRulesManager.class);
	/**
	 * Created on the first getInstance call.
	 */
	private static YCPMonitorRulesManager _instance;

	/**
	 * 
	 * private constructor
	 */
	private YCPMonitorRulesManager() {
	
	}

	/**
	 * singleton access
	 * 
	 * public static method to get YCPMonitorRulesManager object
	 * 
	 * @return YCPMonitorRulesManager object
	 */
	public static YCPMonitorRulesManager getInstance()

	{
		if (_instance == null)

		{
			_instance = new YCPMonitorRulesManager();
		}

		return _instance;
	}

	/**
	 * 
	 * public method to get monitoring rules
	 * 
	 * @param ctx
	 *            The YFCContext object
	 * @param orgCode
	 *            the organization code
	 * @param purpose
	 *            the purpose of this monitor rule, e.g. "ORDER_MONITOR", "SHIPMENT_MONITOR" or "WORK_ORDER_MONITOR"
	 * @param sPipelineKey
	 *            the pipeline key
	 * @param date
	 *            particular activate time
	 * @return monitorRuleList
	 *             a list object of monitor rules that match the passed in parameters(org code, purposes and pipeline)
	 */
	public List getMonitoringRules(YFCDBContext ctx, String orgCode,
			String purpose, String sPipelineKey, YTimestamp date)
	{
		// Order, shipment and work order monitors use the organization-based clause. Any other
		// purpose matches on pipeline key alone, with no active, date or purpose filter.
		List monitorRuleList = null;
		PLTQueryBuilder monitorRuleQryBuilder = null;
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(ctx) + ":" + orgCode
					+ ":" + purpose + ":" + sPipelineKey + ": " + date);

		// If client specifies an empty string (or one consisting of only blanks) for pipeline key,
		// make sure we match a blank pipeline key, rather than returning all matches
		// If client specifies an empty/null date object, make sure we get 'high date' (to
		// retrieve all rules).
		// If client specifies null/empty string for purpose, creating the where clause for the
		// query will add a filter for a blank/null purpose too.

		if (YFCCommon.isVoid(sPipelineKey))
			sPipelineKey = " ";
		// The high timestamp makes ACTIVATE_DATE <= date admit every rule.
		if (YFCCommon.isVoid(date))
			date = YTimestamp.getHighTimestamp();
		// A blank organization code is passed on as a single space.
		if (YFCCommon.isVoid(orgCode))
			orgCode = " ";
		
		cat.debug("sPipelineKey ==" + sPipelineKey);
		cat.debug("date ==" + date);
		cat.debug("orgCode ==" + orgCode);
		if("ORDER_MONITOR".equalsIgnoreCase(purpose)
			|| "SHIPMENT_MONITOR".equalsIgnoreCase(purpose)
			|| "WORK_ORDER_MONITOR".equalsIgnoreCase(purpose))
		{
			cat.debug("Inside order or shipment or work order monitor rule block in YCPMonitorRulesManager");
			monitorRuleQryBuilder = getMonitorRuleWhereClausePS(ctx, orgCode,purpose, sPipelineKey, date);
			// Integer.MAX_VALUE as the record limit, so every matching rule is returned.
			monitorRuleList = YFS_Monitor_RuleDBHome.getInstance().listWithWhere(ctx, monitorRuleQryBuilder,Integer.MAX_VALUE);		
		}
		else
		{
			cat.debug("Inside pipline monitor (default) rule block in YCPMonitorRulesManager");
			PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQryBuilder.appendString("PIPELINE_KEY", "=", sPipelineKey);
			cat.debug("whereClause =" + pltQryBuilder.getReadableWhereClause());
			monitorRuleList = YFS_Monitor_RuleDBHome.getInstance().listWithWhere(ctx, pltQryBuilder,Integer.MAX_VALUE);		
		}	
		
		return monitorRuleList;
	}

	/*
	 * ------------------------------------------------------------------------
	 * method to get monitor rule WhereClause PS string
	 * ------------------------------------------------------------------------
	 */

	private PLTQueryBuilder getMonitorRuleWhereClausePS(YFCDBContext ctx,String orgCode,String purpose,String sPipelineKey,YTimestamp date)
	{

		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		PLTQueryBuilder orgQryBuilder = null;

		// A failure building the organization clause is ignored, and the first group then tests
		// the pipeline key alone.
		try
		{
			orgQryBuilder = YCPConfigurationManager.getInstance()
				.getWhereClauseForConfigTablesPS(ctx, orgCode, null, null,purpose, YFS_Monitor_RuleDBHome.getInstance());
		} catch (Exception e) {
			// NOP
		} 
		finally 
		{
			// With an organization clause: ((org) OR (PIPELINE_KEY = p)) AND IS_ACTIVE = 'Y' AND
			// ACTIVATE_DATE <= d AND (PURPOSE = x OR PURPOSE = ' '). Without one the first group
			// is ((PIPELINE_KEY = p)). The parenthesis opened here is closed in both branches.
			pltQryBuilder.appendOpenParenthesis();
			if (!YFCCommon.isVoid(orgQryBuilder) && orgQryBuilder.hasQueryAdded())
			{
					pltQryBuilder.appendOpenParenthesis().appendQueryBuilder(orgQryBuilder).appendCloseParenthesis();
					pltQryBuilder.appendOR().appendOpenParenthesis().appendString("PIPELINE_KEY", "=", sPipelineKey).appendCloseParenthesis().appendCloseParenthesis();
					pltQryBuilder.appendAND().appendString("IS_ACTIVE", "=", "Y");
					pltQryBuilder.appendAND().appendYDate("ACTIVATE_DATE", "<=", date);
					pltQryBuilder.appendAND().appendOpenParenthesis().appendString("PURPOSE","=", purpose);
					// Rules with a blank purpose match every monitor purpose.
					pltQryBuilder.appendOR().appendString("PURPOSE","="," ");
					pltQryBuilder.appendCloseParenthesis();
			} 
			else 
			{
					pltQryBuilder.appendOpenParenthesis().appendString("PIPELINE_KEY", "=", sPipelineKey).appendCloseParenthesis().appendCloseParenthesis();
					pltQryBuilder.appendAND().appendString("IS_ACTIVE", "=", "Y");
					pltQryBuilder.appendAND().appendYDate("ACTIVATE_DATE", "<=", date);
					pltQryBuilder.appendAND().appendOpenParenthesis().appendString("PURPOSE", "=",purpose);
					pltQryBuilder.appendOR().appendString("PURPOSE", "="," ");
					pltQryBuilder.appendCloseParenthesis();
			}
			cat.debug("whereClause =" + pltQryBuilder.getReadableWhereClause());
		}
    return pltQryBuilder;
	}
}
