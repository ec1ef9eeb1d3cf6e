package com.pelmevel.interop.services.api;

import com.pelmevel.yfs.japi.YFSException;

/**
 * This interface allows plugging in various implementations
 * of API name resolution strategies.
 *  
 */
public interface ApiNameResolver {
	/**
	 * Resolves the method name to be used to invoke the API
	 * @param apiName
	 * @return
	 * @throws YFSException
	 */
	public String resolveMethodName(String apiName) throws YFSException;

	/**
	 * Resolves the name of the class that implements the particular
	 * API.
	 * @param apiName
	 * @return
	 * @throws YFSException
	 */
	public Class resolveClassName(String apiName) throws YFSException;
}
