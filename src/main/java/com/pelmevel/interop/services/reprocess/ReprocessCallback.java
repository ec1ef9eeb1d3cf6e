package com.pelmevel.interop.services.reprocess;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Service callback used when reprocessing an error: updates the original error
 * and notifies new errors.
 */
class ReprocessCallback implements ServiceCallback {

    private static YFCLogCategory cat = YFCLogCategory.instance(ReprocessCallback.class);
    private ErrorContextMediator mediator;
    private ReprocessUpdater updater;
    private ReprocessErrorMessage originalError;

    /**
     * @param updater the updater for reprocessed messages
     * @param mediator the mediator which creates the messages
     * @param m the original error if there is one this callback is for
     */
    public ReprocessCallback(ReprocessUpdater updater, ErrorContextMediator mediator, ReprocessErrorMessage m) {
        this.updater = updater;
        this.mediator = mediator;
        originalError = m;
    }

    public ServiceMessage createMessage() throws MessagingException {
        return mediator.createMessage();
    }

    public void sendMessage(TransportProperties prop, Document doc, YFSEnvironment notUsed) throws MessagingException {
        // not used
    }

    /**
     * Output of a reprocessed message goes to the updater, and null is always returned. Without an
     * updater there is only a warning.
     */
    public ServiceMessage sendMessage(ServiceMessage m, YFSEnvironment notUsed) throws MessagingException {
        if (null != updater) {
            updater.update(m);
        }
        else {
            cat.warn("No updater to send this message \nDispatching message to mediator");
        }
        return null;
    }

    /**
     * Synchronized on the mediator so callbacks that share it notify one at a time. Only an
     * IsSystemCall value of "true" counts, and missing properties mean false.
     */
    public void sendError(ServiceMessage m) throws MessagingException {
        synchronized (mediator) {
            boolean isSystemCall = false;
            if (m.getProperties() != null) {
                isSystemCall = "true".equals(m.getProperties().getProperty("IsSystemCall", "false"));
            }

            ErrorNotifier notifier = new ErrorNotifier(m, isSystemCall);
            notifier.notifyError();
        }
    }

    /**
     * On success, the original error is passed to the updater.
     * @param nCode the acknowledgement status, 0 for success
     * @throws MessagingException
     */
    public void acknowledgeMessage(int nCode) throws MessagingException {
        // Only code 0 updates the original error. Other codes do nothing here.
        if (nCode == ACKNOWLEDGE_SUCCESS) {
            cat.info(G11N.getString("resources/afc", "Client is acknowledging successful receipt"));

            cat.assertLog(null != originalError, "Original Error cannot be null here");
            cat.assertLog(null != updater, "Updater cannot be null here");
            if (null != updater) {
                updater.update(originalError);
            }
        }
    }

    public ServiceDescriptor getServiceDescriptor() {
        // not implemented
        cat.fatal(G11N.getString("resources/afc", "This function is not implemented yet"));
        return null;
    }
}
