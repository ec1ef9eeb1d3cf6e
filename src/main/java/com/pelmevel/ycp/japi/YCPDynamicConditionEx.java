package com.pelmevel.ycp.japi;

import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * Evaluates a named rule against an input XML document; configuration arrives through
 * setProperties.
 */
public interface YCPDynamicConditionEx {

	/**
	 * 
	 * @param env
	 * @param sRuleName
	 * @param mArguments
	 * @param inXml 
	 */
	public boolean evaluateCondition(YFSEnvironment env, String sRuleName,Map mArguments,Document inXml);

	/**
	 * 
	 * @param mProperties
	 */
	public void setProperties(Map mProperties);

}
