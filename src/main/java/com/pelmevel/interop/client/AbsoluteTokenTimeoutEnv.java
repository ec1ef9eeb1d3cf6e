/*
 * Holds an absolute token timeout behind a getter/setter pair, carried as an immutable struct that
 * pairs the timeout with a flag saying whether the token record needs updating.
 */
package com.pelmevel.interop.client;

public interface AbsoluteTokenTimeoutEnv {
	public AbsoluteTokenTimeoutEnvStruct getAbsoluteTokenTimeoutStruct();
	public void setAbsoluteTokenTimeoutStruct(AbsoluteTokenTimeoutEnvStruct token);

	public static class AbsoluteTokenTimeoutEnvStruct {
		private long absoluteTokentimeout = -1;
		private boolean tokenRecordUpdateRequired = false;

		public AbsoluteTokenTimeoutEnvStruct(long absTokenTimeout, boolean tokenRecordUpdateRequired) {
			this.absoluteTokentimeout = absTokenTimeout;
			this.tokenRecordUpdateRequired = tokenRecordUpdateRequired;
		}

		/**
		 * Delegates with the update flag set to false.
		 */
		public AbsoluteTokenTimeoutEnvStruct(long absTokenTimeout) {
			this(absTokenTimeout, false);
		}
		
		public long getAbsoluteTokentimeout() {
			return absoluteTokentimeout;
		}

		public boolean isTokenRecordUpdateRequired() {
			return tokenRecordUpdateRequired;
		}

		/**
		 * Joins both fields with a pipe, for example 5000 and false give "5000|false".
		 */
		public String toString() {
			return absoluteTokentimeout + "|" + tokenRecordUpdateRequired; 
		}

	}

}
