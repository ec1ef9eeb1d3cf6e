/*
 * Declares one call that takes a YFSEnvironment plus an XML input Document and answers with an XML
 * Document.
 */
package com.pelmevel.api.scp;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public interface getDocumentDetails {
	Document getDocumentDetails(YFSEnvironment paramYFSEnvironment,
			Document paramDocument) throws RemoteException, YFSException;
}
