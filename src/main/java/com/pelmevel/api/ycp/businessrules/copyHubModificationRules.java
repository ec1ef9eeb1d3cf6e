/*
 * Declares one public method, written with fully qualified org.w3c.dom.Document types, that takes
 * a YFSEnvironment and returns a Document.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

public interface copyHubModificationRules
{
  public org.w3c.dom.Document copyHubModificationRules(YFSEnvironment paramYFSEnvironment, org.w3c.dom.Document paramDocument)
    throws YFSException, RemoteException;
}
