package com.pelmevel.ycp.ui.backend;

import com.pelmevel.interop.client.ClientInfo;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the servlets the desktop clients post to.
 */
public class YCPBackendUtils {

	/** Adds the query types of a hierarchy search: QueryTypes with a QueryType (QueryType, Description) each. */
	public static void getQryTypes(YFCElement masterData) {
		YFCElement types = masterData.createChild("QueryTypes");
		YFCElement flows = types.createChild("QueryType");
		flows.setAttribute("QueryType", "FLOWS");
		flows.setAttribute("Description", "Hierarchy Flows Only");
		YFCElement node = types.createChild("QueryType");
		node.setAttribute("QueryType", "NODE");
		node.setAttribute("Description", "Current Hierarchy Node Only");
	}

	/** Records the address the request came from on the context. */
	public static void setClientIPAddress(HttpServletRequest req, ClientInfo env) {
		env.setHostIPAddress(req.getRemoteAddr());
	}

	/**
	 * Runs the API named by the ExternalAPIName attribute of the input root through the local API,
	 * with the input less that attribute, in the caller's environment.
	 */
	public static YFCDocument invokeExposedAPI(YFSEnvironment env, YFCDocument inDoc) {
		YFCElement root = inDoc.getDocumentElement();
		String apiName = root.getAttribute("ExternalAPIName");
		if (YFCCommon.isVoid(apiName)) {
			throw new YFCException("ExternalAPIName must be passed");
		}
		root.removeAttribute("ExternalAPIName");
		try {
			org.w3c.dom.Document out = YIFClientFactory.getInstance().getLocalApi().invoke(env, apiName, inDoc.getDocument());
			return out == null ? null : YFCDocument.getDocumentFor(out);
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
