package com.pelmevel.interop.services;

import java.util.function.Supplier;

/**
 * What the DB, file, FTP and error contexts share beyond ServiceContextBase: configure sets the
 * context's one mediator through mediate; one access registers with it, and initServices then lets
 * it initialize the services; the descriptor calls and the idle check go to it.
 */
public abstract class MediatedServiceContext<M extends ServiceContextMediatorBase> extends ServiceContextBase {

	protected M mediator;
	private ServiceContextAccess ac;
	private final String errorCode;

	/** @param errorCode the code of a second registration and of services inited unregistered */
	protected MediatedServiceContext(String errorCode) {
		this.errorCode = errorCode;
	}

	/** Makes the mediator the one every other call uses; configure calls it first. */
	protected void mediate(M m) {
		mediator = m;
		setContextMediator(m);
	}

	public void registerAccess(ServiceContextAccess access) throws AccessRegistrationException {
		if (null != this.ac)
			throw new AccessRegistrationException(errorCode);
		this.ac = access;
		mediator.setServiceContextAccess(access);
	}

	public void initServices() throws ServiceException {
		if (null == ac)
			throw new ServiceException(errorCode);
		mediator.startMediation();
	}

	public void suspendService(ServiceDescriptor sd) throws ServiceException {
		mediator.suspendService(sd);
	}

	public void resumeService(ServiceDescriptor sd) throws ServiceException {
		mediator.resumeService(sd);
	}

	public boolean isIdle(long monitorWaitTime) {
		return mediator.validateAndShutdown(monitorWaitTime);
	}

	/** Makes count more services of a receiver (each registers itself), initializes and starts them. */
	protected static void startMore(int count, Supplier<Service> make) {
		for (int t = 0; t < count; t++) {
			Service s = make.get();
			s.initialize();
			s.startService();
		}
	}
}
