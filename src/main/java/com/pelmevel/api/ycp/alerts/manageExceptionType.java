/*
 * Declares one call whose request and response are both XML Documents, taken with a YFSEnvironment
 * and failing through YFSException or RemoteException.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface manageExceptionType {
	Document manageExceptionType(YFSEnvironment paramYFSEnvironment,
                                 Document paramDocument) throws YFSException, RemoteException;
}
