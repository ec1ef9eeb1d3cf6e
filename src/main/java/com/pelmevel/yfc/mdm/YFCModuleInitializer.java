package com.pelmevel.yfc.mdm;

/**
 * Startup hook of a module. The classes named by the Initializer elements of a module config are
 * created and run once by ModuleManager.initializeApplication().
 */
public interface YFCModuleInitializer {

	void initialize();
}
