/*
 * A one-shot timer task, scheduled with zero delay by AdminScheduler.notifySuspend, that suspends
 * one service descriptor in the messaging context and then in the error context.
 */
package com.pelmevel.interop.services.admin;

import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.TimerTask;

/**
 * A <code>TimerTask</code> which will cause the admin scheduler to
 * suspend a service
 */
final class AdminSuspendTask extends TimerTask {
	private final ServiceContext messagingContext;
	private final ServiceContext errorContext;
	private final ServiceDescriptor sd;



	public AdminSuspendTask(
		ServiceContext messagingContext,
		ServiceContext errorContext,
		ServiceDescriptor sd) {
		super();
		this.messagingContext = messagingContext;
		this.errorContext = errorContext;
		this.sd = sd;
	}

	public void run() {
		try {
			// If this call throws, the error context is not suspended and only a fatal log entry
			// records the failure.
			messagingContext.suspendService(sd);
			errorContext.suspendService(sd);
		} catch (ServiceException e) {
			cat.fatal("Could not suspend service successfully", e);
		}
	}

	private YFCLogCategory
		cat = YFCLogCategory.instance(AdminSuspendTask.class);

}
