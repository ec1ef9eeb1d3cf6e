package com.pelmevel.interop.services;

import com.pelmevel.yfs.japi.YFSEnvironment;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

/**
 * Runs one API call: the named API with the environment and input document.
 */
public interface IntegrationFlow {

    public Document invoke(YFSEnvironment env, String apiName, Document inDoc) throws RemoteException;
}
