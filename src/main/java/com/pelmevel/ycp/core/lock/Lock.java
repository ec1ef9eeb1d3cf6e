/*
 * Each Lock is one permit handed out by a NamedObject. Its status string moves through "Active",
 * "In Queue", "Waiting" and "Released". For a queued permit, lock() waits on the Lock's own
 * monitor for up to waitTime milliseconds and then asks the parent to make it active. The parent's
 * release() sets readyForActive and notifies the Lock, so both share that flag and that monitor.
 */
package com.pelmevel.ycp.core.lock;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YLockException;

public class  Lock extends Thread implements Lockable {
private static YFCLogCategory cat = YFCLogCategory.instance(Lock.class);
	private String key = null;
	private String group = null;
	private long waitTime = 0;
	/**
	 * Set by the parent while it holds both of its lists. lock() reads it before and after
	 * waiting.
	 */
	boolean readyForActive = false;
	private String	status = null;
	NamedObject parent;
	
	Lock(String group1, String key1, long waitTime1, NamedObject parent1) {
		group = group1;
		key = key1;
		waitTime = waitTime1;
		parent = parent1;
	}

	public void lock() {
		if("Active".equals(getStatus()))
			return; 
		if(readyForActive && "In Queue".equals(getStatus()))
		{
			cat.debug("Moving to Active...." + this.hashCode());
			parent.moveToActive(this);
			this.setStatus("Active");
		}
		else if("In Queue".equals(getStatus()))
		{
			long sleeptime = 0;			
			try {
				cat.debug("Ready for active is [" + readyForActive + "] " + this.hashCode());
				cat.debug("Sleeping now....." +  this.hashCode());
				synchronized(this)
				{
					setStatus("Waiting");
					if(!readyForActive)
						this.wait(waitTime);
					setStatus("In Queue");
				}
				cat.debug("Sleeping done....." + this.hashCode());
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				Thread.currentThread().interrupt();
			}
			if(readyForActive)
			{
				cat.debug("Moving to Active...." + this.hashCode());
				parent.moveToActive(this);
				this.setStatus("Active");
			}
			else
			{
				// Reached after a timeout or interrupt with no slot granted; the Lock is still in
				// the parent's waiting list here.
				throw new YLockException("YCP0194_55SP2");
			}
		}
		else if("Released".equals(getStatus()))
		{
			throw new YLockException("YCP0193_55SP2", "Level II");
		}
	}
	
	public void release() {
		parent.release(this);		
	}
	
	synchronized void setStatus(String status1)
	{
		status = status1;
	}
	
	String getStatus()
	{
		return status;
	}
	
}
