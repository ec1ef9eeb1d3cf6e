/*
 * One-method contract: a YFSEnvironment and an input Document produce a result Document, and
 * callers must catch both declared exceptions.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface unassignException {
	Document unassignException(YFSEnvironment paramYFSEnvironment,
			Document paramDocument) throws YFSException, RemoteException;
}
