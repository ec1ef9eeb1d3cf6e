/*
 * One shared instance, created when the class loads, keeps the property file currently being
 * worked on and a fail-on-exception flag for every caller of getInstance. initializePropertyFile
 * replaces the current file with an empty one and clearCurrentPropertyFile sets it to null.
 * getCurrentPropertyFile therefore returns null before the first initialize call and after a
 * clear.
 */
package com.pelmevel.tools.property.converter;

import com.pelmevel.yfc.log.YFCLogCategory;

class PropertyFileHolder {
	
	private static final YFCLogCategory cat = YFCLogCategory.instance(PropertyFileHolder.class);
	
	private static PropertyFileHolder _instance = new PropertyFileHolder();
	/**
	 * False until setFailOnException changes it.
	 */
	private boolean throwError = false;
	private PropertyFileHolder(){
		
	}
	
	public static PropertyFileHolder getInstance() {
		return _instance;
	}
	
	private PropertyFile _currentPropertyFile;
	
	public void clearCurrentPropertyFile() {
		_currentPropertyFile = null;
	}
	
	public PropertyFile getCurrentPropertyFile() throws Exception {
		return _currentPropertyFile;
	}
	
	public void initializePropertyFile() throws Exception {
		_currentPropertyFile = new PropertyFile();
	}
	
	public void setFailOnException(boolean b) {
		throwError = b;
	}
	
	public boolean getFailOnException() {
		return throwError;
	}
}
