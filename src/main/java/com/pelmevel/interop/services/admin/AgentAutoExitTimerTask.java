/*
 * A timer task that shuts the agent down once the scheduler reports the messaging context idle for
 * the wait time, and otherwise schedules a fresh copy of itself.
 */
package com.pelmevel.interop.services.admin;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.TimerTask;

/**
 * This class implements the TimerTask that will auto exit
 * the agent if conditions are met.
 */

public class AgentAutoExitTimerTask extends TimerTask {
		
	private AdminScheduler _scheduler;
	private long _monitorWaitTime 		= 0;
	private long _monitorStartupDelay	= 0;
	
	public AgentAutoExitTimerTask(AdminScheduler scheduler, long monitorStartupDelay, long monitorWaitTime) {
		_scheduler = scheduler;
		_monitorStartupDelay = monitorStartupDelay;
		_monitorWaitTime = monitorWaitTime;
	}

	public void run() {
		boolean annihilated = false;
		try{
			if(_scheduler.validateForShutdown(_monitorWaitTime)){
				annihilated = true;
				cat.info( "Automatic shutdown is now happening..." );
				_scheduler.annihilate(true);
			}else{
				cat.info( "The time for automatic shutdown has not yet arrived." );
			}
		}catch(Exception e){
			cat.fatal("Failed checking conditions for auto exit.", e);
		}finally{
			// A TimerTask cannot be scheduled twice, so a new instance is made with firstTime
			// false; a failed check also reschedules, a started shutdown does not.
			if (!annihilated){
				_scheduler.scheduleAutoExitTask( _monitorStartupDelay, _monitorWaitTime, false);
			}	
		}
	}

	private YFCLogCategory cat= YFCLogCategory.instance(AgentAutoExitTimerTask.class);
}
