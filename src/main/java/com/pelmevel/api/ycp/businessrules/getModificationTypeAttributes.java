/*
 * Single-method contract: a YFSEnvironment and an input Document in, a Document out; the explicit
 * abstract modifiers match the implicit ones Java already applies.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

public abstract interface getModificationTypeAttributes
{
  public abstract org.w3c.dom.Document getModificationTypeAttributes(YFSEnvironment paramYFSEnvironment, org.w3c.dom.Document paramDocument)
    throws YFSException, RemoteException;
}
