package com.obbenor.woodstock.util.frame;

import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Stores data in one of the blob tables and hands back the token that retrieves it (see
 * BaseDataRetriever).
 */
public class DataSetter {

	private final int target;
	private final JDBCBlobTable table;

	/**
	 * @param target what the data is for, -1 for any; a retriever for another source does not get it
	 * @param table the blob table to store into
	 * @param dataKey key field of the data; the in-JVM store (see BaseDataRetriever) keys by token alone
	 */
	public DataSetter(int target, JDBCBlobTable table, String dataKey) throws DataSetterException {
		if (table == null) {
			throw new DataSetterException("No blob table given");
		}
		this.target = target;
		this.table = table;
	}

	/**
	 * Reads the stream to its end (without closing it) and stores its bytes under a new token.
	 */
	public String setData(InputStream is) throws DataSetterException {
		if (is == null) {
			throw new DataSetterException("No data given");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = is.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			throw new DataSetterException("Could not read data: " + e.getMessage(), e);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		BaseDataRetriever.store(table, token, new BaseDataRetriever.Entry(out.toByteArray(), target));
		return token;
	}
}
