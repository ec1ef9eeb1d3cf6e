/*
 * Runs queued Runnable tasks one by one on its own thread, oldest first. addRunnable and setStop
 * both notify under the same lock, waking run while it waits in getRunnable; a task's exception is
 * printed and the loop goes on.
 */
package com.pelmevel.yfc.ui;

import java.util.ArrayList;
import java.util.List;

class WorkerThread extends Thread {
	public WorkerThread() {
	}

	List runnableQueue = new ArrayList();
	private boolean stop;

	public synchronized void addRunnable(Runnable r) {
		runnableQueue.add(r);
		this.notify();
	}

	synchronized Runnable getRunnable() {
		while (runnableQueue.size() == 0 && !isStop()) {
			try {
				this.wait();
			} catch (InterruptedException ex) {
				// ignore
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// After a stop, a task still queued is handed out once more; run executes it and then ends
		// because stop is set.
		if (runnableQueue.size() > 0) {
			return (Runnable) runnableQueue.remove(0);
		} else {
			return null;
		}
	}

	public void run() {
		for (;;) {
			Runnable r = getRunnable();
			if (r == null) {
				break;
			}
			try {
				r.run();
			} catch (Exception ex) {
				handleException(ex, r);
			}
			if (isStop()) {
				break;
			}
		}
	}

	private void handleException(Exception ex, Runnable r) {
		ex.printStackTrace();
	}

	public boolean isStop() {
		return stop;
	}

	public synchronized void setStop(boolean stop) {
		this.stop = stop;
		this.notify();
	}

}
