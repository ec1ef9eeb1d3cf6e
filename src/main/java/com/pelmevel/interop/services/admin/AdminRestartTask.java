/*
 * A timer task that ends a suspension scheduled by AdminScheduler.notifySuspend. It resumes the
 * service descriptor in the messaging context and then in the error context. A ServiceException
 * from either step is logged as fatal.
 */
package com.pelmevel.interop.services.admin;

import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.TimerTask;

/**
 * A <code>TimerTask</code> which will restart a previously suspended service
 */

public class AdminRestartTask extends TimerTask {

	private final ServiceContext messagingContext;
	private final ServiceContext errorContext;
	private final ServiceDescriptor sd;
	private final AdminScheduler scheduler;


	public AdminRestartTask(
		ServiceContext messagingContext,
		ServiceContext errorContext,
		ServiceDescriptor sd,
		AdminScheduler scheduler) {
		super();
		this.messagingContext = messagingContext;
		this.errorContext = errorContext;
		this.sd = sd;
		this.scheduler = scheduler;
	}

	public void run() {
		try {
			// The descriptor leaves the scheduler's pending set before the resumes run, so a new
			// suspension for it is accepted even if a resume below fails.
			scheduler.notifyTaskCompletion(sd);
			messagingContext.resumeService(sd);
			errorContext.resumeService(sd);
		} catch (ServiceException e) {			
			cat.fatal("Could not resume service successfully", e);
		}
	}
	private YFCLogCategory cat = YFCLogCategory.instance(AdminRestartTask.class);

}
