package com.pelmevel.interop.services;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import org.w3c.dom.Document;

/**
 * An adapter that executes a document within the caller's environment.
 */
public interface Adapter {
	public Document execute(YFSEnvironment env, Document inDoc) throws YFSException;
}
