/*
 * Stores one database service message.
 */
package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.MessagingException;

public interface ImexWriter {
	void write(DBServiceMessage m) throws MessagingException;
}
