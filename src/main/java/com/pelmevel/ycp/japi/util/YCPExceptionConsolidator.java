/*
 * Declares a hook that takes an environment and two XML documents and returns one modified data
 * document.
 */
package com.pelmevel.ycp.japi.util;

import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public interface YCPExceptionConsolidator {
	/**
	 * 
	 * @param env
	 * @param documentElement
	 * @param documentElement1
	 */
	public Document getModifiedDataXML(YFSEnvironment env,Document documentElement, Document documentElement1);
	
}
