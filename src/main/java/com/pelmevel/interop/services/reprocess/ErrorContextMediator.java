package com.pelmevel.interop.services.reprocess;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.ClientException;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceContextMediatorBase;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Mediator of the error context: hands a reprocessed error to the registered client with a
 * callback that marks the error fixed once the client acknowledges it.
 */
public class ErrorContextMediator extends ServiceContextMediatorBase {

    private static YFCLogCategory cat = YFCLogCategory.instance(ErrorContextMediator.class);
    private ReprocessUpdater updater;

    public ServiceMessage createMessage() throws MessagingException {
        return new ReprocessErrorMessage();
    }

    public void registerService(Service s) {
        super.registerService(s);
        if (s instanceof ReprocessUpdater) {
            updater = (ReprocessUpdater) s;
        }
    }

    ReprocessUpdater getUpdater() {
        return updater;
    }

    /**
     * Runs a reprocess error message of a ReprocessReader through the flow of its sub flow. A
     * restartable error suspends the service the reader registers under, and the reader marks the
     * error for reprocessing again.
     */
    public void processMessage(Service s, ServiceMessage m) throws ServiceException {
        if (!(m instanceof ReprocessErrorMessage)) {
            cat.error(G11N.getString("resources/afc", "Message type is not a reprocess message"));
            throw new MessagingException("ErrorContextMediator");
        }
        ReprocessReader reader = (ReprocessReader) s;
        ReprocessErrorMessage error = (ReprocessErrorMessage) m;
        try {
            ac.onMessage(m.getSubFlowName(), new ReprocessCallback(updater, this, error) {
                public ServiceDescriptor getServiceDescriptor() {
                    return reader.getServiceDescriptor();
                }

                public void acknowledgeMessage(int nCode) throws MessagingException {
                    super.acknowledgeMessage(nCode);
                    if (nCode == ACKNOWLEDGE_SUSPEND)
                        reader.release(error);
                }
            }, m);
        } catch (ClientException e) {
            cat.fatal(G11N.getString("resources/afc", "Framework client has thrown an exception !!"), e);
        }
    }

    /**
     * The error context sends nothing out.
     */
    public ServiceMessage dispatchMessage(ServiceMessage m, YFSEnvironment env) throws ServiceException {
        throw new MessagingException("ErrorContextMediator");
    }
}
