/*
 * Sets up, once for all tests, an FTP server, an HTTP server and a JMS session on the embedded
 * broker. It writes the servers, flows, sub flows and supporting rows straight into the database,
 * and then starts two integration servers: FlowsServer on JMS and DbServer on DB. Each test drives
 * one flow, either by sending to its input queue or by inserting a row, and then polls a queue or
 * a table for the outcome. The static fields are filled in startServer and released in stopServer.
 * The outages set keeps certain HTTP paths failing until the test that uses a path removes it.
 */
package com.pelmevel.integration.adapter;

import static com.pelmevel.integration.adapter.IntegrationAdapterTest.jms;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One integration server, started as its main starts it, on embedded Derby and an embedded ActiveMQ
 * broker: an agent flow whose first scheduled trigger runs the
 * agent with the default action, the reprocessing of an error a flow recorded, and an FTP round trip
 * through an FTP server (JMS in, zipped upload; FTP poller, unzip, JMS out), outbound HTTP and adapter
 * nodes against an HTTP server, branches that join, a router to the flows of the order's organization, and a restartable
 * error that suspends its service.
 */
public class IntegrationFlowsTest {

	/**
	 * This holds the XSL, the FTP user's home and the local staging and completion folders of the
	 * FTP flows.
	 */
	private static Path dir;
	private static Connection con;
	/**
	 * One non-transacted, auto-acknowledging session is shared by every producer and consumer of
	 * the tests.
	 */
	private static Session session;
	private static IntegrationAdapter adapter;
	/** a server of DB transport, whose DB receiver starts a flow */
	private static IntegrationAdapter dbAdapter;
	private static FtpServer ftpServer;
	private static com.sun.net.httpserver.HttpServer httpServer;
	/** the paths of the HTTP server whose outage lasts */
	private static final Set<String> outages = ConcurrentHashMap.newKeySet();

	/** A sub flow of the nodes given (group/type), each link's Properties configuring the node it leaves. */
	private static String config(String[] nodes, String[] props) {
		// By default the first link is the receiver, and every link's Exception marks its failures
		// for reprocessing.
		return config(nodes, props, "Y", "<Exception Reprocess='Y'/>");
	}

	/** The same, the first link's IsReceiver and every link's Exception given. */
	private static String config(String[] nodes, String[] props, String receiver, String exception) {
		// Each "group/type" entry becomes a node whose id is its index and whose text is its type.
		// An extra End node takes the id nodes.length.
		StringBuilder x = new StringBuilder("<SubFlowConfig>");
		for (int i = 0; i < nodes.length; i++) {
			String[] n = nodes[i].split("/");
			x.append("<Node Id='" + i + "' NodeGroup='" + n[0] + "' Type='" + n[1] + "' NodeText='" + n[1] + "'/>");
		}
		x.append("<Node Id='" + nodes.length + "' NodeGroup='End' Type='End' NodeText='End'/>");
		// Link i goes from node i to node i + 1 and carries props[i]. Callers pass one fewer props
		// than nodes. For example, three nodes and two props give the links 0→1 and 1→2, and the
		// bare link below then gives 2→3 to End.
		for (int i = 0; i < props.length; i++) {
			x.append("<Link FromNodeId='" + i + "' ToNodeId='" + (i + 1) + "' IsReceiver='" + (i == 0 ? receiver : "N")
					+ "'><Properties " + props[i] + "/>" + exception + "</Link>");
		}
		// The last node's link to End has no Properties and no Exception.
		x.append("<Link FromNodeId='" + (nodes.length - 1) + "' ToNodeId='" + nodes.length + "'/></SubFlowConfig>");
		return x.toString();
	}

