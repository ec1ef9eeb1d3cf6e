/*
 * Home interface that EJB clients call to create a YIFWebService remote instance.
 */
package com.pelmevel.interop.services.webservices.rpc.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface YIFWebServiceHome extends EJBHome {
    public YIFWebService create() throws CreateException, RemoteException;
}
