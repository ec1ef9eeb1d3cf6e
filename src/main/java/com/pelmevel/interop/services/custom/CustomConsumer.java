package com.pelmevel.interop.services.custom;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.util.YFCConfigurator;

/**
 * A Consumer service for Custom integrations. This class is responsible for
 * polling the configured message source, and then invoking Agent invocation and
 * Callbacks.
 */
public class CustomConsumer implements Service, Runnable {
  private static YFCLogCategory cat = YFCLogCategory.instance(CustomConsumer.class);

  /**
   * Guards worker creation and closing and thread start, so a wakeup never races with finish()
   * nulling the worker.
   */
  private final Object lock = new Object();
  private CustomContextMediator mediator;
  private CustomTransportProperties transportProperties;
  /**
   * Volatile so that suspendService's unlocked null check sees finish() clearing it.
   */
  private volatile CustomConsumerWorker worker;
  private volatile Thread myThread;
  private volatile boolean isRunning;
  private volatile boolean isWaiting;
  private long waitStart;

  /**
   * Total length of time to wait for items in the queue to finish processing -
   * before killing those threads.
   */
  private static long SHUTDOWN_WAIT_TIMEOUT = YFCConfigurator.getInstance()
      .getLongProperty("yantra.shutdown.wait.timeout", 5000);

  /**
   * Maximum amount of time to wait during the backoff process between message
   * retrievals when a failure occurs.
   */
  private static long MAX_MESSAGE_WAIT_INTERVAL = YFCConfigurator.getInstance()
      .getLongProperty("yfs.customconsumer.message.backoff.wait.max", 300000);
  /**
   * Total number of times to make an attempt to pull a message when failure
   * occurs.
   */
  private static long MAX_MESSAGE_RETRIES = YFCConfigurator.getInstance()
      .getLongProperty("yfs.customconsumer.message.backoff.retry.max", 300);
  /**
   * Total number of times to retry an operation upon failure prior to doing a
   * rollback.
   */
  private static long MAX_WORK_RETRIES = YFCConfigurator.getInstance()
      .getLongProperty("yfs.customconsumer.message.work.retry.max", 5);

  /**
   * Constructs this consumer, initializes its worker and registers it with the
   * mediator.
   */
  public CustomConsumer(
      final CustomTransportProperties transportProperties,
      CustomContextMediator mediator) throws MessagingException, ServiceException
  {
    // The worker is created before registration, so the mediator never holds a consumer without
    // one. A failing provider aborts the constructor before registering.
    this.mediator = mediator;
    this.transportProperties = transportProperties;
    initialize();
    mediator.registerService(this);
  }

  /**
   * Consumes messages until the consumer is stopped or an unrecoverable error
   * occurs.
   */
  public void run()
  {
    // Appends the sub-flow name so log lines from this thread identify their service.
    Thread.currentThread()
        .setName(Thread.currentThread().getName() + "_" + transportProperties.getSubFlowName());
    // Paired with the remove in finish(); both must use the same category and flow name.
    YFCLogRegistry.add((transportProperties.getIsAgentApi())
        ? "AGENTS"
        : "FLOWS", transportProperties.getFlowName());

    // Only these three exceptions deregister the service. Any other exception skips
    // deregistration, but finish() still runs.
    try {
      consume();
    } catch (CustomServiceMessageRetrievalException | InterruptedException | FatalWorkException e) {
      /*
       * Exception occurred and we were unable to retrieve a message.
       * Deregistering this service from the mediator.
       */
      cat.fatal(
          G11N.getString("resources/afc", "Deregistering this service from the mediator"), e);
      mediator.deregisterService(this);
    } finally {
      // finish() closes and nulls the worker, so a restart needs initialize() to build a fresh
      // one.
      finish();
    }
  }

  /**
   * Consumes a message by mediating it.
   * 
   * @throws CustomServiceMessageRetrievalException
   *           for an exception retrieving a failed message.
   * @throws InterruptedException
   *           for an InterruptedException
   * @throws FatalWorkException
   *           if work has failed hard
   */
  private void consume() throws CustomServiceMessageRetrievalException, InterruptedException, FatalWorkException
  {
    // Checked once per message. suspendService clears isRunning and wakes the worker so that a
    // blocked nextMessage returns.
    while (isRunning) {
      isWaiting = true;
      waitStart = System.currentTimeMillis();
      // A null message means none was available. work and mediateMessage both skip null, so the
      // loop simply polls again.
      CustomServiceMessage message = nextMessage();
      isWaiting = false;
      try {
        work(message);
        // Mediation runs only after work succeeded. Acknowledgement is left to the callback the
        // mediator hands to the client.
        mediateMessage(message);
      } catch (WorkException e) {
        // A WorkException acknowledges failure and the loop moves on to the next message. A
        // FatalWorkException ends the thread instead.
        handleWorkException(message, e.getCause());
      }
    }
  }

