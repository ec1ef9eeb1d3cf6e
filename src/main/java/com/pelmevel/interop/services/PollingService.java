package com.pelmevel.interop.services;

/**
 * A service that polls on a thread of its own from startService until stopService: the DB
 * transport's readers, the FTP receivers and the reprocess reader. It counts as waiting from
 * waiting() until busy().
 */
public abstract class PollingService implements Service, Runnable {

	protected volatile boolean running;
	private volatile long beginWaiting;
	private final String threadName;

	protected PollingService(String threadName) {
		this.threadName = threadName;
	}

	public void initialize() {
	}

	public synchronized void startService() {
		if (running)
			return;
		running = true;
		new Thread(this, threadName).start();
	}

	public synchronized void stopService() {
		running = false;
	}

	/** Something was read: the service is no longer waiting. */
	protected void busy() {
		beginWaiting = 0;
	}

	/** Nothing was read: the wait starts now, unless it started before. */
	protected void waiting() {
		if (beginWaiting == 0)
			beginWaiting = System.currentTimeMillis();
	}

	/** Sleeps between two polls; false when the thread was interrupted, and run should end. */
	protected static boolean pause(long millis) {
		try {
			Thread.sleep(millis);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	public boolean isWaiting() {
		return beginWaiting > 0;
	}

	public long timeSpentWaiting() {
		return beginWaiting > 0 ? System.currentTimeMillis() - beginWaiting : 0;
	}
}
