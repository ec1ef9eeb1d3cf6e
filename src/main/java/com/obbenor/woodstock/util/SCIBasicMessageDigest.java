/*
 * Computes the digest of a byte array with a JDK MessageDigest chosen by algorithm name at
 * construction. An unknown name fails there with NoSuchAlgorithmException.
 */
package com.obbenor.woodstock.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * {@link ISCIMessageDigest} implementation delegating to standard JDK {@link MessageDigest}. 
 */
class SCIBasicMessageDigest implements ISCIMessageDigest {
	
	final MessageDigest delegate;
	
	SCIBasicMessageDigest(String algorithm) 
	throws NoSuchAlgorithmException {
		this.delegate = MessageDigest.getInstance(algorithm);
	}

	
	public byte[] digest(byte[] bytes) {
		return delegate.digest(bytes);
	}

}
