/*
 * Holds one registry instance in a static field, set through setInstance and read through
 * getInstance, which returns null until it is set.
 */
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.dblayer.YFCDBContext;

public abstract class YFCExtensionPointRegistry {
    static {
    	// Loading the named class is part of initializing this one; if loading fails,
    	// initialization of this class fails with ExceptionInInitializerError.
    	try { Class.forName("com.pelmevel.ycp.core.YCPExtensionPointRegistry"); } catch (Exception e) { throw new ExceptionInInitializerError(e); }
    }
    protected static YFCExtensionPointRegistry instance;
    
    protected static void setInstance(YFCExtensionPointRegistry newInstance) {
	instance = newInstance;
    }
    
    public static YFCExtensionPointRegistry getInstance() {
	return instance;
    }
    
    public abstract boolean isImplemented(String extensionName);
    public abstract void invokeExtensions(YFCDBContext dbContext, String extensionName, Object inputData);
}
