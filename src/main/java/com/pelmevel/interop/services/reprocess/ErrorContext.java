package com.pelmevel.interop.services.reprocess;

import com.pelmevel.interop.services.CallbackCreationException;
import com.pelmevel.interop.services.MediatedServiceContext;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceConfigurationException;

/**
 * The error context of a server: its callbacks record failed messages (ErrorNotifier) and mark
 * reprocessed ones fixed (ReprocessUpdater); a ReprocessReader of each sub flow runs the errors a
 * user marks for reprocessing again.
 */
public class ErrorContext extends MediatedServiceContext<ErrorContextMediator> {

    private final ErrorConfigurationDescriptor cfg;

    public ErrorContext(ErrorConfigurationDescriptor cfg) {
        super("ErrorContext");
        this.cfg = cfg;
    }

    public void configure() throws ServiceConfigurationException {
        mediate(new ErrorContextMediator());
        new ReprocessUpdater(cfg, mediator);
        for (String subFlowName : cfg.getSubFlowNames())
            new ReprocessReader(cfg, mediator, subFlowName);
    }

    public ServiceCallback createCallback() throws CallbackCreationException {
        return new ReprocessCallback(mediator.getUpdater(), mediator, null);
    }

    public void increaseThreadCount(String serviceName, int threadsToIncrease) {
    }
}
