/*
 * Snapshot of a producer's delivery mode, priority and time to live, taken by AnonymousSender
 * before each send and written back afterwards. Each value is read and restored on its own: a
 * failed read leaves that value null, null values are skipped on reset, and one failure does not
 * stop the others.
 */
package com.pelmevel.ycp.pool.jms;

import javax.jms.JMSException;
import javax.jms.MessageProducer;

class SenderResetFields
{
	Integer origDeliveryMode = null;
	Integer origPriority = null;
	Long origTimeToLive = null;

	SenderResetFields populateOrignalsFromSender(MessageProducer qsref)
	{
		try
		{
			origDeliveryMode = qsref.getDeliveryMode();
		}
		catch (JMSException e)
		{

		}
		try
		{
			origPriority = qsref.getPriority();
		}
		catch (JMSException e)
		{

		}
		try
		{
			origTimeToLive = qsref.getTimeToLive();
		}
		catch (JMSException e)
		{

		}

		return this;
	}

	void resetIntoSender(MessageProducer qsref)
	{
		try
		{
			if (origDeliveryMode != null)
			{
				qsref.setDeliveryMode(origDeliveryMode);
			}
		}
		catch (JMSException e)
		{

		}

		try
		{
			if (origPriority != null)
			{
				qsref.setPriority(origPriority);
			}
		}
		catch (JMSException e)
		{

		}

		try
		{
			if (origTimeToLive != null)
			{
				qsref.setTimeToLive(origTimeToLive);
			}
		}
		catch (JMSException e)
		{

		}
	}
}
