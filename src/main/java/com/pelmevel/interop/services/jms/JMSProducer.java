/*
 * Sends outbound service messages to a JMS destination and fails over between a main and a backup
 * server. send locks the shared JMSSenderState, may swap in a transacted copy of the transport
 * properties for the call, and then calls connectAndSend. connectAndSend tries the current server
 * through executeWithRetry and, if notifyFailure agrees to switch, tries the other server once
 * more. Each attempt gets a session and producer from the environment, a session pool or a new
 * connection, builds and sends the message, and records the outcome in the shared state. Cached
 * connections and destinations are dropped on failure so the next attempt rebuilds them.
 */
package com.pelmevel.interop.services.jms;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceConfigurationException;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.util.DebuggerStatement;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.pool.YCPPoolableObjectKey;
import com.pelmevel.ycp.pool.jms.PoolableConnectionInfo;
import com.pelmevel.ycp.pool.jms.PoolableConnectionObjectKey;
import com.pelmevel.ycp.pool.jms.YCPJMSPoolManager;
import com.pelmevel.ycp.pool.jms.YCPJMSSession;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDeadLockConfig;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.ui.util.XMLPeon;
import com.pelmevel.yfc.util.AppContextInfoUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCVariableResolver;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/*
 * <p> An implementation of <code>Service</code> that can send outbound messages
 * into a MOM Subsystem. </p>
 */

class JMSProducer implements Service {

	/**
	 * Prefix for fatal-level log lines that report the linked exception carried by a JMSException.
	 */
	private static final String LINKED_EXCEPTION = "Linked Exception was: ";
	
	/*
	 * For secured JNDI context, what if there's pooling and reuse? No, then too this can be closed.
	 */
	
	private final boolean suppressAppContextInfo;
	
	/**
	 * Read once at class load, default true. closeInitialDirContext always closes a JNDI context
	 * when JMS security is off; when security is on, it closes it only if this flag is true.
	 */
	private static final boolean CLOSE_SECURE_JNDI_CONTEXT 
	= YFCConfigurator.getInstance().getBooleanProperty("yfs.close.secure.jndicontext", true);
	
	/**
	 * Pairs the session and producer opened by one send attempt. The sender is mutable so
	 * recreateSender can replace it during a bulk send while the session stays the same.
	 */
	private class JMSSenderHolder {

		JMSSenderHolder(Session session, MessageProducer sender) {
			this.session = session;
			this.sender = sender;
		}

		private MessageProducer sender;

		private Session session;

		public MessageProducer getSender() {
			return sender;
		}

		public Session getSession() {
			return session;
		}
		
		public void setSender(MessageProducer sender)
		{
			this.sender = sender;
		}

	}

	/**
	 * A fresh box per send call. The retry callback publishes the holder it opened here so send's
	 * finally block can close it. The callback sets it back to null after safeClose so the same
	 * holder is not closed twice.
	 */
	private class JMSSenderHolderRef {
		private JMSSenderHolder holder = null;

		JMSSenderHolderRef() {
		}

		public void setHolder(JMSSenderHolder h) {
			this.holder = h;
		}

		public JMSSenderHolder getHolder() {
			return holder;
		}
	}

	/**
	 * Failover state plus the cached connection and destination for each server, guarded by
	 * synchronized(_state) in send. isOnBackup picks the server. isSingleTesting marks one trial
	 * back on the main server. lastRetry is when the switch to backup happened.
	 */
	private class JMSSenderState {

		private boolean isOnBackup = false;

		private boolean isSingleTesting = false;

		private long lastRetry = 0;

		/**
		 * Runs at the start of every send and does nothing unless reconnect-to-primary is
		 * configured. If the previous message was a main-server trial and the state is still on
		 * main, the backup cache is dropped and the trial ends.
		 */
		public void notifyNewMessage() {
			if (JMSProducer.this.props.reconnectToPrimary()) {
				if (this.isSingleTesting) {
					if (this.isOnBackup == false) {
						this.backupQueue = null;
						this.backupQueueConnection = null;
					}
					this.isSingleTesting = false;
				}
				// Example: interval 60000 ms, switched to backup at time T, next message at
				// T+90000. Then 90000 > 60000, so the state moves to main for one trial. At
				// T+30000 nothing changes. If not on backup, or no switch was ever recorded, the
				// state is forced to main.
				if (this.lastRetry != 0 && this.isOnBackup) {
					long ms = System.currentTimeMillis() - this.lastRetry;
					if (ms > JMSProducer.this.props.getReconnectToPrimaryInterval()) {
						this.isOnBackup = false;
						this.isSingleTesting = true;
						cat.debug("Auto-retrying the main JMS server");
					}
				} else {
					this.isOnBackup = false;
				}
			}
		}

		public boolean isOnBackup() {
			return this.isOnBackup;
		}

		/**
		 * True only during a main-server trial. connectAndSendToCurrentServer then forces the
		 * retry count to 0 so a failing main server falls back quickly.
		 */
		public boolean isRetryAttempt() {
			return this.isSingleTesting && !this.isOnBackup;
		}

		/**
		 * Always drops the cached connection and destination of the current server; for main it
		 * also clears the external flag. With reset false it never switches and returns false.
		 * With reset true it switches in two cases: from main to an available backup, or in either
		 * direction when reconnect-to-primary is set.
		 */
		public boolean notifyFailure(boolean reset) {
			// clear up previously created queue connection
			boolean switched = false;
			if (this.isOnBackup) {
				this.backupQueue = null;
				this.backupQueueConnection = null;
			} else {
				this.mainQueue = null;
				this.mainQueueConnection = null;
				this.isExternalConnection = false;

			}
			boolean backupAvailable = false;
			if (reset) {
			  // Backup counts as available when the system property "yfs.agent.backup.<flow name>"
			  // equals the flow name, or when the transport properties report a backup.
			  String backUpUsed = System.getProperty("yfs.agent.backup."+JMSProducer.this.props.getFlowName());
			  backupAvailable =  JMSProducer.this.props.getFlowName().equals(backUpUsed) ||JMSProducer.this.props.isBackupAvailable() ;
			}
			// Check if the flow wants to reset to backup.
			/*
			 * toggle from main server to backup, or backup to main server
			 * if preference settings allow
			 */
			if (reset
					&& ((backupAvailable && !this.isOnBackup) || JMSProducer.this.props
							.reconnectToPrimary())) {
				// Examples: on main with a backup available, the state moves to backup and
				// lastRetry becomes now. On backup with reconnect-to-primary set, it goes back to
				// main. On backup without that setting, the condition fails and false is returned.
				this.isOnBackup = !this.isOnBackup;
				switched = true;
				if (this.isOnBackup) {
					this.lastRetry = System.currentTimeMillis();
				}
			}
			return switched;
		}

