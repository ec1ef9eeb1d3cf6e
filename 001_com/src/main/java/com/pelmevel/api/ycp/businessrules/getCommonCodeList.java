package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

public interface getCommonCodeList
{
  /**
   * Callers must catch or declare RemoteException; YFSException is unchecked.
   */
  public org.w3c.dom.Document getCommonCodeList(YFSEnvironment paramYFSEnvironment, org.w3c.dom.Document paramDocument) throws YFSException, RemoteException;
}
