/*
 * Checks a YCPContext built around a JDBC connection to an in-memory Derby database. A commit must
 * make inserted rows visible to a second connection before post-commit listeners run, a rollback
 * must discard them, and looking up an unregistered user exit must give null. Each test starts
 * from a freshly dropped and recreated CTX_T table and closes the context afterwards.
 */
package com.pelmevel.ycp.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class YCPContextTest {

	/**
	 * create=true lets Derby create the in-memory database on the first connection; the listener
	 * reuses the same URL to open an independent connection to it.
	 */
	private static final String URL = "jdbc:derby:memory:ycpctx;create=true";
	private YCPContext ctx;

	/**
	 * Reads the single row of COUNT(*) after one next(); on a connection other than the context's,
	 * it sees only committed rows.
	 */
	private static int count(Connection conn) throws SQLException {
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM CTX_T")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@BeforeEach
	void setUp() throws Exception {
		// Derby reads this lock wait timeout in seconds, so a listener blocked on an uncommitted
		// insert gets a SQLException after about two seconds instead of hanging, and that
		// exception lands in the list the test checks.
		System.setProperty("derby.locks.waitTimeout", "2");
		try (Connection c = DriverManager.getConnection(URL); Statement st = c.createStatement()) {
			// DROP fails when the table does not exist yet, so its error is swallowed to let setUp
			// work on the first run.
			try {
				st.executeUpdate("DROP TABLE CTX_T");
			} catch (SQLException e) {
				// first run: no table yet
			}
			st.executeUpdate("CREATE TABLE CTX_T (ID INT)");
		}
		ctx = new YCPContext(DriverManager.getConnection(URL), "test", "test", 8);
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	@Test
	void commitReachesTheConnectionBeforePostCommitListenersRun() throws Exception {
		// The insert runs on the context's own connection, so it stays uncommitted until
		// ctx.commit.
		try (Statement st = ctx.getConnection().createStatement()) {
			st.executeUpdate("INSERT INTO CTX_T VALUES (1)");
		}
		List<Object> seen = new ArrayList<Object>();
		// The listener counts through a separate connection, so a count of 1 proves the commit
		// reached the database before the listener ran; an earlier call would meet a locked,
		// uncommitted row and record an exception.
		ctx.addPostCommitListener((c, success) -> {
			try (Connection other = DriverManager.getConnection(URL)) {
				seen.add(success);
				seen.add(count(other));
			} catch (SQLException e) {
				seen.add(e);
			}
		});
		ctx.commit();
		assertEquals(List.of(true, 1), seen);
	}

	@Test
	void rollbackUndoesTheWork() throws Exception {
		try (Statement st = ctx.getConnection().createStatement()) {
			st.executeUpdate("INSERT INTO CTX_T VALUES (2)");
		}
		ctx.rollback();
		// A count of 0 on the same connection shows the rollback undid the insert.
		assertEquals(0, count(ctx.getConnection()));
	}

	@Test
	void noUserExitRegisteredGivesNull() {
		assertNull(ctx.getUserExit("ycp.ue.tokenAuthentication.class", false));
	}
}
