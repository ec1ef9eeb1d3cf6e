/*
 * Creates ServiceContexts and caches them per ConfigurationDescriptor. The descriptor's service
 * name selects a subfactory from a static registry. If none is registered yet, the class of that
 * name is loaded, after which a subfactory must exist under that name. Contexts are cached in a
 * static map, so later calls with an equal descriptor, and getContext, return the same context.
 */
package com.pelmevel.interop.services;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServiceContextFactory {
    /**
     * Created lazily by instance(); the protected constructor allows subclasses.
     */
    private static ServiceContextFactory instance = null;

    private static YFCLogCategory cat;

    static {
        cat = YFCLogCategory.instance(ServiceContextFactory.class);
    }

    protected ServiceContextFactory() {
    }

    /**
     * Service name to the factory added for it; static, so shared by every instance.
     */
    private static Map factoryMap = Collections.synchronizedMap(new HashMap());
    /**
     * Descriptor to its context; lookups rely on the descriptor's equals and hashCode.
     */
    private static Map configMap = Collections.synchronizedMap(new HashMap());

    public synchronized void addFactory(String ref, ServiceContextFactory rf) {
        cat.debug("Adding Factory: " + ref);
        factoryMap.put(ref, rf);
    }

    public static synchronized ServiceContextFactory instance() {
        if (null == instance) {
            return instance = new ServiceContextFactory();
        }

        return instance;
    }

    public synchronized ServiceContext createContext(ConfigurationDescriptor serviceConfig) throws ServiceException {
        ServiceContext context = null;

        String contextImpl = serviceConfig.getServiceName();

        if (!factoryMap.containsKey(contextImpl)) {
            try {
                // loading the class is expected to register its factory
                Class.forName(contextImpl);
            } catch (ClassNotFoundException cnf) {
                cat.fatal("Could not Find Class", cnf);
                throw new ServiceNotFoundException(contextImpl);
            }

            // The loaded class must have registered its factory by now; otherwise the service is
            // reported as not found.
            if (!factoryMap.containsKey(contextImpl)) {
                throw new ServiceNotFoundException(contextImpl);
            }
            // The registered factory must override createContext, since this base method would
            // hand the call to the same factory again without end.
            context = ((ServiceContextFactory) factoryMap.get(contextImpl)).createContext(serviceConfig);
            configMap.put(serviceConfig, context);
        } else {
            // Known name: reuse the context cached for an equal descriptor, creating and caching
            // one only on a miss.
            context = (ServiceContext) configMap.get(serviceConfig);

            if (null == context) {
                context = ((ServiceContextFactory) factoryMap.get(contextImpl)).createContext(serviceConfig);
                configMap.put(serviceConfig, context);
            }
        }

        cat.assertLog(null != context, "Service Context should not be null here");
        return context;
    }

    /**
     * Returns only a cached context, or null if none was created for an equal descriptor.
     */
    public static synchronized ServiceContext getContext(ConfigurationDescriptor serviceConfig) {
        cat.assertLog(null != serviceConfig, "Configuration Descriptor cannot be null here");
        return (ServiceContext) configMap.get(serviceConfig);
    }
}
