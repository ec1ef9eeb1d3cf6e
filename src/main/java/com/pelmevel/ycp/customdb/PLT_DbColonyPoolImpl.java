/*
 * Turns a stored colony pool into a runtime ColonyPool built from its table type and pool id. Any
 * PoolId in incoming XML is checked with DBPoolApi.validatePool before the inherited read.
 */
package com.pelmevel.ycp.customdb;

import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.obbenor.woodstock.util.frame.colony.ColonyPoolImpl;
import com.obbenor.woodstock.util.frame.colony.xapi.DBPoolApi;
import com.pelmevel.shared.dbi.PLT_DbColonyPool;
import com.pelmevel.yfc.dom.YFCElement;

public class PLT_DbColonyPoolImpl extends PLT_DbColonyPool {

	@Override
	public ColonyPool getColonyPool() {
		return new ColonyPoolImpl(super.getTable_Type(), super.getPool_Id());
	}

	@Override
	public PLT_DbColonyPool readXML(YFCElement element) {
		if (element.hasAttribute("PoolId")) {
			String poolId = element.getAttribute("PoolId");
			if (poolId != null)
				DBPoolApi.validatePool(poolId);
		}
		return super.readXML(element);
	}
}
