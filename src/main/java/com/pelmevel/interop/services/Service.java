/*
 * One worker's lifecycle: initialize, start and stop, plus its service id and its waiting state,
 * which the mediator reads for idle checks.
 */
package com.pelmevel.interop.services;

public interface Service {
   public void initialize() throws ServiceException;

   public void startService() throws ServiceException;

   public void stopService() throws ServiceException;

   public ServiceDescriptor getServiceDescriptor();

   public String getServiceId();

   public boolean isWaiting();

   public long timeSpentWaiting();
}
