package com.pelmevel.interop.services.admin;

/**
 * A <code>Thread</code> which will cause the admin scheduler to
 * shutdown the agent
 */

public class RuntimeShutdownTask extends Thread
{

	final AdminScheduler scheduler;

	public RuntimeShutdownTask(AdminScheduler scheduler) 
	{
		this.scheduler = scheduler;
	}

	/**
	 * Runs annihilate(false), which unregisters directly instead of signalling the exit thread.
	 */
	public void run() 
	{
		scheduler.annihilate();
	}
}
