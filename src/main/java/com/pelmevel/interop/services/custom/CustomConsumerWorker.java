package com.pelmevel.interop.services.custom;

import java.util.Properties;

/**
 * Provides the functionality necessary from a consumer worker.
 */
public abstract interface CustomConsumerWorker {
  /**
   * Returns the next message or null if none.
   */
  public CustomServiceMessage nextMessage() throws InterruptedException;

  /**
   * Works on the provided message.
   */
  public void work(CustomServiceMessage message)
      throws InterruptedException, ReprocessableWorkException, WorkException, FatalWorkException;

  /**
   * Wakes up the worker if sleeping (no work or backing off).
   */
  public void wakeup();

  /**
   * Closes all resources used by the worker.
   */
  public void close();

  /**
   * Indicates if the worker is closed or not.
   */
  public boolean isClosed();

  /**
   * Initializes the worker.
   */
  public void initialize(final Properties props);

  /**
   * Acknowledges the successful handling of the message.
   */
  public void acknowledgeSuccess();

  /**
   * Acknowledges the failed handling of the message.
   */
  public void acknowledgeFailure();
}
