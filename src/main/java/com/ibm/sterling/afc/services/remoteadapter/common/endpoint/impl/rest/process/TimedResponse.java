/*
 * Read-only view of one HTTP call: elapsed milliseconds, the request's URI and method, and the
 * status code.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process;

import java.net.URI;

public interface TimedResponse
{
	long invocationTimeMilliSec();
	URI getOriginalRequestUri();
	String getOriginalRequestMethod();
	int getStatus();
}
