package com.pelmevel.interop.japi;

import java.util.Properties;

/**
 * A custom API of a service; it gets the arguments configured for it before it is invoked.
 */
public interface YIFCustomApi {

    public void setProperties(Properties properties) throws Exception;
}
