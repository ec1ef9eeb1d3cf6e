package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics;

import java.net.URI;

/**
 * 
 * Receives the statistics collected for the stages of a call.
 */
public interface StatisticsReceiver<I> {
	/**
	 * Given a statistics of remote call, it can be analyzed to find out
	 * the processing time of the remote component
	 */
	public void afterRemoteInvocationStage(CallStageStatistics<URI> statistics);
	
	/**
	 * Given a statistics of complete call, 
	 * it can be analyzed to find out the amount of time spent in afc
	 */
	public void afterCompletion(CallStageStatistics<I> statistics);
}
