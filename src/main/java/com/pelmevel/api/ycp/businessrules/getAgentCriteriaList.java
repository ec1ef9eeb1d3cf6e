/*
 * Single-method contract using fully qualified DOM Document types for input and output, run with a
 * YFSEnvironment and two checked exceptions.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

public interface getAgentCriteriaList
{
  public org.w3c.dom.Document getAgentCriteriaList(YFSEnvironment paramYFSEnvironment, org.w3c.dom.Document paramDocument) throws YFSException, RemoteException;
}
