package com.pelmevel.ycp.pool.jms;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;

/**
 * Intended usage is if the destination name is not known at design time. At
 * design time, a fixed message producer is created using AnonymousSender.
 * Later on the destination name is obtained. At that time, the
 * MessageProducer is reused by setting the new destination on it.
 */
public class AnonymousSender implements MessageProducer
{

	private static YFCLogCategory _cat = YFCLogCategory.instance(AnonymousSender.class);

	// Internal queue sender reference.
	private MessageProducer _qsender = null;

	/**
	 * May be null. Then the send overloads without a Destination throw, while those taking a
	 * Destination still work.
	 */
	private Destination destinationReference = null;

	/**
	 * Only ever set to true. Once closed, an instance stays closed.
	 */
	private boolean isClosed = false;

	/**
	 * Sets the destination reference used by the sender.
	 */
	void resetDestinationReference(Destination queueRef)
	{
		this.destinationReference = queueRef;
	}

	/**
	 * 
	 * @return true if the sender has been closed using yantra closing
	 *         conventions. False if the sender is active and could be used. It
	 *         should return true if close has been closed using Pool or Wrapper
	 *         methods
	 */
	public boolean isClosed()
	{
		return this.isClosed;
	}

	void forceClose() throws JMSException
	{
		// State is cleared before the delegate is closed, and _qsender is nulled in finally. So
		// even when close throws, this sender ends up closed and the delegate is not used again.
		isClosed = true;
		destinationReference = null;
		try
		{
			if (_qsender != null)
			{
				_qsender.close();
			}
		}
		finally
		{
			_qsender = null;
		}
	}

