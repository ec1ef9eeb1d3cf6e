/*
 * Contract of one method: an input Document plus a YFSEnvironment in, an output Document out, with
 * YFSException and RemoteException declared as checked failures.
 */
package com.pelmevel.api.ycp.alerts;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface manageOrgExceptionType {
	Document manageOrgExceptionType(YFSEnvironment paramYFSEnvironment,
                                    Document paramDocument) throws YFSException, RemoteException;
}
