/*
 * Module initializer guarded by a static _initialized flag; initialize() returns at once when the
 * flag is true and otherwise does nothing.
 */
package com.ibm.sterling.afc.services.core.initializer;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;

public class AFCServicesEntityInitializer implements YFCModuleInitializer {
	
	private static YFCLogCategory logger = YFCLogCategory.instance(AFCServicesEntityInitializer.class);
	private static boolean _initialized = false;
	
	public void initialize() {
		
		if(_initialized) {
			return;
		}
	}
}
