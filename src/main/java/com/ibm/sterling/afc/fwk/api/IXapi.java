package com.ibm.sterling.afc.fwk.api;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

/**
 * One API of a repository: its metadata and the call into its implementation.
 */
public interface IXapi {

  Document invoke(YFSEnvironment env, String apiName, Document inDoc) throws YFSException, RemoteException;

  IXapiMetadata getMetadata();
}
