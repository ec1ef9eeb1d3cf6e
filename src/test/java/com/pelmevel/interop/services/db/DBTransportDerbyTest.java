/*
 * Uses embedded Derby and runs three checks on an interface table. The table and its sequence are
 * created once, and the table is emptied before each test. Each test builds transport properties
 * with a two-record flat-file schema and writes a message through DBProducer, one row per line.
 * Two tests read the rows back through ImexSource: first as groups split at each header record
 * with their processed flags, then with one group failed. The third test writes an EOF message to
 * YFS_IMPORT and reads the stored row.
 */
package com.pelmevel.interop.services.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.services.ff.schema.FFRecord;
import com.pelmevel.interop.services.ff.schema.SchemaHolder;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * DB transport on an interface table in embedded Derby: DBProducer writes a flat-file message
 * (one row per record), ImexSource reads it back grouped by header record.
 */
public class DBTransportDerbyTest {

	private static final String TABLE = "INFC_T20_TAB";
	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("dbtest", "DBTransportDerbyTest");
		Connection c = ctx.getConnectionForTable(TABLE);
		// The table and sequence are created only when the table is missing, so an existing
		// database is reused.
		try (ResultSet rs = c.getMetaData().getTables(null, null, TABLE, null)) {
			if (!rs.next()) {
				try (Statement st = c.createStatement()) {
					st.executeUpdate("CREATE TABLE " + TABLE + " (WHSE VARCHAR(10), INTERFACE_TYPE VARCHAR(10), "
							+ "TRAN_TIME_STAMP TIMESTAMP, SEQ_NO BIGINT, PROCESSED_FLAG VARCHAR(1), INTERFACE_DATA VARCHAR(2000), "
							+ "REMOTE_HOST_ID VARCHAR(10), CREATE_TIME_STAMP TIMESTAMP, MODIFY_TIME_STAMP TIMESTAMP, "
							+ "MOD_PROGRAM_ID VARCHAR(10), USERID VARCHAR(8))");
					st.executeUpdate("CREATE SEQUENCE SEQ_INFC_T20_TAB_1_W1 AS BIGINT START WITH 1");
				}
			}
		}
		try (Statement st = c.createStatement()) {
			// Rows are deleted and committed before each test. The sequence is not reset, but
			// SEQ_NO still follows write order.
			st.executeUpdate("DELETE FROM " + TABLE);
		}
		ctx.commit();
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	/**
	 * Record ids are characters 1 to 3. H01 is the header, 12 characters long, and D01 is the
	 * line, 8 characters long. A new group starts at each OrderHeader.
	 */
	private DBTransportProperties props() throws Exception {
		DBTransportProperties p = new DBTransportProperties();
		p.setFlowName("InfcFlow");
		p.setSubFlowName("InfcSubFlow");
		p.setTableName(TABLE);
		p.setWhse("W1");
		p.setTableType("T20");
		p.setInterfaceType("ORD");
		p.setRemoteHostId("HOST");
		p.setIsTransacted(false);
		SchemaHolder h = new SchemaHolder();
		h.schemaElement = YFCDocument.parse("<Schema><Root Name=\"Order\"><Header RecordName=\"OrderHeader\"/></Root></Schema>")
				.getDocumentElement();
		h.setRecordIdStartPosition(1);
		h.setRecordIdEndPosition(3);
		h.recordMap.put("H01", record("OrderHeader", "H01", 12));
		h.recordMap.put("D01", record("OrderLine", "D01", 8));
		p.setSchemaHolder(h);
		return p;
	}

	private static FFRecord record(String name, String id, int length) {
		// A single field runs from position 4 to length, making the whole record length
		// characters. For example, H01 is 12 characters long.
		FFRecord r = new FFRecord(1);
		r.recordName = name;
		r.recordId = id;
		r.ridStartPos = 1;
		r.ridEndPos = 3;
		r.fields[0].layout.startPos = 4;
		r.fields[0].layout.endPos = length;
		return r;
	}

	/**
	 * Each send builds a fresh message with status 00, and passes it to DBProducer with the
	 * non-transacted properties.
	 */
	private void send(DBTransportProperties p, String data) throws Exception {
		DBServiceMessage m = new DBServiceMessage();
		m.setSubFlowName(p.getSubFlowName());
		m.setStatus("00");
		m.setServiceId(p.toString());
		m.setXMLData(data);
		new DBProducer(p, new DBContextMediator()).send(m, ctx);
	}

