/*
 * Pulls text messages from a JMS queue or topic on a dedicated thread and hands each one to a
 * JMSContextMediator. It commits or rolls back the session around each message and can send the
 * processed document to a reply destination. startService launches run, which loops on a blocking
 * receive while isRunning holds; initialize or a later reconnect builds the connection, session
 * and consumer through setUpConnection. Receive failures are wrapped as RetryConsumerException and
 * either lead agents to a backup server or are retried with doubling waits until the connection
 * returns. stopService, notifySuspend and the connection exception listener reach the running
 * thread through isRunning, wait/notify on this object, the connectionResetDone flag and the
 * consumerDone condition.
 */
package com.pelmevel.interop.services.jms;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.util.threads.ConditionVar;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCVariableResolver;
import com.pelmevel.yfs.japi.YFSException;

import java.io.IOException;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TransactionRolledBackException;
import javax.naming.Context;
import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * JMS Transport Receiver. Receives Messages from the incoming queue and passes
 * them to the mediator for processing. Manages the session for the incoming
 * Queue and commits it when the message was processed successfully. On
 * connection failures the receiver is reconnected, optionally switching to a
 * backup JMS server.
 */
class JMSConsumer implements Runnable, Service, MessageListener {

	/**
	 * Starting delay in milliseconds for the doubling reconnect wait used when the backup path is
	 * not taken. It is read once per class load and is 128 if unset.
	 */
	private static final int MIN_RETRY_INTERVAL = YFCConfigurator
			.getInstance().getIntProperty("yfs.jms.backup.minRetryInterval",
					128);
	/**
	 * session, receiver and qConnection are replaced together by reconnectForRetry and cleared
	 * together by onConnectionReset. A null receiver is what tells run to reconnect before the
	 * next receive.
	 */
	private Session session;

	private Destination queue;

	private MessageConsumer receiver;
	private JMSContextMediator mediator;
	private JMSTransportProperties tspProps;
	private Thread consumerThread;
	/**
	 * Written by startService, stopService and notifySuspend on other threads and read by run's
	 * loop and retry loops. Clearing it ends the loop once the current receive or wait returns.
	 */
	private boolean isRunning;
	private Connection qConnection;
	private Context ctx;
	/**
	 * Set false at the top of each loop pass and true when run exits and during backup reconnect
	 * attempts. stopService waits on it before closing the session; it starts true, so stopping a
	 * consumer that never ran does not wait.
	 */
	private ConditionVar consumerDone;

	/**
	 * Marks a receive or reconnect failure that run may retry. It keeps the original JMS, naming
	 * or runtime exception so it can be rethrown unchanged once retrying stops.
	 */
	private class RetryConsumerException extends Exception {

		private Exception _containedEx;

		public RetryConsumerException(Exception e) {
			super(e);
			_containedEx = e;
		}

		public Exception getContainedException() {
			return _containedEx;
		}
	}

	/**
	 * _isBackupAvailable is fixed by initBackUpJMS. _isRunningOnBackup is set through
	 * isRunningOnBackup and passed to reconnectContext. _isWaiting and _beginWaiting feed
	 * isWaiting and timeSpentWaiting.
	 */
	private boolean _isBackupAvailable = false;
	private boolean _isRunningOnBackup = false;
	private boolean _isWaiting = false;
	private long _beginWaiting = 0L;
	/**
	 * Set by ReceivingQueueConnectionListener and consumed by run at the start of its next loop
	 * pass, which tears the connection down and clears the flag.
	 */
	private boolean connectionResetDone = false;
	
	private static YFCLogCategory cat = YFCLogCategory
			.instance(JMSConsumer.class);

	/**
	 * Longest time one receive call blocks, in milliseconds. The default of 1800000 is 30 minutes,
	 * after which receive returns null and onMessage rolls the session back.
	 */
	private static long _receiverTimeout = YFCConfigurator.getInstance()
			.getLongProperty("yantra.jms.receive.timeout", 1800000);
	/**
	 * How long stopService waits for the consumer thread before forcing a rollback. It defaults to
	 * 0 and is handed as is to ConditionVar.waitForTrue.
	 */
	private static long _shutdownWaitTimeout = YFCConfigurator.getInstance()
			.getLongProperty("yantra.shutdown.wait.timeout", 0);

	/**
	 *
	 * @param ctx
	 * @param qc
	 * @param props
	 * @param m
	 * @throws com.pelmevel.interop.services.MessagingException
	 * @throws com.pelmevel.interop.services.ServiceException
	 */
	public JMSConsumer(Context ctx, Connection qc, JMSTransportProperties props,
			JMSContextMediator m) throws MessagingException, ServiceException {

		// No connection is opened here; initialize or run does that. initBackUpJMS reads tspProps,
		// so it runs after the fields are set.
		mediator = m;
		tspProps = props;
		this.ctx = ctx;
		this.qConnection = qc;
		consumerDone = new ConditionVar(true);
		mediator.registerService(this);
		initBackUpJMS();
	}

