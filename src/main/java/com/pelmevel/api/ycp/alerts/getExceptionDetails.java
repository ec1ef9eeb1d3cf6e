/*
 * Contract of one method: given a YFSEnvironment and a request Document, produce a response
 * Document or throw YFSException or RemoteException.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getExceptionDetails {
  Document getExceptionDetails(YFSEnvironment paramYFSEnvironment, Document paramDocument)
    throws YFSException, RemoteException;
}
