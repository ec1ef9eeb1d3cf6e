package com.pelmevel.ycp.cognos;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;

import javax.servlet.http.HttpServletRequest;

/**
 * A request of the authentication servlet and its result as the extensions of the extension point
 * YANTRA_AUTH_SERVLET_CONTEXT see it: an extension may replace the result the servlet answers.
 */
public class YantraAuthServletContext {

	public static final String EP_NAME = "YANTRA_AUTH_SERVLET_CONTEXT";

	private final String userID;
	private final String sessionID;
	private final String groupID;
	private final HttpServletRequest request;
	private final String action;
	private String result;

	public YantraAuthServletContext(String userID, String sessionID, String groupID, HttpServletRequest request,
			String action, String result) {
		this.userID = userID;
		this.sessionID = sessionID;
		this.groupID = groupID;
		this.request = request;
		this.action = action;
		this.result = result;
	}

	public String getUserID() {
		return userID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getGroupID() {
		return groupID;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public String getAction() {
		return action;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/** Runs the extensions and returns the result they leave. */
	public static String invokeEP(YFSContext ctx, String userID, String sessionID, String groupID,
			HttpServletRequest request, String action, String result) {
		YantraAuthServletContext context = new YantraAuthServletContext(userID, sessionID, groupID, request, action, result);
		YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_NAME, context);
		return context.getResult();
	}
}
