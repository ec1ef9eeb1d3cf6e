/*
 * Declares one method mapping an imported DOM Document input to a Document result within a
 * YFSEnvironment, with two checked exceptions.
 */
package com.pelmevel.api.ycp.businessrules;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getQueryTypeList
{
  public Document getQueryTypeList(YFSEnvironment paramYFSEnvironment, Document paramDocument)
    throws YFSException, RemoteException;
}
