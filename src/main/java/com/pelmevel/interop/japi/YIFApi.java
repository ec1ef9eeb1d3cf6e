package com.pelmevel.interop.japi;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

/**
 * Client view of the API framework. The clients made by YIFClientFactory are proxies of this
 * interface; any method taking (env, inDoc) that is not declared here is called by its name as an
 * API through the proxy handler.
 */
public interface YIFApi {

    public YFSEnvironment createEnvironment(Document environmentDoc) throws YFSException, RemoteException;

    public void releaseEnvironment(YFSEnvironment env) throws YFSException, RemoteException;

    public Document invoke(YFSEnvironment env, String apiName, Document inDoc) throws YFSException, RemoteException;

    public Document executeFlow(YFSEnvironment env, String flowName, Document inDoc) throws YFSException, RemoteException;

    public Document login(YFSEnvironment env, Document inDoc) throws YFSException, RemoteException;
}
