/*
 * Declares one method that receives a YFSEnvironment and an input Document and returns a result
 * Document, possibly throwing RemoteException.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getAlertStatisticsForUser {
  Document getAlertStatisticsForUser(YFSEnvironment paramYFSEnvironment, Document paramDocument)
    throws YFSException, RemoteException;
}
