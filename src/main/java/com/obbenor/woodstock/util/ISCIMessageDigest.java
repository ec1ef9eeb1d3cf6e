/*
 * Single-method contract that maps a clear byte array to digest bytes.
 */
package com.obbenor.woodstock.util;

public interface ISCIMessageDigest {
	public byte[] digest(byte[] clearData);
}
