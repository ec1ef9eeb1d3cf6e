/*
 * Single operation contract: a YFSEnvironment and an input Document go in, a Document comes back,
 * and YFSException or RemoteException may escape.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getExceptionRoutingRuleList {
  Document getExceptionRoutingRuleList(YFSEnvironment paramYFSEnvironment, Document paramDocument)
    throws YFSException, RemoteException;
}
