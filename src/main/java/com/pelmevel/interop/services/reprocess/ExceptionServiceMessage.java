package com.pelmevel.interop.services.reprocess;

import com.obbenor.woodstock.util.frame.colony.PoolNameResolver;
import com.pelmevel.integration.adapter.AdapterServiceMessage;

import java.util.Properties;

/**
 * The message ExceptionHelper builds from an API error: the API name, the more-info attributes of
 * the error and the pool resolver of the failing context, besides the usual message data.
 */
public class ExceptionServiceMessage extends AdapterServiceMessage {

    private String apiName;
    private Properties errorRelatedInfoProperties;
    private PoolNameResolver existingPoolResolver;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public Properties getErrorRelatedInfoProperties() {
        return errorRelatedInfoProperties;
    }

    public void setErrorRelatedInfoProperties(Properties p) {
        errorRelatedInfoProperties = p;
    }

    public PoolNameResolver getExistingPoolResolver() {
        return existingPoolResolver;
    }

    public void setExistingPoolResolver(PoolNameResolver resolver) {
        existingPoolResolver = resolver;
    }
}
