/*
 * One call maps an XML input Document to an XML output Document within the given YFSEnvironment,
 * throwing YFSException or RemoteException.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

public interface getCommonCodeList
{
  public org.w3c.dom.Document getCommonCodeList(YFSEnvironment paramYFSEnvironment, org.w3c.dom.Document paramDocument) throws YFSException, RemoteException;
}
