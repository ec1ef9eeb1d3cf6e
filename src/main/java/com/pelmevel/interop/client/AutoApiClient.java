/*
 * Dynamic proxy handler that routes each API call to a client chosen by configuration. invoke
 * derives the API name, looks up its yfs.api.<name>.endpoint setting through the main
 * EndpointConfig, and uses either the default client or one built by getApi and cached by endpoint
 * name. The static getEndpointNameForApi lets code holding a proxy ask which endpoint an API would
 * go to.
 */
package com.pelmevel.interop.client;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class AutoApiClient implements InvocationHandler {

    /**
     * Filled lazily by invoke; each endpoint name maps to one client, built on first use and
     * reused afterwards.
     */
    private Map<String,YIFApi> handlerMap = new HashMap();
    private final EndpointConfig mainConfig;
    private final YIFApi defaultApi;

    AutoApiClient(YIFApi defaultApi, YIFClientProperties props, Map<String, String> overrideMap) {
        this.mainConfig = new DefaultEndpointConfig(props, overrideMap);
        this.defaultApi = defaultApi;
    }

    AutoApiClient(YIFApi defaultApi, EndpointConfig endpointConfig) {
        this.mainConfig = endpointConfig;
        this.defaultApi = defaultApi;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String apiName;
        // The generic invoke method carries the real API name in its second argument, so
        // invoke(env, "x", doc) is routed by "x" rather than by "invoke".
        if ("invoke".equals(m.getName()) && args.length >= 2) {
            apiName = (String)args[1];
        }
        else {
            apiName = m.getName();
        }
        String endpoint = mainConfig.getEndpointNameForApi(apiName);
        YIFApi api;
        if (YFCCommon.isVoid(endpoint)) {
            api = defaultApi;
        }
        else {
            api = handlerMap.get(endpoint);
            if (api == null) {
                try {
                    api = getApi(endpoint);
                    handlerMap.put(endpoint,api);
                }
                catch (YIFClientCreationException e) {
                    // A client that cannot be created is reported as a YFSException built from the
                    // XML error buffer, and nothing is cached, so the next call for that endpoint
                    // tries again.
                    YFCException yex = new YFCException(e, "YIFClientCreationException",e.getMessage());
                    throw new YFSException(yex.getXMLErrorBuf());
                }
            }
        }

        try {
            return m.invoke(api, args);
        }
        catch (InvocationTargetException e) {
            // Unwrapping the reflective wrapper lets callers, including ClientAPICallHandler,
            // catch the target's own exception such as a YFSException.
            throw e.getCause();
        }
    }

    public YIFApi getApi(String endpoint) throws YIFClientCreationException {
        EndpointConfig config = mainConfig.getEndpoint(endpoint);
        // For endpoint "e" this reads endpoint.e.yif.apifactory.protocol, then
        // endpoint.e.apifactory.protocol, then the global yif.apifactory.protocol and
        // apifactory.protocol, in the order CustomEndpointConfig applies.
        String protocol = config.getProperty("yif.apifactory.protocol");
        YIFClientFactory cf = new YIFClientFactoryImpl(config.asClientProperties());
        return cf.getApi(protocol);
    }

    public static String getEndpointNameForApi(YIFApi api, String apiName) {
        // Returns null both for a client that is not backed by an AutoApiClient and when no
        // endpoint is configured for the API.
        if (Proxy.isProxyClass(api.getClass())) {
            InvocationHandler ih = Proxy.getInvocationHandler(api);
            if (ih instanceof AutoApiClient) {
                AutoApiClient client = (AutoApiClient)ih;
                return client.mainConfig.getEndpointNameForApi(apiName);
            }
        }
        return null;
    }


}
