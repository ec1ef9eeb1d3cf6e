package com.pelmevel.interop.services.ff;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.ClientException;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceContextMediatorBase;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * Mediator of the file transport: hands the documents a receiver read to the client and writes
 * outgoing messages through the sender of their service id.
 */
public class FFContextMediator extends ServiceContextMediatorBase {

    private static YFCLogCategory cat = YFCLogCategory.instance(FFContextMediator.class);

    public void processMessage(Service s, ServiceMessage m) throws ServiceException {
        try {
            ac.onMessage(s.getServiceDescriptor().getTransactionName(), null, m);
        } catch (ClientException e) {
            cat.fatal(G11N.getString("resources/afc", "Framework client has thrown an exception !!"), e);
            throw new MessagingException("FFContextMediator");
        }
    }

    /**
     * Hands a document a receiver read to the client as a message of the receiver's sub flow,
     * with the receiver's callback for the acknowledgements.
     */
    public void processDocument(FFReceiver r, Document doc) {
        try {
            FFServiceMessage m = new FFServiceMessage();
            m.setServiceId(r.getServiceId());
            m.setFlowName(r._cfg.getFlowName());
            m.setSubFlowName(r.getServiceId());
            m.setXMLDoc(doc);
            m.setXMLData(YFCDocument.getDocumentFor(doc).getString());
            ac.onMessage(r.getServiceId(), r.getCallback(), m);
        } catch (ClientException | MessagingException e) {
            cat.fatal(G11N.getString("resources/afc", "Framework client has thrown an exception !!"), e);
            r.acknowledgeFailure();
        }
    }

    public ServiceMessage dispatchMessage(ServiceMessage m, YFSEnvironment env) throws ServiceException {
        Collection senders = (Collection) servicesByDescriptor.get(m.getServiceId());
        if (senders != null) {
            for (Iterator i = senders.iterator(); i.hasNext();) {
                Object s = i.next();
                if (s instanceof FFSender)
                    return ((FFSender) s).send(env, m);
            }
        }
        throw new MessagingException("FFContextMediator");
    }
}
