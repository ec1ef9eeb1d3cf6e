/*
 * Declares one method that accepts a YFSEnvironment and an input Document and yields a Document,
 * with YFSException and RemoteException checked.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface manageCommonCode
{
  public Document manageCommonCode(YFSEnvironment paramYFSEnvironment, Document paramDocument) throws YFSException, RemoteException;
}
