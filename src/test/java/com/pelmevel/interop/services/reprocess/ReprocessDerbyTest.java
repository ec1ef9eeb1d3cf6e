/*
 * Tests the error path of the integration server against embedded Derby by reading its tables
 * directly with SQL. Each test gives a failed message to the error context's callback, or an error
 * document to ExceptionHelper, then queries YFS_REPROCESS_ERROR and YFS_INBOX through a YCPContext
 * that is opened before each test and closed after it. The read helpers commit after reading,
 * which ends each read transaction before the next step.
 */
package com.pelmevel.interop.services.reprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.integration.adapter.AdapterServiceMessage;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * Errors of the integration server on embedded Derby: the error context records a reprocessable
 * error (reprocess row and alert), a repeated failure joins its chain, and the updater marks the
 * chain fixed and closes its alerts; an API error through ExceptionHelper raises an alert only.
 */
public class ReprocessDerbyTest {

	private YCPContext ctx;
	private ErrorContext errorContext;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("reptest", "ReprocessDerbyTest");
		// A default descriptor is all the error context is configured from.
		errorContext = new ErrorContext(new ErrorConfigurationDescriptor());
		errorContext.configure();
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	/**
	 * Builds a failed message with an Errors payload and marks it reprocessable in the given
	 * properties, which the caller may have filled with a parent id. Ids come from the flow name:
	 * RepFlow gives MSG-RepFlow and RepFlowSub. Its group id G1 is what the tests later find as
	 * YANTRAMESSAGEID.
	 */
	private AdapterServiceMessage failed(String flow, Properties p) throws Exception {
		AdapterServiceMessage m = new AdapterServiceMessage();
		m.setFlowName(flow);
		m.setSubFlowName(flow + "Sub");
		m.setMessageId("MSG-" + flow);
		m.setXMLData("<Order OrderNo=\"1\" YantraMessageGroupID=\"G1\"/>");
		m.setExceptionXMLData("<Errors><Error ErrorCode=\"ERR01\" ErrorDescription=\"Order failed\"/></Errors>");
		p.setProperty(ErrorDetails.REPROCESSABLE, "Y");
		m.setProperties(p);
		return m;
	}

