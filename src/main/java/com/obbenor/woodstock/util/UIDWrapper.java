package com.obbenor.woodstock.util;

import java.util.UUID;

/**
 * A new unique id; toString gives its text.
 */
public class UIDWrapper {
	private final String uid = UUID.randomUUID().toString();

	public String toString() {
		return uid;
	}
}
