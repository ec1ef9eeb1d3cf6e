package com.pelmevel.tools.ydk.util;

/**
 * This interface has the various error codes used internally in YDK
 */

public interface YDKErrorCodes {
	
	/**
	 * Codes are plain strings of "YDK" plus four digits; each must stay unique.
	 */
	String YDK_PREF_FILE_NOT_FOUND = "YDK0001";
	String YDK_RENDERER_CLASS_NOT_FOUND = "YDK0002";
	String YDK_RENDERER_CLASS_NOT_INITIALIZED = "YDK0003";
	String YDK_REPEATING_ELEMENT_NOT_FOUND = "YDK0004";
	String YDK_INVALID_DB_TYPE = "YDK0005";
}