		/**
		 * Copied into the pool key by getMainJMSObjectKey. It is set when the main connection was
		 * passed in or created here, and cleared with that connection on failure.
		 */
		public boolean isExternalConnection = false;

		public Destination mainQueue = null;

		public Connection mainQueueConnection = null;

		public Destination backupQueue = null;

		public Connection backupQueueConnection = null;
	}

	/**
	 * Marks a failure that executeWithRetry may retry. Its cause is the original JMS, naming or
	 * configuration exception, which connectAndSend unwraps into a YFCException.
	 */
	private class RetryException extends Exception {

		public RetryException(Exception parent) {
			super(parent);
		}
	}

	/*
	 * Class Specific Data (statics)
	 */

	private static YFCLogCategory cat = YFCLogCategory
			.instance(JMSProducer.class);

	/*
	 * Instance Data Fields
	 */

	private JMSTransportProperties props;

	/**
	 * The constructor registers this producer with the mediator before returning.
	 */
	private JMSContextMediator mediator; // back reference to mediator

	/** Idle (waiting for something to send) except while a send runs; idle since _beginWaiting. */
	private volatile boolean _isWaiting = true;

	/**
	 * Start of the current idle period. timeSpentWaiting subtracts it from the current time.
	 */
	private long _beginWaiting = System.currentTimeMillis();

	/**
	 * Single instance per producer. It is also the lock that serializes sends.
	 */
	private JMSSenderState _state = new JMSSenderState();

	/*
	 * Constructors
	 */

	public JMSProducer(Context ctx, Connection c, JMSTransportProperties p,
			JMSContextMediator m) throws MessagingException, ServiceException {

		// When a connection is passed in, it becomes the cached main connection marked external,
		// and the main destination is looked up in the supplied context. Otherwise
		// getMainJMSObjectKey creates the connection on first use. A naming failure becomes
		// MessagingException "JMSProducer1".
		this.mediator = m; // back reference to mediator is needed
		try {
			this.props = p;
			if (c != null) {
				this._state.isExternalConnection = true;
				this._state.mainQueueConnection = c;
				this._state.mainQueue = (Destination) ctx.lookup(this.props
						.getMainQueueName());
			}
			this.mediator.registerService(this);
		} catch (NamingException e) {
			throw new MessagingException(e, "JMSProducer1");
		}
		// Per-flow property "<flow name>.suppress.ApplicationContextInfo", default false. When
		// true, sendJMSMessage does not add application context info to the message.
		this.suppressAppContextInfo = YFCConfigurator.getInstance().getBooleanProperty(p.getFlowName()+".suppress.ApplicationContextInfo",false);
	}
	
	/*
	 * Interface Service
	 */

	public void initialize() {
	}

	/**
	 * The service id is the string form of the transport properties, so producers with equal
	 * strings share an id.
	 */
	public String getServiceId() {
		return this.props.toString();
	}

	public ServiceDescriptor getServiceDescriptor() {
		return new JMSServiceDescriptor(this.props);
	}

	public JMSTransportProperties getTransportProperties() {
		return props;
	}

	/**
	 * Same as the three-argument send, with no holder for the JMS message id.
	 */
	public ServiceMessage send(ServiceMessage msg, YFSEnvironment env)
			throws MessagingException {
		return send(msg, env, null);
	}

	/* If you wanna know the message id, pass us a non-null value for msgIdHldr */
	public ServiceMessage send(ServiceMessage msg, YFSEnvironment env,
          JMSMessageIDHolder msgIdHldr)
			throws MessagingException {
	
		// A rollback-only environment skips sending and returns the message unchanged.
		if (env != null && env.isRollbackOnly()) {
			cat
					.debug("In rollback only mode, so returning from JMS producer.");
			return msg;
		}

		// Before anything is sent, the context is marked not rollback-safe unless deadlock
		// retry-everything is enabled. The cast requires env to be a YFSContext on this path.
		if (env != null && !YFCDeadLockConfig.isRetryEverythingEnabled()) {
			((YFSContext) env).setRollbackSafe(false);
		}

		// Everything below holds the state lock. Concurrent sends on one producer therefore run
		// one at a time, together with their failover updates and the temporary property swap.
		synchronized (this._state) {

			this._state.notifyNewMessage();
			
			if (YFCLogUtil.isVerboseEnabled()) {
				cat.verbose("Input XML to JMSProducer is: "
					+ msg.getXMLData());
			}

			JMSSenderHolderRef holderRef = new JMSSenderHolderRef();

			boolean isSuccess = false;
			
			// For a transactional context, a clone of the properties with transacted true is
			// installed as this.props for this call only. Example: configured transacted false
			// plus a transactional context makes connectToMainJMS take the context-session path
			// and leave the session open.
			JMSTransportProperties oldProp = this.props;
			JMSTransportProperties newProp = null;
			boolean isPropOverriden = false;
			/*
			 * set the isTransacted property to true if there is an active
			 * transaction.
			 */
			try
			{
				if (env instanceof YFSContext) {
					YFSContext tempCtx = (YFSContext) env;
					if (!(YFCCommon.isVoid(tempCtx))) {
						if (tempCtx.isTransactional()) {
							newProp = (JMSTransportProperties) oldProp.clone();
							newProp.setTransacted((boolean) tempCtx
									.isTransactional());
							cat
									.debug("Overriden isTransacted value temporarly.");
							this.props = newProp;
							isPropOverriden = true;
						}
					}
				}
			}catch (CloneNotSupportedException cloneEx) {
				cat.warn("should not come here !!!");
				throw new YFCException(cloneEx);
			}

			cat
					.debug("isTransacted property = "
							+ this.props.getTransacted());
			
			// connectAndSend reports failure as an unchecked YFCException, so isSuccess stays
			// false and the finally block still runs.
			try {
				connectAndSend(env, msg, holderRef, msgIdHldr);
				isSuccess = true;
			} finally {
				// Closes the producer, then the session unless transacted; a transacted session
				// stays in the context for the rest of the transaction. A close failure drops the
				// current server's cache without switching. It is rethrown only if the send itself
				// succeeded; otherwise the send's exception propagates.
				try {
					if (holderRef.getHolder() != null) {
						try {
							if (holderRef.getHolder().getSender() != null)
								holderRef.getHolder().getSender().close();
						} finally {
							if (!this.props.getTransacted())
								holderRef.getHolder().getSession().close();
						}
					}

				} catch (JMSException e) {
					this._state.notifyFailure(false);
					Exception le = e.getLinkedException();
					if (le != null) {
						cat.fatal(LINKED_EXCEPTION, le);
					}

					if (isSuccess) {
						throw new MessagingException(e);
					}
				} finally {
					// The original properties are restored on every path, including failures.
					if (isPropOverriden) {
						this.props = oldProp;
						cat.debug("RESETing back to OLD JMSProperties");
					}
				}
			}
		}

		// Returns the same message object that was passed in.
		return msg;
	}

