/*
 * Names the five HTTP methods available as REST actions.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.type;

public enum REST_ACTION {
	POST,
	PUT,
	DELETE,
	GET,
	PATCH
}
