package com.pelmevel.interop.japi;

import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * An API of a service that signals with {@link ServiceSuspendException} that its service should
 * be suspended and restarted later.
 */
public interface YIFRestartableApi {
	public Document execute(YFSEnvironment env, Document doc) throws ServiceSuspendException;
}
