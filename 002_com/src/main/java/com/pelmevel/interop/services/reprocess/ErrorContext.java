package com.pelmevel.interop.services.reprocess;

import com.pelmevel.interop.services.AccessRegistrationException;
import com.pelmevel.interop.services.CallbackCreationException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceConfigurationException;
import com.pelmevel.interop.services.ServiceContextAccess;
import com.pelmevel.interop.services.ServiceContextBase;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;

/**
 * The error context of a server: its callbacks record failed messages (ErrorNotifier) and mark
 * reprocessed ones fixed (ReprocessUpdater); its ReprocessReader runs the errors a user marks
 * for reprocessing again.
 */
public class ErrorContext extends ServiceContextBase {

    private final ErrorConfigurationDescriptor cfg;
    private ErrorContextMediator mediator;
    private ServiceContextAccess ac;

    public ErrorContext(ErrorConfigurationDescriptor cfg) {
        this.cfg = cfg;
    }

    public void configure() throws ServiceConfigurationException {
        mediator = new ErrorContextMediator();
        setContextMediator(mediator);
        new ReprocessUpdater(cfg, mediator);
        new ReprocessReader(cfg, mediator);
    }

    public void registerAccess(ServiceContextAccess ac) throws AccessRegistrationException {
        if (null != this.ac)
            throw new AccessRegistrationException("ErrorContext");
        this.ac = ac;
        mediator.setServiceContextAccess(ac);
    }

    public void initServices() throws ServiceException {
        mediator.startMediation();
    }

    public ServiceCallback createCallback() throws CallbackCreationException {
        return new ReprocessCallback(mediator.getUpdater(), mediator, null);
    }

    public void suspendService(ServiceDescriptor sd) throws ServiceException {
        mediator.suspendService(sd);
    }

    public void resumeService(ServiceDescriptor sd) throws ServiceException {
        mediator.resumeService(sd);
    }

    public boolean isIdle(long monitorWaitTime) {
        return mediator.validateAndShutdown(monitorWaitTime);
    }

    public void increaseThreadCount(String serviceName, int threadsToIncrease) {
    }
}