	/*
	 * This method should be used by all operations that depend on a connection/session/sender/receiver These
	 * objects are fragile and will need to be recreated when in backup mode
	 */
	private Object executeWithRetry(JMSRetryCallback callback, int retryCount,
			int retryInterval) throws RetryException {
		// Calls the callback until an attempt ends without a RetryException, sleeping
		// retryInterval ms between attempts. Any success ends the loop, including one that returns
		// null.
		Object ret = null;
		int failCount = 0;
		boolean hadError = false;
		do {
			try {
				ret = callback.retry();

				hadError = false;
			} catch (RetryException e) {

				failCount++;
				hadError = true;
				// Example: retryCount 2 with a non-agent flow allows three attempts and throws on
				// the third failure. For an agent API flow the failCount>1 test always allows a
				// second attempt, even with retryCount 0.
				if (failCount > retryCount &&  (!props.getIsAgentApi() || failCount>1)) {
					cat.warn("Fail count "+failCount+" execeeding retry count "+ retryCount+". No further retry ");
					throw e;
				}

				try {
					cat.warn("Exception while sending message: "
							+ e.getMessage());
					cat.warn("Will retry in " + retryInterval + " ms");
					Thread.sleep(retryInterval);
					
				} catch (InterruptedException ie) {
					// On interrupt the thread's interrupt flag is restored and the last failure is
					// rethrown without further attempts.
					cat.verbose("Interrupted while waiting to retry: ", ie);
					Thread.currentThread().interrupt();
					throw e;
				}
			}
		} while (hadError && ret ==null);

		return ret;
	}

	/**
	 * The first try uses the server the state points to. On failure, notifyFailure(true) drops
	 * that server's cache and may switch; after a switch, the other server gets one more try,
	 * given the first exception. If that also fails, only its cache is dropped. Any remaining
	 * failure is thrown as YFCException wrapping the cause.
	 */
	private void connectAndSend(YFSEnvironment env, final ServiceMessage msg,
			final JMSSenderHolderRef holderRef, final JMSMessageIDHolder msgIdHldr) {
		try {
			connectAndSendToCurrentServer(env, null, msg,holderRef, msgIdHldr);

		} catch (RetryException e) {

			RetryException ex = e;
			if (this._state.notifyFailure(true)) {
				try {
					ex = null;
					cat
							.error(G11N
									.getString("resources/afc",
											"Exception using main server, will try backup."));
					cat.error(e);
					connectAndSendToCurrentServer(env, e, msg,holderRef, msgIdHldr);
				} catch (RetryException rex) {
					cat.error(G11N.getString("resources/afc",
							"Exception using backup server."));
					this._state.notifyFailure(false);
					ex = rex;
				}
			} else {
				cat.error(G11N.getString("resources/afc",
						"Exception while sending message"), e);
			}

			Exception newEx = null;

			if (ex != null) {

				// The cause is whatever the retry callback wrapped: a JMSException,
				// NamingException or ServiceConfigurationException.
				newEx = (Exception) ex.getCause();
				if (newEx instanceof JMSException) {
					Exception le = ((JMSException) newEx).getLinkedException();
					if (le != null) {
						cat.fatal(LINKED_EXCEPTION, le);
					}
				}

				throw new YFCException((Exception) ex.getCause());
			}

		}

	}

	/**
	 * Called when an attempt fails or session pooling is disabled. Close errors are logged and
	 * ignored. A pooled YCPJMSSession is marked to be invalidated on close, and its connection is
	 * left to the pool. For transacted properties neither the session nor the connection is closed
	 * here.
	 */
	private void safeClose(JMSSenderState state, JMSSenderHolder holder) {
		try {
			if (holder != null) {
				MessageProducer sender = holder.getSender();
				if (sender != null) {
					sender.close();
				}
			}
		} catch (JMSException e) {
			// ignore
			cat.verbose("Ignoring exception during QueueSender.close");
		}

		boolean allowConnClose = true;
		if (holder != null && holder.getSession() != null) {
			if (holder.getSession() instanceof YCPJMSSession) {
				allowConnClose = false;
				((YCPJMSSession) holder.getSession())
						.setInvalidateOnClose(true);
			}
		}

		if (!this.props.getTransacted()) {
			try {
				if (holder != null) {
					Session session = holder.getSession();
					if (session != null)
						session.close();
				}
			} catch (JMSException e) {
				// ignore
				cat.verbose("Ignoring exception during Session.close");
			}

			try {
				if (allowConnClose) {
					Connection qc = null;
					// Closes the cached connection of whichever server is current; the caller then
					// drops the reference with notifyFailure(false).
					if (state.isOnBackup()) {
						qc = state.backupQueueConnection;
					} else {
						qc = state.mainQueueConnection;
					}
					if (qc != null) {

						long start = MessageUtil.starTimer();
						qc.close();
						if (MessageUtil.isJMSDebuggerEnabled()) {
							long timeTaken = MessageUtil.endTimer(start);

							MessageUtil.logJMSDebugMessage(cat,
									"JMS Connection " + qc + " closed in "
											+ timeTaken + " ms");
						}
					}
				}
			} catch (JMSException e) {
				// Ignore
				cat.verbose("Ignoring exception during QueueConnection.close");
			}
		}
	}

