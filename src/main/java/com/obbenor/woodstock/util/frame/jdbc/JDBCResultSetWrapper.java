/*
 * Presents a ResultSet that forwards every call, unchanged and with the same arguments, to the one
 * ResultSet it was built with, and returns that set's answers and exceptions as they come. The
 * only state is that wrapped set, fixed at construction, so reads, cursor moves and updates made
 * through any method all act on the same underlying cursor. Nothing is cached, checked or
 * translated here, which lets a subclass change one call while every other call behaves exactly as
 * the wrapped set does.
 */
package com.obbenor.woodstock.util.frame.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A ResultSet that hands every call on to the wrapped one. Subclasses override the calls they
 * change (e.g. AutoStatementCloseResultSetWrapper's close).
 */
public class JDBCResultSetWrapper implements ResultSet {

	/**
	 * Protected so subclasses can reach the wrapped set directly, and final so it cannot be
	 * swapped for another set partway through iteration, which would break the shared cursor that
	 * all the forwarding methods rely on.
	 */
	protected final ResultSet result;

	/**
	 * The argument is stored as given and not checked; with a null set, construction succeeds and
	 * the first forwarded call throws NullPointerException instead.
	 */
	public JDBCResultSetWrapper(ResultSet result) {
		this.result = result;
	}

	/**
	 * Follows the JDBC cursor rules of the wrapped set: positive rows count from the start and
	 * negative rows from the end, so absolute(1) lands on the first row and absolute(-1) on the
	 * last.
	 */
	public boolean absolute(int row) throws SQLException {
		return result.absolute(row);
	}

	public void afterLast() throws SQLException {
		result.afterLast();
	}

	public void beforeFirst() throws SQLException {
		result.beforeFirst();
	}

	public void cancelRowUpdates() throws SQLException {
		result.cancelRowUpdates();
	}

	public void clearWarnings() throws SQLException {
		result.clearWarnings();
	}

	/**
	 * Closes only the wrapped set. A subclass that overrides this to do more work must still reach
	 * result.close(), or the underlying set stays open.
	 */
	public void close() throws SQLException {
		result.close();
	}

	public void deleteRow() throws SQLException {
		result.deleteRow();
	}

	/**
	 * Maps a label to the 1-based index that the int overloads take. If findColumn("ID") returns
	 * 2, then getInt(2) and getInt("ID") read the same value.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		return result.findColumn(columnLabel);
	}

	public boolean first() throws SQLException {
		return result.first();
	}

	public java.sql.Array getArray(String columnLabel) throws SQLException {
		return result.getArray(columnLabel);
	}

	public java.sql.Array getArray(int columnIndex) throws SQLException {
		return result.getArray(columnIndex);
	}

	public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
		return result.getAsciiStream(columnLabel);
	}

	public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
		return result.getAsciiStream(columnIndex);
	}

	/**
	 * This and the other scale overload are deprecated in the JDBC API but still required by the
	 * interface, so they are passed straight through like the rest.
	 */
	public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return result.getBigDecimal(columnLabel, scale);
	}

	public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return result.getBigDecimal(columnLabel);
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return result.getBigDecimal(columnIndex, scale);
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return result.getBigDecimal(columnIndex);
	}

	public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
		return result.getBinaryStream(columnLabel);
	}

	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
		return result.getBinaryStream(columnIndex);
	}

	public java.sql.Blob getBlob(String columnLabel) throws SQLException {
		return result.getBlob(columnLabel);
	}

	public java.sql.Blob getBlob(int columnIndex) throws SQLException {
		return result.getBlob(columnIndex);
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return result.getBoolean(columnLabel);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		return result.getBoolean(columnIndex);
	}

	public byte getByte(String columnLabel) throws SQLException {
		return result.getByte(columnLabel);
	}

	public byte getByte(int columnIndex) throws SQLException {
		return result.getByte(columnIndex);
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return result.getBytes(columnLabel);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return result.getBytes(columnIndex);
	}

	public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
		return result.getCharacterStream(columnLabel);
	}

	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
		return result.getCharacterStream(columnIndex);
	}

	public java.sql.Clob getClob(String columnLabel) throws SQLException {
		return result.getClob(columnLabel);
	}

	public java.sql.Clob getClob(int columnIndex) throws SQLException {
		return result.getClob(columnIndex);
	}

	public int getConcurrency() throws SQLException {
		return result.getConcurrency();
	}

	public String getCursorName() throws SQLException {
		return result.getCursorName();
	}

	/**
	 * The calendar is handed to the wrapped set unchanged, and that set uses it to build the date.
	 * The Calendar-less overload below leaves the choice of time zone to the wrapped set.
	 */
	public java.sql.Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException {
		return result.getDate(columnLabel, cal);
	}

	public java.sql.Date getDate(String columnLabel) throws SQLException {
		return result.getDate(columnLabel);
	}

	public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException {
		return result.getDate(columnIndex, cal);
	}

	public java.sql.Date getDate(int columnIndex) throws SQLException {
		return result.getDate(columnIndex);
	}

	public double getDouble(String columnLabel) throws SQLException {
		return result.getDouble(columnLabel);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return result.getDouble(columnIndex);
	}

	public int getFetchDirection() throws SQLException {
		return result.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return result.getFetchSize();
	}

	public float getFloat(String columnLabel) throws SQLException {
		return result.getFloat(columnLabel);
	}

	public float getFloat(int columnIndex) throws SQLException {
		return result.getFloat(columnIndex);
	}

	public int getHoldability() throws SQLException {
		return result.getHoldability();
	}

	public int getInt(String columnLabel) throws SQLException {
		return result.getInt(columnLabel);
	}

	public int getInt(int columnIndex) throws SQLException {
		return result.getInt(columnIndex);
	}

	public long getLong(String columnLabel) throws SQLException {
		return result.getLong(columnLabel);
	}

	public long getLong(int columnIndex) throws SQLException {
		return result.getLong(columnIndex);
	}

	/**
	 * Column labels reported here are the same ones the label-based getters and updaters accept,
	 * because both come from the one wrapped set.
	 */
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return result.getMetaData();
	}

	public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
		return result.getNCharacterStream(columnLabel);
	}

	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
		return result.getNCharacterStream(columnIndex);
	}

	public java.sql.NClob getNClob(String columnLabel) throws SQLException {
		return result.getNClob(columnLabel);
	}

	public java.sql.NClob getNClob(int columnIndex) throws SQLException {
		return result.getNClob(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return result.getNString(columnLabel);
	}

	public String getNString(int columnIndex) throws SQLException {
		return result.getNString(columnIndex);
	}

	/**
	 * The typed getObject overloads from JDBC 4.1 are forwarded like the rest, so whether a given
	 * target class is supported depends only on the wrapped set.
	 */
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return result.getObject(columnLabel, type);
	}

	public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException {
		return result.getObject(columnLabel, map);
	}

	public Object getObject(String columnLabel) throws SQLException {
		return result.getObject(columnLabel);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return result.getObject(columnIndex, type);
	}

	public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException {
		return result.getObject(columnIndex, map);
	}

	public Object getObject(int columnIndex) throws SQLException {
		return result.getObject(columnIndex);
	}

	public java.sql.Ref getRef(String columnLabel) throws SQLException {
		return result.getRef(columnLabel);
	}

	public java.sql.Ref getRef(int columnIndex) throws SQLException {
		return result.getRef(columnIndex);
	}

	public int getRow() throws SQLException {
		return result.getRow();
	}

	public java.sql.RowId getRowId(String columnLabel) throws SQLException {
		return result.getRowId(columnLabel);
	}

	public java.sql.RowId getRowId(int columnIndex) throws SQLException {
		return result.getRowId(columnIndex);
	}

	public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
		return result.getSQLXML(columnLabel);
	}

	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
		return result.getSQLXML(columnIndex);
	}

	public short getShort(String columnLabel) throws SQLException {
		return result.getShort(columnLabel);
	}

	public short getShort(int columnIndex) throws SQLException {
		return result.getShort(columnIndex);
	}

	/**
	 * Returns the statement of the wrapped set as that set reports it. This class does not wrap
	 * the statement, so calls made on it bypass this wrapper.
	 */
	public java.sql.Statement getStatement() throws SQLException {
		return result.getStatement();
	}

	public String getString(String columnLabel) throws SQLException {
		return result.getString(columnLabel);
	}

	public String getString(int columnIndex) throws SQLException {
		return result.getString(columnIndex);
	}

	public java.sql.Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException {
		return result.getTime(columnLabel, cal);
	}

	public java.sql.Time getTime(String columnLabel) throws SQLException {
		return result.getTime(columnLabel);
	}

	public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException {
		return result.getTime(columnIndex, cal);
	}

	public java.sql.Time getTime(int columnIndex) throws SQLException {
		return result.getTime(columnIndex);
	}

	public java.sql.Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException {
		return result.getTimestamp(columnLabel, cal);
	}

	public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
		return result.getTimestamp(columnLabel);
	}

	public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException {
		return result.getTimestamp(columnIndex, cal);
	}

	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
		return result.getTimestamp(columnIndex);
	}

	public int getType() throws SQLException {
		return result.getType();
	}

	public java.net.URL getURL(String columnLabel) throws SQLException {
		return result.getURL(columnLabel);
	}

	public java.net.URL getURL(int columnIndex) throws SQLException {
		return result.getURL(columnIndex);
	}

	/**
	 * Deprecated in the JDBC API, but kept because the interface requires it.
	 */
	public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return result.getUnicodeStream(columnLabel);
	}

	public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return result.getUnicodeStream(columnIndex);
	}

	public java.sql.SQLWarning getWarnings() throws SQLException {
		return result.getWarnings();
	}

	/**
	 * Inserts the values staged by the update methods while the wrapped cursor is on the insert
	 * row, so moveToInsertRow must come first.
	 */
	public void insertRow() throws SQLException {
		result.insertRow();
	}

	public boolean isAfterLast() throws SQLException {
		return result.isAfterLast();
	}

	public boolean isBeforeFirst() throws SQLException {
		return result.isBeforeFirst();
	}

	/**
	 * Reports the state of the wrapped set. This wrapper keeps no closed flag of its own, so it
	 * cannot disagree with that set.
	 */
	public boolean isClosed() throws SQLException {
		return result.isClosed();
	}

	public boolean isFirst() throws SQLException {
		return result.isFirst();
	}

	public boolean isLast() throws SQLException {
		return result.isLast();
	}

	/**
	 * The answer comes from the wrapped set alone. This wrapper does not test its own class, so a
	 * query for JDBCResultSetWrapper or a subclass is answered by the inner set.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return result.isWrapperFor(iface);
	}

	public boolean last() throws SQLException {
		return result.last();
	}

	public void moveToCurrentRow() throws SQLException {
		result.moveToCurrentRow();
	}

	public void moveToInsertRow() throws SQLException {
		result.moveToInsertRow();
	}

	/**
	 * Advances the shared cursor. Because every getter reads from the same wrapped set, values
	 * read after this call come from the new row; the first call moves from before the first row
	 * onto row 1.
	 */
	public boolean next() throws SQLException {
		return result.next();
	}

	public boolean previous() throws SQLException {
		return result.previous();
	}

	public void refreshRow() throws SQLException {
		result.refreshRow();
	}

	/**
	 * Moves relative to the current row of the wrapped cursor: relative(0) stays put, relative(-2)
	 * from row 5 goes to row 3.
	 */
	public boolean relative(int rows) throws SQLException {
		return result.relative(rows);
	}

	public boolean rowDeleted() throws SQLException {
		return result.rowDeleted();
	}

	public boolean rowInserted() throws SQLException {
		return result.rowInserted();
	}

	public boolean rowUpdated() throws SQLException {
		return result.rowUpdated();
	}

	/**
	 * Only a hint to the wrapped set; the forward-only or scrollable nature of that set decides
	 * whether the direction is accepted.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		result.setFetchDirection(direction);
	}

	/**
	 * Forwarded as a hint. Under the JDBC contract 0 leaves the choice to the driver and a
	 * negative value is rejected by the wrapped set.
	 */
	public void setFetchSize(int rows) throws SQLException {
		result.setFetchSize(rows);
	}

	/**
	 * Unwrapping is delegated as well, so the object returned comes from the wrapped set's own
	 * chain and never from this wrapper.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return result.unwrap(iface);
	}

	public void updateArray(String columnLabel, java.sql.Array x) throws SQLException {
		result.updateArray(columnLabel, x);
	}

	public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
		result.updateArray(columnIndex, x);
	}

	/**
	 * The int-length and long-length overloads reach different methods on the wrapped set, because
	 * Java resolves the overload from the parameter type. They are kept separate so that a
	 * caller's choice between them is preserved.
	 */
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
		result.updateAsciiStream(columnLabel, x, length);
	}

	public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		result.updateAsciiStream(columnLabel, x, length);
	}

	public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
		result.updateAsciiStream(columnLabel, x);
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		result.updateAsciiStream(columnIndex, x, length);
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		result.updateAsciiStream(columnIndex, x, length);
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
		result.updateAsciiStream(columnIndex, x);
	}

	public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException {
		result.updateBigDecimal(columnLabel, x);
	}

	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
		result.updateBigDecimal(columnIndex, x);
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
		result.updateBinaryStream(columnLabel, x, length);
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		result.updateBinaryStream(columnLabel, x, length);
	}

	public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
		result.updateBinaryStream(columnLabel, x);
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		result.updateBinaryStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		result.updateBinaryStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
		result.updateBinaryStream(columnIndex, x);
	}

	public void updateBlob(String columnLabel, java.io.InputStream x, long length) throws SQLException {
		result.updateBlob(columnLabel, x, length);
	}

	public void updateBlob(String columnLabel, java.io.InputStream x) throws SQLException {
		result.updateBlob(columnLabel, x);
	}

	public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
		result.updateBlob(columnLabel, x);
	}

	public void updateBlob(int columnIndex, java.io.InputStream x, long length) throws SQLException {
		result.updateBlob(columnIndex, x, length);
	}

	public void updateBlob(int columnIndex, java.io.InputStream x) throws SQLException {
		result.updateBlob(columnIndex, x);
	}

	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
		result.updateBlob(columnIndex, x);
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		result.updateBoolean(columnLabel, x);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		result.updateBoolean(columnIndex, x);
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		result.updateByte(columnLabel, x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		result.updateByte(columnIndex, x);
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		result.updateBytes(columnLabel, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		result.updateBytes(columnIndex, x);
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader x, int length) throws SQLException {
		result.updateCharacterStream(columnLabel, x, length);
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException {
		result.updateCharacterStream(columnLabel, x, length);
	}

	public void updateCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
		result.updateCharacterStream(columnLabel, x);
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
		result.updateCharacterStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
		result.updateCharacterStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
		result.updateCharacterStream(columnIndex, x);
	}

	public void updateClob(String columnLabel, java.io.Reader x, long length) throws SQLException {
		result.updateClob(columnLabel, x, length);
	}

	public void updateClob(String columnLabel, java.io.Reader x) throws SQLException {
		result.updateClob(columnLabel, x);
	}

	public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
		result.updateClob(columnLabel, x);
	}

	public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
		result.updateClob(columnIndex, x, length);
	}

	public void updateClob(int columnIndex, java.io.Reader x) throws SQLException {
		result.updateClob(columnIndex, x);
	}

	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
		result.updateClob(columnIndex, x);
	}

	public void updateDate(String columnLabel, java.sql.Date x) throws SQLException {
		result.updateDate(columnLabel, x);
	}

	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
		result.updateDate(columnIndex, x);
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		result.updateDouble(columnLabel, x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		result.updateDouble(columnIndex, x);
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		result.updateFloat(columnLabel, x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		result.updateFloat(columnIndex, x);
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		result.updateInt(columnLabel, x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		result.updateInt(columnIndex, x);
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		result.updateLong(columnLabel, x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		result.updateLong(columnIndex, x);
	}

	public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException {
		result.updateNCharacterStream(columnLabel, x, length);
	}

	public void updateNCharacterStream(String columnLabel, java.io.Reader x) throws SQLException {
		result.updateNCharacterStream(columnLabel, x);
	}

	public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
		result.updateNCharacterStream(columnIndex, x, length);
	}

	public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
		result.updateNCharacterStream(columnIndex, x);
	}

	public void updateNClob(String columnLabel, java.io.Reader x, long length) throws SQLException {
		result.updateNClob(columnLabel, x, length);
	}

	public void updateNClob(String columnLabel, java.io.Reader x) throws SQLException {
		result.updateNClob(columnLabel, x);
	}

	public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException {
		result.updateNClob(columnLabel, x);
	}

	public void updateNClob(int columnIndex, java.io.Reader x, long length) throws SQLException {
		result.updateNClob(columnIndex, x, length);
	}

	public void updateNClob(int columnIndex, java.io.Reader x) throws SQLException {
		result.updateNClob(columnIndex, x);
	}

	public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException {
		result.updateNClob(columnIndex, x);
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		result.updateNString(columnLabel, x);
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		result.updateNString(columnIndex, x);
	}

	/**
	 * Like all update methods, this only stages a value on the current or insert row; nothing
	 * reaches the database until updateRow or insertRow is called.
	 */
	public void updateNull(String columnLabel) throws SQLException {
		result.updateNull(columnLabel);
	}

	public void updateNull(int columnIndex) throws SQLException {
		result.updateNull(columnIndex);
	}

	public void updateObject(String columnLabel, Object x, int length) throws SQLException {
		result.updateObject(columnLabel, x, length);
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		result.updateObject(columnLabel, x);
	}

	public void updateObject(int columnIndex, Object x, int length) throws SQLException {
		result.updateObject(columnIndex, x, length);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		result.updateObject(columnIndex, x);
	}

	public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
		result.updateRef(columnLabel, x);
	}

	public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
		result.updateRef(columnIndex, x);
	}

	/**
	 * Writes the staged changes of the current row through the wrapped set. Moving the cursor
	 * first discards them, because the JDBC contract does not carry staged values over to another
	 * row.
	 */
	public void updateRow() throws SQLException {
		result.updateRow();
	}

	public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
		result.updateRowId(columnLabel, x);
	}

	public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
		result.updateRowId(columnIndex, x);
	}

	public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException {
		result.updateSQLXML(columnLabel, x);
	}

	public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException {
		result.updateSQLXML(columnIndex, x);
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		result.updateShort(columnLabel, x);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		result.updateShort(columnIndex, x);
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		result.updateString(columnLabel, x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		result.updateString(columnIndex, x);
	}

	public void updateTime(String columnLabel, java.sql.Time x) throws SQLException {
		result.updateTime(columnLabel, x);
	}

	public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
		result.updateTime(columnIndex, x);
	}

	public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException {
		result.updateTimestamp(columnLabel, x);
	}

	public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
		result.updateTimestamp(columnIndex, x);
	}

	/**
	 * Refers to the last column read from the wrapped set. Any getter on this wrapper reads from
	 * that same set, so the answer matches the getter called most recently through either object.
	 */
	public boolean wasNull() throws SQLException {
		return result.wasNull();
	}
}
