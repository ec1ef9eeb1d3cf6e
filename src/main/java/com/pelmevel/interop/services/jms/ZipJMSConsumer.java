package com.pelmevel.interop.services.jms;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.yfc.log.YFCLogCategory;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Message;
import javax.naming.Context;

/**
 * Consumer for compressed flows: a BytesMessage carries zipped XML (as the producer writes it for a
 * compressable flow) and is unzipped before it is handed on; other messages are handled as by
 * {@link JMSConsumer}.
 */
public class ZipJMSConsumer extends JMSConsumer {
	private static YFCLogCategory cat = YFCLogCategory.instance(ZipJMSConsumer.class);

	public ZipJMSConsumer(Context ctx, Connection qc, JMSTransportProperties props,
			JMSContextMediator m) throws MessagingException, ServiceException {
		super(ctx, qc, props, m);
	}

	public void onMessage(Message m) {
		if (!(m instanceof BytesMessage)) {
			super.onMessage(m);
			return;
		}
		try {
			cat.debug("received a bytes message");
			JMSServiceMessage msg = MessageUtil.createServiceMessage((BytesMessage) m,
					getTransportProperties().isCorrelationIdSameAsMsgId());
			getMediator().processMessage(this, msg);
			if (getTransportProperties().isCopyHeaderPropsToReplyQ()) {
				MessageUtil.copyHeaders(m, msg);
			}
			processReplyQ(msg);
			if (getSession().getTransacted()) {
				getSession().commit();
			}
		} catch (Exception e) {
			cat.fatal(G11N.getString("resources/afc", "Could not process message successfully"), e);
			try {
				if (getSession().getTransacted()) {
					getSession().rollback();
				}
			} catch (Exception re) {
				cat.fatal("Could not roll back session", re);
			}
		}
	}
}
