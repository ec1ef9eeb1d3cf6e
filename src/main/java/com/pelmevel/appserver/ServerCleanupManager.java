package com.pelmevel.appserver;

import com.pelmevel.interop.services.admin.ShutdownCloser;

import java.util.Timer;

/**
 * Frees what the app server started when the server shuts down: a registered timer is cancelled
 * by the server shutdown (see ShutdownUtil).
 */
public class ServerCleanupManager
{
	private static final ServerCleanupManager instance = new ServerCleanupManager();

	public static ServerCleanupManager getInstance()
	{
		return instance;
	}

	public void registerTimer(final Timer timer)
	{
		ShutdownCloser.closeAtShutdown(timer::cancel);
	}
}
