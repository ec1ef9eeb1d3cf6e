package com.pelmevel.ycp.hm;

/**
 * Reads how many messages wait on a monitored queue.
 */
public interface QueueBrowser {

	public long getQueueDepth() throws Exception;
}
