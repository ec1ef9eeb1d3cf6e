/*
 * Declares a single call that maps a request Document to a reply Document using the given
 * YFSEnvironment; YFSException and RemoteException are checked.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getExceptionListForUser {
	Document getExceptionListForUser(YFSEnvironment paramYFSEnvironment,
                                     Document paramDocument) throws YFSException, RemoteException;
}
