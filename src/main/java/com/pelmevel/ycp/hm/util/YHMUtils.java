package com.pelmevel.ycp.hm.util;

import com.pelmevel.interop.client.InteropEnvStub;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.core.YFSSystem;

/**
 * Settings and alerts of the health monitor collectors. Thresholds are read from the properties
 * yfs.hm.threshold.&lt;type&gt;.&lt;name&gt; or, for all collectors of a type, yfs.hm.threshold.&lt;type&gt;;
 * without either no value reaches the threshold.
 */
public class YHMUtils {
	private static YFCLogCategory cat = YFCLogCategory.instance(YHMUtils.class);

	public static long getThreshold(String name, String type) {
		String value = YFSSystem.getProperty("yfs.hm.threshold." + type + "." + name);
		if (value == null || value.trim().length() == 0)
			value = YFSSystem.getProperty("yfs.hm.threshold." + type);
		if (value == null || value.trim().length() == 0)
			return Long.MAX_VALUE;
		return Long.parseLong(value.trim());
	}

	/**
	 * Number of samples in a row that must reach the threshold (yfs.hm.alertInterval, default 3).
	 */
	public static int getAlertInterval() {
		return Integer.parseInt(YFSSystem.getProperty("yfs.hm.alertInterval", "3").trim());
	}

	public static String getWmqSslCipherSuite() {
		return YFSSystem.getProperty("yfs.hm.wmq.sslCipherSuite");
	}

	/**
	 * Raises an alert (an exception of type HM_&lt;type&gt; through the createException API) that the
	 * collector's value reached its threshold.
	 */
	public static void raiseAlert(String name, long value, long threshold, String type, String detail) throws Exception {
		YFCDocument doc = YFCDocument.createDocument("Inbox");
		YFCElement inbox = doc.getDocumentElement();
		inbox.setAttribute("ExceptionType", "HM_" + type);
		inbox.setAttribute("Description", type + " " + name + ": " + value + " reached the threshold " + threshold);
		inbox.setAttribute("DetailDescription", detail == null ? inbox.getAttribute("Description") : detail);
		cat.warn(inbox.getAttribute("Description"));
		YIFClientFactory.getInstance().getLocalApi().invoke(new InteropEnvStub("HM", "HM"), "createException", doc.getDocument());
	}
}
