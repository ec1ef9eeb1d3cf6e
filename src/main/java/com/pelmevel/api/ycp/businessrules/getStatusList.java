/*
 * One-method contract returning a Document for a YFSEnvironment and a request Document, failing
 * through YFSException or RemoteException.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getStatusList
{
  public Document getStatusList(YFSEnvironment paramYFSEnvironment, Document paramDocument) throws YFSException, RemoteException;
}
