/*
 * Lets a login module ask the callback handler for a YFSContext; the handler sets it and the
 * module reads it back, with null meaning nothing was set.
 */
package com.pelmevel.interop.services.security;

import com.pelmevel.shared.ycp.YFSContext;

import javax.security.auth.callback.Callback;

public class YFSContextCallback implements Callback {
	private YFSContext ctx;
	
	public void setContext(YFSContext ctx) {
		this.ctx = ctx;
	}
	
	public YFSContext getContext()
	{
		return this.ctx;
	}
}