	/**
	 * Arguments are bound by position starting at 1, and nothing is committed here. Callers commit
	 * the context themselves, so a whole setup lands in one commit.
	 */
	private static void sql(YCPContext ctx, String sql, Object... args) throws Exception {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		}
	}

	/**
	 * The audit columns are appended to every insert. NOW supplies their values in the same order:
	 * two timestamps, four user and program ids, and a lock id of 0.
	 */
	private static final String AUDIT = ", CREATETS, MODIFYTS, CREATEUSERID, MODIFYUSERID, CREATEPROGID, MODIFYPROGID, LOCKID";
	private static final String NOW = ", CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'test', 'test', 'test', 'test', 0";

	/**
	 * This is a JMS flow of FlowsServer.
	 */
	private static void flow(YCPContext ctx, String name, String type, String config) throws Exception {
		flow(ctx, name, type, "JMS", "FlowsServer", config);
	}

	private static void flow(YCPContext ctx, String name, String type, String transport, String server, String config)
			throws Exception {
		// Keys are derived from the name: the flow key is "F" + name and the sub flow key is "S" +
		// name, and the sub flow is named like the flow. The renaming UPDATEs and the organization
		// document rows below rely on these keys.
		sql(ctx, "INSERT INTO YFS_FLOW (FLOW_KEY, FLOW_NAME, FLOW_TYPE, TRANSPORT_TYPE_KEY" + AUDIT + ") VALUES (?, ?, ?, ?" + NOW + ")",
				"F" + name, name, type, transport);
		// The server is given by its key. Both server rows use the server name as their key.
		sql(ctx, "INSERT INTO YFS_SUBFLOW (SUB_FLOW_KEY, FLOW_KEY, SERVER_KEY, SUB_FLOW_NAME, SEQ_NO, CONFIG_XML" + AUDIT
				+ ") VALUES (?, ?, ?, ?, 1, ?" + NOW + ")", "S" + name, "F" + name, server, name, config);
	}

	@BeforeAll
	static void startServer() throws Exception {
		DerbySchema.ensure();
		dir = Files.createTempDirectory("flows");
		// The XSL attribute is built once and appended to the receiver properties of every flow
		// that transforms.
		String xslName = " XSLName='" + IntegrationAdapterTest.toShipmentXsl(dir, "") + "'";
		// ftp/staging and ftp/outbox sit under the FTP user's home, so the remote paths /staging
		// and /outbox land in them. up, down and in are local folders of the FTP nodes.
		for (String d : new String[] { "ftp/staging", "ftp/outbox", "up", "down", "in" })
			Files.createDirectories(dir.resolve(d));
		FtpServerFactory ftp = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		// Port 0 lets the listener take a free port, which is read back from the listener once the
		// server has started.
		listener.setPort(0);
		ftp.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("flows");
		user.setPassword("secret");
		user.setHomeDirectory(dir.resolve("ftp").toString());
		// Write permission lets the uploading flow store files in the user's folders.
		user.setAuthorities(java.util.Collections.singletonList(new WritePermission()));
		ftp.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		ftp.getUserManager().save(user);
		ftpServer = ftp.createServer();
		ftpServer.start();
		// answers each document posted with the document, its Hop attribute counted up
		httpServer = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
		// The handler parses the body and counts Hop up, starting from 0 when it is absent. For
		// example, <Order OrderNo='H1'/> comes back with Hop="1", and posting that reply again
		// gives Hop="2".
		com.sun.net.httpserver.HttpHandler hop = x -> {
			YFCDocument d = YFCDocument.getDocumentFor(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			d.getDocumentElement().setAttribute("Hop", d.getDocumentElement().getIntAttribute("Hop", 0) + 1);
			byte[] b = d.getString().getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "application/xml");
			// The declared length is the byte count of the UTF-8 reply, not the character count.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		};
		httpServer.createContext("/hop", hop);
		// each answers 503 while its outage lasts, then as /hop does
		for (String path : new String[] { "/flaky", "/flakydb", "/flakyretry", "/flakyjmsdb" }) {
			outages.add(path);
			// The set is concurrent because tests remove paths from the test thread while the HTTP
			// server's threads read them. The answer 503 with length -1 sends no body.
			httpServer.createContext(path, x -> {
				if (outages.contains(path)) {
					x.sendResponseHeaders(503, -1);
					x.close();
				} else {
					hop.handle(x);
				}
			});
		}
		httpServer.start();
		// Flows that need a failing endpoint derive their URL with replace, so "…/hop" becomes for
		// example "…/flaky".
		String url = " URL='http://localhost:" + httpServer.getAddress().getPort() + "/hop'";
		// The credentials match the user saved above. The test expects the polling flow to fetch
		// the zipped upload from /outbox and to leave the folder empty.
		String ftpNode = " ServerName='localhost' Port='" + ftp.getListener("default").getPort()
				+ "' UserId='flows' Password='secret' Compress='Y' IsBinaryTransfer='Y' RemoteCompletionDir='/outbox' RemoteCompletionSuffix='.zip'";
		YCPContext ctx = new YCPContext("flowstest", "IntegrationFlowsTest");
		try {
			// The key equals the name, matching the SERVER_KEY that flow(…) writes by default.
			sql(ctx, "INSERT INTO YFS_SERVER (SERVER_KEY, SERVER_NAME, SERVER_TYPE, TERMINATE, WAIT_TIME, MONITOR_START_TIME, TRANSPORT_TYPE_KEY"
					+ AUDIT + ") VALUES ('FlowsServer', 'FlowsServer', '00', 'N', 0, 0, 'JMS'" + NOW + ")");
			flow(ctx, "ReprocessFlow", "00", config(new String[] { "Transport/JMS", "Component/XSL", "Transport/JMS" },
					new String[] { "RunTimeId='ReprocessFlow' Threads='1'" + jms("FLOWS.REPROCESS.IN") + xslName,
							"RunTimeId='ReprocessFlow_Out'" + jms("FLOWS.REPROCESS.OUT") }));
			// Flow path: JMS in, XSL, FTP upload staged locally in up and remotely in /staging,
			// then a FILE node.
			flow(ctx, "FtpOutFlow", "00", config(new String[] { "Transport/JMS", "Component/XSL", "Transport/FTP", "Transport/FILE" },
					new String[] { "RunTimeId='FtpOutFlow' Threads='1'" + jms("FLOWS.FTP.IN") + xslName,
							"RunTimeId='FtpOutFlow_Ftp' RemoteStagingDir='/staging' LocalStagingDir='" + dir.resolve("up") + "'" + ftpNode,
							"RunTimeId='FtpOutFlow_File'" }));
			// The FILE node polls the FTP server, downloads into down and completes into in with
			// the suffix .done. From there the JMS node sends the file on to FLOWS.FTP.OUT.
			flow(ctx, "FtpInFlow", "00", config(new String[] { "Transport/FILE", "Transport/FTP", "Transport/JMS" },
					new String[] { "RunTimeId='FtpInFlow' PollingFrequency='1' LocalStagingDir='" + dir.resolve("down")
							+ "' LocalCompletionDir='" + dir.resolve("in") + "' LocalCompletionSuffix='.done'" + ftpNode,
							"RunTimeId='FtpInFlow_Out'" + jms("FLOWS.FTP.OUT") }));
			// The receiver's properties post to /hop and the adapter node posts to /hop again, so
			// the reply is expected with Hop 2.
			flow(ctx, "HttpFlow", "00", config(new String[] { "Transport/JMS", "Transport/HTTP", "Component/Adapter", "Transport/JMS" },
					new String[] { "RunTimeId='HttpFlow' Threads='1'" + jms("FLOWS.HTTP.IN") + url,
							"ClassName='com.pelmevel.interop.services.adapter.SterlingGISAdapter'" + url,
							"RunTimeId='HttpFlow_Out'" + jms("FLOWS.HTTP.OUT") }));
			// The adapter is pointed at localhost:5555, on which nothing in this test listens. Its
			// failure is what the B2B test expects to find recorded.
			flow(ctx, "B2BFlow", "00", config(new String[] { "Transport/JMS", "Component/Adapter" },
					new String[] { "RunTimeId='B2BFlow' Threads='1'" + jms("FLOWS.B2B.IN") + " ClassName='com.pelmevel.interop.services.adapter.B2BAdapter'"
							+ " Server='localhost' Port='5555' FlowName='orders.receive' InputVarName='in' OutputVarName='out'" }));
			// The router reads the seller organization from the order through the SELLER role of
			// the ORDER document. It finds the flow through the YFS_ROLE_DOCUMENT and
			// YFS_ORG_DOCUMENT rows inserted below.
			flow(ctx, "RouterFlow", "00", "<SubFlowConfig><Node Id='0' NodeGroup='Transport' Type='JMS'/>"
					+ "<Node Id='1' NodeGroup='Component' Type='Router'/><Node Id='2' NodeGroup='End' Type='End'/>"
					+ "<Link FromNodeId='0' ToNodeId='1' IsReceiver='Y'><Properties RunTimeId='RouterFlow' Threads='1'"
					+ jms("FLOWS.ROUTE.IN") + " DocumentId='ORDER'><Role Name='SELLER' Value='/Order/@SellerOrganizationCode'/>"
					+ "</Properties><Exception Reprocess='Y'/></Link><Link FromNodeId='1' ToNodeId='2'/></SubFlowConfig>");
			// after an HTTP node two branches, one through a second HTTP node, join at the JMS node
			flow(ctx, "BranchFlow", "00", "<SubFlowConfig><Node Id='0' NodeGroup='Transport' Type='JMS'/>"
					+ "<Node Id='1' NodeGroup='Transport' Type='HTTP'/><Node Id='2' NodeGroup='Transport' Type='HTTP'/>"
					+ "<Node Id='3' NodeGroup='Transport' Type='JMS'/><Node Id='4' NodeGroup='End' Type='End'/>"
					+ "<Link FromNodeId='0' ToNodeId='1' IsReceiver='Y'><Properties RunTimeId='BranchFlow' Threads='1'"
					+ jms("FLOWS.BRANCH.IN") + url + "/><Exception Reprocess='Y'/></Link>"
					+ "<Link FromNodeId='1' ToNodeId='2'><Properties" + url + "/><Exception Reprocess='Y'/></Link>"
					+ "<Link FromNodeId='1' ToNodeId='3'><Properties RunTimeId='BranchFlow_Direct'" + jms("FLOWS.BRANCH.OUT")
					+ "/><Exception Reprocess='Y'/></Link>"
					+ "<Link FromNodeId='2' ToNodeId='3'><Properties RunTimeId='BranchFlow_Out'" + jms("FLOWS.BRANCH.OUT")
					+ "/><Exception Reprocess='Y'/></Link>"
					+ "<Link FromNodeId='3' ToNodeId='4'/></SubFlowConfig>");
			// This role document links the SELLER role to the ORDER document, and both
			// organization document rows refer to it by its key.
			sql(ctx, "INSERT INTO YFS_ROLE_DOCUMENT (ROLE_DOCUMENT_KEY, ROLE_KEY, ORGANIZATION_KEY, DOCUMENT_ID, DOCUMENT_NAME" + AUDIT
					+ ") VALUES ('SellerOrder', 'SELLER', 'HQ', 'ORDER', 'Order'" + NOW + ")");
			for (String org : new String[] { "ORGA", "ORGB" }) {
				// a flow run by name: its start leads to the JMS node through a link that is no receiver's
				flow(ctx, "To" + org, "00", "LOCAL", "SyncServer", config(new String[] { "Transport/LOCAL", "Transport/JMS" },
						new String[] { "RunTimeId='To" + org + "'" + jms("FLOWS." + org) }, "N", "<Exception/>"));
				// Each organization points at the flow key "FTo" + org, which is the key flow(…)
				// gave the flow above.
				sql(ctx, "INSERT INTO YFS_ORG_DOCUMENT (ORG_DOCUMENT_KEY, ORGANIZATION_KEY, DOCUMENT_ID, ROLE_KEY, FLOW_KEY, ROLE_DOCUMENT_KEY"
						+ AUDIT + ") VALUES (?, ?, 'ORDER', 'SELLER', ?, 'SellerOrder'" + NOW + ")", "Doc" + org, org, "FTo" + org);
			}
			// The HTTP node posts to /flaky, which fails until the test ends its outage. Every
			// link's exception is restartable with a RestartWaitTime of 2.
			flow(ctx, "RestartFlow", "00", config(new String[] { "Transport/JMS", "Transport/HTTP", "Transport/JMS" },
					new String[] { "RunTimeId='RestartFlow' Threads='1'" + jms("FLOWS.RESTART.IN") + url.replace("hop", "flaky"),
							"RunTimeId='RestartFlow_Out'" + jms("FLOWS.RESTART.OUT") },
					"Y", "<Exception Restartable='Y' RestartWaitTime='2'/>"));
			// The restart test looks the service up by the sub flow name RestartFlow_In, so the
			// sub flow name here differs from the RunTimeId RestartFlow.
			sql(ctx, "UPDATE YFS_SUBFLOW SET SUB_FLOW_NAME = 'RestartFlow_In' WHERE SUB_FLOW_KEY = 'SRestartFlow'");
			String restartable = "<Exception Restartable='Y' RestartWaitTime='2'/>";
			flow(ctx, "RetryFlow", "00", config(new String[] { "Transport/JMS", "Transport/HTTP" }, new String[] {
					"RunTimeId='RetryFlow' Threads='1'" + jms("FLOWS.RETRY.IN") + url.replace("hop", "flakyretry") }, "Y", restartable));
			// This second server has DB transport, and the DB receiver of DbFlow runs on it.
			sql(ctx, "INSERT INTO YFS_SERVER (SERVER_KEY, SERVER_NAME, SERVER_TYPE, TERMINATE, WAIT_TIME, MONITOR_START_TIME, TRANSPORT_TYPE_KEY"
					+ AUDIT + ") VALUES ('DbServer', 'DbServer', '00', 'N', 0, 0, 'DB'" + NOW + ")");
			// The receiver reads only the YFS_IMPORT rows the Selector matches, that is the rows
			// of this flow whose STATUS is '00'.
			flow(ctx, "DbFlow", "00", "DB", "DbServer", config(new String[] { "Transport/DB", "Transport/HTTP" },
					new String[] { "RunTimeId='DbFlow' Threads='1' TableName='YFS_IMPORT' Selector=\"WHERE FLOW_NAME = 'DbFlow' AND STATUS = '00'\""
							+ url.replace("hop", "flakydb") }, "Y", restartable));
			// The DB test checks the service under the name DbFlow_In, which is why the sub flow
			// is renamed as RestartFlow's is.
			sql(ctx, "UPDATE YFS_SUBFLOW SET SUB_FLOW_NAME = 'DbFlow_In' WHERE SUB_FLOW_KEY = 'SDbFlow'");
			// a DB receiver of the JMS server: it runs in the server's DB context
			flow(ctx, "JmsDbFlow", "00", "DB", "FlowsServer", config(new String[] { "Transport/DB", "Transport/HTTP" },
					new String[] { "RunTimeId='JmsDbFlow' Threads='1' TableName='YFS_IMPORT' Selector=\"WHERE FLOW_NAME = 'JmsDbFlow' AND STATUS = '00'\""
							+ url.replace("hop", "flakyjmsdb") }, "Y", restartable));
			// The reference value is 300 characters, and the test expects it recorded whole, as
			// the 309 characters "Customer=" + 300 C.
			flow(ctx, "ReferenceFlow", "00", config(new String[] { "Transport/JMS", "Component/XSL" },
					new String[] { "RunTimeId='ReferenceFlow' Threads='1'" + jms("FLOWS.REFERENCE.IN") + xslName }, "Y",
					"<Exception Reprocess='Y'><ExceptionReferences><Reference Name='Customer' Value='" + "C".repeat(300)
							+ "'/></ExceptionReferences></Exception>"));
			// This agent flow's type is '01', while every other flow here is '00'. Its API node
			// runs the purge agent's run method on a scheduled trigger with an interval of 60.
			flow(ctx, "PurgeAgent", "01", config(new String[] { "Transport/JMS", "Component/API" },
					new String[] { "RunTimeId='PurgeAgent' Threads='1'" + jms("FLOWS.AGENT")
							+ " ScheduleTrigger='Y' ScheduleTriggerTimeInterval='60'"
							+ " ClassName='com.pelmevel.ycp.agent.server.purge.PLTPasswordRequestPurgeAgent' MethodName='run'" }));
			// The agent criteria row uses 'FPurgeAgent', which is the key flow(…) gave PurgeAgent.
			// Its attributes carry the purge code that the base purge criteria row below is keyed
			// on.
			sql(ctx, "INSERT INTO YFS_AGENT_CRITERIA (AGENT_CRITERIA_KEY, FLOW_KEY, SERVER_KEY, MESSAGE_XML" + AUDIT
					+ ") VALUES ('PurgeCriteria', 'FPurgeAgent', 'FlowsServer', ?" + NOW + ")",
					"<AgentCriteria><Attribute Name='PurgeCode' Value='PWDREQPURGE'/><Attribute Name='Live' Value='Y'/>"
							+ "<Attribute Name='TransactionKey' Value='PWDREQPURGE'/></AgentCriteria>");
			sql(ctx, "INSERT INTO YFS_BASE_PURGE_CRITERIA (BASE_PURGE_CRITERIA_KEY, PURGE_CODE, RETENTION_DAYS, WRITE_TO_LOG" + AUDIT
					+ ") VALUES ('PurgePwdReq', 'PWDREQPURGE', 5, 'N'" + NOW + ")");
			// Only MODIFYTS, the second audit column, is set ten days back. With 5 retention days,
			// the agent test expects this row purged and NewRequest, stamped now, kept.
			sql(ctx, "INSERT INTO PLT_PWD_REQ (PWD_REQ_KEY, REQUEST_ID" + AUDIT
					+ ") VALUES ('OldRequest', 'old', CURRENT_TIMESTAMP, {fn TIMESTAMPADD(SQL_TSI_DAY, -10, CURRENT_TIMESTAMP)}, 'test', 'test', 'test', 'test', 0)");
			sql(ctx, "INSERT INTO PLT_PWD_REQ (PWD_REQ_KEY, REQUEST_ID" + AUDIT + ") VALUES ('NewRequest', 'new'" + NOW + ")");
			// Every setup row is committed in one go before either server starts.
			ctx.commit();
		} finally {
			ctx.close();
		}
		// The connection is opened before the two servers start and is closed in stopServer only
		// after both are stopped.
		con = new ActiveMQConnectionFactory(IntegrationAdapterTest.BROKER).createConnection();
		con.start();
		session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// FlowsServer starts first, then DbServer, and both use the same start-up as the program's
		// main.
		adapter = IntegrationAdapterTest.startAsMain("FlowsServer");
		dbAdapter = IntegrationAdapterTest.startAsMain("DbServer");
	}

	@AfterAll
	static void stopServer() throws Exception {
		// The null checks cover a startServer that failed before a server was assigned.
		if (adapter != null)
			adapter.scheduler.annihilate();
		if (dbAdapter != null)
			dbAdapter.scheduler.annihilate();
		con.close();
		ftpServer.stop();
		httpServer.stop(0);
	}

	private static void send(String queue, String text) throws Exception {
		// A new producer is made for each send. Tests use the plain queue names, while the flows
		// reach the same queues through the JNDI prefix dynamicQueues/ that jms(…) adds.
		session.createProducer(session.createQueue(queue)).send(session.createTextMessage(text));
	}

	/**
	 * The callable is tried up to 120 times with 250 ms between tries, which is about 30 s. The
	 * first non-null result is returned, null is returned once time runs out, and an exception
	 * from the callable ends the wait at once.
	 */
	private static <T> T await(Callable<T> c) throws Exception {
		for (int i = 0; i < 120; i++) {
			T t = c.call();
			if (t != null)
				return t;
			Thread.sleep(250);
		}
		return null;
	}

	private static String query(String sql, String arg) throws Exception {
		// Each query opens and closes its own context. It returns the first column of the first
		// row, or null when there are no rows, so inside await "no row yet" keeps the polling
		// going.
		YCPContext ctx = new YCPContext("flowstest", "IntegrationFlowsTest");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			ps.setString(1, arg);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} finally {
			ctx.close();
		}
	}

	/** The column of the error the sub flow recorded, once it is there. */
	private static String recordedError(String column, String subFlow) throws Exception {
		// Only errors still in the Initial state are matched, so an error that has already been
		// reprocessed is not found again.
		String sql = "SELECT " + column + " FROM YFS_REPROCESS_ERROR WHERE SUBFLOWNAME = ? AND STATE = 'Initial'";
		String error = await(() -> query(sql, subFlow));
		assertNotNull(error, "the failed message was not recorded");
		return error;
	}

	/** The document that comes to the consumer's queue (within 30 s), the order's of the number given. */
	private static YFCElement received(MessageConsumer out, String orderNo, String failure) throws Exception {
		TextMessage got = (TextMessage) out.receive(30000);
		assertNotNull(got, failure);
		YFCElement root = YFCDocument.getDocumentFor(got.getText()).getDocumentElement();
		assertEquals(orderNo, root.getAttribute("OrderNo"));
		return root;
	}

	@Test
	public void agentFlowRunsItsFirstScheduledTriggerWithTheDefaultAction() throws Exception {
		// The CASE yields 'purged' only once no row with the key is left, and otherwise NULL, so
		// await keeps polling until the purge has run.
		String sql = "SELECT CASE WHEN COUNT(*) = 0 THEN 'purged' END FROM PLT_PWD_REQ WHERE PWD_REQ_KEY = ?";
		assertEquals("purged", await(() -> query(sql, "OldRequest")), "the old request was not purged");
		assertEquals("new", query("SELECT REQUEST_ID FROM PLT_PWD_REQ WHERE PWD_REQ_KEY = ?", "NewRequest"));
	}

	@Test
	public void recordedErrorMarkedForReprocessingRunsAgainAndIsFixed() throws Exception {
		// The closing "/>" is left out, so the message cannot be parsed and the flow records the
		// failure.
		send("FLOWS.REPROCESS.IN", "<Order OrderNo='R1'");
		String error = recordedError("ERRORTXNID", "ReprocessFlow");

		YCPContext ctx = new YCPContext("flowstest", "IntegrationFlowsTest");
		try {
			// The repaired message replaces the broken one, and the state Reprocess makes the
			// server run the error again. The test then waits for the state Fixed.
			sql(ctx, "UPDATE YFS_REPROCESS_ERROR SET MESSAGE = ?, STATE = ? WHERE ERRORTXNID = ?", "<Order OrderNo='R1'/>",
					"Reprocess", error);
			ctx.commit();
		} finally {
			ctx.close();
		}
		MessageConsumer out = session.createConsumer(session.createQueue("FLOWS.REPROCESS.OUT"));
		received(out, "R1", "the reprocessed message did not run through its flow");
		String fixed = await(() -> query("SELECT STATE FROM YFS_REPROCESS_ERROR WHERE ERRORTXNID = ? AND STATE = 'Fixed'", error));
		assertTrue("Fixed".equals(fixed), "the error was not marked fixed");
	}

	@Test
	public void ftpFlowsUploadZippedAndPollTheServerIntoTheNextFlow() throws Exception {
		MessageConsumer out = session.createConsumer(session.createQueue("FLOWS.FTP.OUT"));
		send("FLOWS.FTP.IN", "<Order OrderNo='T1'/>");
		received(out, "T1", "the uploaded file did not come back through the FTP poller");
		File[] handedOn = await(() -> {
			File[] f = dir.resolve("in").toFile().listFiles();
			// The folder in is expected to hold exactly one file, named with the suffix .xml.done.
			// Any other content keeps the polling going.
			return f.length == 1 && f[0].getName().endsWith(".xml.done") ? f : null;
		});
		assertNotNull(handedOn, "the file handed on was not marked done");
		// An empty /outbox shows that the poller took the uploaded file off the server.
		assertEquals(0, dir.resolve("ftp/outbox").toFile().list().length, "the fetched file stayed on the server");
	}

	@Test
	public void httpNodeAndAdapterPostTheDocumentAndPassTheReplyOn() throws Exception {
		MessageConsumer out = session.createConsumer(session.createQueue("FLOWS.HTTP.OUT"));
		send("FLOWS.HTTP.IN", "<Order OrderNo='H1'/>");
		YFCElement reply = received(out, "H1", "the flow did not reach its end");
		assertEquals("2", reply.getAttribute("Hop"), "the HTTP node and the adapter each post once");
	}

	@Test
	public void branchesThatJoinEachGetTheMessageAsItCame() throws Exception {
		MessageConsumer out = session.createConsumer(session.createQueue("FLOWS.BRANCH.OUT"));
		send("FLOWS.BRANCH.IN", "<Order OrderNo='B1'/>");
		// The test relies on the branch through node 2 arriving before the direct branch. A
		// different order fails the Hop checks.
		String first = received(out, "B1", "the first branch sent nothing").getAttribute("Hop");
		String second = received(out, "B1", "the second branch sent nothing").getAttribute("Hop");
		assertEquals("2", first, "the branch through the second HTTP node posts twice");
		assertEquals("1", second, "the direct branch gets the message as the first HTTP node answered it");
	}

	@Test
	public void routerSendsEachOrderThroughTheFlowOfItsOrganization() throws Exception {
		MessageConsumer a = session.createConsumer(session.createQueue("FLOWS.ORGA"));
		MessageConsumer b = session.createConsumer(session.createQueue("FLOWS.ORGB"));
		send("FLOWS.ROUTE.IN", "<Order OrderNo='O1' SellerOrganizationCode='ORGA'/>");
		send("FLOWS.ROUTE.IN", "<Order OrderNo='O2' SellerOrganizationCode='ORGB'/>");
		received(a, "O1", "the first organization's flow sent nothing");
		received(b, "O2", "the second organization's flow sent nothing");
	}

	@Test
	public void failureWithAnErrorCodeLongerThanAReferenceIsRecordedWithItsAlert() throws Exception {
		// No organization document row exists for this seller, so routing fails. The EXCEPTIONID
		// of the recorded error is then used as the inbox key of its references.
		send("FLOWS.ROUTE.IN", "<Order OrderNo='O3' SellerOrganizationCode='AN-ORGANIZATION-WITH-NO-FLOW-FOR-ORDERS'/>");
		String inbox = recordedError("EXCEPTIONID", "RouterFlow");
		String code = query("SELECT VALUE FROM YFS_INBOX_REFERENCES WHERE INBOX_KEY = ? AND NAME = 'ErrorCode'", inbox);
		// The ErrorCode reference is expected to be longer than 100 characters and to end with the
		// unknown organization's code.
		assertTrue(code.length() > 100 && code.endsWith("AN-ORGANIZATION-WITH-NO-FLOW-FOR-ORDERS"), code);
	}

	@Test
	public void restartableErrorSuspendsTheServiceAndItsMessageComesThroughAfterTheOutage() throws Exception {
		MessageConsumer out = session.createConsumer(session.createQueue("FLOWS.RESTART.OUT"));
		send("FLOWS.RESTART.IN", "<Order OrderNo='S1'/>");
		// The lambda returns null while the service is active, so await keeps polling until the
		// restartable error has suspended it.
		Boolean suspended = await(() -> adapter.getServerManager().isServiceActive("RestartFlow_In") ? null : true);
		assertNotNull(suspended, "the service was not suspended");
		// Removing the path ends the outage. The service then resumes after its RestartWaitTime
		// and sends the message on.
		outages.remove("/flaky");
		received(out, "S1", "the message did not come through the resumed service");
	}

	@Test
	public void restartableErrorOfADbReceiverSuspendsItsServiceAndTheRowComesThroughAfterTheOutage() throws Exception {
		// the server's DB context, the last context it makes (JMS first, then DB)
		assertTrue(dbAdapter.serviceContext.isServiceActive("DbFlow_In"), "the DB receiver does not run under its sub flow");
		YCPContext ctx = new YCPContext("flowstest", "IntegrationFlowsTest");
		try {
			sql(ctx, "INSERT INTO YFS_IMPORT (IMPORT_KEY, FLOW_NAME, SUB_FLOW_NAME, REPLY_TO_ID, PRIORITY, STATUS, MESSAGE" + AUDIT
					+ ") VALUES ('DbRow', 'DbFlow', 'DbFlow_In', ' ', 1, '00', '<Order OrderNo=\"D1\"/>'" + NOW + ")");
			ctx.commit();
		} finally {
			ctx.close();
		}
		Boolean suspended = await(() -> dbAdapter.serviceContext.isServiceActive("DbFlow_In") ? null : true);
		assertNotNull(suspended, "the DB receiver's service was not suspended");
		outages.remove("/flakydb");
		assertEquals("10", await(() -> query("SELECT STATUS FROM YFS_IMPORT WHERE IMPORT_KEY = ? AND STATUS = '10'", "DbRow")),
				"the row was not read again by the resumed service");
	}

	@Test
	public void restartableErrorOfADbReceiverOfAJmsServerSuspendsItInItsContextAndResumesIt() throws Exception {
		// The DB receiver of FlowsServer is checked in the context getContextOf returns for the
		// flow, not through the server manager the JMS tests use.
		ServiceContext db = adapter.getContextOf("JmsDbFlow");
		YCPContext ctx = new YCPContext("flowstest", "IntegrationFlowsTest");
		try {
			sql(ctx, "INSERT INTO YFS_IMPORT (IMPORT_KEY, FLOW_NAME, SUB_FLOW_NAME, REPLY_TO_ID, PRIORITY, STATUS, MESSAGE" + AUDIT
					+ ") VALUES ('JmsDbRow', 'JmsDbFlow', 'JmsDbFlow', ' ', 1, '00', '<Order OrderNo=\"D2\"/>'" + NOW + ")");
			ctx.commit();
		} finally {
			ctx.close();
		}
		Boolean suspended = await(() -> db.isServiceActive("JmsDbFlow") ? null : true);
		assertNotNull(suspended, "the DB receiver was not suspended in its context");
		outages.remove("/flakyjmsdb");
		assertEquals("10", await(() -> query("SELECT STATUS FROM YFS_IMPORT WHERE IMPORT_KEY = ? AND STATUS = '10'", "JmsDbRow")),
				"the row was not read again by the resumed receiver");
	}

	@Test
	public void restartableErrorWhileReprocessingSuspendsTheServiceAndTheErrorRunsAgainAfterTheOutage() throws Exception {
		YCPContext ctx = new YCPContext("flowstest", "IntegrationFlowsTest");
		try {
			// The error is written directly in the Reprocess state, with single spaces in the
			// columns the test does not use. Running it fails against /flakyretry until that
			// outage ends.
			sql(ctx, "INSERT INTO YFS_REPROCESS_ERROR (ERRORTXNID, PARENTTXNID, STATE, FLOWNAME, SUBFLOWNAME, TRANSACTIONNAME, QUEUEID,"
					+ " ERRORREFERENCE, ERRORSTRING, ERRORCODE, MESSAGE, YANTRAMESSAGEID, EXCEPTIONID, EXCEPTIONGROUPID, EXCEPTIONGROUPNAME"
					+ AUDIT + ") VALUES ('RetryError', ' ', 'Reprocess', 'RetryFlow', 'RetryFlow', 'm', ' ', ' ', ' ', ' ',"
					+ " '<Order OrderNo=\"E1\"/>', ' ', ' ', ' ', ' '" + NOW + ")");
			ctx.commit();
		} finally {
			ctx.close();
		}
		// RetryFlow's sub flow was not renamed, so its service is looked up under the flow's name.
		Boolean suspended = await(() -> adapter.getServerManager().isServiceActive("RetryFlow") ? null : true);
		assertNotNull(suspended, "the service was not suspended");
		outages.remove("/flakyretry");
		String fixed = await(() -> query("SELECT STATE FROM YFS_REPROCESS_ERROR WHERE ERRORTXNID = ? AND STATE = 'Fixed'", "RetryError"));
		assertNotNull(fixed, "the error did not run again once the service resumed");
	}

	@Test
	public void failureWithReferencesLongerThanAHundredCharactersIsRecordedWithThem() throws Exception {
		// As in the reprocessing test, the missing "/>" makes the message fail so that its
		// references are recorded.
		send("FLOWS.REFERENCE.IN", "<Order OrderNo='F1'");
		String references = recordedError("ERRORREFERENCE", "ReferenceFlow");
		assertEquals("Customer=" + "C".repeat(300), references);
	}

	@Test
	public void adapterWhoseServerCannotBeReachedRecordsTheError() throws Exception {
		// OrderNo B1 also appears in the branch test, but the two flows use different queues, so
		// the messages do not meet.
		send("FLOWS.B2B.IN", "<Order OrderNo='B1'/>");
		String error = recordedError("ERRORMESSAGE", "B2BFlow");
		// The recorded message is expected to name the host and port the adapter could not reach.
		assertTrue(error.contains("localhost:5555"), error);
	}
}
