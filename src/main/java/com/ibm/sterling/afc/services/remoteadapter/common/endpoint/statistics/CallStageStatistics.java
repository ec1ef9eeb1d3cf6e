/*
 * Describes what is recorded for one stage of a call: an identifier of type T, elapsed
 * milliseconds, a success flag, the remote status code and the request method. The nested default
 * class is an immutable holder returning exactly what its constructor received.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics;

/**
 * 
 * Class to segregate the different statistics
 * Different statistics for different stages
 */

public interface CallStageStatistics<T> {
	public T getCallIdentifier();
	
	public long getExecutionTimeMilliSec();
	
	public boolean isSuccess();
	
	/**
	 * Integer rather than int, so the value may be null.
	 */
	public Integer getRemoteCallStatusCode();
	
	public String getRemoteReqMethod();
	
	public static class DefaultCallStageStatistics<T> implements CallStageStatistics<T>{
				
		private final T callIdentifier;
		
		private final long timeTakenMillis;
		
		private final boolean isSuccess;
		
		private final Integer remoteCallStatusCode;
		
		private final String origReqMethod;
		
		/**
		 * No checks are made, so nulls and negative times are stored and returned as given.
		 */
		public DefaultCallStageStatistics(T callIdentifier, long timeTakenMillis, boolean isSuccess, 
				Integer remoteCallStatusCode, String origRequestMethod){
			this.callIdentifier = callIdentifier;
			this.timeTakenMillis = timeTakenMillis;
			this.isSuccess = isSuccess;
			this.remoteCallStatusCode = remoteCallStatusCode;
			this.origReqMethod = origRequestMethod;
		}
	
		@Override
		public T getCallIdentifier() {
			return this.callIdentifier;
		}

		@Override
		public long getExecutionTimeMilliSec() {
			return this.timeTakenMillis;
		}

		@Override
		public boolean isSuccess() {
			return this.isSuccess;
		}

		@Override
		public Integer getRemoteCallStatusCode() {
			return this.remoteCallStatusCode;
		}
		
		@Override
		public String getRemoteReqMethod() {
			return this.origReqMethod;
		}
	}
}