  /**
   * Finishes up with this run by closing the worker and cleaning up logging.
   */
  private void finish()
  {
    isWaiting = false;
    YFCLogRegistry.remove((transportProperties.getIsAgentApi())
        ? "AGENTS"
        : "FLOWS", transportProperties.getFlowName());

    synchronized (lock) {
      // The worker is non-null here because initialize() set it before the thread was started.
      worker.close();
      worker = null;
    }
  }

  /**
   * Handles an exception while working on the message.
   * 
   * @param message
   *          the message
   * @param e
   *          the exception
   */
  private void handleWorkException(CustomServiceMessage message, Throwable e)
  {
    if (e != null) {
      cat.error(
          G11N.getString("resources/afc", "Error While Working on Message"), e);
    }
    // Failure is acknowledged even when there is no cause to log.
    acknowledgeFailure();
  }

  /**
   * Pulls the next message.
   * 
   * @return the next message if available
   * @throws CustomServiceMessageRetrievalException
   *           for a non-interupted exception retrieving the next message
   * @throws InterruptedException
   *           if interrupted
   */
  private CustomServiceMessage nextMessage() throws CustomServiceMessageRetrievalException, InterruptedException
  {
    int retries = 0;
    Exception lastEx = null;

    while (true)
      try {
        return worker.nextMessage();
      } catch (InterruptedException e) {
        /*
         * The only way that an InterruptedException could have happened here is
         * via an explicit #interrupt call to this thread. Our sole recourse is
         * to cease our attempt to get next message.
         */
        throw e;
      } catch (Exception e) {
        /*
         * Exceptional circumstances occurred during the retrieval of a message
         * from the message source. Retry until maximum tries is surpassed.
         */
        cat.error(
            G11N.getString("resources/afc", "Error while retrieving message. Retrying."), e);
        lastEx = e;

        // Exponentially backoff up until a maximum interval
        long waitInterval = (long) Math.min(Math.pow(2, retries) * 100, MAX_MESSAGE_WAIT_INTERVAL);

        // Wait for the designated interval - which increases with failed
        // retries. Keep retrying until the max retries is reached, or the
        // consumer is shutting down.
        Thread.sleep(waitInterval);
        // Short-circuit: once stopped, the counter is not incremented and the retrieval exception
        // is thrown at once. With the default of 300, the 301st consecutive failure throws.
        if (isRunning && retries++ < MAX_MESSAGE_RETRIES)
          continue;

        throw new CustomServiceMessageRetrievalException(lastEx);
      }
  }

  /**
   * Works on the message.
   * 
   * @param message
   *          the message
   * @throws FatalWorkException
   *           for a fatal exception that shouldn't be tried again
   * @throws InterruptedException
   *           is work was interrupted
   * @throws WorkException
   *           for other exceptions while working on the message
   */
  private void work(CustomServiceMessage message)
      throws WorkException, FatalWorkException, InterruptedException
  {
    // A null message is a no-op.
    if (message != null) {
      int retries = 0;
      Exception lastEx = null;

      while (true)
        try {
          worker.work(message);
          return;
        } catch (InterruptedException e) {
          // No-op. Just bubble up
          throw e;
        } catch (FatalWorkException e) {
          throw e;
        } catch (WorkException e) {
          throw e;
        } catch (ReprocessableWorkException e) {
          cat.error(
              G11N.getString("resources/afc", "Error while working on message. Retrying."), e);
          lastEx = e;
          long waitInterval = (long) Math.min(Math.pow(2, retries) * 100, MAX_MESSAGE_WAIT_INTERVAL);
          // Wait for the designated interval - which increases with failed
          // retries. Keep retrying until the max retries is reached, or the
          // consumer is shutting down.
          Thread.sleep(waitInterval);
          // With the default of 5, a ReprocessableWorkException is tried 6 times before it becomes
          // a WorkException, which the consume loop treats as a failed, acknowledged message.
          if (isRunning && retries++ < MAX_WORK_RETRIES)
            continue;

          throw new WorkException("Non-reprocessable Exception occured during work.", lastEx);
        } catch (Exception e) {
          // Any other exception, runtime ones included, is fatal and ends this consumer's thread.
          throw new FatalWorkException("Unexpected Exception occurred.", e);
        }
    }
  }

