package com.obbenor.baseutil;

/**
 * A value that renders itself as a string, for XML and logs.
 */
public interface HasGetString {
	public String getString();
}
