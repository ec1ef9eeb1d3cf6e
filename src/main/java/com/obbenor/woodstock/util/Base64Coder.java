package com.obbenor.woodstock.util;

/**
 * The default codec of Base64: standard base64 (RFC 4648) through java.util.Base64. Decoding
 * accepts line breaks in the input, as MIME text carries them.
 */
public class Base64Coder implements Base64Xerces {

	public byte[] encode(final byte[] content) {
		return java.util.Base64.getEncoder().encode(content);
	}

	public byte[] decode(final byte[] content) {
		return java.util.Base64.getMimeDecoder().decode(content);
	}
}
