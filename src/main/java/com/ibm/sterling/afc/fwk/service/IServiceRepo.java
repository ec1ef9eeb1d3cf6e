package com.ibm.sterling.afc.fwk.service;

import java.util.Collection;

/**
 * The services registered for one interface, in registration order.
 */
public interface IServiceRepo<T> {

  Collection<T> getAllServices();

  /**
   * Visits the services in order and returns the first non-null result, or null.
   */
  <R> R scan(IServiceVisitor<T, R> visitor);
}
