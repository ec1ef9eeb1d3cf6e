package com.obbenor.woodstock.util.frame.jdbc;

import java.sql.SQLException;

/**
 * A pool could not hand out a connection.
 */
public class JDBCConnectionException extends SQLException {
	public JDBCConnectionException(String message) {
		super(message);
	}

	public JDBCConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