	/*
	 * @ param ex Exception encountered during a retryable operation that
	 * prompters a retry on a different server
	 */
	private void connectAndSendToCurrentServer(final YFSEnvironment env,
			final Exception ex, final ServiceMessage msg,
			final JMSSenderHolderRef holderRef,final JMSMessageIDHolder msgIdHldr) throws RetryException {
		// isRetryAttempt forces the count to 0 during a main-server trial. An agent API flow still
		// gets one retry, as executeWithRetry allows.
		int retryCount = this.props.getRetryCount();
		if (this._state.isRetryAttempt()) {
			cat.warn("retry count is setting to 0");
			retryCount = 0;
		}
		executeWithRetry(new JMSRetryCallback() {

			// Each attempt re-reads isOnBackup. notifyFailure(false) never switches, so all
			// retries stay on one server. JMS, naming and configuration errors become
			// RetryException and are retried. An IOException is thrown as YFCException and ends
			// the loop at once.
			public Object retry() throws RetryException {
				boolean isSuccess = false;
				JMSSenderHolder holder = null;
				try {
					try {

					if (_state.isOnBackup())
						holder = connectToBackupJMS(env, ex);
					else
						holder = connectToMainJMS(env);

					holderRef.setHolder(holder);

					// The bulk path needs both the global property agent.bulk.sender.enabled and a
					// message that reports itself as bulk.
					if (YFCConfigurator.getInstance().getBooleanProperty(
							"agent.bulk.sender.enabled", false) == true
							&& msg.isBulkMessage()) {
						sendBulkMessage(env, msg, holder, msgIdHldr);
					} else

						sendJMSMessage(env, msg, holder.getSession(),
								holder.getSender(), msgIdHldr);
					} catch (JMSException e) {

						throw new RetryException(e);
					} catch (NamingException e) {

						throw new RetryException(e);
					} catch (IOException e) {
						cat.warn("Got IOException. Not attempting retry ");
						throw new YFCException(e);
					} catch (ServiceConfigurationException e) {
						throw new RetryException(e);
					}
					isSuccess = true;
				} finally {
					/*
					 * Release the connection on failure, or when
					 * yfs.jms.session.disable.pooling is set to true.
					 */
					if (!isSuccess
							|| (!YFCObject.isVoid(YFCConfigurator
									.getInstance().getProperty(
											"yfs.jms.session.disable.pooling")) && Utils
									.isTrue(YFCConfigurator.getInstance()
											.getProperty(
													"yfs.jms.session.disable.pooling")))) {
						if (YFCLogUtil.isVerboseEnabled()) {
							cat.verbose("Releasing QueueConnection");
						}
						holderRef.setHolder(null);
						safeClose(_state, holder);
						holder = null;
						_state.notifyFailure(false);
					}
				}
				// The returned holder only ends executeWithRetry's loop;
				// connectAndSendToCurrentServer ignores the value.
				return holder;
			}
		}, retryCount, this.props.getRetryInterval());
	}

	private void sendBulkMessage(final YFSEnvironment env,
			final ServiceMessage msg, JMSSenderHolder holder,final JMSMessageIDHolder msgIdHldr)
			throws IOException, RetryException {
		// count starts at 1 and is bumped after each send. With batch size 3 the sender is
		// recreated after every third message (count reaches 4 and is reset to 1). A batch size of
		// 0 or less never recreates it; the default 1 recreates it after each message. A message
		// is taken off the list only once it is sent, so a retry starts with the one that failed.
		int count = 1;
		cat.debug("sending bulk message");
		// Read on every bulk send.
		int senderBatchSize = YFCConfigurator.getInstance().getIntProperty(
				"agent.bulk.sender.batch.size", 1);
		try {
			ServiceMessage m = null; 
			while (true) {
				m = (ServiceMessage) msg.getNextMessage();
				if (m == null)
					break;
				// Each sub-message goes through sendJMSMessage, so a non-null msgIdHldr ends up
				// holding the id of the last message sent.
				sendJMSMessage(env, m, holder.getSession(), holder.getSender(), msgIdHldr);
				msg.consumeNextMessage();
				count++;
				if (senderBatchSize > 0 && count > senderBatchSize) {
					count = 1;
					recreateSender(holder);
				}
			}

		} catch (JMSException e) {
			// A JMS failure reruns the whole attempt with a new session and producer, resuming at
			// the first unsent sub-message.
			throw new RetryException(e);
		}
	}

	/**
	 * Closes the current producer and creates a plain producer on the same session for the current
	 * server's cached destination. If the close throws, the holder keeps the old sender and the
	 * exception propagates.
	 */
	private void recreateSender(JMSSenderHolder holder) throws JMSException {
		cat.debug("Recreating the sender");
		MessageProducer sender = holder.getSender();
		sender.close();
		Session session = holder.getSession();
		MessageProducer newsender = null;
		if (_state.isOnBackup()) {
			newsender = session.createProducer(_state.backupQueue);
		} else {
			newsender = session.createProducer(_state.mainQueue);
		}
		holder.setSender(newsender);
	}

	/**
	 * Global flag, default false, read at class load. getReusableSenderIfConfigured uses it.
	 */
	private static final boolean reuseAnonymousSender = YFCConfigurator
			.getInstance().getBooleanProperty("jms.sender.anonymous.reuse",
					false);

	/**
	 * Transacted: the session is cached in the context under a descriptor of the main server. If
	 * none is cached, one is borrowed from the pool and stored in the context. Otherwise only the
	 * destination is looked up again. Non-transacted: the session is always borrowed from the
	 * pool.
	 */
	private JMSSenderHolder connectToMainJMS(YFSEnvironment env)
			throws JMSException, NamingException {

		Session session = null;
		MessageProducer sender = null;
		YCPPoolableObjectKey objKey = null;
		boolean isFromPool = false;
		boolean isFromEnv = false;
		try {
			if (this.props.getTransacted()) {
				YFSContext ctx = null;
				JMSConfigurationDescriptor.JMSServer jmsProps = new JMSConfigurationDescriptor.JMSServer(this.props.getMainQcfLookup( ),
						this.props.getMainIcfName( ),
						this.props.getMainProviderURL( ),
						this.props.getIsJmsSecurityEnabled( ),
						this.props.getJmsSecurityProperties( ));

				if (env == null || (!(env instanceof YFSContext)))
					throw new MessagingException(
							"Environment passed should be an instance of YFSContext");
				ctx = (YFSContext) env;

				// A session found here was stored by an earlier send in the same context.
				session = (Session) ctx.getJMSSessionObject(jmsProps);

				if (session == null) {
					objKey = getMainJMSObjectKey( );
					cat.debug("getting a transacted session from the pool.");
					session = (Session) YCPJMSPoolManager.getInstance( )
							.borrowObject(objKey);
					isFromPool = true;

					sender = getReusableSenderIfConfigured(session,
							this._state.mainQueue);

					// Later sends in this transaction reuse this session, which is why send and
					// safeClose leave transacted sessions open.
					ctx.setJMSSessionObject(jmsProps, session);
				} else {
					isFromEnv = true;
					Context jmsCtx = getInitialDirContext(
							this.props.getMainIcfName( ),
							this.props.getMainProviderURL( ),props);
					this._state.mainQueue = (Destination) jmsCtx
							.lookup(this.props.getMainQueueName( ));
					sender = getReusableSenderIfConfigured(session,
							this._state.mainQueue);
					closeInitialDirContext(jmsCtx,this.props);
				}
			} else {
				objKey = getMainJMSObjectKey( );
				session = (Session) YCPJMSPoolManager.getInstance( )
						.borrowObject(objKey);
				isFromPool = true;
				sender = getReusableSenderIfConfigured(session,
						this._state.mainQueue);
			}
		} catch (JMSException e) {
			// A borrowed session is invalidated in the pool rather than returned. A failure before
			// any session was obtained drops the cached main connection and destination instead.
			if (isFromPool)
				YCPJMSPoolManager.getInstance( )
						.invalidateObject(objKey, session);
			else if (isFromEnv == false) {
				this._state.mainQueueConnection = null;
				this._state.mainQueue = null;
				this._state.isExternalConnection = false;
			}
			throw e;
		}
		return new JMSSenderHolder(session, sender);
	}

