/*
 * Runs one test against the pool named derbyPool on a fresh embedded Derby database. It creates a
 * table, commits one row, rolls back a second and leaves a third uncommitted while returning the
 * connection. It then checks that the next connection from the pool is back in auto-commit mode
 * and sees only the committed row.
 */
package com.obbenor.woodstock.util.frame.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * A pooled connection of the default settings (embedded Derby): committed rows stay, rolled back
 * ones go, and work left uncommitted when a connection goes back to the pool is rolled back.
 */
public class JDBCServiceDerbyTest {

	/**
	 * Reads the one row a COUNT(*) without GROUP BY always returns, so the result of rs.next() is
	 * not checked.
	 */
	private static int count(Connection c) throws Exception {
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM POOL_TEST")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static void insert(Connection c, int id) throws Exception {
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO POOL_TEST (ID) VALUES (?)")) {
			ps.setInt(1, id);
			ps.executeUpdate();
		}
	}

	@Test
	public void commitAndRollbackThroughPool() throws Exception {
		// Set before the first connection because Derby reads derby.system.home when its embedded
		// engine boots; a new temp directory means POOL_TEST does not exist yet and the CREATE
		// TABLE below can succeed.
		System.setProperty("derby.system.home", Files.createTempDirectory("derby").toString());
		// The settings for derbyPool must resolve to this vendor code before the test uses the
		// pool.
		assertEquals(14, JDBCService.getProps("derbyPool").dbVendor);

		Connection c = JDBCService.getConnection("derbyPool");
		assertTrue(c.getAutoCommit());
		try (Statement st = c.createStatement()) {
			// Runs while still in auto-commit, so the table is committed on its own and is not
			// affected by the rollback below.
			st.executeUpdate("CREATE TABLE POOL_TEST (ID INT)");
		}
		c.setAutoCommit(false);
		insert(c, 1);
		c.commit();
		insert(c, 2);
		// Only the insert of 2 is undone, because the insert of 1 was already committed, so the
		// count is 1.
		c.rollback();
		assertEquals(1, count(c));
		insert(c, 3);
		// Row 3 is still uncommitted here, and the assertions below expect the pool to roll it
		// back and restore auto-commit before handing the connection out again.
		JDBCService.freeConnection("derbyPool", c);

		Connection again = JDBCService.getConnection("derbyPool");
		assertTrue(again.getAutoCommit());
		assertEquals(1, count(again));
		// Uses the overload of freeConnection that takes no pool name.
		JDBCService.freeConnection(again);
	}
}
