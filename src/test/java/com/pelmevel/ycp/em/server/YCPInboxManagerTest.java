/*
 * Exercises alerts (Inbox records) on the Derby schema through YCPInboxManager, both directly and
 * through YCPApiImpl. It covers creating an alert, taking the next one from a queue, assigning,
 * listing, statistics, resolution by matching references, and refused input. Each setUp takes a
 * new run number, so login, queue and exception type are new for every test and its alerts stay
 * apart from other tests, some of which commit. setUp creates and commits the user and an
 * exception type bound to the queue with priority 3, from which the alerts created here take their
 * queue and default priority.
 */
package com.pelmevel.ycp.em.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.ycp.api.YCPApiImpl;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.customdb.YFS_Exception_TypeImpl;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.util.YFSInitializer;

/** Alerts on embedded Derby through YCPInboxManager, as YCPApiImpl and the monitor call it. */
class YCPInboxManagerTest {

	/**
	 * Shared by all tests and raised once in each setUp.
	 */
	private static int run;
	private YCPContext ctx;
	private String queue;
	/**
	 * Key of the user created in setUp; the context runs as this user's login, so alerts taken
	 * through it are assigned to this key.
	 */
	private String userKey;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		YFSInitializer.initializeEntityRepository();
		String login = "inbox" + (++run);
		queue = "QUEUE" + run;
		ctx = new YCPContext(login, "YCPInboxManagerTest");
		YFS_User u = YFS_User.newInstance(ctx);
		u.setLoginid(login);
		YFS_UserDBHome.getInstance().insert(ctx, u);
		userKey = u.getUser_Key();
		YFS_Exception_TypeImpl.manageExceptionType(ctx,
				doc("<ExceptionType ExceptionType='TYPE" + run + "' QueueKey='" + queue + "' Priority='3'/>"));
		ctx.commit();
	}

	@AfterEach
	void tearDown() throws Exception {
		ctx.close();
	}

	private static YFCDocument doc(String xml) {
		return YFCDocument.getDocumentFor(xml);
	}

	/**
	 * Creates an alert of this run's exception type, placing attrs in the Inbox tag and children
	 * inside it, and returns the root of the output.
	 */
	private YFCElement create(String attrs, String children) {
		return YCPInboxManager.createException(ctx,
				doc("<Inbox ExceptionType='TYPE" + run + "' Description='d' " + attrs + ">" + children + "</Inbox>"))
				.getDocumentElement();
	}

	/**
	 * Counts the Inbox children of a list output.
	 */
	private int count(YFCDocument list) {
		return list.getDocumentElement().getChildren("Inbox").getTotalCount();
	}

	/** The alert APIs of YCPApiImpl, which hand over to YCPInboxManager. */
	@Test
	void alertCreatedTakenListedAndResolved() throws Exception {
		YCPApiImpl api = new YCPApiImpl();
		// The reference carries a ReferenceType; the last test shows that a reference without one
		// is refused.
		YFCElement made = YFCDocument.getDocumentFor(api.createException(ctx, doc("<Inbox ExceptionType='TYPE" + run
				+ "' Description='d'><InboxReferencesList><InboxReferences Name='OrderNo' Value='1' ReferenceType='TEXT'/></InboxReferencesList></Inbox>")
				.getDocument())).getDocumentElement();
		// The new alert is OPEN and takes its queue and priority 3 from the exception type; the
		// queue key is trimmed before the comparison.
		assertEquals("OPEN", made.getAttribute("Status"));
		assertEquals(queue, made.getAttribute("QueueKey").trim());
		assertEquals("3", made.getAttribute("Priority"));
		String key = made.getAttribute("InboxKey");

		// Taking the next alert of the queue returns this one, moves it to WIP and assigns it to
		// the context's user.
		YFCElement next = YFCDocument.getDocumentFor(api.getNextException(ctx, doc("<Inbox QueueKey='" + queue + "'/>").getDocument())).getDocumentElement();
		assertEquals(key, next.getAttribute("InboxKey"));
		assertEquals("WIP", next.getAttribute("Status"));
		assertEquals(userKey, next.getAttribute("AssignedToUserKey"));
		assertEquals(1, count(YFCDocument.getDocumentFor(api.getExceptionListForUser(ctx, doc("<Inbox/>").getDocument()))));
		assertEquals(1, count(YFCDocument.getDocumentFor(api.getExceptionList(ctx, doc("<Inbox QueueKey='" + queue + "'/>").getDocument()))));
		YFCElement details = YFCDocument.getDocumentFor(api.getExceptionDetails(ctx, doc("<Inbox InboxKey='" + key + "'/>").getDocument())).getDocumentElement();
		assertEquals("TYPE" + run, details.getAttribute("ExceptionType"));

		// Once taken, the alert counts as assigned and no longer as open.
		YFCElement stats = YFCDocument.getDocumentFor(api.getAlertStatisticsForUser(ctx, doc("<Inbox QueueKey='" + queue + "'/>").getDocument())).getDocumentElement();
		assertEquals("1", stats.getAttribute("AssignedAlerts"));
		assertEquals("0", stats.getAttribute("OpenAlerts"));

		// Resolving it sets CLOSED and ActiveFlag N, so the user's list is empty and
		// getNextException still answers with an Inbox root.
		YFCElement resolved = YFCDocument.getDocumentFor(api.resolveException(ctx, doc("<Inbox InboxKey='" + key + "'/>").getDocument())).getDocumentElement();
		assertEquals("CLOSED", resolved.getAttribute("Status"));
		assertEquals("N", resolved.getAttribute("ActiveFlag"));
		assertEquals(0, count(YFCDocument.getDocumentFor(api.getExceptionListForUser(ctx, doc("<Inbox/>").getDocument()))));
		assertEquals("Inbox", YCPInboxManager.getNextException(ctx, doc("<Inbox QueueKey='" + queue + "'/>")).getDocumentElement().getNodeName());
		ctx.commit();
	}

	@Test
	void nextAlertByPriorityAndUnassignedOnesComeBack() throws Exception {
		// The alert with priority 1 is created after the one with priority 5, yet it is taken
		// first, so the lower number wins.
		create("Priority='5'", "");
		String urgent = create("Priority='1'", "").getAttribute("InboxKey");
		assertEquals(urgent, YCPInboxManager.getNextException(ctx, doc("<Inbox QueueKey='" + queue + "'/>")).getDocumentElement().getAttribute("InboxKey"));

		// Unassigning returns the alert to the open pool: none assigned, and both alerts open.
		YCPInboxManager.unassignException(ctx, doc("<Inbox InboxKey='" + urgent + "'/>"));
		YFCElement stats = YCPInboxManager.getAlertStatisticsForUser(ctx, doc("<Inbox QueueKey='" + queue + "'/>")).getDocumentElement();
		assertEquals("0", stats.getAttribute("AssignedAlerts"));
		assertEquals("2", stats.getAttribute("OpenAlerts"));

		// Once assigned to another user key, the alert leaves this user's list and shows only when
		// that key is asked for.
		YCPInboxManager.assignException(ctx, doc("<Inbox InboxKey='" + urgent + "' AssignedToUserKey='OTHERUSER'/>"));
		assertEquals(0, count(YCPInboxManager.getExceptionListForUser(ctx, doc("<Inbox/>"))));
		assertEquals(1, count(YCPInboxManager.getExceptionListForUser(ctx, doc("<Inbox AssignedToUserKey='OTHERUSER'/>"))));
		ctx.commit();
	}

	@Test
	void monitorResolvesOnlyAlertsWithAllItsReferences() throws Exception {
		// While this map is set on the context, the alert created gets both references; the second
		// alert, created after the map is cleared, gets only the consolidation key.
		Map refs = new HashMap();
		refs.put("MonitorConsolidationKey", "C" + run);
		refs.put("OrderNo", "7");
		ctx.setExceptionRefMap(refs);
		create("", "");
		ctx.setExceptionRefMap(null);
		String other = create("", "<InboxReferences Name='MonitorConsolidationKey' Value='C" + run + "' ReferenceType='TEXT'/>").getAttribute("InboxKey");

		// Resolving with both references closes only the alert that holds all of them; the second
		// one stays in the list.
		YCPInboxManager.resolveExceptionWithMatchingReferences(ctx, true, "monitor", new HashMap(refs), refs, "MonitorEventId");
		YFCDocument list = YCPInboxManager.getExceptionListForUser(ctx, doc("<Inbox QueueKey='" + queue + "'/>"));
		assertEquals(1, count(list));
		assertEquals(other, list.getDocumentElement().getChildElement("Inbox").getAttribute("InboxKey"));
		// Once OrderNo 7 is added to the second alert, the same resolution closes it too.
		YCPInboxManager.updateExceptionReferences(ctx, doc("<Inbox InboxKey='" + other + "'><InboxReferences Name='OrderNo' Value='7' ReferenceType='TEXT'/></Inbox>"));
		YCPInboxManager.resolveExceptionWithMatchingReferences(ctx, true, "monitor", refs, refs, "MonitorEventId");
		assertEquals(0, count(YCPInboxManager.getExceptionListForUser(ctx, doc("<Inbox QueueKey='" + queue + "'/>"))));
		ctx.commit();
	}

	@Test
	void alertsListedThroughTheStringWhereClause() throws Exception {
		String key = create("", "").getAttribute("InboxKey");
		// Builds the where clause from the InboxKey and lists through it; only the alert just
		// created matches.
		YCPInboxUtilManagerImpl m = new YCPInboxUtilManagerImpl();
		YFCDocument in = doc("<Inbox InboxKey='" + key + "'/>");
		assertEquals(1, count(m.getExceptionOutputDoc(ctx, "getExceptionList", in, m.getExceptionWhereClause(ctx, in.getDocumentElement()))));
		ctx.rollback();
	}

	@Test
	void unknownAlertAndUntypedReferenceAreRefused() throws Exception {
		// An unknown key is refused with YFC0002, and a reference without a ReferenceType with
		// YCP0046.
		YFCException none = assertThrows(YFCException.class,
				() -> YCPInboxManager.assignException(ctx, doc("<Inbox InboxKey='NOSUCHINBOX'/>")));
		assertEquals("YFC0002", none.getLastErrorCode());
		String key = create("", "").getAttribute("InboxKey");
		YFCException untyped = assertThrows(YFCException.class, () -> YCPInboxManager.updateExceptionReferences(ctx,
				doc("<Inbox InboxKey='" + key + "'><InboxReferences Name='OrderNo' Value='1'/></Inbox>")));
		assertEquals("YCP0046", untyped.getLastErrorCode());
		ctx.rollback();
	}
}
