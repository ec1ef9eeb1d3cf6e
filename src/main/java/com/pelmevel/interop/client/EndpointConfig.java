/*
 * Base of the endpoint configuration tree: subclasses supply property lookup, getEndpoint derives
 * an endpoint-scoped child, and getEndpointNameForApi reads the local key yfs.api.<api>.endpoint,
 * for example yfs.api.login.endpoint. asClientProperties builds its wrapper on first call and
 * reuses it afterwards; a wrapper that cannot be built ends in a RuntimeException.
 */
package com.pelmevel.interop.client;

public abstract class EndpointConfig {

    protected abstract String getLocalProperty(String name);
    
    public abstract String getProperty(String name);

    public EndpointConfig getEndpoint(String name) {
        return new CustomEndpointConfig(this,name);
    }

    public String getEndpointNameForApi(String apiName) {
        return getLocalProperty("yfs.api."+apiName+".endpoint");
    }

    private YIFClientProperties wrapperProps = null;

    public YIFClientProperties asClientProperties() {
        if (wrapperProps == null) {
            try {
                wrapperProps = new YIFClientPropertiesWrapper(this);
            }
            catch (ClientPropertiesNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return wrapperProps;
    }

}
