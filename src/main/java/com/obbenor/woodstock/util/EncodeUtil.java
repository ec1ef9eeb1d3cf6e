package com.obbenor.woodstock.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted one-way hashing of short secrets (e.g. security answers). Hashes and salts are kept as
 * Base64 text; a hash is PBKDF2-HMAC-SHA256 of the text with the salt.
 */
public class EncodeUtil {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final int SALT_BYTES = 16;
	private static final int ITERATIONS = 10000;
	private static final int KEY_BITS = 256;

	public static byte[] getSalt() {
		byte[] salt = new byte[SALT_BYTES];
		RANDOM.nextBytes(salt);
		return salt;
	}

	public static String getEncodedSalt(byte[] salt) {
		return Base64.getEncoder().encodeToString(salt);
	}

	public static String hashString(String text, byte[] salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(text.toCharArray(), salt, ITERATIONS, KEY_BITS);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			spec.clearPassword();
			return Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when text hashed with the Base64 salt gives hashed. A null or undecodable hash or salt
	 * never matches.
	 */
	public static boolean stringsMatch(String text, String hashed, String encodedSalt) {
		if (text == null || hashed == null || encodedSalt == null)
			return false;
		byte[] salt;
		try {
			salt = Base64.getDecoder().decode(encodedSalt);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return MessageDigest.isEqual(hashString(text, salt).getBytes(StandardCharsets.US_ASCII),
				hashed.getBytes(StandardCharsets.US_ASCII));
	}
}
