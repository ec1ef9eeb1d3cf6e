package com.obbenor.woodstock.util;

/**
 * Codec behind Base64. Implementations need a public no-argument constructor, because Base64
 * creates them by reflection.
 */
public interface Base64Xerces {
	/** Encode content byte array. */
	byte [] encode (final byte [] content);
	/** Decode content byte array. */
	byte [] decode (final byte [] content);
}
