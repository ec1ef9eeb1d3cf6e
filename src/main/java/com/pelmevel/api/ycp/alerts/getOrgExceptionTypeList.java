/*
 * One abstract method takes the YFSEnvironment and an XML input Document and returns an XML
 * Document or throws YFSException or RemoteException.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getOrgExceptionTypeList {
  Document getOrgExceptionTypeList(YFSEnvironment paramYFSEnvironment, Document paramDocument)
    throws YFSException, RemoteException;
}