	/**
	 * Returns the unique Service Object identifier
	 *
	 * @return The unique Service Object identifier
	 */
	public String getServiceId() {
		// The sub-flow name serves as the service id and also names the consumer thread and the
		// durable-name and noLocal configuration keys.
		return tspProps.getSubFlowName();
	}

	/**
	 * Returns the Service Descriptor for the current service object.
	 *
	 * @return the Service Descriptor for the current service object.
	 */
	public ServiceDescriptor getServiceDescriptor() {
		// A new descriptor is built from the current properties on each call.
		return new JMSServiceDescriptor(tspProps);
	}

	/**
	 * Returns the transport properties for this object
	 *
	 * @return the transport properties for this object.
	 */
	public JMSTransportProperties getTransportProperties() {
		return tspProps;
	}

	/**
	 * Sets the transport properties for this object.
	 *
	 * @param p
	 *            the transport properties for this object.
	 */
	public void setTransportProperties(JMSTransportProperties p) {
		this.tspProps = p;
	}

	/**
	 * Acknowledges retrieval of the message by the server. This should be
	 * called at the end of a service transaction. The Session pertaining to
	 * this particular transaction is comitted (transacted sessions).
	 *
	 * @exception javax.jms.JMSException
	 *                occurs when committing the session.
	 */
	public void acknowledgeSuccess() throws javax.jms.JMSException {
		// Does nothing before a session exists or after stopService cleared it. Non-transacted
		// AUTO_ACKNOWLEDGE sessions acknowledge on receive, so only transacted ones commit.
		cat.debug("Commiting to session on successful ackowledgement");
		if (session == null)
			return;
		if (session.getTransacted()) {
			session.commit();
		}
	}

	/**
	 * Notify suspend notification.
	 *
	 * @exception javax.jms.JMSException
	 *                occurs when rolling back transaction.
	 */
	public void notifySuspend() throws javax.jms.JMSException {
		cat.info(G11N.getString("resources/afc",
				"Rolling back transaction due to suspend notification"));
		// isRunning is cleared before the notify, so a retry wait in run wakes, sees the stop and
		// ends the loop instead of reconnecting.
		isRunning = false;
		cat.debug("Notifying server of stopped status");
		notifyWaitingThread();
		if (session == null)
			return;
		if (session.getTransacted()) {
			session.rollback();
		}
	}

	/**
	 * Acknowledges failure to process message successfully.
	 */
	public void acknowledgeFailure() throws javax.jms.JMSException {
		cat
				.warn(G11N
						.getString("resources/afc",
								"Message has not been successfully processed, rolling back"));
		if (session == null)
			return;
		if (session.getTransacted()) {
			session.rollback();
		}
	}

