/*
 * Holds the four token values produced by the parser and never changes them; toString masks any
 * token that is set.
 */
package com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess.impl;

import com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess.OAuthResponse;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Date;

public class DefaultOAuthResponse implements OAuthResponse {
	/**
	 * Stores the arguments unchanged and checks none of them, so any of them may be null.
	 */
	public DefaultOAuthResponse(String accessToken, String refreshToken, String tokenType, Date expiryDate) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.tokenType = tokenType;
		this.expiryDate = expiryDate;
	}
	
	@Override
	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public String getRefreshToken() {
		return refreshToken;
	}

	@Override
	public String getTokenType() {
		return tokenType;
	}

	@Override
	public Date getExpiryDate() {
		return expiryDate;
	}
	
	@Override
	public String toString() {
		final String acToken = getAccessToken();
		final String refToken = getRefreshToken();
		// A token is printed as-is only when YFCCommon.isVoid reports it void; any other value
		// shows as four asterisks, so this method never prints a set token.
		return 	"Access Token : " + (YFCCommon.isVoid(acToken) ? acToken : "****") + 
				"Refresh Token: " + (YFCCommon.isVoid(refToken) ? refToken : "****") + 
				"Token Type   : " + getTokenType()   + 
				"Expiry Date  : " + getExpiryDate();
	}
	
	private final String accessToken;
	private final String refreshToken;
	private final String tokenType;
	private final Date expiryDate;
}
