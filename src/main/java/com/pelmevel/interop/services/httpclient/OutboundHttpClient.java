/*
 * Posts to one fixed URL without basic authentication and hands back every parsed response
 * unchanged.
 */
package com.pelmevel.interop.services.httpclient;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSException;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class OutboundHttpClient extends HttpClientBase {
	private URL _url;

	/**
	 * @see com.pelmevel.interop.services.httpclient.HttpClientBase#getPassword()
	 */
	@Override
	protected String getPassword() {
		// Null here, together with null from getUserId, keeps the base class from adding an
		// Authorization header.
		return null;
	}

	/**
	 * @see com.pelmevel.interop.services.httpclient.HttpClientBase#getUserId()
	 */
	@Override
	protected String getUserId() {
		return null;
	}

	/**
	 * Leaves _url null, so getURLs returns a one-element list holding null.
	 */
	protected OutboundHttpClient() {
	}

	public OutboundHttpClient(URL u) {
		_url = u;
	}

	@Override
	public List<URL> getURLs() {
		return Collections.singletonList(_url);
	}

	@Override
	public YFCDocument handleResponseDocument(YFCDocument replyDoc)
			throws YFSException, IOException {
		// Errors and ApiSuccess roots are returned as-is instead of raising YFSException or giving
		// null.
		return replyDoc;
	}

}
