/*
 * Single-method contract taking a YFSEnvironment and an input Document; callers must catch
 * YFSException and the checked RemoteException.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface changeException {
  Document changeException(YFSEnvironment paramYFSEnvironment, Document paramDocument)
    throws YFSException, RemoteException;
}
