/*
 * Module initializer whose initialize() body is empty, so running it registers no extension
 * points.
 */
package com.ibm.sterling.afc.services.core.initializer;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;

public class AFCServicesExtensionPointInitializer implements YFCModuleInitializer {
	
	private static YFCLogCategory logger = YFCLogCategory.instance(AFCServicesExtensionPointInitializer.class);
	
	public void initialize() {
	}
}
