package com.pelmevel.interop.services.ff;

import com.pelmevel.interop.services.AccessRegistrationException;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceContextAccess;
import com.pelmevel.interop.services.ServiceContextBase;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;

import java.util.Iterator;

/**
 * Context of the file transport: a sender per sender node and, per receiver node, as many
 * receivers as its threads (XML files: XMLFileReceiver), all registered with one mediator.
 */
public class FFContext extends ServiceContextBase {

    private final FFConfigurationDescriptor cfg;
    private FFContextMediator mediator;

    public FFContext(FFConfigurationDescriptor cfg) {
        this.cfg = cfg;
    }

    public void configure() {
        mediator = new FFContextMediator();
        setContextMediator(mediator);
        for (Iterator i = cfg.getSenderConfigs().iterator(); i.hasNext();)
            new FFSender((FFConfigurationDescriptor.SenderConfig) i.next(), mediator);
        for (Iterator i = cfg.getReceiverConfigs().iterator(); i.hasNext();) {
            FFConfigurationDescriptor.ReceiverConfig rc = (FFConfigurationDescriptor.ReceiverConfig) i.next();
            for (int n = 0; n < rc.getNumThreads(); n++)
                newReceiver(rc);
        }
    }

    /** A receiver of the node, registered with the mediator; only XML files have one. */
    private FFReceiver newReceiver(FFConfigurationDescriptor.ReceiverConfig rc) {
        if (rc.getFileFormat() != 0)
            throw new InvalidConfigurationException("No receiver for flat files: " + rc);
        return new XMLFileReceiver(rc, mediator, true);
    }

    public void registerAccess(ServiceContextAccess ac) throws AccessRegistrationException {
        mediator.setServiceContextAccess(ac);
    }

    public void initServices() {
        mediator.startMediation();
    }

    /** Sends through the sender of the transport properties the flow hands in. */
    public ServiceCallback createCallback() {
        return new FFCallback(null, mediator);
    }

    public void suspendService(ServiceDescriptor sd) {
        mediator.suspendService(sd);
    }

    public void resumeService(ServiceDescriptor sd) throws ServiceException {
        mediator.resumeService(sd);
    }

    public boolean isIdle(long waitTimeBeforeExit) {
        return mediator.validateAndShutdown(waitTimeBeforeExit);
    }

    public void increaseThreadCount(String serviceName, int threadsToIncrease) throws ServiceException {
        for (Iterator i = cfg.getReceiverConfigs().iterator(); i.hasNext();) {
            FFConfigurationDescriptor.ReceiverConfig rc = (FFConfigurationDescriptor.ReceiverConfig) i.next();
            if (rc.getSubFlowName().equals(serviceName))
                for (int n = 0; n < threadsToIncrease; n++)
                    newReceiver(rc).startService();
        }
    }
}