	/**
	 * A reusable anonymous producer is used only when the global flag is on, the flow is not agent
	 * API, and the session is a pooled YCPJMSSession. The destination is still passed in.
	 * Otherwise a new producer is created on the destination.
	 */
	private MessageProducer getReusableSenderIfConfigured(Session session,
			Destination queue) throws JMSException {
		if ((reuseAnonymousSender && !this.props.getIsAgentApi( ))
				&& session instanceof YCPJMSSession) {
			if (cat.isDebugEnabled( ))
				cat.debug("Fetching reusable anonymous Message Producer.");
			/* anonymous sender/producer /w destination per message */
			return ((YCPJMSSession) session).getReusableAnonymousSender(queue);
		}
		return session.createProducer(queue);
	}

	/**
	 * With pool reuse across services, the key describes the server by factory, lookup name and
	 * URL, plus a delegate that opens connections on demand. The state's own connection is
	 * cleared. Otherwise the key wraps the cached main connection, created first if missing or if
	 * newConnectionRequired says so, and the sub-flow name.
	 */
	private YCPPoolableObjectKey getMainJMSObjectKey( )
			throws NamingException, JMSException {
		Context jmsCtx = getInitialDirContext( this.props.getMainIcfName( ),
				this.props.getMainProviderURL( ), props );

		if (this.props.reuseSessionPoolAcrossServices( )) {
			this._state.mainQueueConnection = null;
			this._state.isExternalConnection = true;
			this._state.mainQueue = (Destination) jmsCtx
					.lookup(this.props.getMainQueueName( ));
			PoolableConnectionObjectKey objKey = new PoolableConnectionObjectKey(
					(boolean) this.props.getTransacted( ),
					new PoolableConnectionInfo(
							this.props.getMainIcfName( ),
							this.props.getMainQcfLookup( ),
							this.props.getMainProviderURL( ),
							new MyConnectionCreatorDelegate( this.props )));
			closeInitialDirContext(jmsCtx,this.props);
			return objKey;
		}

		if (this._state.mainQueueConnection == null
				|| newConnectionRequired( )) {

			// The context is closed here only when connecting or the lookup fails; on success it
			// is closed after the key is built.
			boolean resolved = false;
			try {
				ConnectionFactory qcFactory = getConnectionFactoryFromJNDI(jmsCtx,
						this.props.getMainQcfLookup( ));
				this._state.mainQueueConnection = (Connection) JMSResourceProxy
						.createConnection(this.props.getMainQcfLookup( ),
								qcFactory, this.props.getJmsSecurityProperties( ));

				this._state.mainQueue = (Destination) jmsCtx
						.lookup(this.props.getMainQueueName( ));
				this._state.isExternalConnection = true;
				resolved = true;
			} finally {
				if (!resolved) {
					try {
						closeInitialDirContext(jmsCtx, this.props);
					} catch (NamingException ne) {
						cat.verbose("Ignoring exception during context close", ne);
					}
				}
			}
		}

		YCPPoolableObjectKey objKey = new YCPPoolableObjectKey( );
		objKey.setIsExternal(this._state.isExternalConnection);
		objKey.setConfigObj(this._state.mainQueueConnection);
		objKey.setIsTransacted((boolean) this.props.getTransacted( ));
		objKey.setKey(this.props.getSubFlowName( ));
		objKey.setType("JMS");
		closeInitialDirContext(jmsCtx,this.props);
		return objKey;
	}

	/**
	 * Lets the pool open main-server connections on its own. Each call builds a JNDI context,
	 * looks up the factory, creates the connection and closes the context. Errors from closing the
	 * context are swallowed.
	 */
	static class MyConnectionCreatorDelegate implements
			PoolableConnectionInfo.ConnectionCreatorDelegate {

		JMSTransportProperties jmsTProps;

		MyConnectionCreatorDelegate(JMSTransportProperties props) {
			jmsTProps = props;
		}

		public Connection createConnection( ) throws NamingException,
				JMSException {

			InitialDirContext ct = null;
			try {
				ct = getInitialDirContext( );

				ConnectionFactory qcFactory = getConnectionFactory(ct);

				return (Connection) JMSResourceProxy.createConnection(jmsTProps
						.getMainQcfLookup( ), qcFactory, jmsTProps
						.getJmsSecurityProperties( ));

			} finally {
				try {
					if (ct != null)
						closeInitContext((InitialDirContext) ct);
				} catch (Exception e) {
				}
			}

		}

		private InitialDirContext getInitialDirContext( )
				throws NamingException {
			return JMSProducer.getInitialDirContext(jmsTProps.getMainIcfName( ),
					jmsTProps.getMainProviderURL( ),jmsTProps);
		}

		private ConnectionFactory getConnectionFactory(InitialDirContext ctx)
				throws NamingException {
			return JMSProducer.getConnectionFactoryFromJNDI(ctx, jmsTProps
					.getMainQcfLookup( ));
		}

		private void closeInitContext(InitialDirContext ctx)
				throws NamingException {
			JMSProducer.closeInitialDirContext(ctx,jmsTProps);
		}
	}

