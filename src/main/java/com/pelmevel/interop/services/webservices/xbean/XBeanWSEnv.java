/*
 * Holds caller identity for web service calls: login id, user id, program id, token id and
 * password. Each constructor sets a subset of these, and any field it does not set stays null.
 */
package com.pelmevel.interop.services.webservices.xbean;

public class XBeanWSEnv {
	private String loginId;
	private String userId;
	private String progId;
	private String tokenId;
	private String password;

	public XBeanWSEnv() {
	}

	/**
	 * Leaves loginId, tokenId and password null.
	 */
	public XBeanWSEnv(String userId, String progId) {
		setUserId(userId);
		setProgId(progId);
	}

	public XBeanWSEnv(String userId, String progId, String tokenId) {
		setUserId(userId);
		setProgId(progId);
		setTokenId(tokenId);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setProgId(String progId) {
		this.progId = progId;
	}

	public String getProgId() {
		return progId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

}