  /**
   * Mediates the message - handing it off to the mediator to run the agent
   * queue chain.
   * 
   * @param message
   *          the message
   */
  private void mediateMessage(CustomServiceMessage message)
  {
    if (message != null) {
      mediator.processMessage(this, message);
    }
  }

  /*
   * Responsible for initializing any resources for consumption from the message
   * source.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void initialize() throws ServiceException
  {
    synchronized (lock) {
      // The worker is created only once, but worker.initialize below runs on every call, including
      // the extra call from CustomContext.increaseThreadCount.
      if (null == worker)
        try {
          // The provider class needs an accessible no-arg constructor. A class that is not a
          // provider fails with an uncaught ClassCastException.
          worker = ((CustomConsumerWorkerProvider<CustomConsumerWorker>) Class
              .forName(transportProperties.getProviderClassName()).newInstance())
                  .provide();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
          cat.error(
              G11N.getString("resources/afc", "Error while trying to create worker."), e);
          throw new ServiceException(e);
        }
      // The worker receives a copy of the name-value properties.
      worker.initialize(transportProperties.getNameValuePropertiesCopy());
    }
  }

  /*
   * Start polling and consumption of messages. This implemenation manages a
   * single working thread.
   */
  @Override
  public void startService() throws ServiceException
  {
    synchronized (lock) {
      myThread = new Thread(this);
      // Set before start() so the new thread's consume loop does not exit immediately.
      isRunning = true;
      myThread.start();
    }
  }

  /*
   * Stop polling and consumption of messages
   */
  @Override
  public void stopService() throws ServiceException
  {
    suspendService();
  }

  public void suspendService()
  {
    cat.debug(
        G11N.getString("resources/afc", "Suspending"));
    // Cleared before waking the worker so that the consume loop and both retry loops see the stop.
    isRunning = false;
    if (worker != null) {
      Thread workingThread = null;
      synchronized (lock) {
        // Rechecked under the lock because finish() may have nulled the worker since the unlocked
        // check.
        if (worker != null) {
          workingThread = myThread;
          worker.wakeup();
        }
      }
      // The join happens outside the lock. finish() needs the lock to close the worker, so holding
      // it here would stall finish until the timeout.
      waitForThreadCompletion(workingThread);
    }
  }

  /**
   * Waits for the thread to complete - blocking for a configurable amount of
   * time.
   * 
   * @param workingThread
   *          the thread
   */
  private void waitForThreadCompletion(Thread workingThread)
  {
    if (workingThread != null) {
      try {
        // Returns after SHUTDOWN_WAIT_TIMEOUT ms even if the thread is still running. A configured
        // value of 0 makes join wait indefinitely.
        workingThread.join(SHUTDOWN_WAIT_TIMEOUT);
      } catch (InterruptedException e) {
        cat.fatal(
            G11N.getString("resources/afc", "Interrupted exception while waiting for consumer to finish"), e);
      }
    }
  }

  /**
   * Custom transports do not really implement this ServiceDescriptor - instead
   * they return the transport properties as the descriptor.
   */
  @Override
  public CustomServiceDescriptor getServiceDescriptor()
  {
    // A new descriptor is built on every call. Descriptors built from the same transport
    // properties compare equal.
    return new CustomServiceDescriptor(transportProperties);
  }

  @Override
  public String getServiceId()
  {
    return transportProperties.getSubFlowName();
  }

  @Override
  public boolean isWaiting()
  {
    return isWaiting;
  }

  @Override
  public long timeSpentWaiting()
  {
    // Before the first consume iteration waitStart is 0, so this returns the current epoch time in
    // ms.
    return System.currentTimeMillis() - waitStart;
  }

  protected CustomContextMediator getMediator()
  {
    return mediator;
  }

  /*
   * Return transport properties for this service
   */
  public CustomTransportProperties getTransportProperties()
  {
    return this.transportProperties;
  }

  public void acknowledgeSuccess()
  {
    cat.debug(
        G11N.getString("resources/afc", "Message Succeeded"));
    worker.acknowledgeSuccess();
  }

  public void acknowledgeFailure()
  {
    cat.debug(
        G11N.getString("resources/afc", "Message Failed"));
    worker.acknowledgeFailure();
  }
}
