package com.pelmevel.ycp.japi.util;

import com.pelmevel.yfc.util.YFCEncrypter;

/**
 *
 * Interface to be used to provide custom encrypter/decrypter
 * 
 *
 */
public interface YCPEncrypter extends YFCEncrypter {

	/**
	 * API used to encrypt the passed string.
	 * 
	 * @param sTextToBeEncrypted
	 *            String that needs to be encrypted
	 * @return Encrypted String
	 * @throws Exception
	 *             If any exception occurs while encryption
	 */
	@Override
	public String encrypt(String sTextToBeEncrypted) throws Exception;

	/**
	 * API used to decrypt the passed string.
	 * 
	 * @param sTextToBeDecrypted
	 *            String that needs to be decrypted
	 * @return Decrypted String
	 * @throws Exception
	 *             If any exception occurs while decryption
	 */
	@Override
	public String decrypt(String sTextToBeDecrypted) throws Exception;

	
}