	/**
	 * A separate context reads the table. It commits before the iterator is closed, so the
	 * processed flags set while reading persist for flags() to see.
	 */
	private List<String> readAll(DBTransportProperties p) throws Exception {
		YCPContext readCtx = new YCPContext("dbtest", "DBTransportDerbyTest");
		ImexIterator it = new ImexSource(p, readCtx).readTable();
		List<String> out = new ArrayList<String>();
		while (it.hasNext()) {
			out.add(((DBServiceMessage) it.next()).getXMLData());
		}
		readCtx.commit();
		it.close();
		return out;
	}

	private List<String> flags() throws Exception {
		List<String> out = new ArrayList<String>();
		// Ordering by SEQ_NO lists the flags in the order the lines were written.
		try (Statement st = ctx.getConnectionForTable(TABLE).createStatement();
				ResultSet rs = st.executeQuery("SELECT PROCESSED_FLAG FROM " + TABLE + " ORDER BY SEQ_NO")) {
			while (rs.next())
				out.add(rs.getString(1));
		}
		return out;
	}

	@Test
	void writtenRecordsAreReadBackGroupedByHeader() throws Exception {
		DBTransportProperties p = props();
		send(p, "H01ORDER1\nD01LINE1\nD01LINE2\nH01ORDER2\nD01LINE3\n");
		// Five lines give five rows, one per record.
		assertEquals(5, flags().size());

		List<String> msgs = readAll(p);
		assertEquals(2, msgs.size());
		// short records are padded to their record length, each ends with the delimiter
		assertEquals("H01ORDER1   \nD01LINE1\nD01LINE2\n", msgs.get(0));
		assertEquals("H01ORDER2   \nD01LINE3\n", msgs.get(1));
		for (String f : flags())
			assertEquals("2", f);
		// A second read finds no messages, so rows already handed out are not read again.
		assertTrue(readAll(p).isEmpty());
	}

	@Test
	void errorOfLastGroupFlagsOnlyItsRows() throws Exception {
		DBTransportProperties p = props();
		send(p, "H01ORDER1\nD01LINE1\nH01ORDER2\nD01LINE2\n");
		YCPContext readCtx = new YCPContext("dbtest", "DBTransportDerbyTest");
		ImexIterator it = new ImexSource(p, readCtx).readTable();
		assertTrue(it.hasNext());
		it.next();
		// The error is reported after the first group only. That group's two rows end as 8, while
		// the second group, read normally, ends as 2.
		it.notifyLastError(new Exception("failed"));
		it.next();
		assertFalse(it.hasNext());
		readCtx.commit();
		it.close();
		assertEquals(java.util.Arrays.asList("8", "8", "2", "2"), flags());
	}

	@Test
	void eofMessageIsWrittenToTheImportTable() throws Exception {
		DBTransportProperties p = props();
		// YFS_IMPORT is used instead of the interface table, and the sender marks the message's
		// user reference with the message type.
		p.setTableName("YFS_IMPORT");
		DBServiceMessage m = new DBServiceMessage();
		m.setSubFlowName("Sub");
		m.setFlowName("Flow");
		m.setStatus("00");
		m.setServiceId(p.toString());
		m.setXMLData("<EOF Whse=\"W9\"/>");
		new DBProducer(p, new DBContextMediator()).send(m, ctx);
		assertEquals("MessageType=EOF", m.getUserReference());

		// the import reader reads through the view YFS_IMPORT_VW, which the generated schema lacks
		try (java.sql.PreparedStatement ps = ctx.getConnectionForTable("YFS_IMPORT").prepareStatement(
				"SELECT STATUS, SUB_FLOW_NAME, MESSAGE FROM YFS_IMPORT WHERE FLOW_NAME = ?")) {
			ps.setString(1, "Flow");
			try (ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertEquals("00", rs.getString(1).trim());
				assertEquals("Sub", rs.getString(2).trim());
				assertEquals("<EOF Whse=\"W9\"/>", rs.getString(3));
				assertFalse(rs.next());
			}
		}
	}
}
