/*
 * Single-method contract from input Document to output Document under a YFSEnvironment; callers
 * handle YFSException and RemoteException.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getUomList
{
  public Document getUomList(YFSEnvironment paramYFSEnvironment, Document paramDocument) throws YFSException, RemoteException;
}
