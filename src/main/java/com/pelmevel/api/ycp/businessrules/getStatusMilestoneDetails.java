/*
 * Declares a single call taking a YFSEnvironment and an XML Document and returning an XML
 * Document, or throwing a declared exception.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getStatusMilestoneDetails
{
  public Document getStatusMilestoneDetails(YFSEnvironment paramYFSEnvironment, Document paramDocument) throws YFSException, RemoteException;
}
