/*
 * Calls the platform APIs through the local YIFApi client against embedded Derby. Each test sends
 * XML built inline through call and reads the returned document, or uses refused to check that the
 * error text holds an expected code. Some tests first insert configuration rows directly through a
 * YCPContext and commit them, then go through the API. Others check stored rows with plain JDBC on
 * the "derbyPool" pool. The client and environment are made once and shared by all tests, and each
 * test uses its own codes so its rows do not match other tests' queries.
 */
package com.pelmevel.ycp.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_ResourceDBHome;
import com.pelmevel.shared.dbi.YFS_Action;
import com.pelmevel.shared.dbi.YFS_Document_Params;
import com.pelmevel.shared.dbi.YFS_Event;
import com.pelmevel.shared.dbi.YFS_Flow;
import com.pelmevel.shared.dbi.YFS_Pipeline;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.dbi.YFS_Resource;
import com.pelmevel.shared.dbi.YFS_Status;
import com.pelmevel.shared.dbi.YFS_SubFlow;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.customdb.YFS_User_GroupImpl;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.common.jvmcache.entity.resource.YFSResourceIDJVMCache;
import com.pelmevel.yfs.japi.YFSEnvironment;

/** The platform APIs of YCPApiImpl through the local API client on embedded Derby. */
class YCPApiLocalTest {

	/**
	 * The API client and its environment are set once in setUp and reused by every test, so all
	 * calls run as user admin.
	 */
	private static YIFApi api;
	private static YFSEnvironment env;

	@BeforeAll
	static void setUp() throws Exception {
		DerbySchema.ensure();
		api = YIFClientFactory.getInstance().getLocalApi();
		env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='YCPApiLocalTest'/>").getDocument());
	}

	/**
	 * Parses the input text, invokes the named API and wraps the result for reading. A null output
	 * document gives null, which the sendMail test relies on.
	 */
	private static YFCElement call(String apiName, String xml) throws Exception {
		org.w3c.dom.Document out = api.invoke(env, apiName, YFCDocument.parse(xml).getDocument());
		return out == null ? null : YFCDocument.getDocumentFor(out).getDocumentElement();
	}

	/** The error of a refused call, as its XML text. */
	private static String refused(String apiName, String xml) {
		// The call must throw some Exception, or the test fails here. The exception's toString is
		// returned so callers can look for an error code in it.
		return assertThrows(Exception.class, () -> call(apiName, xml)).toString();
	}

	/**
	 * Builds the organization name as "Org " + code, so "B2ORG" becomes "Org B2ORG". The
	 * CorporatePersonInfo is required, since an organization without it is refused with YCP0201.
	 */
	private static void createOrg(String code) throws Exception {
		call("createOrganizationHierarchy", "<Organization OrganizationCode='" + code + "' OrganizationName='Org " + code
				+ "'><CorporatePersonInfo FirstName='A' City='Dallas'/></Organization>");
	}

	@Test
	void createdOrganizationIsListedAndOneWithoutCorporateAddressIsRefused() throws Exception {
		createOrg("B2ORG");
		YFCElement list = call("getOrganizationList", "<Organization OrganizationCode='B2ORG'/>");
		assertEquals(1, list.getChildren("Organization").getTotalCount(), list.toString());
		assertEquals("Org B2ORG", list.getChildElement("Organization").getAttribute("OrganizationName"));
		// The corporate address key must be filled in, even though the input gave only the person
		// info.
		assertTrue(list.getChildElement("Organization").getAttribute("CorporateAddressKey").trim().length() > 0, list.toString());
		// its key is given (the code), and its row is stamped all the same
		Connection c = JDBCService.getConnection("derbyPool");
		// Reads the row directly to check its create and modify stamps. The pooled connection is
		// handed back in the finally block.
		try (PreparedStatement ps = c.prepareStatement("SELECT CREATETS, MODIFYTS FROM YFS_ORGANIZATION WHERE ORGANIZATION_CODE = ?")) {
			ps.setString(1, "B2ORG");
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next() && rs.getTimestamp(1) != null && rs.getTimestamp(2) != null);
		} finally {
			JDBCService.freeConnection("derbyPool", c);
		}

