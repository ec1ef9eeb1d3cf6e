/*
 * Serves configuration-data APIs by forwarding each call to one named entity operation. Most
 * interface methods pass the environment, an operation string and the input to run, which wraps
 * the DOM input, has YCPEntityApi's single instance execute it and unwraps the answer. For most
 * methods the operation string is the only difference; for example, getQueueList sends
 * "listQueue". getDocumentTypeList goes to YCPDocumentTypeListManager instead, getDocumentDetails
 * adds a not-found error, and getUserList registers an output template first. The class has no
 * fields, so no state is kept between calls.
 */
package com.pelmevel.ycp.api;

import com.pelmevel.api.scp.getDocumentDetails;
import com.pelmevel.api.ycp.alerts.getExceptionRoutingRuleList;
import com.pelmevel.api.ycp.alerts.getExceptionTypeRoleList;
import com.pelmevel.api.ycp.alerts.getOrgExceptionTypeList;
import com.pelmevel.api.ycp.alerts.getQueueList;
import com.pelmevel.api.ycp.alerts.manageExceptionRoutingRule;
import com.pelmevel.api.ycp.alerts.manageOrgExceptionType;
import com.pelmevel.api.ycp.businessrules.getCommonCodeList;
import com.pelmevel.api.ycp.businessrules.getCurrencyList;
import com.pelmevel.api.ycp.businessrules.getDocumentTypeList;
import com.pelmevel.api.ycp.businessrules.getQueryTypeList;
import com.pelmevel.api.ycp.businessrules.getStatusList;
import com.pelmevel.api.ycp.businessrules.getStatusMilestoneDetails;
import com.pelmevel.api.ycp.businessrules.getUomList;
import com.pelmevel.api.ycp.businessrules.manageCommonCode;
import com.pelmevel.api.ycp.businessrules.manageStatusMilestone;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.wf.server.YCPDocumentTypeListManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * The configuration-data APIs whose work is one entity operation (list, get or manage) on the entity
 * of the same name, run by YCPEntityApi with the input document's attributes as the entity's; and
 * the document type list of YCPDocumentTypeListManager.
 */
public class YCPEntityApisImpl implements getUomList, getCommonCodeList, manageCommonCode, getStatusList,
		getStatusMilestoneDetails, manageStatusMilestone, getQueueList, getOrgExceptionTypeList, manageOrgExceptionType,
		getDocumentTypeList, getDocumentDetails, getCurrencyList, getQueryTypeList, getExceptionRoutingRuleList,
		manageExceptionRoutingRule, getExceptionTypeRoleList {

	/**
	 * The cast requires env to be a YFSContext, and every method here passes env through
	 * unchanged; any other YFSEnvironment implementation fails with ClassCastException. A null
	 * answer from invoke comes back as null instead of being unwrapped, so callers such as
	 * getDocumentDetails can test for it.
	 */
	private static Document run(YFSEnvironment env, String entityApi, Document inDoc) {
		YFCDocument out = YCPEntityApi.getInstance().invoke((YFSContext) env, entityApi, YFCDocument.getDocumentFor(inDoc));
		return out == null ? null : out.getDocument();
	}

	/**
	 * List APIs map to a list operation named after the entity, here getUomList to listUom, while
	 * the manage APIs keep their own name as the operation.
	 */
	public Document getUomList(YFSEnvironment env, Document inDoc) {
		return run(env, "listUom", inDoc);
	}

	public Document getCommonCodeList(YFSEnvironment env, Document inDoc) {
		return run(env, "listCommonCode", inDoc);
	}

	public Document manageCommonCode(YFSEnvironment env, Document inDoc) {
		return run(env, "manageCommonCode", inDoc);
	}

	public Document getStatusList(YFSEnvironment env, Document inDoc) {
		return run(env, "listStatus", inDoc);
	}

	/**
	 * Details map to a get operation on the entity, here getStatusMilestone, not to a list.
	 */
	public Document getStatusMilestoneDetails(YFSEnvironment env, Document inDoc) {
		return run(env, "getStatusMilestone", inDoc);
	}

	public Document manageStatusMilestone(YFSEnvironment env, Document inDoc) {
		return run(env, "manageStatusMilestone", inDoc);
	}

	public Document getQueueList(YFSEnvironment env, Document inDoc) {
		return run(env, "listQueue", inDoc);
	}

	public Document getOrgExceptionTypeList(YFSEnvironment env, Document inDoc) {
		return run(env, "listOrgExceptionType", inDoc);
	}

	public Document manageOrgExceptionType(YFSEnvironment env, Document inDoc) {
		return run(env, "manageOrgExceptionType", inDoc);
	}

	public Document getCurrencyList(YFSEnvironment env, Document inDoc) {
		return run(env, "listCurrency", inDoc);
	}

	public Document getQueryTypeList(YFSEnvironment env, Document inDoc) {
		return run(env, "listQueryType", inDoc);
	}

	public Document getExceptionRoutingRuleList(YFSEnvironment env, Document inDoc) {
		return run(env, "listExceptionRoutingRule", inDoc);
	}

	public Document manageExceptionRoutingRule(YFSEnvironment env, Document inDoc) {
		return run(env, "manageExceptionRoutingRule", inDoc);
	}

	public Document getExceptionTypeRoleList(YFSEnvironment env, Document inDoc) {
		return run(env, "listExceptionTypeRole", inDoc);
	}

	/** The document types (YFS_DOCUMENT_PARAMS) matching the input, by YCPDocumentTypeListManager. */
	public Document getDocumentTypeList(YFSEnvironment env, Document inDoc) {
		// Uses the manager rather than YCPEntityApi, with the same YFSContext cast as run.
		return YCPDocumentTypeListManager.getInstance().getDocumentTypeList((YFSContext) env, YFCDocument.getDocumentFor(inDoc)).getDocument();
	}

	/** The document type of the input's DocumentType (or key); YFS10001 when there is none. */
	public Document getDocumentDetails(YFSEnvironment env, Document inDoc) {
		// The entity operation is getDocumentParams, and null means no document type matched; this
		// API turns that case into an error instead of an empty answer.
		Document out = run(env, "getDocumentParams", inDoc);
		if (out == null) {
			YFCException ex = new YFCException("YFS10001");
			// The serialized input is attached so the error shows what was looked up.
			ex.setAttribute("Input XML", YFCDocument.getDocumentFor(inDoc).getString());
			throw ex;
		}
		return out;
	}

	/** The users matching the input (the user lookup of the OIDC login), shaped by the getUserList template. */
	public Document getUserList(YFSEnvironment env, Document inDoc) {
		// The template is registered for the listUser operation on this context before run, so the
		// list that follows is shaped by it; registering it after run would leave that call
		// unshaped.
		YCPTemplateManager.getInstance().setEntityTemplate((YFSContext) env, "getUserList", YFCDocument.getDocumentFor(inDoc), "listUser");
		return run(env, "listUser", inDoc);
	}
}
