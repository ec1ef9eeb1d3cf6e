/*
 * Checked error that a pool factory's create throws when it cannot make an item.
 */
package com.obbenor.woodstock.util.frame.pool;

public class CreateException extends Exception {
	public CreateException(String message) {
		super(message);
	}
}
