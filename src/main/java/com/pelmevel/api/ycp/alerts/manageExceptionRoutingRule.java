/*
 * Single-method contract exchanging DOM Documents under a YFSEnvironment; any caller has to handle
 * YFSException and RemoteException.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface manageExceptionRoutingRule {
  Document manageExceptionRoutingRule(YFSEnvironment paramYFSEnvironment, Document paramDocument) throws YFSException, RemoteException;
}
