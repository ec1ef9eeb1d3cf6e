/*
 * Makes sure the generated schema exists in the Derby database behind derbyPool. It uses the
 * YFS_USER table as its marker, so the DDL file is run at most once per database. Test classes
 * that touch the database call ensure in their setup.
 */
package com.pelmevel.yfc.dblayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;

/** Creates the generated schema once in the embedded Derby database of the default pool. */
public final class DerbySchema {

	private DerbySchema() {
	}

	/**
	 * Synchronized so that two tests setting up at the same time cannot both find the marker table
	 * missing and both run the DDL.
	 */
	public static synchronized void ensure() throws Exception {
		// An existing derby.system.home setting is left alone. Otherwise Derby gets a new
		// temporary directory, and so a new database each run.
		if (System.getProperty("derby.system.home") == null) {
			System.setProperty("derby.system.home", Files.createTempDirectory("derby").toString());
		}
		Connection c = JDBCService.getConnection("derbyPool");
		try (ResultSet rs = c.getMetaData().getTables(null, null, "YFS_USER", null)) {
			if (rs.next()) {
				return;
			}
			String ddl = new String(Files.readAllBytes(Paths.get("target/generated-sources/entities/schema.sql")), "UTF-8");
			try (Statement st = c.createStatement()) {
				// Statements in the file are separated by a semicolon on a line of its own, and
				// blank pieces, such as the text after the last separator, are skipped.
				for (String sql : ddl.split("\n;\\s*\n")) {
					if (!sql.trim().isEmpty()) {
						st.executeUpdate(sql);
					}
				}
			}
			// Commits only when the pool hands out connections with auto-commit off. With
			// auto-commit on, each statement has already been committed.
			if (!c.getAutoCommit()) {
				c.commit();
			}
		} finally {
			// The connection goes back to the pool even on the early return when the schema
			// already exists.
			JDBCService.freeConnection("derbyPool", c);
		}
	}
}
