package com.pelmevel.interop.services.ejb;

import com.pelmevel.interop.japi.YIFApi;

/**
 * Business interface of the API session bean: the client's calls, each answered by the bean
 * method of the same name and parameter types (an API not declared in YIFApi by its name).
 */
public interface InteropEJBApi extends YIFApi {
}
