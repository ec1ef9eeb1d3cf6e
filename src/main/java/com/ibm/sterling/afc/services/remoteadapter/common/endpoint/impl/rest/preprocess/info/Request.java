/*
 * Describes an outgoing HTTP call as method, URI, body, header and parameter lists plus a type
 * label, with setters that return a Request.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info;

import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;

import java.net.URI;
import java.util.List;

public interface Request
{
	/**
	 * The invocation handler leaves response bodies out of its verbose log for requests of this
	 * type.
	 */
	public static final String OAUTHREQ = "OAuthRequest";

	String getType();

	String getMethod();

	Request setMethod(String method);

	URI getURI();
	
	Request setURI(URI uri);

	String getBody();

	Request setBody(String body);

	List<KVPair<String, String>> getHeaders();

	Request setHeaders(List<KVPair<String, String>> headers);

	List<KVPair<String, String>> getParameters();

	Request setParameters(List<KVPair<String, String>> parameters);
}
