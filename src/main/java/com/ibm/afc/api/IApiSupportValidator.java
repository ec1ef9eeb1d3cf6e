package com.ibm.afc.api;

import com.pelmevel.shared.ycp.YFSContext;

/**
 * Interface which encapsulates the validator methods to check if api is supported in current environment.
 */
public interface IApiSupportValidator {
	/**
	 * Implementations are created through newInstance, so they need a public no-argument
	 * constructor.
	 */
	boolean isSupportedDuringApiCall(YFSContext context, String apiName);
	boolean isSupportedDuringJavadocGen(String apiName);
}
