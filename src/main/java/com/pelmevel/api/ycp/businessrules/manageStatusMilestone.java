/*
 * One-call contract: a YFSEnvironment and a request Document produce a response Document, and both
 * YFSException and RemoteException are declared.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface manageStatusMilestone
{
  public Document manageStatusMilestone(YFSEnvironment paramYFSEnvironment, Document paramDocument) throws YFSException, RemoteException;
}
