/*
 * A Strategy that writes token-request details into a Request before it is sent; refresh returns
 * the stamper to use after a token response.
 */
package com.ibm.sterling.afc.services.remoteadapter.oauth.component.preprocess;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.strategy.Strategy;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess.OAuthResponse;

public interface OAuthRequestStamper<T extends Request, E extends Exception> extends Strategy<T, E> {
	OAuthRequestStamper<T, E> refresh(OAuthResponse response);
}
