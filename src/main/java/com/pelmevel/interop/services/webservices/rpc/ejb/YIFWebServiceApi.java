package com.pelmevel.interop.services.webservices.rpc.ejb;

import com.pelmevel.interop.services.webservices.xbean.XBeanWSEnv;

import java.rmi.RemoteException;

/**
 * The calls of the web service bean: an API or a service run for the caller in env, with the
 * input and output documents as XML text (null output when the call returns no document).
 */
public interface YIFWebServiceApi {

	public String invoke(XBeanWSEnv env, String apiName, String inputXml)
			throws YIFWebServiceException, RemoteException;

	public String executeFlow(XBeanWSEnv env, String flowName, String inputXml)
			throws YIFWebServiceException, RemoteException;
}
