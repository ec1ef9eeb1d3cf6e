/*
 * Declares one XML-in, XML-out method run against a YFSEnvironment, with YFSException and
 * RemoteException as its checked failures.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getExceptionTypeList {
  Document getExceptionTypeList(YFSEnvironment paramYFSEnvironment, Document paramDocument)
    throws YFSException, RemoteException;
}
