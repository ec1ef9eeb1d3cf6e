package com.pelmevel.yfs.ui.backend;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The user of a console login and the session attributes that carry it: CurrentUser (the user
 * element), UserId, UserToken and UserTokenIgnored.
 */
public class YFSSessionUserInfo {
	public static final String CURRENT_USER = "CurrentUser";
	public static final String USER_ID = "UserId";
	public static final String USER_TOKEN = "UserToken";
	public static final String USER_TOKEN_IGNORED = "UserTokenIgnored";

	private final HttpServletRequest request;
	private final String loginId;
	private final String tokenId;

	public YFSSessionUserInfo(HttpServletRequest request, String loginId, String tokenId) {
		this.request = request;
		this.loginId = loginId;
		this.tokenId = tokenId;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getTokenId() {
		return tokenId;
	}

	/** The user logged in without a token of its own (SSO, trusted login): later calls do not check one. */
	public void setUserTokenIgnored() {
		HttpSession session = request.getSession(false);
		if (session != null)
			session.setAttribute(USER_TOKEN_IGNORED, Boolean.TRUE);
	}
}