	/**
	 * 
	 * @param qs
	 *            internal produce to be wrapped.
	 */
	AnonymousSender(MessageProducer qs, Destination queueRef)
	{
		_qsender = qs;
		destinationReference = queueRef;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#close()
	 */
	@Override
	public void close() throws JMSException
	{
		// this will be called by external users. So set isClosed to true.
		forceClose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#getDeliveryMode()
	 */
	@Override
	public int getDeliveryMode() throws JMSException
	{
		// The getters and setters pass straight through to the wrapped producer and need it open.
		// After close, _qsender is null.
		return _qsender.getDeliveryMode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#getDisableMessageID()
	 */
	@Override
	public boolean getDisableMessageID() throws JMSException
	{
		return _qsender.getDisableMessageID();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#getDisableMessageTimestamp()
	 */
	@Override
	public boolean getDisableMessageTimestamp() throws JMSException
	{
		return _qsender.getDisableMessageTimestamp();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#getPriority()
	 */
	@Override
	public int getPriority() throws JMSException
	{
		return _qsender.getPriority();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#getTimeToLive()
	 */
	@Override
	public long getTimeToLive() throws JMSException
	{
		return _qsender.getTimeToLive();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#setDeliveryMode(int)
	 */
	@Override
	public void setDeliveryMode(int deliveryMode) throws JMSException
	{
		_qsender.setDeliveryMode(deliveryMode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#setDisableMessageID(boolean)
	 */
	@Override
	public void setDisableMessageID(boolean disableMessageID) throws JMSException
	{
		_qsender.setDisableMessageID(disableMessageID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.jms.MessageProducer#setDisableMessageTimestamp(boolean)
	 */
	@Override
	public void setDisableMessageTimestamp(boolean disableMessageTimestamp) throws JMSException
	{
		_qsender.setDisableMessageTimestamp(disableMessageTimestamp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#setPriority(int)
	 */
	@Override
	public void setPriority(int priority) throws JMSException
	{
		_qsender.setPriority(priority);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#setTimeToLive(long)
	 */
	@Override
	public void setTimeToLive(long timeToLive) throws JMSException
	{
		_qsender.setTimeToLive(timeToLive);
	}

	// Producer which has destination set at creation time will need to use this
	// to get destination
	@Override
	public Destination getDestination() throws JMSException
	{
		// Returns the stored reference rather than the wrapped producer's destination, so
		// resetDestinationReference is reflected here.
		return destinationReference;
	}

	public void send(javax.jms.Message message) throws javax.jms.JMSException
	{
		// With no stored destination the send is refused. The caller must then use the overload
		// that takes a Destination.
		if (YFCCommon.isVoid(destinationReference))
		{
			throw new RuntimeException(
					"Not Allowed to send message using a AnonymousSender w/o a Destination. DestinationReference needed during sender creation or Destination needed during send.");
		}
		send(destinationReference, message);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#send(javax.jms.Destination,
	 * javax.jms.Message)
	 */
	@Override
	public void send(Destination destination, javax.jms.Message message) throws javax.jms.JMSException
	{
		// Preserve the original sender's Delivery Mode, Priority, TTL and reset
		// it later.
		SenderResetFields resetFields = new SenderResetFields().populateOrignalsFromSender(this);

		// Delivery mode, priority and time to live are captured just above and written back in
		// finally. The sender therefore leaves with the settings it had on entry. The write-back
		// is skipped when a failure has already closed it.
		try
		{
			if (_cat.isDebugEnabled())
			{
				String destName = null;
				// Only queue and topic names are resolved. Any other destination type is logged as
				// null.
				if (destination != null && destination instanceof javax.jms.Queue)
				{
					destName = ((javax.jms.Queue) destination).getQueueName();
				}
				else if (destination != null && destination instanceof javax.jms.Topic)
				{
					destName = ((javax.jms.Topic) destination).getTopicName();
				}
				_cat.debug("Sending to destination:" + destName);
			}
			_qsender.send(destination, message);
		}
		catch (JMSException e)
		{
			// IMPORTANT
			// If there is an exception to close the YF Sender, ensure the
			// underlying sender object is also closed
			// else exception leaks underlying resource leaks.
			forceClose();
			// Any JMS failure closes this sender and its delegate before rethrowing. The caller
			// needs a new sender afterwards.
			throw e;
		}
		finally
		{

			// do NOT reuse the _qsender ref if forceClose was called.
			// _qsender would have been set to null

			if (_qsender != null)
			{
				// Reset the original sender's properties
				resetFields.resetIntoSender(this);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#send(javax.jms.Message, int, int, long)
	 */
	@Override
	public void send(javax.jms.Message message, int deliveryMode, int priority, long timeToLive)
			throws javax.jms.JMSException
	{
		if (YFCCommon.isVoid(destinationReference))
		{
			throw new RuntimeException(
					"Not Allowed to send message using a AnonymousSender w/o a Destination. DestinationReference needed during sender creation or Destination needed during send.");
		}
		// The explicit delivery mode, priority and time to live are passed for this message, and
		// the sender's own settings are restored afterwards.
		send(destinationReference, message, deliveryMode, priority, timeToLive);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.jms.MessageProducer#send(javax.jms.Destination,
	 * javax.jms.Message, int, int, long)
	 */
	@Override
	public void send(Destination destination, javax.jms.Message message, int deliveryMode, int priority, long timeToLive)
			throws javax.jms.JMSException
	{
		// Preserve the original sender's Delivery Mode, Priority, TTL and reset
		// it later.
		SenderResetFields resetFields = new SenderResetFields().populateOrignalsFromSender(this);

		try
		{
			if (_cat.isDebugEnabled())
			{
				String destName = null;
				if (destination != null && destination instanceof javax.jms.Queue)
				{
					destName = ((javax.jms.Queue) destination).getQueueName();
				}
				else if (destination != null && destination instanceof javax.jms.Topic)
				{
					destName = ((javax.jms.Topic) destination).getTopicName();
				}
				_cat.debug("Sending to destination :" + destName);
			}

			_qsender.send(destination, message, deliveryMode, priority, timeToLive);

		}
		catch (JMSException e)
		{
			// Closed before rethrowing, as in the two-argument send.
			forceClose();
			// If there is an exception to close the YF Sender, ensure the
			// underlying sender object is also closed
			// else exception leaks underlying resource leaks.
			throw e;
		}
		finally
		{

			// do NOT reuse the _qsender ref if forceClose was called.
			// _qsender would have been set to null

			if (_qsender != null)
			{
				// Reset the original sender's properties
				resetFields.resetIntoSender(this);
			}
		}
	}
}
