package com.pelmevel.interop.services.custom;

/**
 * Thrown for issues retrieving the next message.
 */
public class CustomServiceMessageRetrievalException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Carries the last failure from CustomConsumer.nextMessage once retries are exhausted or the
   * consumer has stopped.
   */
  public CustomServiceMessageRetrievalException(Exception cause) {
    super(cause);
  }
}
