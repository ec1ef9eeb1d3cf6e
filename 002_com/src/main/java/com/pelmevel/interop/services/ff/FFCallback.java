package com.pelmevel.interop.services.ff;

import com.pelmevel.interop.services.ExceptionNotificationCallback;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Callback of the file transport. Messages go out through the sender of their service id (the
 * text of the transport properties). With a receiver, the acknowledgements of its documents come
 * back to it: a failure keeps the work file from the completion directory, and the exception the
 * flow failed with is written to the file's error file.
 */
public class FFCallback implements ServiceCallback, ExceptionNotificationCallback {

    private final FFReceiver receiver;
    private final FFContextMediator mediator;

    public FFCallback(FFReceiver receiver, FFContextMediator mediator) {
        this.receiver = receiver;
        this.mediator = mediator;
    }

    public ServiceMessage createMessage() {
        return new FFServiceMessage();
    }

    public ServiceMessage sendMessage(ServiceMessage sm, YFSEnvironment env) throws MessagingException {
        try {
            return mediator.dispatchMessage(sm, env);
        } catch (ServiceException e) {
            throw new MessagingException(e);
        }
    }

    public void sendMessage(TransportProperties tp, Document doc, YFSEnvironment env) throws MessagingException {
        ServiceMessage m = createMessage();
        m.setServiceId(tp.toString());
        m.setFlowName(tp.getFlowName());
        m.setSubFlowName(tp.getSubFlowName());
        m.setXMLData(YFCDocument.getDocumentFor(doc).getString());
        sendMessage(m, env);
    }

    public void acknowledgeMessage(int ackType) {
        if (ackType == ACKNOWLEDGE_SUCCESS)
            receiver.acknowledgeSuccess();
        else
            receiver.acknowledgeFailure();
    }

    public void sendError(ServiceMessage sm) throws MessagingException {
        throw new MessagingException("FFCallback");
    }

    public ServiceDescriptor getServiceDescriptor() {
        return receiver.getServiceDescriptor();
    }

    public void notifyException(Exception e) {
        String code = e instanceof YFCException ? ((YFCException) e).getLastErrorCode() : null;
        receiver.acknowledgeFailure(YFCCommon.isVoid(code) ? e.getClass().getName() : code,
                String.valueOf(e.getMessage()).replace('\n', ' '));
    }
}
