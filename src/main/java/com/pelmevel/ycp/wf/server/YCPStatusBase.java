/*
 * Contract for an object exposing a status and a readable, writable allow value.
 */
package com.pelmevel.ycp.wf.server;

public interface YCPStatusBase 
{
	public String getStatus();
	public String getAllowValue();
	public void setAllowValue(String sAllowValue);

}
