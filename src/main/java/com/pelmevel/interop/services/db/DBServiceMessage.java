package com.pelmevel.interop.services.db;

import com.pelmevel.integration.adapter.AdapterServiceMessage;

/**
 * A message of the DB transport: a row read from, or to be written to, an import, export or
 * interface table.
 */
public class DBServiceMessage extends AdapterServiceMessage {
}
