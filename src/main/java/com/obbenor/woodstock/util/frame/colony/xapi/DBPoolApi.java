package com.obbenor.woodstock.util.frame.colony.xapi;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.yfc.util.YFCException;

/**
 * Checks on connection pools that an API input names.
 */
public class DBPoolApi {

	/**
	 * A pool id is valid when the pool has settings, that is when JDBCService can give connections
	 * of it; otherwise YFS10001 is thrown with the PoolId.
	 */
	public static void validatePool(String poolId) {
		if (JDBCService.getProps(poolId) == null) {
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("PoolId", poolId);
			throw ex;
		}
	}
}
