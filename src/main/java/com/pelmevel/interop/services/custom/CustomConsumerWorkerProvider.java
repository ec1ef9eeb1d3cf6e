package com.pelmevel.interop.services.custom;

/**
 * Provides a consumer worker.
 */
public abstract interface CustomConsumerWorkerProvider<W extends CustomConsumerWorker> {
  /**
   * Provides a new consumer worker per invocation of this method.
   */
  public W provide();
}