	/**
	 * Throws MessagingException "JMSProducer2", wrapping the exception that caused the failover,
	 * when no backup is configured; the test matches notifyFailure. Transacted sessions live in
	 * the context; non-transacted ones are created per attempt on a cached backup connection. The
	 * producer is always new.
	 */
	private JMSSenderHolder connectToBackupJMS(YFSEnvironment env, Exception e)
			throws NamingException, JMSException {

		String backUpUsed = System.getProperty("yfs.agent.backup." + this.props.getFlowName());
		if (!this.props.getFlowName().equals(backUpUsed) && !this.props.isBackupAvailable()) {
			throw new MessagingException(e, "JMSProducer2");
		}

		// Only logs the backup settings; nothing below depends on it.
		if (YFCLogUtil.isDebugEnabled()) {
			cat.debug("Using backup JMS Server for Service: "
					+ this.props.getFlowName());

			String qcf2Use = this.props.getBackupQcfLookup();
			String providerURL2Use = this.props.getBackupProviderURL();
			String icf2Use = this.props.getBackupIcfName();
			String queue2Use = this.props.getBackupQueueName();
			cat.debug("backupQcf is: [" + qcf2Use + "]" + " backupUrl is: ["
					+ providerURL2Use + "]" + " backupIcf is: [" + icf2Use
					+ "]" + " queueName is: [" + queue2Use + "]");
		}

		Session session;
		if (this.props.getTransacted()) {
			if (env == null || (!(env instanceof YFSContext)))
				throw new MessagingException(
						"Environment passed should be an instance of YFSContext");

			JMSConfigurationDescriptor.JMSServer jmsProps = new JMSConfigurationDescriptor.JMSServer(this.props.getBackupQcfLookup(),
					this.props.getBackupIcfName(),
					this.props.getBackupProviderURL(),
					this.props.getIsJmsSecurityEnabled(),
					this.props.getJmsSecurityProperties());

			YFSContext ctx = (YFSContext) env;
			session = (Session) ctx.getJMSSessionObject(jmsProps);
			if (session == null) {
				Context jmsCtx = getInitialDirContext(this.props
						.getBackupIcfName(), this.props.getBackupProviderURL(),props);
				ConnectionFactory qcFactory = getConnectionFactoryFromJNDI(
						jmsCtx, this.props.getBackupQcfLookup());
				Connection qc = (Connection) JMSResourceProxy
						.createConnection(this.props.getBackupQcfLookup(),
								qcFactory, this.props
										.getJmsSecurityProperties());
				// If createSession fails, it closes qc itself before rethrowing.
				session = createSession(qc);
				try {
					this._state.backupQueue = (Destination) jmsCtx
							.lookup(this.props.getBackupQueueName());
				} catch (NamingException ne) {
					// When the destination lookup fails, the new connection and the JNDI context
					// are closed, with their errors ignored, before the naming error is rethrown.
					try {
						qc.close();
					} catch (JMSException je) {
						cat.verbose("Ignoring exception during QueueConnection.close", je);
					}
					try {
						closeInitialDirContext(jmsCtx, this.props);
					} catch (NamingException ce) {
						cat.verbose("Ignoring exception during context close", ce);
					}
					throw ne;
				}

				YCPPoolableObjectKey objKey = new YCPPoolableObjectKey();
				objKey.setIsExternal(true);
				objKey.setConfigObj(qc);
				objKey.setIsTransacted(this.props.getTransacted());
				objKey.setKey(this.props.getSubFlowName());
				objKey.setType("JMS");
				// The session is wrapped with a key pointing at its own connection and stored in
				// the context, so later transactional sends reuse it.
				session = new YCPJMSSession(objKey, session, false);
				ctx.setJMSSessionObject(jmsProps, session);
				closeInitialDirContext(jmsCtx,this.props);
			} else {
				// The context already holds a session, but notifyFailure may have cleared the
				// cached destination, so it is looked up again.
				if (this._state.backupQueue == null) {
					Context jmsCtx = getInitialDirContext(this.props
							.getBackupIcfName(), this.props
							.getBackupProviderURL(),props);
					this._state.backupQueue = (Destination) jmsCtx
							.lookup(this.props.getBackupQueueName());
					closeInitialDirContext(jmsCtx,this.props);
				}
			}
		} else {

			if (this._state.backupQueueConnection == null) {
				Context jmsCtx = getInitialDirContext(this.props
						.getBackupIcfName(), this.props.getBackupProviderURL(),props);
				ConnectionFactory qcFactory = getConnectionFactoryFromJNDI(
						jmsCtx, this.props.getBackupQcfLookup());

				// Unlike the transacted path, this call does not pass the factory lookup name.
				Connection qc = (Connection) JMSResourceProxy
						.createConnection(qcFactory, this.props
								.getJmsSecurityProperties());


				this._state.backupQueue = (Destination) jmsCtx
						.lookup(this.props.getBackupQueueName());
				this._state.backupQueueConnection = qc;
				closeInitialDirContext(jmsCtx,this.props);
			} else if (this._state.backupQueue == null) {

				Context jmsCtx = getInitialDirContext(this.props
						.getBackupIcfName(), this.props.getBackupProviderURL(),props);
				this._state.backupQueue = (Destination) jmsCtx
						.lookup(this.props.getBackupQueueName());
				closeInitialDirContext(jmsCtx,this.props);
			}


			
			// A new session per attempt on the shared backup connection; safeClose later closes
			// both.
			session = createSession(this._state.backupQueueConnection);

		}
		MessageProducer sender = session.createProducer(this._state.backupQueue);

		return new JMSSenderHolder(session, sender);
	}

	/**
	 * Uses the transacted flag from the properties with AUTO_ACKNOWLEDGE, which JMS ignores for
	 * transacted sessions. On failure it closes the connection and rethrows the original error, so
	 * callers need not close it.
	 */
	private Session createSession(Connection qc) throws JMSException {

		try {
			Session session = qc.createSession(this.props.getTransacted(),
					Session.AUTO_ACKNOWLEDGE);
			return session;
		} catch (JMSException origErr) {
			try {

				long start = MessageUtil.starTimer();
				qc.close();
				if (MessageUtil.isJMSDebuggerEnabled()) {
					long timeTaken = MessageUtil.endTimer(start);

					MessageUtil.logJMSDebugMessage(cat,
							"JMS Connection  " + qc + " closed in "
									+ timeTaken + " ms");
				}
			} catch (JMSException ex) {
				cat.verbose(
						"Failed to close queue connection from createSession",
						ex);
			}

			throw origErr;

		}
	}

	private interface JMSRetryCallback {

		public Object retry() throws RetryException;
	}

	/**
	 * Default 1000, read at class load. It is passed to the per-thread debug counter and printed
	 * in its summary line.
	 */
	private static int JMS_LOG_SEND_AFTER = YFCConfigurator.getInstance()
			.getIntProperty("jms.debug.send.interval.perthread", 1000);

	/**
	 * Created only when the JMS debugger is enabled at class load; otherwise it stays null and
	 * send timing is not logged.
	 */
	private static DebuggerStatement debugStatMessageSend = null;
	static {
		if (MessageUtil.isJMSDebuggerEnabled()) {
			debugStatMessageSend = new DebuggerStatement.CountBasedDebugStatementPerThread(
					JMS_LOG_SEND_AFTER);
		}
	}

