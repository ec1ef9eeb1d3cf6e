/*
 * Defines one Document-to-Document call made with a YFSEnvironment; both failures, YFSException
 * and RemoteException, are checked exceptions.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface createException {
  Document createException(YFSEnvironment paramYFSEnvironment, Document paramDocument)
    throws YFSException, RemoteException;
}
