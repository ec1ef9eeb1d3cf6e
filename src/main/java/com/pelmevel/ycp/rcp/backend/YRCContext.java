/*
 * Holds the per-request state of a backend call: servlet request and response, a compression flag,
 * the user element, the login id, a command and the application id. The servlet constructor chains
 * to the no-argument one for a new YRCCommand, then fills the remaining fields from the request
 * through YRCBackendUtil.
 */
package com.pelmevel.ycp.rcp.backend;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class YRCContext {

	private HttpServletRequest request;

	private HttpServletResponse response;

	private boolean compressionEnabled;

	private YFCElement userElement;

	private String loginId;

	/**
	 * Created once in the no-argument constructor and never replaced, because there is no setter.
	 */
	private YRCCommand command;

	private String applicationId;

	/**
	 * Creates an empty context with a new command.
	 */
	public YRCContext() {
		super();
		setUserElement(null);
		setLoginId(null);
		this.command = new YRCCommand();
	}

	/**
	 * Creates the context. The context keeps the request and response, along
	 * with the user, login id and application id derived from the request.
	 */
	public YRCContext(HttpServletRequest _request, HttpServletResponse _response,
			boolean _compressionEnabled) {

		this();
		setRequest(_request);
		setResponse(_response);
		setCompressionEnabled(_compressionEnabled);
		// Runs after the request and response are set, so YRCBackendUtil.getUserElement can reach
		// them through this context.
		setUserElement(YRCBackendUtil.getUserElement(this));
		setLoginId(YRCBackendUtil.getTransactionUser(_request));
		// The request must already have a session: getSession(false) returns null instead of
		// creating one. An empty session value falls back to the ApplicationName header.
		String applicationCode = (String) _request.getSession(false).getAttribute("yrc_ApplicationName");
		if(YFCObject.isVoid(applicationCode)) {
			applicationCode = _request.getHeader("ApplicationName");
		}
		setApplicationId(applicationCode);		
	}

	public String getLoginId() {
		return loginId;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public boolean isCompressionEnabled() {
		return compressionEnabled;
	}
	
	public YFCElement getUserElement() {
		return userElement;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public void setUserElement(YFCElement userElement) {
		this.userElement = userElement;
	}

	public void setCompressionEnabled(boolean compressionEnabled) {
		this.compressionEnabled = compressionEnabled;
	}

	public YRCCommand getCommand() {
		return command;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

}
