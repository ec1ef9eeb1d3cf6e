/*
 * Single public method contract: given a YFSEnvironment and an input Document, it returns a
 * Document or fails via YFSException or RemoteException.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

public interface getCurrencyList
{
  public org.w3c.dom.Document getCurrencyList(YFSEnvironment paramYFSEnvironment, org.w3c.dom.Document paramDocument) throws YFSException, RemoteException;
}
