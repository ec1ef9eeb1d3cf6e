/*
 * Contract for the registry that owns a context's worker Services. It registers and deregisters
 * workers, initializes them with startMediation, starts them, and stops them with stopMediation.
 * It suspends or resumes one service by descriptor or id, and reads or changes how many workers a
 * service has. In ServiceContextBase, suspend and shutdown call stopMediation, and resume calls
 * startMediation before startServices.
 */
package com.pelmevel.interop.services;

import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Collection;

public interface ServiceContextMediator {
    public void startMediation() throws ServiceException;

    public void startServices() throws ServiceException;

    public void registerService(Service s) throws ServiceException;

    public void deregisterService(Service s) throws ServiceException;

    public void processMessage(Service s, ServiceMessage sm) throws ServiceException;

    public ServiceMessage dispatchMessage(ServiceMessage sm, YFSEnvironment env) throws ServiceException;

    public void stopMediation() throws ServiceException;

    public void suspendService(ServiceDescriptor sd) throws ServiceException;

    public void resumeService(ServiceDescriptor sd) throws ServiceException;

    /**
     * The String overloads take the service id itself rather than a descriptor.
     */
    public void suspendService(String sd) throws ServiceException;

    public void resumeService(String sd) throws ServiceException;

    public Collection getServices() throws ServiceException;

    public boolean isServiceAlive(String sd) throws ServiceException;

    public int getThreadCount(String serviceName) throws ServiceException;

    public void setThreadCount(String serviceName, int numThreads) throws ServiceException;

    /**
     * ServiceContextMediatorBase consults this access object to forward descriptor-based suspend
     * and resume to another context.
     */
    public void setServiceContextAccess(ServiceContextAccess ac) throws ServiceException;
    public void increaseThreadCount(String serviceName, int threadsToAdd) 
        throws ServiceException;
    public void decreaseThreadCount(String serviceName, int threadsToDecrease) 
        throws ServiceException;
}
