package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;

/**
 * Extracts the remote error message from a non-2xx Response; null means none was readable.
 */
public interface RestErrorReader {

	/**
	 * Gets the error message (if any) which the remote REST endpoint passed to us
	 * Returns null IF there is no readable error message to read
	 */
	public String getErrorMessage(Response failedResponse);
}
