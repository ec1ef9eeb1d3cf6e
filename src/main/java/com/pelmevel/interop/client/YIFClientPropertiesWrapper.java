package com.pelmevel.interop.client;

import java.util.Properties;

/**
 * Client properties read through an endpoint's settings; overrides added to it come first.
 */
class YIFClientPropertiesWrapper extends YIFClientProperties {

    private final EndpointConfig config;

    YIFClientPropertiesWrapper(EndpointConfig config) throws ClientPropertiesNotFoundException {
        super(new Properties());
        this.config = config;
    }

    public String getProperty(String key) {
        String val = getYIFProperty(key);
        return val != null ? val : config.getProperty(key);
    }
}
