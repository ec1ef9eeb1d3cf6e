package com.pelmevel.interop.util;

import com.pelmevel.interop.InteropException;

import java.util.UUID;

/**
 * Makes unique keys for the 24-character key columns (e.g. the error tables): the first 24
 * hexadecimal characters of a random UUID.
 */
public class UUIdGenerator {
	public String generateKey() throws InteropException {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
	}
}
