/*
 * Flags a call as a system call and whether its user token is ignored.
 */
package com.pelmevel.interop.client;

public interface SystemEnv {
	
	public void setSystemCall(boolean value);
	
	public boolean isSystemCall();
	
	public boolean isUserTokenIgnored();
	
	public void setUserTokenIgnored(boolean value);

}
