/*
 * Runs a group of services. It is configured and given an access object, then initializes its
 * services. After that it suspends, resumes or shuts down all of them or one at a time, by
 * descriptor or by name. It also creates callbacks and browsers and adjusts thread counts per
 * service.
 */
package com.pelmevel.interop.services;

import java.util.Collection;

public interface ServiceContext {
    public void configure() throws ServiceConfigurationException;

    public void registerAccess(ServiceContextAccess ac) throws AccessRegistrationException;

    public void initServices() throws ServiceException;

    public void suspendServices() throws ServiceException;

    public void resumeServices() throws ServiceException;

    public void shutdownServices() throws ServiceException;

    public ServiceCallback createCallback() throws CallbackCreationException;

    public void suspendService(ServiceDescriptor sd) throws ServiceException;

    public void resumeService(ServiceDescriptor sd) throws ServiceException;

    public ServiceBrowser createBrowser(TransportProperties tp) throws ServiceException;

    /**
     * In ServiceContextBase this returns the mediator's service ids, not Service objects.
     */
    public Collection getServices();

    public void startServices();

    public int getThreadCount(String serviceName);

    public boolean isServiceActive(String serviceName);

    /**
     * The String overloads name the service by id, the descriptor overloads by descriptor.
     */
    public void suspendService(String serviceName);

    public void resumeService(String serviceName);

    public void setThreadCount(String serviceName, int numThreads);

    public boolean isIdle(long waitTimeBeforeExit);

    /** Whether reconfigure can add transports to the running context. */
    public default boolean supportsRefresh() { return false; }

    /**
     * The default always throws UnsupportedOperationException, in step with the default
     * supportsRefresh of false.
     */
    public default void reconfigure(ConfigurationDescriptor cfg) { throw new UnsupportedOperationException(); }
}
