/*
 * Owns one Timer that runs the agent's administrative tasks: a suspend/restart pair per service
 * descriptor, immediate shutdown, self-rescheduling ping, reconnect and auto-exit tasks, and
 * repeating snapshot and heartbeat tasks. The constructor reads the ping and reconnect delays.
 * initServices must run before any schedule or notify method, because it creates the Timer and
 * starts the remote shutdown thread. annihilate stops both contexts, cancels the Timer, and either
 * wakes the shutdown thread or unregisters from the remote manager.
 */
package com.pelmevel.interop.services.admin;

import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.util.SchedulableHeartbeat;
import com.pelmevel.ycp.agent.server.YCPTranSnapShot;
import com.pelmevel.ycp.statistics.YCPStatProperty;
import com.pelmevel.ycp.sys.ManagementProperties;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.rmi.YFCRemoteManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * This class manages the scheduling of administrative tasks like suspending a
 * service, resuming a service or restarting the entire agent
 */

public class AdminScheduler {

	private YFCLogCategory cat =
		YFCLogCategory.instance(AdminScheduler.class);

	/**
	 * Descriptors with a pending suspend/restart pair; added in notifySuspend and removed in
	 * notifyTaskCompletion, both synchronized on this scheduler.
	 */
	private Set adminTasksByDescriptor= new HashSet();

	private YIFRemoteShutdown remoteShutdown = new YIFRemoteShutdown();
	
	/**
	 * Set once the shutdown thread has been signalled or the remote manager closed, so a later
	 * annihilate call skips both steps.
	 */
	private boolean _bUnregistered=false;

	private long _pingTime=0;
	private long _reconnectTime=0;
	/**
	 * 10*60*1000 = 600000 ms, the 600 seconds named in the log messages, used when a property is
	 * absent, unparsable or negative.
	 */
	private final long DEFAULTPINGTIME=10*60*1000;
    private final long DEFAULTRECONNECTTIME=10*60*1000;
	private final String YCP_MANAGEMENT_PROPERTIES="/resources/management.properties";
	
	/**
	 * Kept so annihilate can update the heartbeat record as its last step; stays null when no
	 * heartbeat was scheduled.
	 */
	private SchedulableHeartbeat _hb;

	public void initServices() throws ServiceException {
		scheduler=new Timer();
		remoteShutdown.start();
	}
	 
	 
	/**
     * Creates a TimerTask and schedules it.
     *
     */    
	public void schedulePingTask()
	{
		RemotePingTask pTask = new RemotePingTask(this);
    	// One run after _pingTime ms; RemotePingTask calls back here after each run, which gives a
    	// repeating ping.
    	scheduler.schedule(pTask, _pingTime);    
	}
	   
	/**
     * Creates an AgentAutoExitTimerTask and schedules it.
     *
     */    
	public void scheduleAutoExitTask(long startupDelay, long monitorWaitTime, boolean firstTime)
	{
		// Delays are minutes converted to ms: startupDelay 5 gives 300000 ms for the first run,
		// and later runs, requested by the task itself with firstTime false, wait monitorWaitTime
		// minutes.
		AgentAutoExitTimerTask autoExitTask = new AgentAutoExitTimerTask(this,startupDelay,monitorWaitTime);
		if(firstTime){
	    	scheduler.schedule(autoExitTask, startupDelay*60*1000);    
		}else{
	    	scheduler.schedule(autoExitTask, monitorWaitTime*60*1000);    			
		}
	}

	/**
     * Schedules a TimerTask for reconnecting to the RemoteManager
     *
     */
    public void scheduleReconnectTask(YIFServerManager server)
	{
		RemoteConnectTask cTask=new RemoteConnectTask(server, this);
		// One-shot; a failed register calls back here, so retries repeat every _reconnectTime ms
		// until one succeeds.
		scheduler.schedule(cTask, _reconnectTime);
	}
	
	/**
	 * Schedules a TimerTask to store the snapshot of the agent's data in
	 * the database. The task is scheduled to run at the configured
	 * heartbeat or statistics interval.
	 * 
	 * @param serverName
	 */
	public void scheduleTranSnapShot(String serverName, String serverId, Map serviceMap)
	{
		// The statistics persist interval is used only when the heartbeat refresh interval is
		// void.
		String prop= YFCConfigurator.getInstance().getProperty("yfs.heartbeat.refresh.interval");
		if ( YFCCommon.isVoid(prop) )
		  prop = YFCConfigurator.getInstance().getProperty("yantra.statistics.persist.interval");
        YCPStatProperty oProp = new YCPStatProperty(prop);
		// The snapshot is given its period in minutes, e.g. 5 for a 300000 ms period, and runs at
		// once and then every period.
		YCPTranSnapShot tranSnapshot=new YCPTranSnapShot(serverName,serverId, serviceMap, oProp.getPeriod()/(60*1000));
		scheduler.schedule(tranSnapshot, 0, oProp.getPeriod());		
	}
	
	/**
     * Schedules a Schedulable Heartbeat
     *
     */
	public void scheduleHeartbeat(SchedulableHeartbeat hb)
	{
		_hb = hb;

		String prop= YFCConfigurator.getInstance().getProperty("yfs.heartbeat.refresh.interval");
		if ( YFCCommon.isVoid(prop) )
		  prop = YFCConfigurator.getInstance().getProperty("yantra.statistics.persist.interval");
        YCPStatProperty oProp = new YCPStatProperty(prop);
		// Runs twice per configured period, e.g. every 150000 ms for a 300000 ms period, starting
		// immediately.
		scheduler.schedule(hb, 0, oProp.getPeriod()/2);
	}
	
