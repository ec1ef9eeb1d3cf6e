package com.pelmevel.interop.services.api;

import com.pelmevel.yfs.japi.YFSException;

/**
 * This interface tells classes about what APIs are available.
 * It is implemented in various ways by versioned implementation
 * classes.
 *  
 */
public interface ApiRepository {
	/**
	 * Tells you the method name in the API Class that is implementing
	 * the passed in API Name
	 * @param apiName
	 * @return
	 * @throws YFSException
	 */
	public String resolveMethodName(String apiName) throws YFSException;

	/**
	 * Tells you in which class in YIFApi this API is implemented
	 * @param apiName
	 * @return
	 * @throws YFSException
	 */
	public Class resolveClassName(String apiName) throws YFSException;
	
	/**
	 * Returns the version of the repository. 
	 * @return
	 */
	public String getVersion();

}
