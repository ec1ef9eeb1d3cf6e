package com.pelmevel.yfc.util;

/**
 * Encrypts and decrypts strings, such as property values stored under "name.Encrypted".
 */
public interface YFCEncrypter {

	public String encrypt(String sTextToBeEncrypted) throws Exception;

	public String decrypt(String sTextToBeDecrypted) throws Exception;
}
