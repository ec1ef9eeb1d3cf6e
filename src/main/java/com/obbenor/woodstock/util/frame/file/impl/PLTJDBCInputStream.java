/*
 * Loads every PLT_FILE_DATA record of one file attachment key into memory when it is constructed,
 * joining their bytes in the order the query returns them. It then serves those bytes as a stream
 * from a single read position, so reads never touch the database.
 */
package com.obbenor.woodstock.util.frame.file.impl;

import com.pelmevel.shared.dbclasses.PLT_File_DataDBHome;
import com.pelmevel.shared.dbi.PLT_File_Data;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads the stored data of a file attachment (its PLT_FILE_DATA records, in the order the
 * database gives them).
 */
public class PLTJDBCInputStream extends InputStream {

	private final byte[] data;
	private int pos = 0;

	public PLTJDBCInputStream(YFCDBContext ctx, String fileAttachmentKey) throws IOException {
		PLTQueryBuilder qry = new PLTQueryBuilder();
		qry.appendString("FILE_ATTACHMENT_KEY", "=", fileAttachmentKey);
		List<PLT_File_Data> records = PLT_File_DataDBHome.getInstance().listWithWhere(ctx, qry, Integer.MAX_VALUE);
		// A key with no records fails the constructor, but records whose data is null add nothing,
		// so a key that has only null data gives an empty stream.
		if (records == null || records.isEmpty()) {
			throw new IOException("No file data for file attachment key " + fileAttachmentKey);
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (PLT_File_Data record : records) {
			byte[] b = record.getFile_Data();
			if (b != null) {
				all.write(b);
			}
		}
		data = all.toByteArray();
	}

	public int read() {
		// The mask maps a stored byte to 0..255 (byte -1 reads as 255), so -1 is returned only at
		// the end of the data.
		return pos < data.length ? data[pos++] & 0xff : -1;
	}

	public int read(byte[] b, int off, int len) {
		if (len == 0) {
			return 0;
		}
		if (pos >= data.length) {
			return -1;
		}
		// Copies at most what is left: with 10 bytes left and len 4096, n is 10 and the next call
		// returns -1.
		int n = Math.min(len, data.length - pos);
		System.arraycopy(data, pos, b, off, n);
		pos += n;
		return n;
	}

	public int available() {
		return data.length - pos;
	}
}
