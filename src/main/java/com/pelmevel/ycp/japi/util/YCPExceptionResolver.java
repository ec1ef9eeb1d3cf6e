/*
 * Declares a hook that takes an environment and an XML document and returns a result document.
 */
package com.pelmevel.ycp.japi.util;

import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public interface YCPExceptionResolver {
	/**
	 * 
	 * @param env
	 * @param documentElement
	 */
	   public Document canExceptionBeResolved(YFSEnvironment env,Document documentElement);
	}
