/*
 * One-method contract whose input and output are both org.w3c.dom Documents, evaluated within a
 * supplied YFSEnvironment.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getExceptionList {
	Document getExceptionList(YFSEnvironment paramYFSEnvironment,
			Document paramDocument) throws YFSException, RemoteException;
}
