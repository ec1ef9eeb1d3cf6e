/*
 * Declares a single Document-returning method given a YFSEnvironment and an input Document; it may
 * throw YFSException or RemoteException.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface resolveException {
	Document resolveException(YFSEnvironment paramYFSEnvironment,
                              Document paramDocument) throws YFSException, RemoteException;
}
