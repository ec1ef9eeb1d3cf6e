/*
 * Each test makes sure the schema exists, opens a fresh YCPContext on the default pool, and closes
 * it afterwards. The tests use the context's own connection for commit and rollback, sequence
 * numbers, the database time, and turning a SQL error into the shared error code.
 */
package com.pelmevel.yfc.dblayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.ycp.core.YCPContext;

/**
 * A context on the default pool (embedded Derby, generated schema): commit keeps a row, rollback
 * leaves none, keys come from the sequence, the time from the database, and a SQL error comes
 * out mapped to the shared code.
 */
public class YFCDBLayerDerbyTest {

	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("dbtest", "YFCDBLayerDerbyTest");
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	private void insertUom(String key) throws SQLException {
		// The values follow the table's column order, and only the key is bound, so each test can
		// insert rows it can recognise by key.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("INSERT INTO YFS_UOM VALUES (?,'DBTEST','U','T',CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,'x','x','x','x',0)")) {
			ps.setString(1, key);
			ps.executeUpdate();
		}
	}

	private int countUom(String key) throws SQLException {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT COUNT(*) FROM YFS_UOM WHERE UOM_KEY = ?")) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT(*) always returns exactly one row, so reading the first row without
				// checking is enough.
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	@Test
	void commitKeepsAndRollbackDrops() throws Exception {
		assertEquals(8, ctx.getDBType());
		insertUom("DBTEST-KEEP");
		// The commit comes between the two inserts, so the rollback below undoes only the second
		// row.
		ctx.commit();
		insertUom("DBTEST-DROP");
		ctx.rollback();
		assertEquals(1, countUom("DBTEST-KEEP"));
		assertEquals(0, countUom("DBTEST-DROP"));
	}

	@Test
	void sequenceAndDatabaseTime() throws Exception {
		long first = ctx.getNextDBSeqNo("SEQ_YFS_TABLE_KEY");
		// Each call takes a new value from the sequence, and the second must be larger than the
		// first.
		assertTrue(ctx.getNextDBSeqNo("SEQ_YFS_TABLE_KEY") > first);
		// The database clock is read through the context and may differ from the JVM clock by up
		// to a minute.
		long skew = Math.abs(ctx.getDBTime().getTime() - System.currentTimeMillis());
		assertTrue(skew < 60000, "database time off by " + skew + " ms");
	}

	@Test
	void duplicateKeyIsMappedToSharedCode() throws Exception {
		insertUom("DBTEST-DUP");
		// Inserting the same key a second time makes the driver throw. The rollback that follows
		// also drops the first insert, so nothing from this test is committed.
		SQLException e = assertThrows(SQLException.class, () -> insertUom("DBTEST-DUP"));
		ctx.rollback();
		// The SQLException is mapped for this database type, and the resulting error carries
		// YFC0001 as its ErrorCode.
		assertEquals("YFC0001", YFCEntityDBHome.getYFCException(e, ctx.getDBType()).getAttribute("ErrorCode"));
	}
}
