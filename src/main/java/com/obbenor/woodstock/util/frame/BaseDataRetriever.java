package com.obbenor.woodstock.util.frame;

import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gets data stored by a DataSetter back by its token.
 * <p>
 * The data is kept in this JVM, one store per blob table: no caller names a database table for
 * it, so a token is valid only in the process that set the data, until that process ends.
 * Nothing removes an entry.
 * <p>
 * source / target: what the data is for; -1 means any. Data set for one source is not handed
 * to a retriever that asks for another.
 */
public class BaseDataRetriever {

	static final class Entry {
		final byte[] data;
		final int target;

		Entry(byte[] data, int target) {
			this.data = data;
			this.target = target;
		}
	}

	private static final Map<JDBCBlobTable, Map<String, Entry>> stores = new EnumMap<JDBCBlobTable, Map<String, Entry>>(JDBCBlobTable.class);
	static {
		for (JDBCBlobTable t : JDBCBlobTable.values()) {
			stores.put(t, new ConcurrentHashMap<String, Entry>());
		}
	}

	static void store(JDBCBlobTable table, String token, Entry entry) {
		stores.get(table).put(token, entry);
	}

	private final byte[] data;

	private BaseDataRetriever(byte[] data) {
		this.data = data;
	}

	public static BaseDataRetriever getDataRetriever(String token, int source, JDBCBlobTable table) throws DataRetrievalException {
		if (table == null) {
			throw new DataRetrievalException("No blob table given");
		}
		Entry e = token == null ? null : stores.get(table).get(token);
		if (e == null) {
			throw new DataRetrievalException("No data for token " + token + " in " + table);
		}
		if (source != -1 && e.target != -1 && source != e.target) {
			throw new DataRetrievalException("Data of token " + token + " was set for " + e.target + ", not for " + source);
		}
		return new BaseDataRetriever(e.data);
	}

	/**
	 * A new stream over the data on each call.
	 */
	public InputStream getData() {
		return new ByteArrayInputStream(data);
	}
}
