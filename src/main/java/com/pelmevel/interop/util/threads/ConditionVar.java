package com.pelmevel.interop.util.threads;

/**
 * A boolean that threads can wait on until it becomes true.
 */
public class ConditionVar {
	private boolean value;

	public ConditionVar(boolean initial) {
		value = initial;
	}

	public synchronized boolean isTrue() {
		return value;
	}

	public synchronized void setTrue() {
		value = true;
		notifyAll();
	}

	public synchronized void setFalse() {
		value = false;
	}

	/** Waits until the value is true or the timeout (ms) passes; 0 waits without limit. */
	public synchronized void waitForTrue(long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (!value) {
			if (timeout <= 0) {
				wait();
			} else {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return;
				}
				wait(left);
			}
		}
	}
}
