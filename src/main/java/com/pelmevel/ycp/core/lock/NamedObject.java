/*
 * Bounds how many callers hold a permit for one group and key at once. getLock() puts a new Lock
 * straight into the active list while fewer than maxCount are active and none wait, else into the
 * waiting queue while it holds fewer than queueCount, else throws. A queued Lock later calls
 * moveToActive() from its own lock(). release() drops a Lock and hands a freed slot to the first
 * queued Lock not yet signalled. Each method here that uses both lists locks the active list
 * before the waiting queue.
 */
package com.pelmevel.ycp.core.lock;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YLockException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NamedObject {
	private String key = null;
	/**
	 * Limits compared with list sizes: a maxCount of 0 sends every request to the queue, and a
	 * queueCount of 0 then makes getLock() throw.
	 */
	private long maxCount = 0;
	private long queueCount = 0;
	/**
	 * Milliseconds copied into each new Lock at creation.
	 */
	private long waitTime = 0;
	private List oActiveMap = Collections.synchronizedList(new ArrayList());
	private List oWaitingQueue = Collections.synchronizedList(new ArrayList());
	private List	aList = new ArrayList();
	private String group = null;
	
	NamedObject(String group1, String key1, long maxCount1, long queueCount1, long waitTime1) {
		group = group1;
		key = key1;
		maxCount = maxCount1;
		queueCount = queueCount1;
		waitTime = waitTime1;
	}
	
	 Lock getLock()
	 {
	 	boolean debug = false;
		synchronized(oActiveMap)
		{
			synchronized(oWaitingQueue)
			{
				if(debug)
				{
					System.out.println("maxCount" + maxCount);
					System.out.println("queueCount" + queueCount);
					System.out.println("waitTime" + waitTime);
					System.out.println("CurrentActive" + oActiveMap.size());
					System.out.println("Current Waiting" + oWaitingQueue.size());
				}
				Lock a = new Lock(group, key, waitTime, this);
	
		 		// Example: with maxCount 2 and queueCount 1, a third request while two are active
		 		// is queued, and a fourth then throws because the queue is full.
		 		if(oActiveMap.size() < maxCount && oWaitingQueue.size() == 0)
				{
					oActiveMap.add(a);
					a.setStatus("Active");
					a.readyForActive = true;
				}
				else if(oWaitingQueue.size() < queueCount)
				{
					oWaitingQueue.add(a);
					a.setStatus("In Queue");
				}
				else
				{
				 	throw new YLockException("YCP0195_55SP2");
				}
		 		return a;
			}
		}
	}
	
	 void moveToActive(Lock lock)
	{
		synchronized(oActiveMap)
		{
			synchronized(oWaitingQueue)
			{
				oWaitingQueue.remove(lock);
				oActiveMap.add(lock);
			}
		}
	}
	 void release(Lock lock)
	{
		synchronized(oActiveMap)
		{
			synchronized(oWaitingQueue)
			{

				// Only an active Lock frees a slot for the queue; a Lock still queued is just
				// dropped below without signalling anyone.
				if(oActiveMap.contains(lock))
				{		 
					oActiveMap.remove(lock);
				 	lock.setStatus("Released");

		 			// Only the first queued lock not yet signalled is signalled. If it is not waiting
		 			// yet, the flag lets its next lock() go active without sleeping.
		 			if(oWaitingQueue.size() > 0)
		 			{
						Lock aLock = null;
						for(int i = 0; i < oWaitingQueue.size() && aLock == null; i++)
						{
							Lock qLock = (Lock)oWaitingQueue.get(i);
							if(qLock != null && !qLock.readyForActive)
								aLock = qLock;
						}
						if(aLock != null)
						{
							aLock.readyForActive = true;
							// lock() sets Waiting and checks the flag inside synchronized(this),
							// so this notify on the same monitor cannot run between that check and
							// the wait.
							if("Waiting".equals(aLock.getStatus()))
							{
								synchronized(aLock)
								{
									aLock.notify();
								}
							}
						}
		 			}
				}
				if(oWaitingQueue.contains(lock))
				{
					oWaitingQueue.remove(lock);
					lock.setStatus("Released"); 

				}
			}
		}
	}
	public static class NamedObjectKey
	{
		private String key = null;
		private String group = null;
		
		public NamedObjectKey(String group1, String key1)
		{
			group = group1;
			key = key1;
		}
		
		public int hashCode()
		{
			// Adds the two string hashes, counting a void part as 0, so swapping group and key
			// gives the same hash while equals still tells them apart.
			return (YFCCommon.isVoid(group) ? 0 : group.hashCode()) + (YFCCommon.isVoid(key) ? 0 : key.hashCode());
		}
		
		public boolean equals(Object o)
		{
			if(o == null)
				return false;
			if(o instanceof NamedObjectKey)
			{
				NamedObjectKey a = (NamedObjectKey)o;
				return (YFCCommon.equals(key, a.key) && YFCCommon.equals(group, a.group));
			}
			else
				return false;
		}
		
	}
	public long getMaxCount() {
		return maxCount;
	}
	/**
	 * Changes take effect on the next getLock(); Locks already handed out keep the waitTime they
	 * were built with.
	 */
	public void setMaxCount(long maxCount1) {
		this.maxCount = maxCount1;
	}
	public long getQueueCount() {
		return queueCount;
	}
	public void setQueueCount(long queueCount1) {
		this.queueCount = queueCount1;
	}
	public long getWaitTime() {
		return waitTime;
	}
	public void setWaitTime(long waitTime1) {
		this.waitTime = waitTime1;
	}
}
