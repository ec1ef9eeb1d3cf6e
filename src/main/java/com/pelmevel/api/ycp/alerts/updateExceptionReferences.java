/*
 * Defines a single call from input Document to output Document within a YFSEnvironment, declaring
 * YFSException and RemoteException as checked.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface updateExceptionReferences {
  Document updateExceptionReferences(YFSEnvironment paramYFSEnvironment, Document paramDocument)
    throws YFSException, RemoteException;
}
