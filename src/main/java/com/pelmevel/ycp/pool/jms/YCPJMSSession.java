/*
 * Wraps a JMS Session so that most calls pass straight through to the wrapped session. close
 * either hands the wrapper back to YCPJMSPoolManager or destroys it through
 * YCPJMSPoolableObjectFactory, depending on the pooled flag fixed at construction. closeSession is
 * what actually closes the underlying session, and it also drops the cached anonymous producer.
 * getReusableAnonymousSender keeps one producer with no destination per wrapper and rebuilds it on
 * request or after a configured number of uses. Commit and producer creation are timed, and when
 * the JMS debugger is enabled, count-based counters log accumulated totals.
 */
package com.pelmevel.ycp.pool.jms;

import com.pelmevel.interop.services.jms.MessageUtil;
import com.pelmevel.interop.util.DebuggerStatement;
import com.pelmevel.ycp.pool.YCPPoolableObjectKey;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class YCPJMSSession implements Session
{

	public static void main (String args [])
	{
	}

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPJMSSession.class);
	/**
	 * Only stored and read in this class; setInvalidateOnClose clears it.
	 */
	private boolean isExternal = false;

	/** The JMS session which is wrapped. */
	Session _session;
	/** Object key with which this object was created */
	YCPPoolableObjectKey _key;
	//Keeping Anonymous Message Sender here
	AnonymousSender _anonymousSender = null;

	/**
	 * Number of getReusableAnonymousSender calls one anonymous producer serves before it is
	 * replaced. It is read once at class load from jms.sender.anonymous.reuse.limit, with a
	 * default of 5000.
	 */
	private static final long qSenderReuseLimit = 
		YFCConfigurator.getInstance().getLongProperty("jms.sender.anonymous.reuse.limit", 5000);
	/**
	 * Hand-outs of the current anonymous sender. It is reset to 0 when a sender is built and
	 * incremented on the same call, so a fresh sender starts at 1.
	 */
	private long anonymousSenderUseCount = 0;
	/**
	 * Decides in close whether the wrapper goes back to the pool or is destroyed; it cannot change
	 * after construction.
	 */
	private final boolean _pooled;
	
	public YCPJMSSession(Object key, Session session)
	{
		// The two-argument form always treats the session as pooled.
		this(key,session,true);
	}
	
	public YCPJMSSession(Object key, Session session, boolean isPooled)
	{
		_session = session;
		_pooled = isPooled;

		// Any other key type, including null, makes construction fail with YFCException, so _key
		// is never null for toString and close.
		if (key instanceof YCPPoolableObjectKey) {
			_key = (YCPPoolableObjectKey) key;
			return;
		} 
		
		throw new YFCException("Object not instance of YCPPoolableObjectKey " + key);
	}

	public boolean getIsExternal(){
		return isExternal;
	}

	public void setIsExternal(boolean b){
		isExternal = b;
	}

	public QueueBrowser createBrowser(Queue queue) throws JMSException {
		return  _session.createBrowser(queue);
	}

	public QueueBrowser createBrowser(Queue queue, String selector) throws JMSException {
		return  _session.createBrowser(queue,selector);
	}

	public Queue createQueue(String queueName) throws JMSException {
		return  _session.createQueue(queueName);
	}
	

	public AnonymousSender getReusableAnonymousSender(Destination queueReferene, boolean createFresh) throws JMSException {
		// Example with the default limit of 5000: calls 1 to 5000 reuse one producer. On the next
		// call the count is 5000, which is at least 5000, so the producer is closed and rebuilt
		// and the count goes back to 1. A limit of 0 or less rebuilds on every call.
		if(createFresh || this.anonymousSenderUseCount >= qSenderReuseLimit)
		{
			this.closeAnonymousSender();
		}
		
		// Also rebuilds when the sender was closed elsewhere and reports isClosed.
		if (null==this._anonymousSender || this._anonymousSender.isClosed())
		{
			if (cat.isDebugEnabled())
				cat.debug("creating new Anonymous JMS Producer for jms session:" + this);
			// The producer is created through this wrapper's createProducer with a null
			// destination, so it is counted by the producer debug stats. The destination is
			// supplied per use.
			this._anonymousSender = new ReusableAnonymousSender(this.createProducer(null), queueReferene);
			this.anonymousSenderUseCount = 0;//Reset it
		}
		
		this.anonymousSenderUseCount++; //Increment
		// The destination is reset on every call. Because every caller gets the same object, a
		// sender obtained earlier now targets this destination as well.
		this._anonymousSender.resetDestinationReference(queueReferene);
		return this._anonymousSender;
	}
	
	/**
	 * Overloaded method
	 * Incharge of providing the Anonymous Sender using caching.
	 * The sender will be reused up to the configured reuse limit if not forced to create a fresh one.
	 * @param queueReferene queue/topic reference
	 * @return AnonymousSender
	 * @throws JMSException */
	public AnonymousSender getReusableAnonymousSender(Destination queueReferene) throws JMSException 
	{
		return getReusableAnonymousSender(queueReferene, false);
	}

	/**
	 * Convenience method for closing AnonymousSender
	 */
	private void closeAnonymousSender()
	{
		if (null!=this._anonymousSender)
		{
			try
			{
				// A JMSException from forceClose is swallowed, and the field is still cleared, so
				// the next request builds a new sender.
				this._anonymousSender.forceClose();
			}
			catch(JMSException e)
			{
				//ignore
			}
			finally
			{
				this._anonymousSender = null;
			}
		}
	}

	public TemporaryQueue createTemporaryQueue() throws JMSException {
		return  _session.createTemporaryQueue();
	}


	/**
	 * Set through setInvalidateOnClose; it makes a pooled close invalidate the wrapper instead of
	 * returning it.
	 */
	private boolean _invalidateOnClose = false;

	public void setInvalidateOnClose(boolean invalidate)
	{
	   _invalidateOnClose = invalidate;
		this.setIsExternal(false);// This is not external any more
	}

	public void close() throws JMSException {
		// Pooled wrappers keep their session open and leave it to the pool manager. Non-pooled
		// ones are passed to destroyObject of a new YCPJMSPoolableObjectFactory.
		if(_pooled){
			cat.debug("returning object to pool (key is: "+_key + " object is: "+ this +")");
			if(_invalidateOnClose){
				cat.debug("Invalidating during close");
				YCPJMSPoolManager.getInstance().invalidateObject(_key, this);
			}else
				YCPJMSPoolManager.getInstance().returnObject(_key, this);
		}
		else{
			//close the jms session
			try {
				(new YCPJMSPoolableObjectFactory()).destroyObject(_key, this);
			}
			catch (YFCException e) {
				// YFCException and JMSException are rethrown unchanged; any other exception from
				// destroyObject is wrapped in a YFCException.
				throw e;
			}
			catch (JMSException e) {
		   		throw e;
			}
			catch (Exception e) {
			  	throw new YFCException(e);
			}
		}
	}

	public void closeSession() throws JMSException {
		cat.debug("closing session (key is: "+_key + " object is: "+ this +")");
		long start = MessageUtil.starTimer();
		// If this close throws, the anonymous sender below is not discarded. Otherwise the sender
		// is dropped afterwards with close errors ignored, so a later getReusableAnonymousSender
		// builds a new producer.
		_session.close();
		if (MessageUtil.isJMSDebuggerEnabled()){
			long timeTaken = MessageUtil.endTimer(start);
			MessageUtil.logJMSDebugMessage(cat,"JMS Session " + this._session +" closed in " + timeTaken + " ms" );
		}
		
		//Remove the Anonymous Sender if present
		this.closeAnonymousSender();
	}


	private static int JMS_LOG_COMMIT_AFTER;
	private static DebuggerStatement debugStatForSessCommit = null; 
	//Initialize
	static
	{
		// The interval is read at class load. The counter exists only if the JMS debugger was
		// enabled at that moment, which is why commit also checks it for null.
		JMS_LOG_COMMIT_AFTER = YFCConfigurator.getInstance().getIntProperty("jms.debug.commit.interval.perthread",1000);
		if(MessageUtil.isJMSDebuggerEnabled())
		{
			debugStatForSessCommit = new DebuggerStatement.CountBasedDebugStatementPerThread(JMS_LOG_COMMIT_AFTER);
		}
	}
   public void commit() throws JMSException {
		long start = MessageUtil.starTimer();
      _session.commit();
      if (MessageUtil.isJMSDebuggerEnabled() && debugStatForSessCommit != null){
			
			long timeTaken = MessageUtil.endTimer(start);
			// registerCall returns a result only when its count-based counter decides to report.
			// The logged total covers JMS_LOG_COMMIT_AFTER commits, 1000 by default.
			DebuggerStatement.LogResult res = debugStatForSessCommit.registerCall(timeTaken);
			if (null != res){
				MessageUtil.logJMSDebugMessage(cat,"JMS Session commit took total " + res.getTotalTime() + " ms for " + JMS_LOG_COMMIT_AFTER + " commit(s)." );
			}
      }
	}
	
	public BytesMessage createBytesMessage() throws JMSException {
      return  _session.createBytesMessage();
   }
	
   public MapMessage createMapMessage() throws JMSException {
      return  _session.createMapMessage();
   }
	
   public Message createMessage() throws JMSException {
      return  _session.createMessage();
   }
	
   public ObjectMessage createObjectMessage() throws JMSException {
      return  _session.createObjectMessage();
   }
	
   public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
      return  _session.createObjectMessage(object);
   }
	
   public StreamMessage createStreamMessage() throws JMSException {
      return  _session.createStreamMessage();
   }
	
   public TextMessage createTextMessage() throws JMSException {
      return  _session.createTextMessage();
   }
	
   public TextMessage createTextMessage(String text) throws JMSException {
      return  _session.createTextMessage(text);
   }
	
   public MessageListener getMessageListener() throws JMSException {
      return  _session.getMessageListener();
   }

   public boolean getTransacted() throws JMSException {
      return  _session.getTransacted();
   }
	
   public void recover() throws JMSException {
      _session.recover();
   return;
   }
	
   public void rollback() throws JMSException {
      _session.rollback();
   return;
   }
	
   public void run() {
      _session.run();
   return;
   }
	
   public void setMessageListener(MessageListener listener) throws JMSException {
      _session.setMessageListener(listener);
   return;
   }

   public String toString() {
		// Used in log messages. It relies on the constructor guaranteeing a non-null _key.
		return (_key.getKey()+"_"+_key.getType()+"_"+super.toString());
   }
   
   public int getAcknowledgeMode() throws JMSException {
   	return _session.getAcknowledgeMode();
   }
   
   	private static int JMS_LOG_QSENDER_CREATE;
	private static DebuggerStatement debugStatMessageQSender = null; 
	//Initialize
	static
	{
		// Same scheme as the commit counter, applied to producer creation, including the producers
		// built for the anonymous sender.
		JMS_LOG_QSENDER_CREATE = YFCConfigurator.getInstance().getIntProperty("jms.debug.sender.interval.perthread",1000);
		if(MessageUtil.isJMSDebuggerEnabled())
		{
			debugStatMessageQSender = new DebuggerStatement.CountBasedDebugStatementPerThread(JMS_LOG_QSENDER_CREATE);
		}
	}
   public MessageProducer createProducer(Destination destination)throws JMSException{
   	long start = MessageUtil.starTimer();
   	MessageProducer producer = _session.createProducer(destination);

   	if (MessageUtil.isJMSDebuggerEnabled() && debugStatMessageQSender != null){
   		long timeTaken = MessageUtil.endTimer(start);
		DebuggerStatement.LogResult res = debugStatMessageQSender.registerCall(timeTaken);
		if (null != res){
			MessageUtil.logJMSDebugMessage(cat,"Created a Producer for Session: " + this + ". Total Time taken : " + res.getTotalTime() + " ms for " + JMS_LOG_QSENDER_CREATE + " creates." );
			}
   	}	
   	return producer;
   }

   public MessageConsumer createConsumer(Destination destination)throws JMSException{
   	return _session.createConsumer(destination);
   }
   
   public MessageConsumer createConsumer(Destination destination, String selector)throws JMSException{
   	return _session.createConsumer(destination,selector);
   }

   public MessageConsumer createConsumer(Destination destination, String selector, boolean noLocal)throws JMSException{
   	return _session.createConsumer(destination,selector,noLocal);
   }

   public Topic createTopic(String topicName)throws JMSException{
   	return _session.createTopic(topicName);
   }

   public TopicSubscriber createDurableSubscriber(Topic topic, String name)throws JMSException{
   	return _session.createDurableSubscriber(topic,name);
   }

   public TopicSubscriber createDurableSubscriber(Topic topic, String name, String selector, boolean noLocal)throws JMSException{
   	return _session.createDurableSubscriber(topic,name,selector,noLocal);
   }
   public TemporaryTopic createTemporaryTopic()throws JMSException{
   	return _session.createTemporaryTopic();
   }
   public void unsubscribe(String name)throws JMSException{
		_session.unsubscribe(name);
   }

}