	/**
	 * Accepts only JMSServiceMessage; any other type is logged and rejected with
	 * MessagingException "JMSProducer4". It builds the message, then sets time to live,
	 * identifier, delivery mode and headers, sends it, and records the id. JMS errors become
	 * RetryException.
	 */
	private void sendJMSMessage(YFSEnvironment env, ServiceMessage msg,
			Session session, MessageProducer sender,final JMSMessageIDHolder msgIdHldr)
			throws IOException, RetryException {

		try {
			if (msg instanceof JMSServiceMessage) {

				cat.debug("Sending Message to the Messaging system");
				if (env instanceof YFSContext) {
					if (!this.suppressAppContextInfo) {
						cat.debug(
								"setting application context info on the jms message..");
						AppContextInfoUtil.setAppContextInfoOnServiceMessage(
								(YFSContext) env, msg);
					}
				}

				Message m = null;
				long start = System.currentTimeMillis();
				if (this.props.getCompressable()) {
					m = MessageUtil.getZippedOutboundMessage(
							session, (JMSServiceMessage) msg);
				} else {
					m = MessageUtil.getOutboundMessage(
							session, (JMSServiceMessage) msg);
				}

				// The configured time to live is in seconds. Example: 30 becomes 30000 ms on both
				// the message and the producer, and that value is passed to send.
				long timeToLive = setAndGetTimeToLive(m,sender,this.props.getTimeToLive());
				
				// Setting MESSAGEID property
				if (!YFCCommon.isVoid(msg.getMessageId())) {
					m.setStringProperty("MESSAGEID", msg.getMessageId());
				} else if (!YFCCommon.isVoid(msg.getCorrelationID())) {
					m.setStringProperty("MESSAGEID", msg.getCorrelationID());
					msg.setMessageId(msg.getCorrelationID());
				}
				
				// for Tibco the delivery mode is set on the sender as well

				String icf = this.props.getMainIcfName( );
				if(this.props.isBackupInUse( ))
					icf =this.props.getBackupIcfName( );
				
				// Agent API flows are always non-persistent. For one specific factory class, the
				// mode is set on both producer and message. Other flows set it only on the
				// message. send passes the message's mode explicitly, so that value is the one
				// used.
				if (this.props.getIsAgentApi()) {
					sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
					m.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
				} else if ("com.tibco.tibjms.naming.TibjmsInitialContextFactory"
						.equals(icf)) {
					if (this.props.getPersistent())
					{
						sender.setDeliveryMode(DeliveryMode.PERSISTENT);
						m.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
					}
					else
					{ 
						sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
						m.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
					}
				} else if (this.props.getPersistent( )) {
					m.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
				} else {
					if (!this.props.getIsAgentApi( )) {
						m.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
					}
				}
				Properties headerProps = this.props.getHeaderProperties( );
				m.setStringProperty("FlowName", msg.getFlowName( ));
				m.setStringProperty("SubFlowName", msg.getSubFlowName( ));

				Document doc;
				YFCDocument inDoc = null;
				// The payload is parsed only to detect an EOF root element and to evaluate xml:
				// header values. Non-XML data leaves inDoc null and is still sent.
				doc = msg.getXMLDoc( );
				if (doc != null) {
					inDoc = YFCDocument.getDocumentFor(doc);
				} else {
					try {
						inDoc = YFCDocument.parse((String) msg.getXMLData( ));
					} catch (SAXException ex) {
						cat.debug("Sending non-XML data to JMS Queue");
						if (YFCLogUtil.isVerboseEnabled( ))
							cat.verbose(
									"SAXException while parsing msg.getXMLData() [ignored]",
									ex);
					} catch (IOException ex) {
						cat.fatal( G11N.getString(
										"resources/afc",
										"IOException while parsing msg.getXMLData()"),
								ex);
					}
				}

				// A payload whose root element is named EOF is tagged with MessageType=EOF.
				if (null != inDoc
						&& "EOF".equals(inDoc.getDocumentElement( )
								.getNodeName( ))) {
					m.setStringProperty("MessageType", "EOF");
				}

				if (headerProps != null) {
					Enumeration e = headerProps.propertyNames( );
					while (e.hasMoreElements( )) {
						String key = (String) e.nextElement( );
						// Keys and values are resolved through YFCVariableResolver first. A value
						// starting with "xml:" is evaluated against the payload's root element
						// without creating nodes. A missing document or an empty result yields an
						// empty string. Other values are set as resolved.
						String resolvedKey = YFCVariableResolver
								.getResolvedString(key, false);
						String value = YFCVariableResolver.getResolvedString(
								(String) headerProps.getProperty(key), false);
						if (value.startsWith("xml:")) {
							XMLPeon xmlPeon = new XMLPeon(value);
							xmlPeon.setCreateNodes(false);
							String xmlValue = inDoc == null ? null : xmlPeon
									.getValue(inDoc
											.getDocumentElement( ));
							if (!YFCCommon.isVoid(xmlValue)) {
								m.setStringProperty(resolvedKey, xmlValue);
							} else
								m.setStringProperty(resolvedKey, "");
						} else {
							m.setStringProperty(resolvedKey, value);
						}
					}
				}

				// Busy while the send blocks, so the auto exit monitor sees it from another thread.
				this._isWaiting = false;

				// The busy flag was cleared just before this point, so monitors see the producer
				// as busy for the whole blocking send.
				long start1 = MessageUtil.starTimer();
				sender.send(m, m.getJMSDeliveryMode(), m.getJMSPriority(), timeToLive);
				// The destination name comes from the Queue, or failing that the Topic, and errors
				// while reading it are ignored. Calls are registered under flow name plus
				// destination, and a total-time line is logged whenever registerCall returns a
				// result.
				if(MessageUtil.isJMSDebuggerEnabled() && debugStatMessageSend!=null) {
						long timeTaken  = MessageUtil.endTimer(start1);
						String qNameStr = null;
						
						try {
							Destination destination = sender.getDestination();
							if(destination!=null && (destination instanceof Queue)){
								qNameStr = ((Queue) destination).getQueueName();
							}
							if((YFCObject.isVoid(qNameStr))	&& destination!=null && (destination instanceof Topic)){
								qNameStr = ((Topic) destination).getTopicName();
							}
						} catch(Exception e ) {}
						
						if(!YFCCommon.isVoid(qNameStr)) {
							DebuggerStatement.LogResult logRes = debugStatMessageSend.registerCall(timeTaken, msg.getFlowName() +"_"+ qNameStr);
							if (logRes!=null) {
								MessageUtil.logJMSDebugMessage(cat,
										"Producer.send() to Destination:"+qNameStr+" in service:" + msg.getFlowName() + ", took total "
										+logRes.getTotalTime()+" ms for "+JMS_LOG_SEND_AFTER+" send(s).")  ;
							}
						} else {
							MessageUtil.logJMSDebugMessage( cat, "Producer.send() in service:"+msg.getFlowName()+" took "+timeTaken +" ms. Destination name not found.");
						}
				}
				// JMS assigns the message id during send, so it is read only after send returns.
				if(msgIdHldr!=null) {
					msgIdHldr.setJmsMessageID(m.getJMSMessageID());
				}
				
				this._beginWaiting = System.currentTimeMillis( );
				this._isWaiting = true;
				cat.debug("Sent message successfully");
				if (cat.isVerboseEnabled( ))
					cat.verbose("Sent JMSMessage ID:" + m.getJMSMessageID( ));

			} else {
				cat.fatal(G11N.getString(
						"resources/afc",
						"Producer received unexpected message type"));
				throw new MessagingException("JMSProducer4");
			}
		} catch (JMSException e) {

			throw new RetryException(e);
		} finally {
			// Restores the idle flag and timestamp when a failure happened after the busy flag was
			// cleared.
			if (!this._isWaiting) {
				this._beginWaiting = System.currentTimeMillis( );
				this._isWaiting = true;
			}
		}
	}

