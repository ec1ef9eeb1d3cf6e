/*
 * Declares one method taking a YFSEnvironment and an input Document and returning a Document; the
 * abstract keywords add nothing, since interfaces and their methods are implicitly abstract.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

public abstract interface getDocTypeDeterminationDetails
{
  public abstract org.w3c.dom.Document getDocTypeDeterminationDetails(YFSEnvironment paramYFSEnvironment, org.w3c.dom.Document paramDocument)
    throws YFSException, RemoteException;
}
