/*
 * Satisfies YCPEncrypter by returning the given string unchanged from both encrypt and decrypt.
 */
package com.pelmevel.ycp.util;

import com.pelmevel.ycp.japi.util.YCPEncrypter;

/**
 * Default implementation without actual encryption.
 */
public class YCPPassThroughEncrypter implements YCPEncrypter {

	public String encrypt(String sData) {

		return sData;
	}

	public String decrypt(String sData) {

		return sData;
	}

}
