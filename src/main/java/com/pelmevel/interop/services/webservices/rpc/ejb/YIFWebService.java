/*
 * Remote EJB interface that joins the container's EJBObject contract with the web service API
 * methods.
 */
package com.pelmevel.interop.services.webservices.rpc.ejb;

import javax.ejb.EJBObject;

public interface YIFWebService extends EJBObject, YIFWebServiceApi{
}
