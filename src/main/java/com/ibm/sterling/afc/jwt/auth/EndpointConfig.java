/*
 * Holds an endpoint name plus a map of string properties; JWTIssuerConfig uses the name in its
 * cache key and passes the whole object to every property read.
 */
package com.ibm.sterling.afc.jwt.auth;

import java.util.HashMap;
import java.util.Map;

public class EndpointConfig {
	
	/**
	 * Fallback used by JWTIssuerConfig.getConfig when the caller passes a void endpoint.
	 */
	static final EndpointConfig DEFAULT = new EndpointConfig("default_endpoint");

	private final String endpoint;
	private final Map<String, String> props = new HashMap();
	
	public EndpointConfig(final String endpoint) {
		super();
		this.endpoint = endpoint;
	}
	
	public void addProp(final String key, final String val) {
		this.props.put(key, val);
	}
	
	public String getEndpoint() {
		return this.endpoint;
	}
	
	public String getProp(final String key) {
		return this.props.get(key);
	}

	public String toString() {
		return this.endpoint + " = " + this.props;
	}

}