	private Timer scheduler;
	private final ServiceContext messagingContext;
	private final ServiceContext errorContext;
	
	

	public AdminScheduler(ServiceContext messagingContext, ServiceContext errorContext) {
		super();
		this.messagingContext = messagingContext;
		this.errorContext = errorContext;
		init();
	}

	public synchronized void notifySuspend(ServiceDescriptor sd, long restartDelay) {
		// Later suspensions of a descriptor are ignored until its restart task removes it, so
		// pairs for one service never overlap.
		if(adminTasksByDescriptor.contains(sd)) {
			cat.info("A Suspension task has already been scheduled");
			return;	
		}
		adminTasksByDescriptor.add(sd);
		cat.info("Restart delay is : " + restartDelay);
		cat.assertLog(restartDelay > 0,"The restart time interval should be positive");
		AdminSuspendTask suspendTask 
			= new AdminSuspendTask(messagingContext, errorContext, sd);
		AdminRestartTask restartTask
			= new AdminRestartTask(messagingContext, errorContext, sd, this);
		scheduler.schedule(suspendTask, 0);
		scheduler.schedule(restartTask, restartDelay);
	}



	public synchronized void notifyShutdown() {
		cat.info("Recieved a shutdown notification");
		cat.info("Will schedule an immediate shutdown");
		AdminShutdownTask shutdownTask = new AdminShutdownTask(this);
		scheduler.schedule(shutdownTask, 0);	
	}

	public void annihilate() {
		annihilate(false);
	}

	/**
	 * bFromServlet chooses how the process ends: true wakes YIFRemoteShutdown, which sleeps 3000
	 * ms and calls System.exit; false closes the remote manager instance instead.
	 */
	public void annihilate(boolean bFromServlet) {
		// If the messaging context throws, the error context is not shut down, but the Timer is
		// still cancelled below.
		try {
			if(null != messagingContext) {
				cat.info("Terminating the messaging context");
				messagingContext.shutdownServices();
				cat.info("Successfully terminated the messaging context");						
			}
			if(null != errorContext) {
				cat.info("Terminating the error context");
				errorContext.shutdownServices();
				cat.info("Successfully terminated the error context");						
			}
		} catch (ServiceException e) {			
			cat.fatal("Could not terminate one or more modules  successfully", e);
		}
		cat.info("Shutting down the scheduler thread");
		// Cancelling discards every pending task, including rescheduled ping, reconnect and
		// auto-exit tasks.
		scheduler.cancel();
		cat.info("Scheduler has been successfully cancelled");	

		if (bFromServlet && !_bUnregistered) {
			synchronized(remoteShutdown) {
				remoteShutdown.notify();
				_bUnregistered = true; 
			}
		} else {
			//If the runtime is shutdown then unregister the server (if it has not been unregistered earlier)			
			if (!_bUnregistered) {
				try {
					YFCRemoteManager.closeInstance();
					_bUnregistered = true;
				}
				catch (Exception ex) {
					cat.error("Failed to unregister server");
					cat.error(ex);
				}
			}
		}
		//there are two conditions:
		//1. If it is started as a heartbeat agent then I have a heartbeat to update
		//2. Or the agent could be simply running in an unmanaged way in which case
		//   its almost as if it was never there
		if(_hb != null)
			_hb.updateRecord("01");
	}



	private void init() {		
		//Initialize the PingTime and the ReconnectTime (if specified)
		if (!ManagementProperties.getInstance().verifyLoaded()) {
			cat.warn("management.properties could not be loaded");
		}
		
		String pingTime=ManagementProperties.getInstance().getProperty("yfs.remote.pingtime");
		if(!YFCCommon.isVoid(pingTime)) {
			try {
				// Values are seconds: a pingtime of 30 gives 30000 ms.
				_pingTime=Long.parseLong(pingTime)*1000; //In milliseconds
			}
			catch(NumberFormatException e) {
				cat.fatal("NumberFormatException for yfs.remote.pingtime,  defaulting to 600 seconds", e);
				_pingTime=DEFAULTPINGTIME;
			}
			// A negative value such as -5 (giving -5000 ms) falls back to the default; zero is
			// accepted.
			if (_pingTime < 0) {
				cat.fatal("yfs.remote.pingtime cannot be negative defaulting to 600 seconds");
				_pingTime=DEFAULTPINGTIME;
			}
		}
		else
			_pingTime=DEFAULTPINGTIME;
			
		String reconnectTime=ManagementProperties.getInstance().getProperty("yfs.remote.reconnecttime");
		 if(!YFCCommon.isVoid(reconnectTime)){
			try{
				_reconnectTime = Long.parseLong(reconnectTime)*1000; //In milliSeconds
			}
			catch(NumberFormatException e){
				cat.fatal("NumberFormatException for yfs.remote.reconnecttime,  defaulting to 600 seconds", e);
				_reconnectTime=DEFAULTRECONNECTTIME;
			}
			if(_reconnectTime <0) {
				cat.fatal("yfs.remote.reconnecttime cannot be negative defaulting to 600 seconds");
				_reconnectTime = DEFAULTRECONNECTTIME;
			}
		}
		else
			_reconnectTime=DEFAULTRECONNECTTIME;

	}


	/**
	 * Called by AdminRestartTask before it resumes the service.
	 */
	protected synchronized void notifyTaskCompletion(ServiceDescriptor sd) {
		cat.info("Removing the service descriptor from the suspension set");
		adminTasksByDescriptor.remove(sd);
	}
	
	/**
	 * monitorWaitTime is passed unchanged to the messaging context, which decides idleness.
	 */
	public boolean validateForShutdown(long monitorWaitTime){
		return messagingContext.isIdle(monitorWaitTime);
	}

}
