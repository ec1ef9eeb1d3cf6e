package com.pelmevel.api;

/**
 * The API interface of the platform module (ApiInterface of its module config): every API interface
 * of com.pelmevel.api that the module's ApiImpl classes implement.
 */
public interface YCPApi extends
		com.pelmevel.api.scp.getDocumentDetails,
		com.pelmevel.api.ycp.alerts.assignException,
		com.pelmevel.api.ycp.alerts.changeException,
		com.pelmevel.api.ycp.alerts.createException,
		com.pelmevel.api.ycp.alerts.getAlertStatisticsForUser,
		com.pelmevel.api.ycp.alerts.getExceptionDetails,
		com.pelmevel.api.ycp.alerts.getExceptionList,
		com.pelmevel.api.ycp.alerts.getExceptionListForUser,
		com.pelmevel.api.ycp.alerts.getExceptionRoutingRuleList,
		com.pelmevel.api.ycp.alerts.getExceptionTypeList,
		com.pelmevel.api.ycp.alerts.getExceptionTypeRoleList,
		com.pelmevel.api.ycp.alerts.getNextException,
		com.pelmevel.api.ycp.alerts.getOrgExceptionTypeList,
		com.pelmevel.api.ycp.alerts.getQueueList,
		com.pelmevel.api.ycp.alerts.manageExceptionRoutingRule,
		com.pelmevel.api.ycp.alerts.manageExceptionType,
		com.pelmevel.api.ycp.alerts.manageOrgExceptionType,
		com.pelmevel.api.ycp.alerts.resolveException,
		com.pelmevel.api.ycp.alerts.unassignException,
		com.pelmevel.api.ycp.alerts.updateExceptionReferences,
		com.pelmevel.api.ycp.businessrules.copyHubModificationRules,
		com.pelmevel.api.ycp.businessrules.getAgentCriteriaList,
		com.pelmevel.api.ycp.businessrules.getCommonCodeList,
		com.pelmevel.api.ycp.businessrules.getCurrencyList,
		com.pelmevel.api.ycp.businessrules.getDocTypeDeterminationDetails,
		com.pelmevel.api.ycp.businessrules.getDocTypeDeterminationList,
		com.pelmevel.api.ycp.businessrules.getDocumentTypeList,
		com.pelmevel.api.ycp.businessrules.getModificationTypeAttributes,
		com.pelmevel.api.ycp.businessrules.getQueryTypeList,
		com.pelmevel.api.ycp.businessrules.getStatusList,
		com.pelmevel.api.ycp.businessrules.getStatusMilestoneDetails,
		com.pelmevel.api.ycp.businessrules.getUomList,
		com.pelmevel.api.ycp.businessrules.manageCommonCode,
		com.pelmevel.api.ycp.businessrules.manageStatusMilestone {
}