		// No CorporatePersonInfo, so the organization is refused with YCP0201.
		assertTrue(refused("createOrganizationHierarchy", "<Organization OrganizationCode='B2NOADDR'/>").contains("YCP0201"));
		// An organization that names itself in InheritConfigFromEnterprise is refused with
		// YCP0255.
		assertTrue(refused("createOrganizationHierarchy",
				"<Organization OrganizationCode='B2SELF' InheritConfigFromEnterprise='B2SELF'><CorporatePersonInfo City='X'/></Organization>")
				.contains("YCP0255"));
	}

	@Test
	void createdUserLogsInWithItsPasswordOnly() throws Exception {
		createOrg("B3ORG");
		YFCElement user = call("createUserHierarchy", "<User Loginid='b3user' Password='Secret1x' Username='B3' OrganizationKey='B3ORG'/>");
		// The response must not echo the password back.
		assertFalse(user.hasAttribute("Password"), user.toString());

		YFCElement login = call("login", "<Login LoginID='b3user' Password='Secret1x'/>");
		assertEquals("b3user", login.getAttribute("LoginID"), login.toString());
		assertTrue(login.getAttribute("UserToken").trim().length() > 0, login.toString());

		// A wrong password and an unknown login give the same code, YCP0084.
		assertTrue(refused("login", "<Login LoginID='b3user' Password='wrong'/>").contains("YCP0084"));
		assertTrue(refused("login", "<Login LoginID='nosuchuser' Password='Secret1x'/>").contains("YCP0084"));
	}

	@Test
	void changedPasswordReplacesTheOldOneAndWrongOrSameOldPasswordIsRefused() throws Exception {
		createOrg("B5ORG");
		call("createUserHierarchy", "<User Loginid='b5user' Password='First1pw' Username='B5' OrganizationKey='B5ORG'/>");

		// These refusals come before the successful change, so First1pw is still the current
		// password for both. A wrong old password gives YCP0057, and a new password equal to the
		// old one gives YCP0058.
		assertTrue(refused("changePassword", "<User LoginID='b5user' OldPassword='nope' NewPassword='Second2pw'/>").contains("YCP0057"));
		assertTrue(refused("changePassword", "<User LoginID='b5user' OldPassword='First1pw' NewPassword='First1pw'/>").contains("YCP0058"));

		call("changePassword", "<User LoginID='b5user' OldPassword='First1pw' NewPassword='Second2pw'/>");
		assertEquals("b5user", call("login", "<Login LoginID='b5user' Password='Second2pw'/>").getAttribute("LoginID"));
		// After the change, the former password no longer logs in.
		assertTrue(refused("login", "<Login LoginID='b5user' Password='First1pw'/>").contains("YCP0084"));
	}

	@Test
	void createdCalendarIsReadBack() throws Exception {
		createOrg("B8ORG");
		YFCElement made = call("createCalendar", "<Calendar CalendarId='B8CAL' OrganizationCode='B8ORG' CalendarDescription='Work days'/>");
		assertTrue(made.getAttribute("CalendarKey").trim().length() > 0, made.toString());
		YFCElement read = call("getCalendarDetails", "<Calendar CalendarId='B8CAL' OrganizationCode='B8ORG'/>");
		// Reading by id and organization must return the same key that createCalendar handed out.
		assertEquals(made.getAttribute("CalendarKey"), read.getAttribute("CalendarKey"), read.toString());
		assertEquals("B8ORG", read.getAttribute("OrganizationCode"));
	}

	@Test
	void calendarCopiedWithItsDayExceptionsLeavesTheSourceCalendarItsOwn() throws Exception {
		createOrg("B8COPY");
		// Source calendar with one day exception. Its exception key is then read from the table so
		// the copy request can quote it.
		YFCElement source = call("createCalendar", "<Calendar CalendarId='B8SRC' OrganizationCode='B8COPY'>"
				+ "<CalendarDayExcpList><CalendarDayExcp Date='2025-01-01' ExceptionType='0'/></CalendarDayExcpList></Calendar>");
		String sourceKey = source.getAttribute("CalendarKey");
		String excpKey;
		Connection c = JDBCService.getConnection("derbyPool");
		try (PreparedStatement ps = c.prepareStatement("SELECT CALENDAR_DAY_EXCP_KEY FROM YFS_CALENDAR_DAY_EXCP WHERE CALENDAR_KEY = ?")) {
			ps.setString(1, sourceKey);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			excpKey = rs.getString(1);
		} finally {
			JDBCService.freeConnection("derbyPool", c);
		}

		// The copy's exception carries the source's exception key and calendar key. The count loop
		// below checks that each calendar still has exactly one exception row, so the source's row
		// is not moved onto the copy.
		YFCElement copy = call("createCalendar", "<Calendar CalendarId='B8DST' OrganizationCode='B8COPY'><CalendarDayExcpList>"
				+ "<CalendarDayExcp CalendarDayExcpKey='" + excpKey + "' CalendarKey='" + sourceKey + "' Date='2025-01-01' ExceptionType='0'/>"
				+ "</CalendarDayExcpList></Calendar>");
		c = JDBCService.getConnection("derbyPool");
		try (PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM YFS_CALENDAR_DAY_EXCP WHERE CALENDAR_KEY = ?")) {
			// One prepared statement is reused for both keys by resetting its parameter.
			for (String key : new String[] { sourceKey, copy.getAttribute("CalendarKey") }) {
				ps.setString(1, key);
				ResultSet rs = ps.executeQuery();
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1), key);
			}
		} finally {
			JDBCService.freeConnection("derbyPool", c);
		}
	}

	@Test
	void pipelineIsNotDeterminedFromAWrongInput() {
		// A Pipeline root and a DeterminePipelineInput with empty ConditionVariables are each
		// refused, with YFS10363 and YFS10364.
		assertTrue(refused("determinePipeline", "<Pipeline ProcessType='ORDER'/>").contains("YFS10363"));
		assertTrue(refused("determinePipeline", "<DeterminePipelineInput><ConditionVariables/></DeterminePipelineInput>").contains("YFS10364"));
	}

	@Test
	void teamMemberIsAuthorizedForTheTeamDocumentTypesOnly() throws Exception {
		createOrg("TMORG");
		call("createUserHierarchy", "<User Loginid='tmuser' Password='Team1pwd' Username='TM' OrganizationKey='TMORG'/>");
		// One team with document type 0001 and one member. TMORG has no other team, which the
		// count of 1 at 399 depends on.
		YFCElement team = call("manageTeam", "<Team TeamId='T1' OrganizationCode='TMORG' Description='Orders'>"
				+ "<TeamDocTypeList><TeamDocType DocumentType='0001'/></TeamDocTypeList>"
				+ "<TeamMemberList><TeamMember Loginid='tmuser'/></TeamMemberList></Team>");
		assertEquals("tmuser", team.getChildElement("TeamMemberList").getChildElement("TeamMember").getAttribute("Loginid"), team.toString());
		YFCElement list = call("getTeamList", "<Team OrganizationCode='TMORG'/>");
		assertEquals(1, list.getChildren().getTotalCount(), list.toString());

		// Authorizing for 0001 must return without error. 0005 is not a team document type, so it
		// is refused with DATA_SECURITY_NOT_AUTHORIZED.
		call("authorizeUser", "<User Loginid='tmuser' DocumentType='0001'/>");
		assertTrue(refused("authorizeUser", "<User Loginid='tmuser' DocumentType='0005'/>").contains("DATA_SECURITY_NOT_AUTHORIZED"));
	}

	@Test
	void dropStatusIsTheBaseDropStatusOfThePipelineAndAnUnknownStatusIsRefused() throws Exception {
		// The process type, pipeline, transaction and status rows are inserted directly and
		// committed before any API call reads them.
		YCPContext ctx = new YCPContext("admin", "YCPApiLocalTest");
		YFS_Process_Type pt = YFS_Process_Type.newInstance(ctx);
		pt.setProcess_Type_Key("B1PT");
		pt.setProcess_Type("B1ORDER");
		pt.setDocument_Type("B1DOC");
		pt.insert();
		YFS_Pipeline p = YFS_Pipeline.newInstance(ctx);
		p.setPipeline_Id("B1");
		p.setProcess_Type_Key("B1PT");
		p.insert();
		YFS_Transaction t = YFS_Transaction.newInstance(ctx);
		t.setTranid("B1.SCHEDULE");
		t.setProcess_Type_Key("B1PT");
		t.insert();
		YFS_Status st = YFS_Status.newInstance(ctx);
		st.setStatus("1100");
		st.setProcess_Type_Key("B1PT");
		st.insert();
		ctx.commit();
		ctx.close();

		// The input ends at BaseDropStatus=, so each call adds its own quoted value. '1100'
		// matches the inserted status and comes back as the drop status. '9999' has no status row
		// and gives YFS10235.
		String in = "<GetDropStatusInput FromStatus='1000' PipelineKey='" + p.getPipeline_Key() + "' TransactionId='B1.SCHEDULE' BaseDropStatus=";
		YFCElement out = call("getDropStatus", in + "'1100'/>");
		assertEquals("1100", out.getChildElement("PipelineStatus").getAttribute("Status"), out.toString());
		assertTrue(refused("getDropStatus", in + "'9999'/>").contains("YFS10235"));
	}

	@Test
	void documentTypeIsListedAndDetailedAndAnUnknownOneIsRefused() throws Exception {
		YCPContext ctx = new YCPContext("admin", "YCPApiLocalTest");
		// A document type row inserted directly and committed, then read back through both the
		// list API and the details API.
		YFS_Document_Params d = YFS_Document_Params.newInstance(ctx);
		d.setDocument_Type("B9DT");
		d.setDescription("Sales Order");
		d.insert();
		ctx.commit();
		ctx.close();

		YFCElement list = call("getDocumentTypeList", "<DocumentParams DocumentType='B9DT'/>");
		assertEquals("Sales Order", list.getChildElement("DocumentParams").getAttribute("Description"), list.toString());
		assertEquals("Sales Order", call("getDocumentDetails", "<DocumentParams DocumentType='B9DT'/>").getAttribute("Description"));
		// A document type with no row is refused with YFS10001.
		assertTrue(refused("getDocumentDetails", "<DocumentParams DocumentType='B9NONE'/>").contains("YFS10001"));
	}

	@Test
	void userListFindsTheUserByLoginId() throws Exception {
		createOrg("B3LORG");
		call("createUserHierarchy", "<User Loginid='b3list' Password='Secret1x' Username='Listed' OrganizationKey='B3LORG'/>");
		YFCElement list = call("getUserList", "<User Loginid='b3list'/>");
		assertEquals(1, list.getChildren("User").getTotalCount(), list.toString());
		assertEquals("Y", list.getChildElement("User").getAttribute("Activateflag"));
		// The user listing must carry neither Password nor Salt.
		assertFalse(list.getChildElement("User").hasAttribute("Password") || list.getChildElement("User").hasAttribute("Salt"), list.toString());
		// An unknown login gives an empty list rather than an error.
		assertEquals(0, call("getUserList", "<User Loginid='b3nobody'/>").getChildren("User").getTotalCount());
	}

	@Test
	void userGroupListWithResetReplacesTheStoredGroupsAndOneWithoutAddsToThem() throws Exception {
		createOrg("I27ORG");
		call("createUserHierarchy", "<User Loginid='i27user' Password='Secret1x' Username='I27' OrganizationKey='I27ORG'/>");
		// The first %s holds the attributes of UserGroupLists, such as " Reset='Y'", and the
		// second holds the child entries. The steps are: add G1 and G2, then reset to G2 only,
		// giving 1 group, then add G1 without a reset, giving 2.
		String user = "<User Loginid='i27user'><UserGroupLists%s>%s</UserGroupLists></User>";
		call("modifyUserHierarchy", String.format(user, "", "<UserGroupList UsergroupKey='I27G1'/><UserGroupList UsergroupKey='I27G2'/>"));
		call("modifyUserHierarchy", String.format(user, " Reset='Y'", "<UserGroupList UsergroupKey='I27G2'/>"));
		YFCElement groups = call("getUserHierarchy", "<User Loginid='i27user'/>").getChildElement("UserGroupLists");
		assertEquals(1, groups.getChildren("UserGroupList").getTotalCount(), groups.toString());
		assertEquals("I27G2", groups.getChildElement("UserGroupList").getAttribute("UsergroupKey"));
		call("modifyUserHierarchy", String.format(user, "", "<UserGroupList UsergroupKey='I27G1'/>"));
		assertEquals(2, call("getUserHierarchy", "<User Loginid='i27user'/>").getChildElement("UserGroupLists").getChildren("UserGroupList")
				.getTotalCount());
		// a Reset list that deletes one stored group by its key leaves none, each deleted once
		call("modifyUserHierarchy", String.format(user, " Reset='Y'", "<UserGroupList Action='Delete' UsergroupListKey='"
				+ groups.getChildElement("UserGroupList").getAttribute("UsergroupListKey") + "'/>"));
		groups = call("getUserHierarchy", "<User Loginid='i27user'/>").getChildElement("UserGroupLists");
		assertTrue(groups == null || !groups.hasChildNodes(), String.valueOf(groups));
	}

	@Test
	void mailGoesToTheGivenPortAndOneWithoutAddresseeIsRefused() throws Exception {
		// The server thread adds lines while the test thread reads them, so a copy-on-write list
		// is used.
		List<String> lines = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system choose a free port, which is then passed to sendMail in the Port
		// attribute.
		try (ServerSocket server = new ServerSocket(0)) {
			Thread t = new Thread(() -> smtpSession(server, lines));
			t.start();
			assertNull(call("sendMail", "<Mail Host='localhost' Port='" + server.getLocalPort()
					+ "' FromAddress='ops@example.com' ToAddresses='ada@example.com' Subject='Shipped' Body='Order shipped'/>"));
			// The join waits at most ten seconds, so a session that never sees QUIT cannot hang
			// the test.
			t.join(10000);
		}
		// Checks the recipient command and the body line the server received. Any error from the
		// session was also added to lines and shows up in the failure message.
		assertTrue(lines.contains("RCPT TO:<ada@example.com>") && lines.contains("Order shipped"), lines.toString());
		// A mail with no host or addressee is refused with YFS10363.
		assertTrue(refused("sendMail", "<Mail FromAddress='ops@example.com'/>").contains("YFS10363"));
	}

	/** Answers one SMTP session, keeping the lines the client sends. */
	private static void smtpSession(ServerSocket server, List<String> lines) {
		// Accepts exactly one connection. The try-with-resources closes the socket when the
		// session ends.
		try (Socket s = server.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			// The 220 greeting is sent first, because the client waits for it before sending any
			// command.
			out.print("220 localhost\r\n");
			out.flush();
			boolean data = false;
			for (String l; (l = in.readLine()) != null;) {
				lines.add(l);
				// Inside DATA, lines get no reply until the lone "." that ends the message, which
				// gets "250 queued". Outside it, DATA gets 354, QUIT gets 221 and every other
				// command gets 250.
				String reply = data ? (l.equals(".") ? "250 queued" : null)
						: l.startsWith("DATA") ? "354 go" : l.startsWith("QUIT") ? "221 bye" : "250 ok";
				// The mode flips on at DATA and off at ".". For example, "DATA" gets the reply 354
				// and sets data true, "Order shipped" gets no reply and keeps it true, and "."
				// gets 250 and sets it false.
				data = data ? !l.equals(".") : l.startsWith("DATA");
				if (reply != null) {
					out.print(reply + "\r\n");
					out.flush();
				}
				// Returning after QUIT ends the session once the 221 reply has been sent.
				if (l.startsWith("QUIT")) {
					return;
				}
			}
		} catch (Exception e) {
			lines.add("ERROR " + e);
		}
	}

	@Test
	void raisedEventRunsTheFlowOfItsActionAndAnUnknownTransactionIsRefused() throws Exception {
		// Sets up a transaction whose active ON_SCHEDULE event has one action pointing at a flow.
		// The flow's one subflow links a LOCAL transport node to an API node that calls
		// createException, then to an End node.
		YCPContext ctx = new YCPContext("admin", "YCPApiLocalTest");
		YFS_Process_Type pt = YFS_Process_Type.newInstance(ctx);
		pt.setProcess_Type("B13ORDER");
		pt.setDocument_Type("B13DOC");
		pt.insert();
		YFS_Transaction t = YFS_Transaction.newInstance(ctx);
		t.setTranid("B13.SCHEDULE");
		t.setProcess_Type_Key(pt.getProcess_Type_Key());
		t.insert();
		YFS_Flow f = YFS_Flow.newInstance(ctx);
		f.setFlowName("B13Alert");
		f.setTransportTypeKey("LOCAL");
		f.insert();
		YFS_SubFlow sf = YFS_SubFlow.newInstance(ctx);
		sf.setFlowKey(f.getFlowKey());
		sf.setSubFlowName("B13Alert_1");
		sf.setSeqNo(1);
		sf.setConfigXML("<SubFlowConfig><Node Id='0' NodeGroup='Transport' Type='LOCAL'/><Node Id='1' NodeGroup='Component' Type='API'/>"
				+ "<Node Id='2' NodeGroup='End' Type='End'/><Link FromNodeId='0' ToNodeId='1'><Properties APIName='createException'/></Link>"
				+ "<Link FromNodeId='1' ToNodeId='2'/></SubFlowConfig>");
		sf.insert();
		YFS_Event e = YFS_Event.newInstance(ctx);
		e.setTransaction_Key(t.getTransaction_Key());
		e.setEvent_Id("ON_SCHEDULE");
		e.setActive_Flag("Y");
		e.insert();
		YFS_Action a = YFS_Action.newInstance(ctx);
		a.setEvent_Key(e.getEvent_Key());
		a.setFlow_Key(f.getFlowKey());
		a.insert();
		ctx.commit();
		ctx.close();

		// The shared tail closes the EventId attribute and adds the DataMap. Each call only
		// supplies the event id in front of it.
		String data = "'><DataMap><Data Name='ExceptionType' Value='B13RAISED'/></DataMap></RaiseEvent>";
		call("raiseEvent", "<RaiseEvent TransactionId='B13.SCHEDULE' EventId='ON_SCHEDULE" + data);
		// NOT_CONFIGURED has no event row, so it raises no alert. Only the configured event
		// creates the single B13RAISED exception counted below.
		call("raiseEvent", "<RaiseEvent TransactionId='B13.SCHEDULE' EventId='NOT_CONFIGURED" + data);
		YFCElement alerts = call("getExceptionList", "<Inbox ExceptionType='B13RAISED'/>");
		assertEquals(1, alerts.getChildren("Inbox").getTotalCount(), alerts.toString());
		// A transaction id with no row is refused with YFS10542.
		assertTrue(refused("raiseEvent", "<RaiseEvent TransactionId='B13.NONE' EventId='ON_SCHEDULE" + data).contains("YFS10542"));
	}

	@Test
	void permissionsListedWithACreatedResourceAreGrantedAndAnUnknownGroupIsRefused() throws Exception {
		createOrg("B4ORG");
		// The group and the user both get a permission on the new resource, one by UsergroupId and
		// one by Loginid.
		call("manageUserGroup", "<UserGroup UsergroupId='B4CLERKS' UsergroupName='Clerks' OrganizationKey='B4ORG'/>");
		call("createUserHierarchy", "<User Loginid='b4user' Password='Secret1x' Username='B4' OrganizationKey='B4ORG'/>");
		call("createResourceHierarchy", "<Resource ResourceId='B4ORDERS' ApplicationName='Console'><ResourcePermissionList>"
				+ "<ResourcePermission UsergroupId='B4CLERKS'/><ResourcePermission Loginid='b4user'/></ResourcePermissionList></Resource>");
		for (String in : new String[] { "<getResourcesForUserGroup UsergroupId='B4CLERKS'/>", "<getResourcesForUser Loginid='b4user'/>" }) {
			// Takes the API name from the root tag, from after "<" up to the first space. For
			// example, "<getResourcesForUser Loginid='b4user'/>" gives "getResourcesForUser".
			YFCElement res = call(in.substring(1, in.indexOf(' ')), in);
			assertEquals("Y", res.getChildElement("Resource").getAttribute("Active"), res.toString());
		}
		// A permission naming a group that does not exist is refused with the message "UsergroupId
		// does not exist".
		assertTrue(refused("createResourceHierarchy", "<Resource ResourceId='B4RETURNS'><ResourcePermissionList>"
				+ "<ResourcePermission UsergroupId='B4NONE'/></ResourcePermissionList></Resource>").contains("UsergroupId does not exist"));
	}

	@Test
	void readOnlyPermissionOfTheHierarchyMakesTheResourceReadOnlyForTheGroup() throws Exception {
		call("manageUserGroup", "<UserGroup UsergroupId='B22READERS' UsergroupName='Readers'/>");
		call("createResourceHierarchy", "<Resource ResourceId='B22REPORT'><ResourcePermissionList>"
				+ "<ResourcePermission UsergroupId='B22READERS' ReadOnly='Y'/></ResourcePermissionList></Resource>");
		YCPContext ctx = new YCPContext("admin", "YCPApiLocalTest");
		try {
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("RESOURCE_ID", "=", "B22REPORT");
			// The group's ReadOnly='Y' permission must make hasReadOnlyPermission true for the
			// resource selected by its id.
			assertTrue(YFS_User_GroupImpl.selectWithUsergroupID(ctx, "B22READERS")
					.hasReadOnlyPermission(YFS_ResourceDBHome.getInstance().selectWithWhere(ctx, qb)));
		} finally {
			ctx.close();
		}
	}

	@Test
	void aResourceFromTheJVMCacheKeepsTheContextOfItsCaller() throws Exception {
		call("createResourceHierarchy", "<Resource ResourceId='B23CACHED'/>");
		YCPContext a = new YCPContext("admin", "YCPApiLocalTest"), b = new YCPContext("admin", "YCPApiLocalTest");
		try {
			// The resource is fetched for context a before the same id is fetched for context b.
			// It must still report a as its context, not the later caller b.
			YFS_Resource r = YFSResourceIDJVMCache.accessCache().get(a, "B23CACHED").get();
			YFSResourceIDJVMCache.accessCache().get(b, "B23CACHED");
			assertSame(a, r.getDBContext());
		} finally {
			a.close();
			b.close();
		}
	}

	@Test
	void exceptionRoutingRuleIsKeptPerTypeAndOrganizationAndAMissingOneIsNotModified() throws Exception {
		// The second call for the same type and organization gives no QueueKey. It must update the
		// existing rule, so one rule remains, with priority 5 and its queue B7Q kept.
		call("manageExceptionRoutingRule", "<ExceptionRoutingRule ExceptionType='B7LATE' OrganizationCode='B7ORG' QueueKey='B7Q' Priority='2'/>");
		call("manageExceptionRoutingRule", "<ExceptionRoutingRule ExceptionType='B7LATE' OrganizationCode='B7ORG' Priority='5'/>");
		YFCElement list = call("getExceptionRoutingRuleList", "<ExceptionRoutingRule ExceptionType='B7LATE'/>");
		assertEquals(1, list.getChildren("ExceptionRoutingRule").getTotalCount(), list.toString());
		assertEquals("5", list.getChildElement("ExceptionRoutingRule").getAttribute("Priority"));
		assertEquals("B7Q", list.getChildElement("ExceptionRoutingRule").getAttribute("QueueKey"));
		// Modifying a rule that does not exist is refused with YFC0002.
		assertTrue(refused("manageExceptionRoutingRule",
				"<ExceptionRoutingRule Action='Modify' ExceptionType='B7NONE' OrganizationCode='B7ORG'/>").contains("YFC0002"));
	}

	@Test
	void ruleOfAnEnabledPasswordPolicyRefusesAShortPassword() throws Exception {
		createOrg("B5RULE");
		call("managePasswordPolicy", "<PasswordPolicy PasswordPolicyKey='B5POL' Name='Strict' OrganizationCode='B5RULE' Status='1'/>");
		call("managePasswordRuleDefn", "<PasswordRuleDefn PasswordRuleDefnKey='B5DEF' Name='Length' Type='PASSWORD' OrganizationCode='B5RULE'/>");
		// The escaped Params text sets MinLength 12 on the rule, and the rule is tied to the
		// enabled policy B5POL.
		call("managePasswordRuleCfg", "<PasswordRuleCfg PasswordPolicyKey='B5POL' PasswordRuleDefnKey='B5DEF'"
				+ " Params='&lt;ParamList&gt;&lt;Param Name=&quot;MinLength&quot; Value=&quot;12&quot;/&gt;&lt;/ParamList&gt;'/>");
		call("createUserHierarchy", "<User Loginid='b5rule' Password='Long1password' Username='R' OrganizationKey='B5RULE' PwdPolicyKey='B5POL'/>");

		// "Short1pw" has 8 characters, below 12, so it is refused with YCP0059. "Longer2password"
		// has 15 characters and is accepted.
		assertTrue(refused("changePassword", "<User LoginID='b5rule' OldPassword='Long1password' NewPassword='Short1pw'/>").contains("YCP0059"));
		call("changePassword", "<User LoginID='b5rule' OldPassword='Long1password' NewPassword='Longer2password'/>");
	}

	@Test
	void exportDataWithAFlowAndNoExportSystemIsStoredOnce() throws Exception {
		// The flow name is given but ExportSystemIds is empty. The count below must find exactly
		// one YFS_EXPORT row for that flow.
		call("createExportDataEx", "<ExportData FlowName='B15FLOW'><ExportSystemIds/><XmlExportData>&lt;Order/&gt;</XmlExportData></ExportData>");
		Connection c = JDBCService.getConnection("derbyPool");
		try (PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM YFS_EXPORT WHERE FLOW_NAME = ?")) {
			ps.setString(1, "B15FLOW");
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		} finally {
			JDBCService.freeConnection("derbyPool", c);
		}
	}
}