	/**
	 * Processes a received message. A null message rolls back the session.
	 */
	public void onMessage(javax.jms.Message m) {

		// receive returns null on timeout or when the consumer is closed; rolling back then
		// discards uncommitted work. If session is null, the resulting exception is only logged.
		if (m == null) {
			try {
				session.rollback();
			} catch (Exception ee) {
				cat.debug("Exception occured in onMessage:" + ee.getMessage());
			}
			return;
		}

		if (m instanceof TextMessage) {
			try {

				cat.debug("received a text message");

				if (cat.isVerboseEnabled()) {
					cat.verbose("message content is: "
							+ ((TextMessage) m).getText());
				}
				// Chooses which MessageUtil factory builds the service message, depending on
				// whether the correlation id should mirror the message id.
				boolean isCorrelationIdSameAsMsgId = tspProps.isCorrelationIdSameAsMsgId();
				JMSServiceMessage msg = null;
				if(isCorrelationIdSameAsMsgId)
				msg = MessageUtil.createServiceMessage((TextMessage) m, true);
				else
				msg = MessageUtil.createServiceMessage((TextMessage) m);
				// Processing happens before the reply and the commit, so an exception here skips
				// both and leaves the session uncommitted. Exceptions are only logged, not
				// rethrown, so run keeps receiving.
				mediator.processMessage(this, msg);
				// Headers are copied onto msg after processing, so they are present when
				// processReplyQ builds the reply from it.
				if(tspProps.isCopyHeaderPropsToReplyQ()) {
				    MessageUtil.copyHeaders(m, msg);
				}
				processReplyQ(msg);

				// The commit comes last, so the consumed message and any reply sent on the same
				// transacted session are committed together.
				if (session.getTransacted()) {
					session.commit();
				}
			} // catch java.jms exception
			catch (javax.jms.JMSException e) {
				cat
						.fatal(
								G11N
										.getString(
												"resources/afc",
												"JMS Exception while commiting to the session perhaps"),
								e);
				Exception le = e.getLinkedException();
				if (le != null) {
					cat.fatal(G11N.getString("resources/afc",
							"Linked exception\twas: "), le);
				}
			} catch (ServiceException e) {
				cat
						.fatal(
								G11N
										.getString("resources/afc",
												"Could not process message successfully"),
								e);
			} catch (Exception e) {
				cat
						.fatal(
								G11N
										.getString(
												"resources/afc",
												"Could not process message successfully - Exception thrown "),
								e);
			}
		} // found a non text message
		else {
			// Non-text messages are only logged with their header fields; nothing commits or rolls
			// back here.
			cat.fatal(G11N.getString("resources/afc",
					"Received message is not an instance of a text message: {1}",
					new String[] { m.getClass().toString() }));
			try {
				cat.error("message ID : " + m.getJMSMessageID());
				cat.error("destination : " + m.getJMSDestination());
				cat.error("message timestamp : " + m.getJMSTimestamp());
				cat.error("correlation ID : " + m.getJMSCorrelationID());
				cat.error("deliveryMode : " + m.getJMSDeliveryMode());
				cat.error("message type supplied by the client : "
						+ m.getJMSType());
			} catch (javax.jms.JMSException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts the Consumer thread.
	 *
	 * @exception MessagingException
	 *                occurs if the service could not be started successfully
	 */
	public void startService() throws MessagingException {
		// isRunning must be set before start, so the new thread's first loop check does not see
		// false and exit at once.
		consumerThread = new Thread(this);
		isRunning = true;
		consumerThread.start();
	}

	/**
	 * Stops the service, by closing the receiver, waiting for the Consumer
	 * thread to finish and closing the session.
	 *
	 * @exception MessagingException
	 *                if the JMS Consumer could not be stopped cleanly.
	 */
	public void stopService() throws MessagingException {
		try {

			String subFlowName = tspProps.getSubFlowName();
			String flowName = tspProps.getFlowName();

			cat.info(G11N
					.getString("resources/afc",
							"Stopping JMS consumer for subFlow [{1}] in Flow [{2}]",
							new String[] { subFlowName, flowName }));
			// The flag is cleared and waiters are woken before the receiver closes. A thread
			// sleeping in a retry wait then stops at once, and under JMS a receive blocked on the
			// closed consumer returns.
			isRunning = false;
			cat.debug("Notifying server of stopped status");
			notifyWaitingThread();

			cat.debug("Closing the queue receiver");
			if (receiver != null)
				receiver.close();
			receiver = null;

			cat.debug("Successfully closed the queue receiver");

			cat.debug("Waiting for the consumer thread to finish");
			// Waits up to _shutdownWaitTimeout for run to reach consumerDone.setTrue in its
			// finally block.
			consumerDone.waitForTrue(_shutdownWaitTimeout);
			
			// If the consumer has not finished yet, roll back the session so that
			// the messages received so far are not lost.
			if (!consumerDone.isTrue()) {
				if (session != null) {
					try {
						acknowledgeFailure();
					} catch (Exception e) {
						cat.debug("Failed to rollback the session....");
					}
				}
			}
			
			cat.debug("Closing the session for this consumer");
			// The session is closed even if the rollback above failed. A JMSException is rethrown
			// as MessagingException, while an interrupt during the wait is only logged.
			if (session != null)
				session.close();
			session = null;
			cat.debug("Consumer thread has completed successfully");
		} // any jms exception.
		catch (JMSException e) {
			cat
					.fatal(G11N.getString("resources/afc",
							"Could not stop the consumer cleanly"));
			Exception le = e.getLinkedException();
			if (le != null) {
				cat.fatal(G11N.getString("resources/afc",
						"Linked exception\twas: "), le);
			}
			throw new MessagingException(e, "JMSConsumer3");
		} catch (InterruptedException e) {
			cat
					.fatal(
							G11N
									.getString("resources/afc",
											"Interrupted exception while waiting for consumer to finish"),
							e);
		}
	}

	/**
	 * Connects at once when a context and connection were supplied. Without them receiver stays
	 * null, so the first pass of run calls reconnectForRetry. Naming and JMS failures are logged,
	 * not thrown, leaving the same null receiver for run to repair.
	 */
	public void initialize() throws MessagingException {
		try {
			if (ctx == null || qConnection == null) {
				cat
				.debug("Initial connection failed, will retry on per-thread basis");
				return;
			}
			cat.debug("Setting up a message receiver");
			setUpConnection();
		} catch (NamingException e) {
			cat
					.fatal(
							G11N
									.getString(
											"resources/afc",
											"Naming exception while configuring JMS Consumer"),
							e);
		} catch (JMSException e) {
			cat
					.fatal(G11N
							.getString("resources/afc",
									"JMS Exception while configuring JMS Consumer"));
			Exception le = e.getLinkedException();
			if (le != null) {
				cat.fatal(G11N.getString("resources/afc",
						"Linked exception\twas: "), le);
			}
		}
	}

	/**
	 * Wakes a thread parked in waitForNotification; notifyAll needs this object's monitor, hence
	 * the synchronized block.
	 */
	private void notifyWaitingThread() {
		synchronized (this) {
			this.notifyAll();
		}
	}

	/**
	 * Sleeps up to ms milliseconds or until notifyWaitingThread runs. An interrupt just ends the
	 * wait early, and callers recheck isRunning afterwards.
	 */
	private void waitForNotification(long ms) {
		try {
			synchronized (this) {
				this.wait(ms);
			}
		} catch (InterruptedException ie) {
		}
	}

	/**
	 * Receives messages and passes them to the mediator for processing. If the
	 * connection fails, reconnects to the JMS server, switching to a backup
	 * JMS server for agents when one is available.
	 */
	public void run() {

		// Appending the sub-flow name tells consumer threads apart. The flow is registered under
		// AGENTS or FLOWS here and removed in the finally block.
		Thread.currentThread().setName(
				Thread.currentThread().getName() + "_"
						+ tspProps.getSubFlowName());
		boolean isAgent = tspProps.getIsAgentApi();
		if(isAgent) {
			YFCLogRegistry.add("AGENTS", tspProps.getFlowName());
		} else {
			YFCLogRegistry.add("FLOWS", tspProps.getFlowName());
		}
		try {

			// Both persist across loop passes and are reset only after a receive returns normally,
			// so repeated failures keep counting and backing off.
			int retryCount = 0;
			long retryInterval = MIN_RETRY_INTERVAL;

			while (isRunning) {
				consumerDone.setFalse();
				Message m = null;
				try {
					// The exception listener only sets a flag; the teardown happens here on the
					// consumer thread. Nulling the receiver makes the next check reconnect.
					if(connectionResetDone) {
						onConnectionReset();
						connectionResetDone = false;
					}
					// A null receiver means no connection yet or one just torn down. A failed
					// reconnect goes straight into the retry handling below.
					if (receiver == null) {
						RetryConsumerException ex = reconnectForRetry();
						if (ex != null) {
							throw ex;
						}
					}
					// _beginWaiting is stamped before each receive, so timeSpentWaiting measures
					// the current block; _isWaiting is cleared only when receive returns normally.
					_isWaiting = true;
					_beginWaiting = System.currentTimeMillis();
					try {
						// Blocks up to _receiverTimeout. A null result on timeout is still passed
						// to onMessage, which rolls back.
						m = receiver.receive(_receiverTimeout);
					}
					catch (JMSException e) {
						throw new RetryConsumerException(e);
					}
					catch(RuntimeException e) {
						// Reconnect also on WebSphere SIB errors; the exception class is
						// checked by name so there is no compile-time dependency on it.
						if(
								"com.ibm.websphere.sib.exception.SIErrorException".equals(e.getClass().getName())) {
							throw new RetryConsumerException(e);
						} else {
							// ReThrow exception
							cat.warn("Got RuntimeException. Not attempting retry ");
							// This exception escapes run entirely; the finally block still sets
							// consumerDone and removes the log registration.
							throw e;
						}
					} // end catch
					_isWaiting = false;
					// Any normal return from receive, even a null one, resets the counters. The
					// next failure then starts again from zero retries and MIN_RETRY_INTERVAL.
					retryCount = 0;
					retryInterval = MIN_RETRY_INTERVAL;

					if (m != null)
						cat.debug("Received JMSMessage ID: ["
								+ m.getJMSMessageID() + "]");
					onMessage(m);
				} catch (TransactionRolledBackException e) {
					cat
							.warn(G11N
									.getString("resources/afc",
											"Did not recieve any messages for the transaction time out period in this session, doing a rollback on the session"));
					try {
						// The session is rolled back and the loop goes on to its next pass;
						// rollback failures are ignored.
						session.rollback();
					} catch (Exception ee) {
						cat.verbose("Ignoring exception during session rollback", ee);
					}
				} catch (RetryConsumerException retryex) {
					// Agents take the backup path while a backup is configured, they are still
					// running and they are not yet on the backup. Other consumers retry with
					// doubling waits only when receiver retry is enabled.
					Exception ex = retryex.getContainedException();
					// Enable backup-mode only if JMS Agent.
					if (isRunning && _isBackupAvailable && !_isRunningOnBackup
							&& isAgent) {
						cat.error(ex);
						String retryCt = String.valueOf(tspProps
								.getRetryCount());
						cat
								.warn(G11N
										.getString("resources/afc",
												"Exception during receiving. Will retry {1} times",
												new String[] { retryCt }));
						// Each pass waits the fixed getRetryInterval, then tries one reconnect;
						// success sets ex to null and receiving resumes. Failure while running
						// leads to the backup switch below in that same pass. If retryCount
						// already equals getRetryCount, no attempt is made and ex is rethrown
						// below.
						for (; isRunning && ex != null
								&& retryCount < tspProps.getRetryCount(); retryCount++) {

							cat
									.warn("Exception during receiving. Will retry in "
											+ tspProps.getRetryInterval()
											+ "ms");
							if (YFCLogUtil.isDebugEnabled()) {
								cat.debug(ex.getMessage());
								cat.verbose(ex);
							}
							waitForNotification(tspProps.getRetryInterval());
							if (isRunning) {
								// consumerDone is set true during the reconnect, so a concurrent
								// stopService waiting on it is not held up.
								consumerDone.setTrue();
								RetryConsumerException rex = reconnectForRetry();
								ex = (rex == null) ? null : rex
										.getContainedException();
							}

							if (isRunning && ex != null) {
								cat.error(G11N.getString("resources/afc",
										"JMSException while receiving message, Using the backup JMS Server."),
										ex);
								consumerDone.setTrue();
								// The system properties record process-wide that agents, and this
								// flow, are in backup mode before the mediator connects to the
								// backup. ex is still non-null after the break, so it is rethrown
								// below and this run ends.
								System.setProperty(
										"yfs.agent.in.backup.mode", "Y");
								System.setProperty("yfs.agent.backup."
										+ tspProps.getFlowName(), tspProps
										.getFlowName());
								getMediator().connectToBackup(tspProps);
								break;
							}
						}
					} else if (isRunning) {

						// FALL BACK mechanism if backup is not available for
						// receiving queue!!

						if (tspProps.isReceiverRetrySupported()) {
							cat.error(ex);
							cat.warn(G11N
									.getString("resources/afc",
											"Exception during receiving. Will retry until successful."));
							// Loops until a reconnect succeeds or the consumer is stopped. With
							// MIN_RETRY_INTERVAL 128 and a maximum of 1000, the waits are 128,
							// 256, 512, 1000, 1000 ms.
							while (isRunning && ex != null) {
								cat.warn("Exception during receiving. Will retry in "
												+ retryInterval + "ms");
								if (YFCLogUtil.isDebugEnabled()) {
									cat.debug(ex.getMessage());
								}
								waitForNotification(retryInterval);
								retryInterval = nextRetryInterval(retryInterval);
								if (isRunning) {
									RetryConsumerException rex = reconnectForRetry();
									ex = (rex == null) ? null : rex
											.getContainedException();
								}

							}

							if (isRunning && ex == null) {
								cat
										.info(G11N
												.getString("resources/afc",
														"Successfully reconnected to JMS server"));
							}
						}
					}

					// Reached with ex set when retrying is off or has ended without success, or
					// after a backup switch. A JMSException goes to the outer catch; other
					// exceptions leave run.
					if (ex != null) {
						if (ex instanceof JMSException) {
							cat.warn("Got JMSException. Not doing retry ");
							throw (JMSException) ex;
						} else if (ex instanceof RuntimeException) {
							cat.warn("Got RuntimeException. Not doing retry ");
							throw (RuntimeException) ex;
						} else {
							cat.warn("Not doing retry ");
							throw new ServiceException(ex);
						}
					}
				}
			}
		} catch (JMSException e) {

			// Deregisters only when the failure did not come from a stop; a JMSException arriving
			// after isRunning was cleared ends the thread quietly.
			if (isRunning) {
				cat.fatal(G11N.getString("resources/afc",
						"Could not successfully process message"), e);
				Exception le = e.getLinkedException();
				if (le != null) {
					cat.fatal(G11N.getString("resources/afc",
							"Linked exception\twas: "), le);
				}
				cat.fatal(G11N.getString("resources/afc",
						"Deregistering this service from the mediator"));
				mediator.deregisterService(this);
			}
		} finally {
			consumerDone.setTrue();
			if(isAgent) {
				YFCLogRegistry.remove("AGENTS", tspProps.getFlowName());
			} else {
				YFCLogRegistry.remove("FLOWS", tspProps.getFlowName());
			}
		}
	}

	protected javax.jms.Session getSession() {
		return session;
	}

	protected JMSContextMediator getMediator() {
		return mediator;
	}

	/**
	 * Doubles the wait and caps it at getMaxRetryInterval; once at the cap it stays there. With a
	 * start of 128 and a cap of 100, the first call computes 256 and returns 100.
	 */
	private long nextRetryInterval(long interval) {
		long ret = interval;

		if (interval != tspProps.getMaxRetryInterval()) {
			ret *= 2;

			if (ret > tspProps.getMaxRetryInterval()) {
				ret = tspProps.getMaxRetryInterval();
			}
		}

		return ret;
	}

	/**
	 * Close failures are only logged, since the fields are overwritten below. Returns null on
	 * success and a RetryConsumerException for JMS or naming failures, including ones wrapped in a
	 * ServiceException; any other ServiceException is rethrown.
	 */
	private RetryConsumerException reconnectForRetry() {
		RetryConsumerException ret;

		try {
			if (receiver != null) {
				try {
					receiver.close();
					receiver = null;
				} catch (JMSException e) {
					cat.debug("Unable to close queue receiver");
				}
			}
			if (session != null) {
				try {
					session.close();
					session = null;
				} catch (JMSException e) {
					cat.debug("Unable to close queue session");
				}
			}
			if (qConnection != null) {
				try {
					qConnection.close();
					qConnection = null;
				} catch (JMSException e) {
					cat.debug("Unable to close queue connection");
				}
			}

			// reconnectContext is told whether this consumer runs on the backup. Its result is
			// read as a context at index 0 and a connection at index 1.
			Object[] params = getMediator().reconnectContext(tspProps, _isRunningOnBackup);
			this.ctx = (Context) params[0];
			this.qConnection = (Connection) params[1];
			setUpConnection();
			ret = null;
		}

		catch (JMSException e) {
			ret = new RetryConsumerException(e);
		} catch (NamingException e) {
			ret = new RetryConsumerException(e);
		} catch (ServiceException e) {

			if (e.getContainedException() instanceof NamingException) {
				ret = new RetryConsumerException(e.getContainedException());
			} else if (e.getContainedException() instanceof JMSException) {
				ret = new RetryConsumerException(e.getContainedException());
			} else {
				cat.warn("Received neither JMS nor Naming exception. May not do retry ");
				throw e;
			}
		}

		return ret;

	}

	/**
	 * Needs ctx and qConnection set. The exception listener is attached first, the destination
	 * comes from JNDI, and receiver is assigned last, once every earlier step has succeeded.
	 */
	private void setUpConnection() throws NamingException, JMSException {

		performInitialSetupForQueueConnection();

		// get the sourceQueue from JNDI
		cat.debug("Looking up queue " + tspProps.getMainQueueName()
				+ " via JNDI");
		// The lookup uses getMainQueueName against the current ctx. The backup branch below
		// changes only the debug text.
		queue = (Destination) ctx.lookup(tspProps.getMainQueueName());
		cat.assertLog(null != queue, "Could not retrieve queue from JNDI");

		// create a queue session
		cat.debug("Creating a queue session");
		String messageSelector = null;

		// A void selector stays null, so createConsumer builds a consumer without one; a set
		// selector has its variables resolved first.
		if (!YFCCommon.isVoid(tspProps.getMessageSelector())) {
			messageSelector = YFCVariableResolver.getResolvedString(tspProps
					.getMessageSelector(), false);
		}

		// Under JMS the acknowledge mode matters only for non-transacted sessions; transacted ones
		// acknowledge through commit and rollback.
		if (tspProps.getTransacted())
			session = qConnection.createSession(true,
					Session.AUTO_ACKNOWLEDGE);
		else
			session = qConnection.createSession(false,
					Session.AUTO_ACKNOWLEDGE);

		cat.assertLog(null != session, "Could not create a queue session");

		if (tspProps.isBackupInUse()) {
			cat
					.debug("Creating a receiver for: "
							+ tspProps.getBackupQueueName()
							+ " with selector:\n"
							+ messageSelector
							+ " Provider is: "
							+ tspProps.getBackupProviderURL());
		} else {
			cat.debug("Creating a receiver for: "
					+ tspProps.getMainQueueName() + " with selector:\n"
					+ messageSelector + " Provider is: "
					+ tspProps.getMainProviderURL());
		}
		// create a receiver from our session to receive the incoming messages.
		receiver = createConsumer(tspProps, session, queue, messageSelector);
		cat.assertLog(null != receiver, "Could not create a queue receiver");

	}

	/**
	 * Topics with a durable name, from getDurableClientId or the
	 * interop.jms.<sub-flow>.durableName override, get a durable subscription, with noLocal
	 * applied only alongside a selector. Queues and topics without a durable name get a plain
	 * consumer, with or without the selector.
	 */
	private static MessageConsumer createConsumer(
			JMSTransportProperties props, Session session, Destination d,
			String selector) throws JMSException {
		if (props != null && d instanceof Topic) {

			String durableName = props.getDurableClientId();
			String overrideDurableName = YFCConfigurator.getInstance().getProperty(
					"interop.jms." + props.getSubFlowName()
							+ ".durableName");
			if (!YFCCommon.isVoid(overrideDurableName)) {
				durableName = overrideDurableName;
			}

			boolean noLocal = YFCConfigurator.getInstance().getBooleanProperty(
					"interop.jms." + props.getSubFlowName() + ".noLocal",
					false);

			if (!YFCCommon.isVoid(durableName)) {
				if (YFCCommon.isVoid(selector)) {
					return session.createDurableSubscriber((Topic) d,
							durableName);
				} else {
					return session.createDurableSubscriber((Topic) d,
							durableName, selector, noLocal);
				}
			}
		}

		// Logged whenever a durable id is set but no durable subscriber was returned above.
		if (props != null && props.getDurableClientId() != null) {
			cat.debug("Destination of type " + d.getClass()
					+ " is not a Topic, ignoring requested Durable Client ID");
		}
		if (YFCCommon.isVoid(selector)) {
			return session.createConsumer(d);
		} else {
			return session.createConsumer(d, selector);
		}
	}

	/**
	 * Backup counts as available for agents with all three yfs.agent.backup properties set, or
	 * whenever the transport properties say so. run still takes the backup path only for agents.
	 */
	private void initBackUpJMS() {
		YFCConfigurator configurator = YFCConfigurator.getInstance();
		String backupQcf = configurator.getProperty("yfs.agent.backup.qcf");
		String backupUrl = configurator
				.getProperty("yfs.agent.backup.providerurl");
		String backupIcf = configurator
				.getProperty("yfs.agent.backup.icf");
		if (tspProps.getIsAgentApi() && !YFCCommon.isVoid(backupQcf)
				&& !YFCCommon.isVoid(backupIcf)
				&& !YFCCommon.isVoid(backupUrl)) {
			_isBackupAvailable = true;
		}
		if (tspProps.isBackupAvailable()) {
			_isBackupAvailable = true;
		}
		return;
	}

	/**
	 * Records that this consumer now runs on the backup, which stops run taking the backup path
	 * again and is passed to reconnectContext.
	 */
	public void isRunningOnBackup(boolean b) {
		_isRunningOnBackup = b;
	}


	/**
	 * True from just before a receive until it returns normally; it stays true if receive threw.
	 */
	public boolean isWaiting() {
		return _isWaiting;
	}

	/**
	 * Measures from the start of the latest receive, blocked or not. Before any receive,
	 * _beginWaiting is 0, so the result is the current time in milliseconds.
	 */
	public long timeSpentWaiting() {
		return System.currentTimeMillis() - _beginWaiting;
	}

	/**
	 * Acts only when reply processing is enabled. The reply goes to the message's JMSReplyTo, or
	 * else to the trimmed default reply destination looked up via JNDI; with neither, nothing is
	 * sent. The producer is closed in finally whatever happens.
	 */
	protected void processReplyQ(JMSServiceMessage msg) throws JMSException {

	    boolean processReplyTo=tspProps.getProcessReplyToQ();
	    String defaultReplyQName= tspProps.getDefaultReplyToQName();
	    if (processReplyTo) {
	        MessageProducer oSender = null;
	        try {
	            if(msg.getJMSReplyTo() != null) {
	            	  oSender = session.createProducer(msg.getJMSReplyTo());
	            } else if (! YFCCommon.isVoid(defaultReplyQName)) {
	            	//Use Default Reply Q
	            	defaultReplyQName = defaultReplyQName.trim();
                    Destination replyQ = null;
                    try {
                    		replyQ = (Destination) ctx.lookup(defaultReplyQName);
                    } catch(NamingException nex) {
                    		throw new MessagingException(nex, "JMSReceiverReplyBack1");
                    }
                    oSender = session.createProducer(replyQ);
                }
	            cat.verbose("created QueueSender for sending message to reply queue. QueueSender:" + oSender);
	            if (oSender != null) {
	                TextMessage oReplyMessage = MessageUtil.getOutboundMessage(session, msg);
	                com.pelmevel.yfc.dom.YFCDocument msgDoc = null;
	                // The already parsed document is preferred; otherwise the raw XML text is
	                // parsed. A parse failure leaves msgDoc null, so no input is embedded.
	                Document doc = msg.getXMLDoc();
	                if (doc != null) {
	                	msgDoc = YFCDocument.getDocumentFor(doc);
	                } else {
	    				try {
	    	    			msgDoc = YFCDocument.parse(msg.getXMLData());
	    				} catch(SAXException ex) {
	    	    			cat.verbose(G11N.getString("resources/afc", "Not valid XML Data"), ex);
	    				} catch(IOException ex) {
	    	    			cat.fatal(G11N.getString("resources/afc", "IOException while parsing msg.getXMLData()"), ex);
	    				}
	                }
	                // When processing recorded an error, the reply carries the error element with
	                // the input document under an Input child. If the error text does not parse,
	                // the message of a new YFSException is used instead.
	                if(msg.getExceptionXMLData() != null) {
	                	  String exceptionXMLData = msg.getExceptionXMLData();
	                	  YFCElement exceptionXMLEle = null;
	                	  try {
	                		  exceptionXMLEle = YFCDocument.getDocumentFor(exceptionXMLData).getDocumentElement();
	                	  }
	                	  catch(Exception ee) {
	                		  YFSException oException = new YFSException();
	                		  exceptionXMLEle = YFCDocument.getDocumentFor(oException.getMessage()).getDocumentElement();
	                	  }
	                	  if(exceptionXMLEle != null) {
	                		  if(msgDoc != null) {
	                			  exceptionXMLEle.createChild("Input").addXMLToNode(msgDoc.getString());
	                		  }
	                		  oReplyMessage.setText(exceptionXMLEle.getString());
	                	  }
	                } else {
	                  // Without error data and without a parsed document, the reply keeps the text
	                  // getOutboundMessage gave it.
	                  if (msgDoc != null) {
	                	  oReplyMessage.setText(msgDoc.toString());
	                  }
	                }
	                // Avoid an infinite loop scenario by not setting JMSReplyTo
	                oReplyMessage.setJMSReplyTo(null);
	                if (oReplyMessage != null) {

	                    try {
	                        // Replies are sent persistent with the outbound message's own priority
	                        // and the configured time to live. In a transacted session a failed
	                        // send rolls back the received message too, and the exception reaches
	                        // onMessage, which logs it without committing.
	                        oSender.send(oReplyMessage, javax.jms.DeliveryMode.PERSISTENT, oReplyMessage.getJMSPriority(),
	                                     tspProps.getReplyMessageTimeToLive());
	                        cat.verbose("sent message to Reply Queue.");
	                    } catch (JMSException ee) {
	                        // if send fails within a transaction
	                        // for sending the message, then we need to rollback
	                        if (session.getTransacted())
	                            session.rollback();
	                        // and then throw back the exception
	                        throw ee;
	                    }
	                }
	            }
	        } finally {
	            try {
	                cat.verbose("closing QueueSender:" + oSender);
	                if (oSender != null) oSender.close();
	            } catch (JMSException e) {
	                cat.verbose("Ignoring exception during QueueSender.close");
	            }
	            oSender = null;
	        }
	    }
	}

	/**
	 * Attaches the listener to the current connection; a registration failure is only a warning.
	 */
	private void performInitialSetupForQueueConnection() {

		if(qConnection != null) {
			try {
				qConnection.setExceptionListener(new ReceivingQueueConnectionListener());
			}
			catch(JMSException e) {
				cat.warn(G11N.getString("resources/afc", "Was unable to register JMS Exception listener to QueueConnection"));
			}
		}
	}

	private class ReceivingQueueConnectionListener implements ExceptionListener {

		/**
		 * Touches no JMS object itself; it only sets connectionResetDone and leaves the teardown
		 * to run.
		 */
		public void onException(JMSException jmsex) {
			cat.warn(G11N.getString("resources/afc", "Actual cause for connection failure propagated from queue server to the client"));
			jmsex.printStackTrace();
			cat.warn(G11N.getString("resources/afc", "Above exception needs to be analyzed on the queue server side"));
			connectionResetDone = true;
		}
	}

	/**
	 * Closes receiver, session and connection, swallowing every exception, including one from a
	 * field that is already null. It then nulls all three, so run's next check rebuilds everything
	 * through reconnectForRetry.
	 */
	private void onConnectionReset() {
		cat.warn(G11N.getString("resources/afc", " Exception occurred in QueueConnection. Resetting receiver, session and queueconnection "));

		try {
			try {
				receiver.close();
			}
			catch(Exception e) { }
			try {
				session.close();
			}
			catch(Exception e) {
			}

			try {
				qConnection.close();
			}
			catch(Exception e) {
			}
		}

		finally
		{
			receiver = null;
			session = null;
			qConnection = null;
		}
	}
}
