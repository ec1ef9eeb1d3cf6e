/*
 * Endpoint-scoped view over a parent EndpointConfig whose keys carry the prefix endpoint.<name>.
 * For endpoint e and name yif.a, getProperty tries endpoint.e.yif.a, endpoint.e.a, yif.a, then a.
 * Endpoint routing keys never fall back to the parent, so an endpoint does not inherit the
 * parent's API routing.
 */
package com.pelmevel.interop.client;

import com.pelmevel.yfc.util.YFCCommon;

public class CustomEndpointConfig extends EndpointConfig {

    private final EndpointConfig delegate;
    private final String prefix;

    CustomEndpointConfig(EndpointConfig delegate, String endpoint) {
        this.delegate = delegate;
        this.prefix = "endpoint."+endpoint+".";
    }

    @Override
    protected String getLocalProperty(String name) {
        String ret = delegate.getProperty(prefix+name);
        if (YFCCommon.isVoid(ret) && name.startsWith("yif.")) {
            ret = delegate.getProperty(prefix+name.substring("yif.".length()));
        }
        return ret;
    }

    @Override
    public String getProperty(String name) {
        String ret = getLocalProperty(name);
        if (!name.startsWith("endpoint.")
                && !(name.startsWith("yfs.api.") && name.endsWith(".endpoint"))) {
            if (YFCCommon.isVoid(ret))
                ret = delegate.getProperty(name);
            if (YFCCommon.isVoid(ret) && name.startsWith("yif.")) {
                ret = delegate.getProperty(name.substring("yif.".length()));
            }
        }
        return ret;
    }
}
