/*
 * Top-level configuration: a key is read from the override map first and from the client
 * properties when the override value is void. A null override map becomes an empty one, and local
 * and general lookups are the same here.
 */
package com.pelmevel.interop.client;

import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;

class DefaultEndpointConfig extends EndpointConfig{

    private final YIFClientProperties props;
    private final Map<String,String> overrideProps;

    DefaultEndpointConfig(YIFClientProperties props, Map<String, String> overrideProps) {
        this.props = props;
        this.overrideProps = overrideProps==null ? new HashMap() : overrideProps;
    }

    @Override
    protected String getLocalProperty(String name) {
        return getProperty(name);
    }

    @Override
    public String getProperty(String key) {
        String val = overrideProps.get(key);
        if (YFCCommon.isVoid(val)) {
            val = props.getYIFProperty(key);
        }
        return val;
    }

}
