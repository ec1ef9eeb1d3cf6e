/*
 * Implements most of ServiceContext by forwarding each call to a ServiceContextMediator set
 * through setContextMediator. Configuration, callbacks, per-descriptor suspend and resume, and
 * adding threads are left to subclasses. Suspending and shutting down both stop mediation.
 * Resuming initializes through startMediation and then starts the workers.
 */
package com.pelmevel.interop.services;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.Collection;

public abstract class ServiceContextBase implements ServiceContext {
    private static YFCLogCategory cat;

    static {
        cat = YFCLogCategory.instance(ServiceContextBase.class);
    }

    /**
     * Null until setContextMediator runs. Every delegate dereferences it, so it must be set before
     * any other call.
     */
    private ServiceContextMediator _mediator;

    public void setContextMediator(ServiceContextMediator mediator) {
        _mediator = mediator;
    }

    /**
     * Called by setThreadCount with the number of workers to add.
     */
    public abstract void increaseThreadCount(String serviceName, int threadsToIncrease);

    /*
     * (non-Javadoc)
     * Simple delegate methods
     */
    public Collection getServices() {
        return _mediator.getServices();
    }

    public void startServices() {
        _mediator.startServices();
    }

    public int getThreadCount(String serviceName) {
        return _mediator.getThreadCount(serviceName);
    }

    /**
     * True only when the mediator reports the service as started.
     */
    public boolean isServiceActive(String serviceName) {
        return _mediator.isServiceAlive(serviceName);
    }

    public void suspendService(String serviceName) {
        _mediator.suspendService(serviceName);
    }

    public void resumeService(String serviceName) {
        _mediator.resumeService(serviceName);
    }

    /**
     * Only an active service can change. E.g. with 5 workers, numThreads 3 removes 2 through the
     * mediator and numThreads 8 asks increaseThreadCount for 3. A value of 5 changes nothing. No
     * upper limit is checked here.
     */
    public void setThreadCount(String serviceName, int numThreads) {
        if (!this.isServiceActive(serviceName)) {
            throw new YFCException("Cannot set Number of Threads on Suspended service: " + serviceName);
        }

        int currThreads = getThreadCount(serviceName);

        if (currThreads > numThreads) {
            decreaseThreadCount(serviceName, currThreads - numThreads);
        } else if (currThreads < numThreads) {
            this.increaseThreadCount(serviceName, numThreads - currThreads);
        }
    }

    private void decreaseThreadCount(String serviceName, int threadsToDecrease) {
        _mediator.decreaseThreadCount(serviceName, threadsToDecrease);
    }

    public void suspendServices() throws ServiceException {
        _mediator.stopMediation();
    }

    /**
     * Initialization must come first; startServices then starts the workers.
     */
    public void resumeServices() throws ServiceException {
        _mediator.startMediation();
        _mediator.startServices();
    }

    /**
     * Same effect as suspendServices, with warning logs around it.
     */
    public void shutdownServices() throws ServiceException {
        cat.warn("Shutting down the ServiceContext");
        _mediator.stopMediation();
        cat.warn("Successfully shutdown the ServiceContext");
    }

    public ServiceBrowser createBrowser(TransportProperties tp) throws ServiceException {
        //	return null as Browsing is not implemented.
        return null;
    }
}
