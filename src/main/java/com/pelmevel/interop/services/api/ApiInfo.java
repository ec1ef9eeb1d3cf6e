package com.pelmevel.interop.services.api;

/**
 * This class is a data transfer object (DTO) that holds
 * the various pieces of info needed to invoke an API.
 *  
 */
public class ApiInfo {
	/**
	 * The no-arg constructor leaves the fields null and the flag false. Only the four-argument
	 * constructor sets them, and the getters return those values as given.
	 */
	private Class _classObj;
	private String _methodName;
	private String _className;
	private boolean _isStandardDoc;
	
	/**
	 * Default ctor. All settings are initialized to
	 * zeros.
	 *
	 */
	public ApiInfo() {
		
	}
	
	/**
	 * Creates an instance but initializes with the 
	 * passed in values. 
	 * @param classObj
	 * @param methodName
	 * @param className
	 * @param isStandardDoc
	 */
	public ApiInfo(Class classObj, String methodName, String className,
			boolean isStandardDoc) {
		_classObj = classObj;
		_methodName = methodName;
		_className = className;
		_isStandardDoc = isStandardDoc;
	}
	public Class getClassObj() {
		return _classObj;
	}

	public String getMethodName() {
		return _methodName;
	}

	public String getClassName() {
		return _className;
	}

	public boolean isStandardDoc() {
		return _isStandardDoc;
	}
}
