/*
 * Read-only view of a token response: tokens, token type and expiry.
 */
package com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess;

import java.util.Date;

public interface OAuthResponse {
	String getAccessToken();
	String getRefreshToken();
	String getTokenType();
	Date getExpiryDate();
}
