package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.frame.DBProps;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes one blob of DATA_TABLE (DATA_ID = the token, DATA_OBJECT = the bytes). Written bytes stay
 * in memory (getBytes) until they pass stream_threshold_bytes of the DB properties (default 10000)
 * or the stream is closed; then the row is inserted, and later bytes are appended to it. The
 * connection is one set with setConnection (not committed here), else one of the pool of the
 * owning table, taken on the first database write.
 */
public class JDBCOutputStreamWrapper extends OutputStream {

	static final String DATA_TABLE = "DATA_TABLE";
	/** Bytes gathered before each further append to a row that exists. */
	private static final int APPEND_CHUNK_BYTES = 1 << 20;
	private static int stream_threshold_bytes = 10000;
	private static final SecureRandom random = new SecureRandom();

	static {
		DBProps prop = Manager.getDBProperties();
		String size = prop == null ? null : prop.getProperty("stream_threshold_bytes");
		if (size != null) {
			stream_threshold_bytes = Integer.parseInt(size);
		}
	}

	private final long wfId;
	private final JDBCBlobTable table;
	private final String ownerTable;
	private String token;
	private boolean rowExists;
	private boolean blobTracking;
	private boolean blobTrackInserted = false;
	private boolean storeSize = false;
	private long currentDocSize = 0;
	private long written = 0;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private Connection conn = null;
	private Connection managedConn = null;
	private boolean closed = false;

	JDBCOutputStreamWrapper(String token, long wfId, JDBCBlobTable table, String ownerTable, boolean blobTracking) {
		this.token = token;
		this.rowExists = token != null;
		this.wfId = wfId;
		this.table = table;
		this.ownerTable = ownerTable;
		this.blobTracking = blobTracking;
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("Stream is closed");
		}
		pending.write(b, off, len);
		written += len;
		if ((!rowExists && pending.size() > stream_threshold_bytes) || pending.size() >= APPEND_CHUNK_BYTES) {
			flushToDB();
		}
	}

	private Connection connection() throws SQLException {
		if (conn != null) {
			return conn;
		}
		if (managedConn == null) {
			managedConn = ColonyUtil.getConnectionForTable(ownerTable, null, true);
		}
		return managedConn;
	}

	private void flushToDB() throws IOException {
		try {
			Connection c = connection();
			if (!rowExists) {
				if (token == null) {
					token = newToken();
				}
				PreparedStatement ps = c.prepareStatement("INSERT INTO " + DATA_TABLE
					+ " (DATA_ID, WORKFLOW_ID, DATA_SIZE, BLOB_TRACKED, DATA_OBJECT) VALUES (?, ?, ?, ?, ?)");
				try {
					ps.setString(1, token);
					ps.setLong(2, wfId);
					ps.setLong(3, storeSize ? currentDocSize + written : pending.size());
					ps.setString(4, blobTracking ? "Y" : "N");
					ps.setBytes(5, pending.toByteArray());
					ps.executeUpdate();
				} finally {
					ps.close();
				}
				rowExists = true;
				blobTrackInserted = blobTracking;
			} else {
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				PreparedStatement ps = c.prepareStatement("SELECT DATA_OBJECT FROM " + DATA_TABLE + " WHERE DATA_ID = ?");
				try {
					ps.setString(1, token);
					ResultSet rs = ps.executeQuery();
					if (!rs.next()) {
						throw new SQLException("No data for token " + token + " in " + DATA_TABLE);
					}
					byte[] old = rs.getBytes(1);
					if (old != null) {
						all.write(old);
					}
					rs.close();
				} finally {
					ps.close();
				}
				all.write(pending.toByteArray());
				ps = c.prepareStatement("UPDATE " + DATA_TABLE + " SET DATA_OBJECT = ?, DATA_SIZE = ? WHERE DATA_ID = ?");
				try {
					ps.setBytes(1, all.toByteArray());
					if (storeSize) {
						ps.setLong(2, currentDocSize + written);
					} else {
						ps.setLong(2, all.size());
					}
					ps.setString(3, token);
					ps.executeUpdate();
				} finally {
					ps.close();
				}
			}
			if (c == managedConn && !c.getAutoCommit()) {
				c.commit();
			}
			pending.reset();
		} catch (SQLException e) {
			IOException io = new IOException("Could not write blob " + token + ": " + e.getMessage());
			io.initCause(e);
			throw io;
		}
	}

	private static String newToken() {
		// 17 digits of time and 7 random digits fill the 24 characters of a key column.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + String.format("%07d", random.nextInt(10000000));
	}

	/**
	 * Writes what is still in memory and frees the pool connection.
	 */
	public void close() throws IOException {
		if (closed) {
			return;
		}
		try {
			if (pending.size() > 0 || !rowExists) {
				flushToDB();
			}
		} finally {
			closed = true;
			freeManagedConnection();
		}
	}

	/**
	 * The bytes written, while none of them went to the database; else null.
	 */
	public byte[] getBytes() {
		return rowExists ? null : pending.toByteArray();
	}

	public void freeManagedConnection() {
		if (managedConn != null) {
			JDBCService.freeConnection(managedConn);
			managedConn = null;
		}
	}

	public void setConnection(Connection conn) {
		this.conn = conn;
	}

	/** The DATA_ID of the blob; null until the row is inserted, unless appending. */
	public String getToken() {
		return token;
	}

	public JDBCBlobTable getTable() {
		return table;
	}

	/** True once the blob has a row in the database. */
	public boolean isDataWrittne() {
		return rowExists;
	}

	public boolean getBlobTracking() {
		return blobTracking;
	}

	/** Only a row not yet inserted takes the change. */
	public void setBlobTracking(boolean blobTracking) {
		this.blobTracking = blobTracking;
	}

	/** True when the row was inserted marked as tracked (BLOB_TRACKED = 'Y'). */
	public boolean isBlobTrackInserted() {
		return blobTrackInserted;
	}

	public void setCurrentDocSize(long currentDocSize) {
		this.currentDocSize = currentDocSize;
	}

	/** With it, DATA_SIZE gets the document size given plus the bytes of this stream. */
	public void setStoreSize(boolean storeSize) {
		this.storeSize = storeSize;
	}
}
