package com.pelmevel.ycp.pool.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;

/**
 * 
 * This Sender implementation cannot be closed by external source
 * 
 * 
 */
// JMS Sender whose contained jms sender reference does not have a fixed
// destination at creation time.
class ReusableAnonymousSender extends AnonymousSender
{

	ReusableAnonymousSender(MessageProducer qs, Destination queueRef)
	{
		super(qs, queueRef);
	}

	/**
	 * Deliberately does nothing, so callers cannot close this sender. Only forceClose, including
	 * the one in the send failure path, closes it.
	 */
	@Override
	public void close() throws JMSException
	{
		// reusable sender. Close will be called at consistent stage post
		// rollback/commit. So user cleanup code will not work in this case.
	}
}
