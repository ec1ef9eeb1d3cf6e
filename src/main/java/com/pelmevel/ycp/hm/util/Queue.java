package com.pelmevel.ycp.hm.util;

import java.util.LinkedList;

/**
 * The latest samples of a monitored value, at most as many as the alert interval: an alert is raised
 * only when that many samples in a row reach the threshold.
 */
public class Queue {
	private int alertInterval;
	private LinkedList values = new LinkedList();

	public Queue() {
		this(YHMUtils.getAlertInterval());
	}

	public Queue(int alertInterval) {
		this.alertInterval = alertInterval;
	}

	/**
	 * Adds a sample; the oldest is dropped once the queue holds alertInterval samples.
	 */
	public synchronized void add(long value) {
		values.addLast(Long.valueOf(value));
		while (values.size() > alertInterval)
			values.removeFirst();
	}

	public synchronized int getQueueLength() {
		return values.size();
	}

	public int getAlertInterval() {
		return alertInterval;
	}

	public synchronized long getValueByIndex(int i) {
		return ((Long) values.get(i)).longValue();
	}

	public synchronized void clearQueue() {
		values.clear();
	}
}
