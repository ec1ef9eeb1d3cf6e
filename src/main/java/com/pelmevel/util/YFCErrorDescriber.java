/*
 * Contract that maps an error code string to a description.
 */
package com.pelmevel.util;

public interface YFCErrorDescriber {

	String getDescription(String errCode);
}
