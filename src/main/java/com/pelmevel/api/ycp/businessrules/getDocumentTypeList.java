/*
 * Declares a single call from a request Document to a response Document, given a YFSEnvironment;
 * RemoteException and YFSException may be thrown.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

public interface getDocumentTypeList
{
  public org.w3c.dom.Document getDocumentTypeList(YFSEnvironment paramYFSEnvironment, org.w3c.dom.Document paramDocument) throws YFSException, RemoteException;
}