	public void startService( ) throws MessagingException {
	}

	public void stopService( ) throws MessagingException {
	}

	/*
	 * Private Methods
	 */

	private static ConnectionFactory getConnectionFactoryFromJNDI(
			Context ctx, String name) throws NamingException {
        // Looks up the connection factory by name and casts it. Naming errors propagate unchanged.
        ConnectionFactory factory= null;
        try {
            factory = (ConnectionFactory)ctx.lookup(name);
            cat.debug("Retrieved Queue Connection Factory: " + name + " from JNDI");
        } catch (NamingException e) {
        	throw e;
		}
        return (factory);
	}

	/**
	 * Builds a JNDI environment with factory, URL and referral set to "throw". Credentials come
	 * from the first match: JNDI security, then queue security (both read from the security
	 * properties, with missing values as empty strings), then both system-level userid and
	 * password if non-empty. The Java system property USE_APPSERVER_CONTEXT discards this
	 * environment.
	 */
	private static InitialDirContext getInitialDirContext(
			 String icf, String url,JMSTransportProperties props)
			  throws NamingException {

		InitialDirContext ctx= null;		
		Hashtable environment = new Hashtable();
		environment.put( Context.INITIAL_CONTEXT_FACTORY, icf);
		environment.put( Context.PROVIDER_URL,  url );
		environment.put( Context.REFERRAL, "throw" );

		String sUserName = YFSSystem.getProperty("sci.queuebasedsecurity.userid");
		String sPassword = YFSSystem.getProperty("sci.queuebasedsecurity.password");

		if (props.getJmsSecurityProperties() != null
				&& props.getIsJmsSecurityEnabled()
				&& "Y".equals(props.getJmsSecurityProperties().get(
						"isJNDISecEnabled"))) {
			environment
					.put(Context.SECURITY_PRINCIPAL, props
							.getJmsSecurityProperties().get(
									Context.SECURITY_PRINCIPAL) == null ? ""
							: props.getJmsSecurityProperties().get(
									Context.SECURITY_PRINCIPAL));
			environment.put(Context.SECURITY_CREDENTIALS, props
					.getJmsSecurityProperties().get(
							Context.SECURITY_CREDENTIALS) == null ? "" : props
					.getJmsSecurityProperties().get(
							Context.SECURITY_CREDENTIALS));
			// Only the two security-property paths copy the remaining security properties into the
			// environment.
			populateAdditionalJMSSecurityProperties(props, environment);

		} else if (props.getJmsSecurityProperties() != null
				&& props.getIsJmsSecurityEnabled()
				&& "Y".equals(props.getJmsSecurityProperties().get(
						"isQueueSecEnabled"))) {
			environment.put(Context.SECURITY_PRINCIPAL, props
					.getJmsSecurityProperties().get("sci.queuebasedsecurity.userid") == null ? ""
					: props.getJmsSecurityProperties().get(
							"sci.queuebasedsecurity.userid"));

			environment.put(Context.SECURITY_CREDENTIALS, props
					.getJmsSecurityProperties().get(
							"sci.queuebasedsecurity.password") == null ? "" : props
					.getJmsSecurityProperties().get(
							"sci.queuebasedsecurity.password"));
			populateAdditionalJMSSecurityProperties(props, environment);

		} else if (!YFCCommon.isVoid(sUserName)
				&& !YFCCommon.isVoid(sPassword)) {
			environment.put(Context.SECURITY_PRINCIPAL, sUserName);
			environment.put(Context.SECURITY_CREDENTIALS, sPassword);
		}

		if (Boolean.getBoolean("USE_APPSERVER_CONTEXT")) {
			cat.info("Using appservers context.");
			ctx = new InitialDirContext();
		} else {
			ctx = new InitialDirContext( environment );
		}
		

	  	return (ctx);
	}

	/**
	 * Read from other threads; the field is volatile so they see the latest value.
	 */
	public boolean isWaiting() {
		return this._isWaiting;
	}

	/**
	 * Milliseconds since the producer last became idle. During a send it still counts from the
	 * previous idle start.
	 */
	public long timeSpentWaiting() {
		return System.currentTimeMillis() - this._beginWaiting;
	}

	/**
	 * A missing connection always needs a new one. A cached one is replaced only for
	 * non-transacted agent API flows with yfs.jms.session.disable.pooling true. Example: such a
	 * flow creates a new connection on every getMainJMSObjectKey call.
	 */
	private boolean newConnectionRequired( ) {
		if (this._state.mainQueueConnection == null) return true;   		
  		if (props.getIsAgentApi( ) && !props.getTransacted( )) {
  			String sessionPoolDisabled = YFCConfigurator.getInstance( ).getProperty( "yfs.jms.session.disable.pooling" );
  			if (Utils.isTrue( sessionPoolDisabled ))
  				return true;
  			
  			return false;
  		
  		}
  		return false;
	}
	
	/**
	 * Copies every security property into the JNDI environment except the four credential keys,
	 * which the caller has already placed under the standard names.
	 */
	private static void populateAdditionalJMSSecurityProperties(
			JMSTransportProperties props, final Hashtable environment) {
		Iterator<String> iter = props
				.getJmsSecurityProperties().keySet().iterator();
		while (iter.hasNext()) {
			String nextKey = (String) iter.next();
			if ("java.naming.security.principal".equals(nextKey)
					|| "java.naming.security.credentials".equals(nextKey)
					|| "sci.queuebasedsecurity.userid".equals(nextKey)
					|| "sci.queuebasedsecurity.password".equals(nextKey))
				continue;
			environment.put(nextKey, props.getJmsSecurityProperties().get(
					nextKey));
		}
	}
	
	private static void closeInitialDirContext(Context jmsCtx,JMSTransportProperties props)
			throws NamingException {
		if(!props.getIsJmsSecurityEnabled())
			jmsCtx.close();
		else if (CLOSE_SECURE_JNDI_CONTEXT)
		{
			jmsCtx.close();
		}
	}
	
	/**
	 * The time is given in seconds and multiplied by 1000. Example: 0 yields 0, which JMS treats
	 * as no expiry.
	 */
	private long setAndGetTimeToLive(Message msg, MessageProducer producer, long time) throws JMSException{
		long real = time*1000; 
		msg.setJMSExpiration(real);
		producer.setTimeToLive(real);
		return real;
	}
}
