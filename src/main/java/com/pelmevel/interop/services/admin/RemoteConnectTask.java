package com.pelmevel.interop.services.admin;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.TimerTask;

/**
 * This class performs the task of reconnecting the IntegrationServer to the RemoteManager
 */

public class RemoteConnectTask extends TimerTask
{
	/**
	 * @param server
	 */
	public RemoteConnectTask(YIFServerManager server, AdminScheduler scheduler)
	{
		_remoteServer=server;
		_scheduler=scheduler;
	}

	/**
	 * On failure, logs and schedules a new one-shot task after the reconnect interval.
	 * YIFServerManager.register also schedules one when its own steps fail.
	 */
	public void run()
	{
		try
		{
			_remoteServer.register();
		}
		catch(Exception e)
		{
			cat.fatal("Could not connect with the RemoteManager,  will schedule a reconnect task", e);
			_scheduler.scheduleReconnectTask(_remoteServer); //Re-Schedule the Reconnect Task			 
		} //end catch
						
	} //end run

	private YFCLogCategory cat= YFCLogCategory.instance(RemoteConnectTask.class);
	private YIFServerManager _remoteServer=null;
	private AdminScheduler _scheduler=null;
	
}
