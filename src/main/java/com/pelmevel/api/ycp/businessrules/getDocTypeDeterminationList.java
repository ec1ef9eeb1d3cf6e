/*
 * One-method contract exchanging org.w3c.dom Documents under a YFSEnvironment, declaring both
 * YFSException and RemoteException as checked exceptions.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

public interface getDocTypeDeterminationList
{
  public org.w3c.dom.Document getDocTypeDeterminationList(YFSEnvironment paramYFSEnvironment, org.w3c.dom.Document paramDocument) throws YFSException, RemoteException;
}
