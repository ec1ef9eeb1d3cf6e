package com.obbenor.woodstock.util;

/**
 * Salted one-way hashing of passwords and passphrases, kept as Base64 text (see EncodeUtil).
 */
public class PasswordUtil {

	public static byte[] getSalt() {
		return EncodeUtil.getSalt();
	}

	public static String getEncodedSalt(byte[] salt) {
		return EncodeUtil.getEncodedSalt(salt);
	}

	public static String hashPassword(String password, byte[] salt) {
		return EncodeUtil.hashString(password, salt);
	}

	/**
	 * True when password hashed with the Base64 salt gives hashedPassword.
	 */
	public static boolean passwordsMatch(String password, String hashedPassword, String encodedSalt) {
		return EncodeUtil.stringsMatch(password, hashedPassword, encodedSalt);
	}
}
