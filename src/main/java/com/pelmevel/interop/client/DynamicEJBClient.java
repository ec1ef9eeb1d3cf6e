/*
 * Reflective bridge to an InteropEJBApi whose target method is looked up on the client's runtime
 * class. Lookup and access failures and bad arguments become YFSExceptions built from the XML
 * error buffer, while an InvocationTargetException from the target reaches the caller, which must
 * unwrap it.
 */
package com.pelmevel.interop.client;

import com.pelmevel.interop.services.ejb.InteropEJBApi;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class DynamicEJBClient {
  private final InteropEJBApi ejbClient;
  public DynamicEJBClient(InteropEJBApi a_ejbClient) {
    super();
    
    ejbClient = a_ejbClient;
  }

  // Invokes the method of the same name and parameter types on the EJB client
  public Object handleMethod(Method m, Object[] args) throws InvocationTargetException {
    try {
       Method ejbMethod = ejbClient.getClass().getMethod(m.getName(), m.getParameterTypes());
       return ejbMethod.invoke(ejbClient, args);
    } catch (NoSuchMethodException e) {
       throw new YFSException(new YFCException(e).getXMLErrorBuf());
    } catch (IllegalAccessException e) {
       throw new YFSException(new YFCException(e).getXMLErrorBuf());
    } catch (IllegalArgumentException e) {
       throw new YFSException(new YFCException(e).getXMLErrorBuf());
    }
  }
}
