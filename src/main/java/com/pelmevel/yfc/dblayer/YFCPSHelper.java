/*
 * Binds a string into a prepared statement; the attribute overload reads the value and its char
 * flag, then passes both to the string overload.
 */
package com.pelmevel.yfc.dblayer;

import com.obbenor.woodstock.util.frame.colony.ColonyPool;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/** Binds string values into prepared statements; a null string binds SQL NULL. */
public class YFCPSHelper {

	public static void setStringIntoPS(YFCDBContext ctx, ColonyPool pool, PreparedStatement stmt, int pos,
			YFCEntityDBHome dbHome, YFCAttrType attr) throws SQLException {
		// Only a query-builder reference carries the flag; for any other attribute isChar is null,
		// which the equals call below treats as false.
		Boolean isChar = attr instanceof PLTQueryBuilder.YFCAttrTypeRef ? ((PLTQueryBuilder.YFCAttrTypeRef) attr).isCharField : null;
		setStringIntoPS(ctx, pool, stmt, pos, dbHome, (String) attr.value, Boolean.TRUE.equals(isChar));
	}

	public static void setStringIntoPS(YFCDBContext ctx, ColonyPool pool, PreparedStatement stmt, int pos,
			YFCEntityDBHome dbHome, String value, boolean isCharField) throws SQLException {
		if (value == null) {
			// Char fields get a CHAR-typed null, all others VARCHAR.
			stmt.setNull(pos, isCharField ? Types.CHAR : Types.VARCHAR);
		} else {
			stmt.setString(pos, value);
		}
	}
}