	/**
	 * Returns one flow's rows as arrays in SELECT order: 0 error id, 1 parent id, 2 state with its
	 * padding trimmed, 3 error code, 4 exception id, 5 message id. Ordering by creation time, then
	 * id, puts the first error first.
	 */
	private List<String[]> rows(String flow) throws Exception {
		List<String[]> out = new ArrayList<String[]>();
		try (PreparedStatement ps = ctx.getConnectionForTable("YFS_REPROCESS_ERROR").prepareStatement(
				"SELECT ERRORTXNID, PARENTTXNID, STATE, ERRORCODE, EXCEPTIONID, YANTRAMESSAGEID FROM YFS_REPROCESS_ERROR WHERE FLOWNAME = ? ORDER BY CREATETS, ERRORTXNID")) {
			ps.setString(1, flow);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					out.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3).trim(), rs.getString(4), rs.getString(5),
							rs.getString(6) });
			}
		}
		ctx.commit();
		return out;
	}

	/**
	 * Returns the alert's trimmed status, or null when no inbox row has that key.
	 */
	private String inboxStatus(String inboxKey) throws Exception {
		try (PreparedStatement ps = ctx.getConnectionForTable("YFS_INBOX").prepareStatement(
				"SELECT STATUS FROM YFS_INBOX WHERE INBOX_KEY = ?")) {
			ps.setString(1, inboxKey);
			try (ResultSet rs = ps.executeQuery()) {
				String s = rs.next() ? rs.getString(1).trim() : null;
				ctx.commit();
				return s;
			}
		}
	}

	@Test
	void reprocessableErrorIsRecordedRepeatedAndFixed() throws Exception {
		ServiceCallback cb = errorContext.createCallback();
		cb.sendError(failed("RepFlow", new Properties()));
		List<String[]> first = rows("RepFlow");
		assertEquals(1, first.size());
		String parent = first.get(0)[0];
		// The first error of a chain is its own parent.
		assertEquals(parent, first.get(0)[1]);
		assertEquals("Initial", first.get(0)[2]);
		assertEquals("ERR01", first.get(0)[3]);
		assertEquals("G1", first.get(0)[5]);
		// EXCEPTIONID is the key of the alert in YFS_INBOX, which starts OPEN.
		assertNotNull(first.get(0)[4]);
		assertEquals("OPEN", inboxStatus(first.get(0)[4]));

		// the reprocessed message fails again: a new row in the same chain, the earlier ones Modified
		Properties again = new Properties();
		// Passing the first row's id as PARENT_TXN_ID puts the new failure in the same chain.
		again.setProperty(ErrorDetails.PARENT_TXN_ID, parent);
		cb.sendError(failed("RepFlow", again));
		List<String[]> second = rows("RepFlow");
		assertEquals(2, second.size());
		for (String[] r : second)
			assertEquals(parent, r[1]);
		assertEquals(1, second.stream().filter(r -> r[2].equals("Modified")).count());
		assertEquals(1, second.stream().filter(r -> r[2].equals("Initial")).count());

		// the reprocessed message went through: the chain is fixed and its alerts closed
		ReprocessErrorMessage ok = new ReprocessErrorMessage();
		// The acknowledged message is the second row by creation order, carrying the chain's
		// parent id.
		ok.setMessageId(second.get(1)[0]);
		ok.setParentTxnId(parent);
		new ReprocessCallback(new ReprocessUpdater(new ErrorConfigurationDescriptor(), new ErrorContextMediator()),
				new ErrorContextMediator(), ok).acknowledgeMessage(ServiceCallback.ACKNOWLEDGE_SUCCESS);
		// Every row of the chain is checked, not only the acknowledged one.
		for (String[] r : rows("RepFlow")) {
			assertEquals("Fixed", r[2]);
			assertEquals("CLOSED", inboxStatus(r[4]));
		}
	}

	@Test
	void apiErrorRaisesAnAlertWithoutReprocessRow() throws Exception {
		YFCDocument err = YFCDocument.parse("<Errors><Error ErrorCode=\"API77\" ErrorDescription=\"Api went wrong\">"
				+ "<Attribute Name=\"OrderNo\" Value=\"O-77\"/></Error></Errors>");
		// The query finds the alert through the OrderNo reference, built from the Error's
		// Attribute child, by joining the references table to its inbox row.
		new ExceptionHelper().handleError(ctx, "createOrder", err);
		try (PreparedStatement ps = ctx.getConnectionForTable("YFS_INBOX").prepareStatement(
				"SELECT I.EXCEPTION_TYPE, I.DESCRIPTION, R.VALUE FROM YFS_INBOX I, YFS_INBOX_REFERENCES R "
						+ "WHERE R.INBOX_KEY = I.INBOX_KEY AND R.NAME = ? AND R.VALUE = ?")) {
			ps.setString(1, "OrderNo");
			ps.setString(2, "O-77");
			try (ResultSet rs = ps.executeQuery()) {
				// next is not checked. With no row, the following getString throws and fails the
				// test.
				rs.next();
				assertEquals("UIEXCEPTION", rs.getString(1).trim());
				assertEquals("Api went wrong", rs.getString(2).trim());
			}
		}
		ctx.commit();
		// No reprocess row under the API name shows that the error raised an alert only.
		assertEquals(0, rows("createOrder").size());
	}

	@Test
	void errorOfAMessageWithoutPropertiesRaisesAnAlert() throws Exception {
		// setProperties is never called, so the message carries no reprocessable flag.
		AdapterServiceMessage m = new AdapterServiceMessage();
		m.setFlowName("NoPropsFlow");
		m.setSubFlowName("NoPropsFlowSub");
		m.setMessageId("MSG-NoPropsFlow");
		m.setXMLData("<Order OrderNo=\"2\"/>");
		m.setExceptionXMLData("<Errors><Error ErrorCode=\"ERR02\" ErrorDescription=\"Order without properties failed\"/></Errors>");
		errorContext.createCallback().sendError(m);
		try (PreparedStatement ps = ctx.getConnectionForTable("YFS_INBOX").prepareStatement(
				"SELECT COUNT(*) FROM YFS_INBOX WHERE DESCRIPTION LIKE ?")) {
			// The % on both sides finds the description text anywhere, and exactly one alert must
			// match.
			ps.setString(1, "%Order without properties failed%");
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				assertEquals(1, rs.getInt(1));
			}
		}
		ctx.commit();
		assertEquals(0, rows("NoPropsFlow").size());
	}
}
