package com.pelmevel.ycp.wf.ui.screens.util;

import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The workflow definitions the graph screens read, one repository per process type and
 * organization, kept until the configurator starts again (clearCache). A condition, pipeline, action,
 * transaction or status is looked up by its key through the configurator servlet's list of that entity
 * the first time it is asked for, then kept; null when there is no such record.
 */
public class YCPWFRepository {

	private static final Map instances = new HashMap();

	private static final String CONFIG_SERVLET = "com.pelmevel.app.config.YantraConfigServlet";

	private final Map elements = new HashMap();

	private YCPWFRepository() {
	}

	public YFCElement getCondition(String key) {
		return lookup("Condition", "ConditionKey", key);
	}

	public YFCElement getPipeline(String key) {
		return lookup("Pipeline", "PipelineKey", key);
	}

	public YFCElement getAction(String key) {
		return lookup("Action", "ActionKey", key);
	}

	public YFCElement getTransaction(String key) {
		return lookup("Transaction", "TransactionKey", key);
	}

	public YFCElement getStatus(String key) {
		return lookup("Status", "StatusKey", key);
	}

	private synchronized YFCElement lookup(String entity, String keyAttr, String key) {
		if (YFCCommon.isVoid(key)) {
			return null;
		}
		String id = entity + "|" + key;
		if (!elements.containsKey(id)) {
			YFCDocument in = YFCDocument.createDocument(entity);
			in.getDocumentElement().setAttribute(keyAttr, key);
			YFCDocument out = YCPUISystem.getFrame().post(CONFIG_SERVLET, "getList", in);
			YFCElement found = null;
			if (out != null && out.getDocumentElement() != null) {
				Iterator i = out.getDocumentElement().getChildren();
				found = i.hasNext() ? (YFCElement) i.next() : null;
			}
			elements.put(id, found);
		}
		return (YFCElement) elements.get(id);
	}

	public static synchronized YCPWFRepository getInstance(String processType, String organizationCode) {
		String key = processType + "|" + organizationCode;
		YCPWFRepository repos = (YCPWFRepository) instances.get(key);
		if (repos == null) {
			repos = new YCPWFRepository();
			instances.put(key, repos);
		}
		return repos;
	}

	public static synchronized void clearCache() {
		instances.clear();
	}
}
