/*
 * Copies the base property name and category of each PLT_PROPERTY row onto the
 * PLT_PROPERTY_METADATA row with the same PROPERTY_METADATA_KEY, as one migration step. migrate
 * reads every source row with one query and hands each row to processPropertyResultSet. That
 * method pulls the three values out by column name and issues one parameterized update per row
 * through updateMetadataTable. Completion is recorded in the restart info only after the loop
 * ends.
 */
package com.pelmevel.tools.migrator.property;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.migrator.DefaultMigratorImpl;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Does the management of database objects for PropertyMetaData Update
 * This is for loading property base name and property category columns
 */
public class PropertyMigrator extends DefaultMigratorImpl {

	private static final YFCLogCategory cat = YFCLogCategory.instance(PropertyMigrator.class);

	public PropertyMigrator() {
		super();
	}


	@Override
	public void migrate(YFSContext ctx,YFCElement eRestartInfo) throws Exception {

		// Don't migrate, if this migration is already completed.
		if (getMigrationStatus(eRestartInfo)) {
			return;
		}

		String select = " SELECT PROPERTY_METADATA_KEY, BASE_PROPERTY_NAME, CATEGORY FROM PLT_PROPERTY ";

		Connection conn = ctx.getConnectionForTable("PLT_PROPERTY");

		Statement stmt = conn.createStatement();
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery(select);

			cat.debug(" processing result set of property table");

			while (rs.next()) {
				processPropertyResultSet(ctx,rs);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			stmt.close();
		}

		// Reached only when every row was processed without an exception, so a failed run leaves
		// the status unset and the whole copy is repeated next time. Repeating it rewrites the
		// same values.
		setMigrationStatus(true,eRestartInfo);
	}


	private void processPropertyResultSet(YFSContext ctx,ResultSet rs) throws Exception {

		String metadataKey = null;
		String basePropertyName = null;
		String category = null;

		ResultSetMetaData rsmd = rs.getMetaData();
		// Values are matched by column name, not position. Names are trimmed and upper-cased first
		// so differing case still matches. A column that is not found leaves its value null when
		// it is passed to the update.
		for (int i = 1 ; i <= rsmd.getColumnCount() ; i++) {

			String columnName = rsmd.getColumnName(i);
			columnName = (columnName == null) ? null : columnName.trim().toUpperCase();
			if("PROPERTY_METADATA_KEY".equals(columnName)) {
				metadataKey = rs.getString(i);
			}

			if("BASE_PROPERTY_NAME".equals(columnName)) {
				basePropertyName = rs.getString(i);
			}
			
			if("CATEGORY".equals(columnName)) {
				category = rs.getString(i);
			}
			
		}

		updateMetadataTable(ctx,metadataKey,basePropertyName,category);
	}


	private void updateMetadataTable(YFSContext ctx,String metadataKey,String basePropertyName,String category) throws Exception {

		cat.debug(" updating metadata table with base property "+ basePropertyName+"  and category "+category +
				" for metadatakey : "+metadataKey);

		String update = " UPDATE PLT_PROPERTY_METADATA "+
						" SET BASE_PROPERTY_NAME = ?, " +
						" CATEGORY = ?" +
						" WHERE PROPERTY_METADATA_KEY = ?";

		// The connection is looked up by table name for each row, separately from the one used to
		// read PLT_PROPERTY.
		Connection conn = ctx.getConnectionForTable("PLT_PROPERTY_METADATA");
		PreparedStatement stmt = conn.prepareStatement(update);
		try {
			stmt.setString(1, basePropertyName);
			stmt.setString(2, category);
			stmt.setString(3, metadataKey);
			stmt.execute();
		} finally {
			stmt.close();
		}
	}
}
