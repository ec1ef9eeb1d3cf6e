package com.ibm.sterling.afc.fwk.module.util;

import com.pelmevel.yfc.mdm.ModuleManager;

/**
 * Runs the initializers of every installed module (once per class loader).
 */
public class ModuleInitializer {

	public void initialize() {
		ModuleManager.getInstance().initializeApplication();
	}
}
