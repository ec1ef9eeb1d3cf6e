package com.pelmevel.ycp.japi;

import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Map;

/**
 * Decides whether a named rule holds for a shipment key with given arguments.
 */
public interface YCPDynamicCondition {

	/**
	 * 
	 * @param env
	 * @param sRuleName
	 * @param mArguments
	 * @param sShipmentKey
	 */
	public boolean evaluateCondition(YFSEnvironment env, String sRuleName,Map mArguments,String sShipmentKey);
}
