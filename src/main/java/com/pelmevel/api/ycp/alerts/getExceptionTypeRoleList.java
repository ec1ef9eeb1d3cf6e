/*
 * Specifies one method that turns an input DOM Document into an output Document for the
 * YFSEnvironment passed alongside it.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getExceptionTypeRoleList {
  Document getExceptionTypeRoleList(YFSEnvironment paramYFSEnvironment, Document paramDocument)
    throws YFSException, RemoteException;
}
