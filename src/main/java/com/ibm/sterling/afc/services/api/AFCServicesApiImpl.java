/*
 * Holds a logger and a private helper that narrows a YFSEnvironment to YFSContext, giving null for
 * any other implementation.
 */
package com.ibm.sterling.afc.services.api;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

public class AFCServicesApiImpl {


	private static final YFCLogCategory logger = YFCLogCategory.instance(AFCServicesApiImpl.class);

	
	private YFSContext getContext(YFSEnvironment env) {
		if(env instanceof YFSContext) {
			return (YFSContext)env;
		}
		return null;
	}
	

}
