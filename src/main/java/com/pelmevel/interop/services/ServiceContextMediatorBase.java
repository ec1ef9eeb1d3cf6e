/*
 * Keeps, per service id, a list of registered worker Service instances and a START or STOP status,
 * and drives their lifecycle. startMediation initializes the workers of ids not yet started.
 * startServices starts every worker and marks all ids START, and stopMediation stops the workers
 * of started ids and marks all ids STOP. Suspend and resume act on one id: they change its status,
 * then either stop each worker or initialize and start it. The descriptor forms may first hand the
 * call to another context found through the ServiceContextAccess. Lifecycle, suspend, resume and
 * thread-count methods synchronize on the mediator.
 */
package com.pelmevel.interop.services;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ServiceContextMediatorBase implements ServiceContextMediator {
	// a map between a service id and its Services
	protected Map servicesByDescriptor = 
		Collections.synchronizedMap(new HashMap());
	/**
	 * Maps a service id to ExecutionStatus.START or STOP; an id with no entry counts as not alive.
	 * Entries are written only by the bulk start and stop and by single-service suspend and
	 * resume.
	 */
	protected Map executionStatusByDescriptor = 
		Collections.synchronizedMap(new HashMap());
	/**
	 * Null until setServiceContextAccess. While null, descriptor suspends and resumes never
	 * forward elsewhere.
	 */
	protected ServiceContextAccess ac;
	
	private static final YFCLogCategory cat = 
		YFCLogCategory.instance(ServiceContextMediatorBase.class);
	
	/**
	 * Upper bound that setThreadCount checks before changing anything.
	 */
	private static final int MAX_THREADS_PER_SUBFLOW = 50;

	/**
	 * The list is created on first registration and appended to afterwards. The same instance
	 * registered twice appears twice. It copies on write, so a worker that deregisters itself does
	 * not disturb another thread iterating the list under the mediator lock.
	 */
	public void registerService(Service s) {
		if(!servicesByDescriptor.containsKey(s.getServiceId())) {
			List serviceList = new CopyOnWriteArrayList();
			serviceList.add(s);
			servicesByDescriptor.put(s.getServiceId(), serviceList);
		} else {
			List serviceList = 
				(List) servicesByDescriptor.get(s.getServiceId());
			serviceList.add(s);
		}
	}

	public void deregisterService(Service s) {
		// Locks on the worker itself rather than on the mediator.
		synchronized(s){
			cat
					.assertLog(
							servicesByDescriptor.containsKey(s.getServiceId()),
							"Cannot deregister a service that has not been registered");
			Iterator serviceIterator = ((Collection) servicesByDescriptor
					.get(s.getServiceId())).iterator();
			Service deregisterable;
			while (serviceIterator.hasNext()) {
				deregisterable = (Service) serviceIterator.next();
				// Removes only the first entry equal to s, so an instance registered twice stays
				// listed once.
				if (deregisterable.equals(s)) {
					((Collection) servicesByDescriptor.get(s.getServiceId())).remove(deregisterable);
					break;
				}
			}
		}
	}

	public boolean isServiceAlive(String serviceId) {
		Integer status = (Integer) executionStatusByDescriptor.get(serviceId);
		// Compared with equals, so any Integer of the same value matches.
		if ((null != status) && 
			status.equals(ExecutionStatus.START)) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized void setThreadCount(String serviceId, int numThreads) {
		// Unknown ids are ignored without error.
		if (!servicesByDescriptor.containsKey(serviceId)) {
			return;
		}
		cat.assertLog((numThreads > 0)," Number of threads must be positive");
		cat.assertLog(numThreads < MAX_THREADS_PER_SUBFLOW,
				"Number of threads cannot exceed 50");
		// A count above 50 returns without changing anything.
		if (numThreads > MAX_THREADS_PER_SUBFLOW) {
			return;
		}
		Collection services = (Collection) servicesByDescriptor
				.get(serviceId);
		// E.g. 5 workers and numThreads 2 removes 3. The size is read again below, now 2, so no
		// increase follows. With 3 workers, numThreads 6 asks for 3 more.
		if (services.size() > numThreads) {
			decreaseThreadCount(serviceId, services.size() - numThreads);
		}
		if (services.size() < numThreads) {
			increaseThreadCount(serviceId, numThreads - services.size());
		}
	}

	public synchronized void decreaseThreadCount(String serviceName,
			int threadsToDecrease) {
		cat.info("Stopping " + threadsToDecrease + " threads for service "
				+ serviceName);
		// services by descriptor returns the service list.
		Collection serviceList = (Collection) servicesByDescriptor
				.get(serviceName);
		// The copy-on-write iterator walks a snapshot, so removing workers inside the loop skips
		// none.
		Iterator serviceIterator = serviceList.iterator();
		int count = 0;
		Service s;
		// Stops and removes workers from the head of the list. If fewer than threadsToDecrease
		// exist, all of them are stopped.
		while ((count < threadsToDecrease) && serviceIterator.hasNext()) {
			s = (Service) serviceIterator.next();
			s.stopService();
			//	remove from service list.
			serviceList.remove(s);
			count++;
		}
		cat.info("Successfully decreased " + threadsToDecrease
				+ " threads for service " + serviceName);
	}

	public synchronized void increaseThreadCount(String serviceName,
			int threadsToIncrease) {
	}

	public int getThreadCount(String sd) {
		if (!servicesByDescriptor.containsKey(sd)) {
			return 0;
		}
		Collection services = (Collection) servicesByDescriptor
				.get(sd);
		// Duplicate registrations of one instance count separately.
		return (services == null ? 0 : services.size());
	}

	/**
	 * Starts every worker of every id whatever its current status, then marks all ids START.
	 */
	public synchronized void startServices() {
		cat.debug("Mediator will start the services");
		Iterator serviceIterator = getServices().iterator();
		Service s = null;
		Iterator it = null;
		Collection services = null;
		int count = 0;
		String serviceName;
		while (serviceIterator.hasNext()) {
			serviceName = (String) serviceIterator.next();
			services = (Collection) servicesByDescriptor
					.get(serviceName);
			it = null;
			if (services != null) {
				it = services.iterator();
			}
			while (it != null && it.hasNext()) {
				s = (Service) it.next();
				// count runs across all ids and only numbers the log lines.
				cat.info("Starting Service[ " + (count++) + "] For RuntimeId: "
						+ s.getServiceId());
				s.startService();
			}
		}
		// Reached only after every start returns, so an exception from startService leaves the
		// statuses as they were.
		setAllServicesToGreen();
		cat.debug("Successfully started Services");
	}
	

	public synchronized void startMediation() {
		cat.debug("Mediator will initialize the services");
		Iterator serviceIterator = getServices().iterator();
		Iterator it = null;
		Service s;
		String serviceName;
		Collection services = null;
		int count = 0;
		while (serviceIterator.hasNext()) {
			serviceName = (String) serviceIterator.next();
			// Ids already started are skipped. No status changes here; startServices does the
			// marking.
			if (isServiceAlive(serviceName)) {
				cat.debug("Service: " + serviceName + " already Active.");
				continue;
			}
			services = (Collection) servicesByDescriptor
					.get(serviceName);
			it = null;
			if (services != null) {
				it = services.iterator();
			}
			while (it != null && it.hasNext()) {
				s = (Service) it.next();
				cat.debug("Initializing Service[ " + (count++)
						+ "] For RuntimeId: " + s.getServiceId());
				s.initialize();
			}
		}
		cat.debug("Successfully initialized Services");
	}

	public synchronized void stopMediation() throws ServiceException {
		// List of all Services Registered
		int i = 0;
		Iterator serviceIterator = getServices().iterator();
		Collection  services;
		Iterator it;
		Service s;
		String serviceName;
		while (serviceIterator.hasNext()) {
			serviceName = (String) serviceIterator.next();
			// Ids not started are skipped here, but setAllServicesToRed below still marks every id
			// STOP.
			if (!isServiceAlive(serviceName)) {
				cat.debug("Service: " + serviceName + " already Suspended.");
				continue;
			}
			services = 
				(Collection) servicesByDescriptor.get(serviceName);
			
			cat.assertLog(services != null, "The services set shouldnt be empty here");
			LinkedList serviceList = null;
			if (services != null) {
				// Stops from a copy of the list, so changes to the registered list during
				// stopService do not alter this pass.
				serviceList = new LinkedList(services);
			}
			it = serviceList.iterator();
			
			while (it.hasNext()) {
				s = (Service) it.next();
				cat.debug("Stopping Service[" + i++ + "] For ServiceId: "
						+ s.getServiceId());
				s.stopService();
				cat.info("Successfully Stopped Service[" + (i - 1)
					+ "] For RuntimeId: " + s.getServiceId());
			}
		}
		setAllServicesToRed();
		cat.debug("Successfully Stopped all services");
	}

	public synchronized void suspendService(ServiceDescriptor sd) {
		// When another context runs this service, the call goes there and this mediator's statuses
		// stay untouched.
		ServiceContext runner = contextRunning(sd);
		if (runner != null) {
			runner.suspendService(sd);
			return;
		}
		suspendService(sd.getTransactionName());
	}

	/**
	 * The server's other context that runs the descriptor's service when this mediator does not (a DB
	 * receiver of a JMS server, whose scheduler suspends and resumes through the JMS context), else null.
	 */
	private ServiceContext contextRunning(ServiceDescriptor sd) {
		String id = sd.getTransactionName();
		// Null when no access object is set or when this mediator has the id registered, even with
		// an empty list. Otherwise it is whatever getContextOf returns, which is null by default.
		return ac == null || servicesByDescriptor.containsKey(id) ? null : ac.getContextOf(id);
	}
 
	public synchronized void suspendService(String sd) {
		if (!isServiceAlive(sd)) {
			cat.debug("Service: " + sd + " already suspended, returning");
			return;
		}
		Collection serviceListForDescriptor = (Collection) 
			servicesByDescriptor.get(sd);
		// Status flips to STOP before the workers stop, so isServiceAlive already reports false
		// while they are being stopped.
		executionStatusByDescriptor.put(sd, ExecutionStatus.STOP);
		Collection services = (Collection) 
			servicesByDescriptor.get(sd);
		int count = 0;
		Service service;
		Iterator iter = services.iterator();
		while (iter.hasNext()) {
			service = (Service) iter.next();
			cat.assertLog(sd.equals(service.getServiceId()), 
					"The service descriptors do not match. Stopping the wrong service perhaps");
			service.stopService();
			cat.info("Successfully Suspended Service[" + count++
					+ "] For RuntimeId: " + service.getServiceId());
		}
	}

	public synchronized void resumeService(ServiceDescriptor sd)
			throws ServiceException {
		ServiceContext runner = contextRunning(sd);
		if (runner != null) {
			runner.resumeService(sd);
			return;
		}
		resumeService(sd.getTransactionName());
	}

	public synchronized void resumeService(String sd) throws ServiceException {
		// resume the service
		if (isServiceAlive(sd)) {
			cat.debug("Service: " + sd + " already Active, returning");
			return;
		}

		Collection serviceListForDescriptor = (Collection) 
			servicesByDescriptor.get(sd);
		// Without a list nothing is marked START, so an unregistered id never appears alive.
		if (serviceListForDescriptor == null) {
			cat.debug("Service: " + sd + " has no registered workers, returning");
			return;
		}
		// Marked START before any worker is touched. Each worker then gets initialize followed by
		// startService, the same order as startMediation then startServices.
		executionStatusByDescriptor.put(sd, ExecutionStatus.START);
		int count = 0;
		Iterator iter = serviceListForDescriptor.iterator();
		Service service;
		while (iter.hasNext()) {
			service = (Service) iter.next();
			cat.assertLog(sd.equals(service.getServiceId()), 
					"The service descriptors do not match. Resuming the wrong service perhaps");
			service.initialize();
			service.startService();
			cat.info("Successfully Resumed Service[" + count++
					+ "] For RuntimeId: " + service.getServiceId());
		}
	}

	private void setAllServicesToGreen() {
		// Covers every id ever registered, including ids whose workers were all deregistered,
		// since deregistering never removes the key.
		Collection serviceDescriptors = servicesByDescriptor.keySet();
		Iterator it = serviceDescriptors.iterator();
		String serviceId;
		while (it.hasNext()) {
			serviceId = (String) it.next();
			executionStatusByDescriptor.put(serviceId, ExecutionStatus.START);
		}
	}

	private void setAllServicesToRed() {
		Collection serviceDescriptors = servicesByDescriptor.keySet();
		Iterator it = serviceDescriptors.iterator();
		String serviceId;
		while (it.hasNext()) {
			serviceId = (String) it.next();
			executionStatusByDescriptor.put(serviceId, ExecutionStatus.STOP);
		}
	}

	/**
	 * Flattens every worker list into a new list: ids come in HashMap order, workers in
	 * registration order.
	 */
	public synchronized Collection getAllServices() {
		LinkedList l = new LinkedList();
		Map.Entry serviceEntry;
		Iterator serviceEntryIterator = servicesByDescriptor.entrySet()
				.iterator();
		while (serviceEntryIterator.hasNext()) {
			serviceEntry = (Map.Entry) serviceEntryIterator.next();
			l.addAll((Collection) serviceEntry.getValue());
		}
		return l;
	}

	// this is the runtimeId of the Service.
	public Collection getServices() {
		// The map's live key view of service ids, not Service objects; later registrations appear
		// in it.
		return servicesByDescriptor.keySet();
	}

	public void setServiceContextAccess(ServiceContextAccess ac) {
		this.ac = ac;
	}

	/**
	 * The two statuses as Integers, which isServiceAlive compares by value.
	 */
	private static class ExecutionStatus {
		static final Integer START = new Integer(1);

		static final Integer STOP = new Integer(2);
	}

	/**
	 * Only checks; nothing is stopped. It returns true when every registered worker is waiting and
	 * has waited at least 60000 × monitorWaitTime, and also when no workers exist. E.g. with
	 * monitorWaitTime 5 the threshold is 300000, so a worker at 299999, or any worker not waiting,
	 * gives false at once.
	 */
	public boolean validateAndShutdown(long monitorWaitTime){
		Set serviceNames = servicesByDescriptor.keySet();
		Service nextService;
		Iterator snIter = serviceNames.iterator();
		String nextName;
		while(snIter.hasNext()){
			nextName = (String)snIter.next();
			Collection myServiceList = (Collection)servicesByDescriptor.get(nextName);
			Iterator slIter = myServiceList.iterator();
			while(slIter.hasNext()){
				nextService = (Service)slIter.next();
				if(nextService.isWaiting()){
					if(nextService.timeSpentWaiting()>=(60000*monitorWaitTime)){
						continue;
					}else{
						return false;
					}
				}else{ // the service is doing something else, so dont shutdown.	
					return false;
				}
			}
		}
		// here all services are waiting for a message. so return true. 
		return true;
	}

}
