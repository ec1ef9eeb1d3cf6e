package com.pelmevel.interop.services.admin;

import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;

/**
 * This class implements the administration service that allows control of an
 * agent via designated comands
 * 
 */

public class AdminService implements Service {

	/**
	 * Admin commands are handled outside this class. Every Service method here is a no-op or
	 * returns a fixed value.
	 */
	public AdminService() {
		super();
	}

	/**
	 * @see com.pelmevel.interop.services.Service#initialize()
	 */
	public void initialize() throws ServiceException {
		//nothing to do
	}

	/**
	 * @see com.pelmevel.interop.services.Service#startService()
	 */
	public void startService() throws ServiceException {
		//NOT USED
	}

	/**
	 * @see com.pelmevel.interop.services.Service#stopService()
	 */
	public void stopService() throws ServiceException {
		//NOT USED
	}

	/**
	 * @see com.pelmevel.interop.services.Service#getServiceDescriptor()
	 */
	public ServiceDescriptor getServiceDescriptor() {		
		// This service has no descriptor, so callers get null.
		return null;
	}

	/**
	 * @see com.pelmevel.interop.services.Service#getServiceId()
	 */
	public String getServiceId() {
		// Uses Object.toString, so the id differs per instance.
		return this.toString();
	}

	/**
	 * @see com.pelmevel.interop.services.Service#isWaiting()
	 */
	public boolean isWaiting() {
		// Never reports waiting, which is why timeSpentWaiting is always 0.
		return false;
	}

	/**
	 * @see com.pelmevel.interop.services.Service#timeSpentWaiting()
	 */
	public long timeSpentWaiting() {
		return 0;
	}

}
