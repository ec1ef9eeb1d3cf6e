package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit reacting to an exception status change; returns nothing, so it can only signal failure
 * by throwing.
 */
public interface YCPExceptionChangeNotificationUE {

	/**
	 * This method is used to do processing in response to a change in exception status
	 * @param inputXML
	 */
	public void exceptionChangeNotification(YFSEnvironment env, Document inputXML) throws YFSUserExitException;
	
}
