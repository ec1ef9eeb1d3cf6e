/*
 * A thread that blocks on its own monitor until notified, as AdminScheduler.annihilate(true) does,
 * then sleeps 3000 ms and ends the JVM with System.exit(0).
 */
package com.pelmevel.interop.services.admin;

import com.pelmevel.yfc.log.YFCLogCategory;

public class YIFRemoteShutdown extends Thread
{
	private YFCLogCategory cat=YFCLogCategory.instance(YIFRemoteShutdown.class);
	private final int _delay=3000;

	public YIFRemoteShutdown()
	{
	}

	public void run()
	{
		try
		{
			synchronized (this)
			{
				this.wait();
			} //end synchronized
			cat.debug("Sleeping for: " + _delay + " mSecs.");
			sleep( _delay );
			System.exit(0);
		}
		catch (InterruptedException e)
		{
			cat.fatal("InterruptedException in YIFRemoteShutdown.run", e);
		}
	}
}
