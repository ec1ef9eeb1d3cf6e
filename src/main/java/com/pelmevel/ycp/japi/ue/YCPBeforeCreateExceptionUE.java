package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit that returns XML to append when an exception is being created.
 */
public interface YCPBeforeCreateExceptionUE {

	/**
	 * Method that should be implemented to append XML, to create a exception
	 * @param input
	 * @param output
	 */
	public Document beforeCreateException(YFSEnvironment env, Document inXml) throws YFSUserExitException;
	
}
