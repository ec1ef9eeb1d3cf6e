/*
 * Builds the token request from the request that needed a token. execute resolves the configured
 * relative path against the incoming URI and keeps only the headers keyed RetrySafe. It returns a
 * new POST DefaultRequest with an empty, mutable parameter list. The incoming request is left
 * unchanged, and a missing URI or relative path raises MalformattedRequestException.
 */
package com.ibm.sterling.afc.services.remoteadapter.oauth.component.preprocess.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.impl.DefaultRequest;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.Property;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class OAuthRequestFormatter implements Function<Request, Request,  OAuthRequestFormatter.MalformattedRequestException> {

	public static class MalformattedRequestException extends RuntimeException {

		private static final long serialVersionUID = 1L;
		
		public MalformattedRequestException(String message) {
			super(message);
		}
		
	}
	
	private static final YFCLogCategory _cat = YFCLogCategory.instance(OAuthRequestFormatter.class);
	/**
	 * The property is read again on every execute call rather than once here.
	 */
	public OAuthRequestFormatter(Property<URI, ? extends RuntimeException> oauthRelativePath) {
		this.oauthRelativePath = oauthRelativePath;
	}
	
	@Override
	public Request execute(Request input) {	
	 	// URI.resolve below needs both values; the error log reads the relative path again to show
	 	// which value was missing.
	 	if (input.getURI() == null ||
			getRelativePathProperty().getValue() == null) {
	 		_cat.error("Could not get OAuth URL for request:" + input + "| relative path:" + getRelativePathProperty().getValue());
	 		throw new MalformattedRequestException("Could not get oauth URL to fetch token");
	 	}

	 	// Retain all headers marked as retry safe in the previous Request.
	 	final List<KVPair<String, String>> origHeaders = input.getHeaders();
	 	final List<KVPair<String, String>> headers = new ArrayList<KVPair<String, String>>();
	 	// A null header list and null entries are skipped; matching pairs are copied into new
	 	// KVPair objects with the same key, value and sensitivity.
	 	for(int k=0; origHeaders!=null && k<origHeaders.size(); k++) {
	 		final KVPair<String, String> kvPair = origHeaders.get(k);
	 		if(kvPair!=null && "RetrySafe".equals(kvPair.getKey()))
	 			headers.add(new KVPair<String,String>(kvPair.getKey(), kvPair.getValue(), kvPair.getSensitivity()));
	 	}

	 	// URI.resolve follows RFC 3986: for a URI path /api/orders, the relative path oauth/token
	 	// gives /api/oauth/token, while /oauth/token replaces the whole path.
	 	return new DefaultRequest("POST", 
	 							  input.getURI().resolve(getRelativePathProperty().getValue()), 
	 							  headers, 
	 							  new ArrayList<KVPair<String, String>>(), 	
	 							  null,
	 							  "OAuthRequest");
	}
	
	@Override
	public String toString() {
		return "OAuth Request Formatter";
	}
	
	protected Property<URI, ? extends RuntimeException> getRelativePathProperty() {
		return this.oauthRelativePath;
	}
	
	private final Property<URI, ? extends RuntimeException> oauthRelativePath;
}
