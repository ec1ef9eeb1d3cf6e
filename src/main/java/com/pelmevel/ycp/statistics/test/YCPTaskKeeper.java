/*
 * Keeps a task count guarded by its own monitor; setting the count wakes all waiters.
 */
package com.pelmevel.ycp.statistics.test;

public class YCPTaskKeeper{

	private int numTasks = 0;

	public void setNumTasks(int n) {
		synchronized (this) {
			numTasks = n;
			notifyAll();
		}
	}
	
	public void setDone()
	{
		synchronized (this) {
			numTasks--;

			// Waiters are woken only once the count reaches zero or below, not on each decrement.
			if (numTasks <= 0)
				notifyAll();
		}
	}

        public int getNumTasks ()
        {
                synchronized (this)
                {
                        return numTasks;
                }
        }
}
