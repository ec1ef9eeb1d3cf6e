/*
 * Starts an embedded Jetty server on a free port with six servlets mounted under /yantra/servlets/
 * by their class names. Before that, it seeds Derby through the local API with an organization, a
 * superuser, the UI resources from ui_resources.xml and a user group. A single login in start()
 * sets the session cookie that YFCUIUtils sends with later posts, so the tests run as cfguser; the
 * login test clears that cookie and logs in again in its finally to keep the shared session for
 * the others. Tests post XML as the desktop screens do and often feed the answers back through
 * client-side code such as takeSavedRecord, YFCLocale, the resource type repository and the
 * organization search form. Most tests save records under their own codes because the database and
 * session persist across the class.
 */
package com.pelmevel.app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ResourceBundle;

import com.sun.net.httpserver.HttpServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.shared.dbclasses.YFS_Agent_CriteriaDBHome;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.ycp.common.YCPDomUtils;
import com.pelmevel.ycp.common.YLoginFailedException;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.customdb.YFS_Agent_CriteriaImpl;
import com.pelmevel.ycp.hm.ui.backend.YHMMonitorServlet;
import com.pelmevel.ycp.pm.ui.screens.forms.YCPBasicOrgSearch;
import com.pelmevel.ycp.hm.ui.screens.YHMTopLevelBehavior;
import com.pelmevel.ycp.sm.ui.backend.YCPGroupAPI;
import com.pelmevel.ycp.sm.ui.backend.YCPResourceAPI;
import com.pelmevel.ycp.sm.ui.backend.YCPUserAPI;
import com.pelmevel.ycp.sm.ui.screens.util.YCPResourceTypeRepository;
import com.pelmevel.ycp.ui.screens.YCPDetailsBehavior;
import com.pelmevel.ycp.wf.ui.backend.YCPDocumentTypesAPI;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCUIUtils;
import com.pelmevel.yfc.ui.util.YFCXMLComboModel;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.util.YFSInitializer;

/**
 * The configurator servlet, the health monitor's, the group permission, API resource, user and document type servlets
 * in Jetty, posted to as the desktop clients post (YFCUIUtils.post) after their login, on embedded Derby.
 */
class YantraConfigServletTest {

	/**
	 * Each string is used both as the servlet's mapping below and as the first argument of
	 * YFCUIUtils.post, so a post reaches the servlet mounted under the same name.
	 */
	private static final String SERVLET = "com.pelmevel.app.config.YantraConfigServlet";
	private static final String MONITOR = "com.pelmevel.ycp.hm.ui.backend.YHMMonitorServlet";
	private static final String GROUP_API = "com.pelmevel.ycp.sm.ui.backend.YCPGroupAPI";
	private static final String RESOURCE_API = "com.pelmevel.ycp.sm.ui.backend.YCPResourceAPI";
	private static final String USER_API = "com.pelmevel.ycp.sm.ui.backend.YCPUserAPI";
	private static final String DOC_API = "com.pelmevel.ycp.wf.ui.backend.YCPDocumentTypesAPI";

	/**
	 * Shared by every test: started once in start() and stopped in stop().
	 */
	private static Server server;
	private static URL baseURL;

	@BeforeAll
	static void start() throws Exception {
		// Creates the Derby tables before any API call below writes to them.
		DerbySchema.ensure();
		// As the server's start-up does: the entity repository the entity API looks entities up in.
		YFSInitializer.initializeEntityRepository();
		// Seed data goes through the in-process API instead of the servlets, under an environment
		// whose progId names this test.
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='YantraConfigServletTest'/>").getDocument());
		api.invoke(env, "createOrganizationHierarchy", YFCDocument.parse(
				"<Organization OrganizationCode='CFGORG' OrganizationName='CFG'><CorporatePersonInfo City='Dallas'/></Organization>").getDocument());
		// A superuser whose password, Right1pw, is the one every successful login in this class
		// uses.
		api.invoke(env, "createUserHierarchy", YFCDocument.parse(
				"<User Loginid='cfguser' Password='Right1pw' Username='CFG' OrganizationKey='CFGORG' IsSuperuser='Y'/>").getDocument());
		// The resources of the clients, as README's data file makes them.
		api.invoke(env, "multiApi", YFCDocument.getDocumentForXMLFile("src/main/resources/database/data/ui_resources.xml").getDocument());
		api.invoke(env, "manageUserGroup", YFCDocument.parse("<UserGroup UsergroupId='CFGGRP' UsergroupName='G' OwnerKey='CFGORG'/>").getDocument());
		// Port 0 lets Jetty choose a free port; the real port is read back from the first
		// connector after start().
		server = new Server(0);
		// SESSIONS enables HTTP sessions, which hold the login for the cookie sent on later posts.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/yantra");
		// Named as in a web.xml: the name is the program id of the records the servlet writes.
		context.addServlet(new ServletHolder("YantraConfigServlet", YantraConfigServlet.class), "/servlets/" + SERVLET);
		context.addServlet(new ServletHolder("YHMMonitorServlet", YHMMonitorServlet.class), "/servlets/" + MONITOR);
		context.addServlet(new ServletHolder("YCPGroupAPI", YCPGroupAPI.class), "/servlets/" + GROUP_API);
		context.addServlet(new ServletHolder("YCPResourceAPI", YCPResourceAPI.class), "/servlets/" + RESOURCE_API);
		context.addServlet(new ServletHolder("YCPUserAPI", YCPUserAPI.class), "/servlets/" + USER_API);
		context.addServlet(new ServletHolder("YCPDocumentTypesAPI", YCPDocumentTypesAPI.class), "/servlets/" + DOC_API);
		server.setHandler(context);
		server.start();
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		baseURL = new URL("http://localhost:" + port + "/yantra/servlets/");
		// As the desktop clients run (main mode): the session cookie of the login goes with every later post.
		YFCUIUtils.setMainMode(true);
		YFCUIUtils.setContextPath("/yantra");
		// Cleared so the login below starts without an old cookie and takes the session the server
		// creates.
		YFCUIUtils.setCookie(null);
		// The one login for the whole class; every test that posts without a login of its own
		// depends on this session.
		post("login", "<UserLogin UserId='cfguser' Password='Right1pw'/>", false);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static YFCDocument post(String method, String xml, boolean compressed) throws Exception {
		return YFCUIUtils.post(SERVLET, method, YFCDocument.parse(xml), baseURL, compressed, null);
	}

	/**
	 * Posts uncompressed to any mounted servlet, named by its class-name path.
	 */
	private static YFCDocument post(String servlet, String method, String xml) throws Exception {
		return YFCUIUtils.post(servlet, method, YFCDocument.parse(xml), baseURL, false, null);
	}

	@Test
	void configuratorMenuHasTheFormsAndTheUsersPermissions() throws Exception {
		// The answer holds FormDefs, with one Form per resource Name, and a Permissions element
		// whose text lists the permitted ids; YCPPM357 must appear in both.
		YFCElement menu = post("getConfiguratorMenu", "<Dummy Application='YFSSYS00002'/>", false).getDocumentElement();
		YFCElement form = YCPDomUtils.getMatchingElement(menu.getChildElement("FormDefs"), "Name", "YCPPM357", "Form");
		assertTrue(form != null && !form.getAttribute("ClassName").isEmpty(), menu.toString());
		// Searching the serialized text for >id< matches an id only when it is the whole text of
		// an element, not part of a longer id.
		assertTrue(menu.getChildElement("Permissions").toString().contains(">YCPPM357<"), menu.toString());
	}

	@Test
	void everyMenuItemOpensADefinedFormTheUserMayUseUnderATextOfTheBundle() throws Exception {
		YFCElement menu = post("getConfiguratorMenu", "<Dummy Application='YFSSYS00002'/>", false).getDocumentElement();
		// the menus of the configurator's modes: yscpapibundle, and ycdbundle for the channel mode's own
		ResourceBundle texts = ResourceBundle.getBundle("resources/yscpapibundle");
		ResourceBundle channel = ResourceBundle.getBundle("resources/ycdbundle");
		int items = 0;
		for (YFCElement item : menu.getElementsByTagName("Menu")) {
			String key = item.getAttribute("MenuDescription");
			assertTrue(texts.containsKey(key) || channel.containsKey(key), item.toString());
			String id = item.getAttribute("ResourceId");
			// Entries without a ResourceId open no form; they still need a text, but only entries
			// that have an id are counted and checked below.
			if (id == null || id.isEmpty()) {
				continue;
			}
			items++;
			YFCElement form = YCPDomUtils.getMatchingElement(menu.getChildElement("FormDefs"), "Name", id, "Form");
			// Class.forName loads the named class, so a ClassName that no longer exists fails here
			// with ClassNotFoundException; a form missing from FormDefs fails on the null.
			assertTrue(YFCPanel.class.isAssignableFrom(Class.forName(form.getAttribute("ClassName"))), id);
			String behavior = form.getAttribute("BehaviorClassName");
			assertTrue(behavior == null || behavior.isEmpty() || YFCBehavior.class.isAssignableFrom(Class.forName(behavior)), id);
			assertTrue(menu.getChildElement("Permissions").toString().contains(">" + id + "<"), id);
		}
		// Requiring at least three form-opening items keeps an empty or cut-down menu from passing
		// the loop with nothing checked.
		assertTrue(items >= 3, menu.toString());
	}

	@Test
	void everyListScreenOpensADefinedFormTheUserMayUse() throws Exception {
		YFCElement menu = post("getConfiguratorMenu", "<Dummy Application='YFSSYS00002'/>", false).getDocumentElement();
		int lists = 0;
		// Each ListInfo sits under a screen element whose DetailFormID names the form that the
		// list opens.
		for (YFCElement screen : post("getScreenDetails", "<Screens/>", false).getDocumentElement().getElementsByTagName("ListInfo")) {
			String id = screen.getParentElement().getAttribute("DetailFormID");
			lists++;
			YFCElement form = YCPDomUtils.getMatchingElement(menu.getChildElement("FormDefs"), "Name", id, "Form");
			assertTrue(YFCPanel.class.isAssignableFrom(Class.forName(form.getAttribute("ClassName"))), id);
			assertTrue(menu.getChildElement("Permissions").toString().contains(">" + id + "<"), id);
		}
		assertTrue(lists >= 3);
	}

	@Test
	void rulesScreenSavesAndGetsEachRuleOfItsList() throws Exception {
		String rule = "KEEP_REQ_AND_EXPECTED_DATES_IN_SYNC_FOR_PICKUP_LINES";
		// YCPPM130 is the resource id of the rules screen; the rule to store is given by
		// RuleSetFieldName with the value Y.
		YFCElement model = YFCDocument.parse("<RulesList ResourceIDForMasterData='YCPPM130'><Rules RuleSetFieldName='" + rule
				+ "' RuleSetValue='Y'/></RulesList>").getDocumentElement();
		// Saved three times, each time with the model updated from the previous answer, so the
		// later saves must update the stored rule rather than fail or add another one.
		for (int i = 0; i < 3; i++) {
			// saved again as the screen does: its model, which takes the stored rules from the answer
			YCPDetailsBehavior.takeSavedRecord(model, YFCUIUtils.post(SERVLET, "saveDetails", YFCDocument.getDocumentFor(model.toString()),
					baseURL, false, null).getDocumentElement());
		}
		YFCElement got = post("getDetails", "<RulesList ResourceIDForMasterData='YCPPM130'><Rules RuleSetFieldName='" + rule
				+ "'/><Rules RuleSetFieldName='CANCEL_ORDER'/></RulesList>", false).getDocumentElement();
		YFCElement saved = YCPDomUtils.getMatchingElement(got, "RuleSetFieldName", rule, "Rules");
		assertEquals("Y", saved.getAttribute("RuleSetValue"));
		// The rule is stored under DEFAULT, although the input named no organization.
		assertEquals("DEFAULT", saved.getAttribute("OrganizationCode"));
		// CANCEL_ORDER was never saved, so getDetails returns it as it was asked for, without a
		// value.
		assertFalse(YCPDomUtils.getMatchingElement(got, "RuleSetFieldName", "CANCEL_ORDER", "Rules").hasAttribute("RuleSetValue"));
	}

	@Test
	void newUserScreenGetsTheListsItsScreenNamesUnderTheirXMLNames() throws Exception {
		// A ConfigurationInput with no key is the new-user screen's request; the root comes back
		// as User, with a MasterData child carrying the lists the screen needs.
		YFCElement user = post("getDetails", "<ConfigurationInput CallingOrganizationCode='CFGORG' ResourceIDForMasterData='YCPSM010'/>",
				false).getDocumentElement();
		assertEquals("User", user.getTagName());
		YFCElement md = user.getChildElement("MasterData");
		assertTrue(YCPDomUtils.getMatchingElement(md.getChildElement("Organizations"), "OrganizationCode", "CFGORG", "Organization") != null,
				user.toString());
		assertTrue(YCPDomUtils.getMatchingElement(md.getChildElement("UserGroups"), "UsergroupId", "CFGGRP", "UserGroup") != null,
				user.toString());
		// Queues only has to be present; the seeding in start() created no queue.
		assertTrue(md.getChildElement("Queues") != null, user.toString());
	}

	@Test
	void monitorsMainFormIsItsTopLevelView() throws Exception {
		// The first Form of the monitor's FormDefs is its main view, and both of its classes must
		// load and have the right supertypes.
		YFCElement form = post(MONITOR, "getMonitorApplicationXML", "<Dummy/>").getDocumentElement().getChildElement("FormDefs")
				.getChildElement("Form");
		assertTrue(YHMTopLevelBehavior.class.isAssignableFrom(Class.forName(form.getAttribute("BehaviorClassName"))));
		assertTrue(YFCPanel.class.isAssignableFrom(Class.forName(form.getAttribute("ClassName"))));
	}

	@Test
	void localesAreWhatTheClientsLocaleReads() throws Exception {
		// The locale is saved and then read back through the same YFCLocale.init the client uses,
		// so its timezone must survive the round trip.
		post("saveDetails", "<Locale LocaleCode='zz_B22' Country='ZZ' Timezone='Asia/Tokyo'/>", false);
		// Fetched with compressed set to true, which covers the compressed reply path.
		YFCElement locales = post("getAvailableLocales", "<Dummy/>", true).getDocumentElement();
		YFCLocale.init(locales);
		assertEquals(locales.getAttribute("DefaultLocale"), YFCLocale.getDefaultLocale().getLocaleCode());
		assertEquals("Asia/Tokyo", YFCLocale.getYFCLocale("zz_B22").getTimezone());
	}

	@Test
	void apiWithoutAnOutputTemplateHasNoSecurityTemplate() throws Exception {
		// For createException the reply is no document at all, so post returns null; for
		// getUserList the template's root is UserList.
		assertNull(post(RESOURCE_API, "getSecurityTemplate", "<RootElement ApiName='createException' IsInput='N'/>"));
		assertEquals("UserList", post(RESOURCE_API, "getSecurityTemplate", "<RootElement ApiName='getUserList' IsInput='N'/>")
				.getDocumentElement().getTagName());
	}

	@Test
	void resourceTypesAreThoseOfTheResourcesAndATypeWithChildrenIsNoLeaf() throws Exception {
		// B22ACT is saved as a child of B22FORM, so its type B22ACTTYPE is a leaf, and the
		// parent's type B22FORMTYPE, which has a child type, is not.
		post("saveDetails", "<Resource ResourceKey='B22FORM' ResourceId='B22FORM' ResourceType='B22FORMTYPE'/>", false);
		post("saveDetails", "<Resource ResourceKey='B22ACT' ResourceId='B22ACT' ParentResourceId='B22FORM' ResourceType='B22ACTTYPE'/>", false);
		YCPResourceTypeRepository.load(post(GROUP_API, "getResourceTypeList", "<ResourceType/>").getDocumentElement());
		assertTrue(YCPResourceTypeRepository.isLeafResourceType("B22ACTTYPE"));
		assertFalse(YCPResourceTypeRepository.isLeafResourceType("B22FORMTYPE"));
		assertTrue(YCPResourceTypeRepository.getResourceType("B22FORMTYPE") != null);
	}

	@Test
	void deletedDocumentTypeTakesItsProcessTypes() throws Exception {
		// The process type refers to the document type; deleting the document type through its API
		// must remove the process type too, which leaves getList empty.
		post("saveDetails", "<DocumentParams DocumentParamsKey='B22DOC' DocumentType='B22DOC'/>", false);
		post("saveDetails", "<ProcessType ProcessTypeKey='B22PROC' DocumentType='B22DOC' ProcessType='B22PROC'/>", false);
		post(DOC_API, "deleteDocumentType", "<DocumentParams DocumentParamsKey='B22DOC' DocumentType='B22DOC'/>");
		assertFalse(post("getList", "<ProcessType DocumentType='B22DOC'/>", false).getDocumentElement().getChildren().hasNext());
	}

	@Test
	void userDetailsKeepTheQueueSubscriptionsAndLeaveOutThePassword() throws Exception {
		String key = post("getList", "<User Loginid='cfguser'/>", false).getDocumentElement().getChildElement("User").getAttribute("UserKey");
		String input = "<User UserKey='" + key + "' ResourceIDForMasterData='YCPSM010'/>";
		// The self-closing tag is replaced by an opening tag, the subscription list and a closing
		// </User>, so the same user is saved with one subscription to B22Q.
		post("saveDetails", input.replace("/>", "><QueueSubscriptionList><QueueSubscription QueueKey='B22Q'/></QueueSubscriptionList></User>"), false);
		YFCElement user = post(USER_API, "getUserDetails", input).getDocumentElement();
		assertFalse(user.hasAttribute("Password") || user.hasAttribute("Salt"), user.toString());
		// the details saved again as the screen saves them change the subscription rather than add one
		user.removeChild(user.getChildElement("MasterData"));
		user.setAttribute("ResourceIDForMasterData", "YCPSM010");
		YFCUIUtils.post(SERVLET, "saveDetails", YFCDocument.getDocumentFor(user.toString()), baseURL, false, null);
		YFCElement subscriptions = post(USER_API, "getUserDetails", input).getDocumentElement().getChildElement("QueueSubscriptionList");
		assertEquals(1, subscriptions.getElementsByTagName("QueueSubscription").getLength(), subscriptions.toString());
		assertEquals("B22Q", subscriptions.getChildElement("QueueSubscription").getAttribute("QueueKey"));
	}

	@Test
	void userSaveAnswersTheDetailsWithoutThePasswordAndSalt() throws Exception {
		String key = post("getList", "<User Loginid='cfguser'/>", false).getDocumentElement().getChildElement("User").getAttribute("UserKey");
		// The answer to the save is the stored user: it must carry Loginid but neither the
		// password nor the salt.
		YFCElement saved = post("saveDetails", "<User UserKey='" + key + "' ResourceIDForMasterData='YCPSM010'/>", false).getDocumentElement();
		assertEquals("cfguser", saved.getAttribute("Loginid"));
		assertFalse(saved.hasAttribute("Password") || saved.hasAttribute("Salt"), saved.toString());
	}

	@Test
	void newUserScreenSavedTwiceKeepsOneUserAndOneQueueSubscription() throws Exception {
		YFCElement model = post("getDetails", "<ConfigurationInput CallingOrganizationCode='CFGORG' ResourceIDForMasterData='YCPSM010'/>",
				false).getDocumentElement();
		// Copies the new user's attributes onto the model returned for the empty screen.
		model.setAttributes(YFCDocument.parse("<User Loginid='b23user' Username='B23' Password='Right2pw' OrganizationKey='CFGORG'/>")
				.getDocumentElement().getAttributes());
		model.getChildElement("QueueSubscriptionList", true).createChild("QueueSubscription").setAttribute("QueueKey", "B23Q");
		// The second save carries the keys that takeSavedRecord took from the first answer, so it
		// must update that user and that subscription: in the end there is one of each.
		for (int i = 0; i < 2; i++) {
			// as the screen saves: its model, which then takes the stored record from the answer
			model.setAttribute("ResourceIDForMasterData", "YCPSM010");
			YCPDetailsBehavior.takeSavedRecord(model, YFCUIUtils.post(SERVLET, "saveDetails", YFCDocument.getDocumentFor(model.toString()),
					baseURL, false, null).getDocumentElement());
		}
		YFCElement users = post("getList", "<User Loginid='b23user'/>", false).getDocumentElement();
		assertEquals(1, users.getElementsByTagName("User").getLength(), users.toString());
		YFCElement list = post(USER_API, "getUserDetails", "<User UserKey='" + model.getAttribute("UserKey") + "'/>").getDocumentElement()
				.getChildElement("QueueSubscriptionList");
		assertEquals(1, list.getElementsByTagName("QueueSubscription").getLength(), list.toString());
	}

	@Test
	void userScreensSubscriptionsAreTheOnesItLastSent() throws Exception {
		YFCElement model = post("getDetails", "<ConfigurationInput CallingOrganizationCode='CFGORG' ResourceIDForMasterData='YCPSM010'/>",
				false).getDocumentElement();
		model.setAttributes(YFCDocument.parse("<User Loginid='i27user' Username='I27' Password='Right2pw' OrganizationKey='CFGORG'/>")
				.getDocumentElement().getAttributes());
		// as the subscription panel sends the list: Reset, with the subscribed queues only
		YFCElement subscribed = model.getChildElement("QueueSubscriptionList", true);
		subscribed.setAttribute("Reset", true);
		subscribed.createChild("QueueSubscription").setAttribute("QueueKey", "I27Q1");
		subscribed.createChild("QueueSubscription").setAttribute("QueueKey", "I27Q2");
		// First save: I27Q1 and I27Q2. After it, I27Q1 is removed from the model, so the second
		// save sends only I27Q2 and the stored list must shrink to that queue.
		for (int i = 0; i < 2; i++) {
			model.setAttribute("ResourceIDForMasterData", "YCPSM010");
			YCPDetailsBehavior.takeSavedRecord(model, YFCUIUtils.post(SERVLET, "saveDetails", YFCDocument.getDocumentFor(model.toString()),
					baseURL, false, null).getDocumentElement());
			// Q1 unsubscribed before the second save
			subscribed.removeChild(subscribed.getChildElement("QueueSubscription"));
		}
		YFCElement list = post(USER_API, "getUserDetails", "<User UserKey='" + model.getAttribute("UserKey") + "'/>").getDocumentElement()
				.getChildElement("QueueSubscriptionList");
		assertEquals(1, list.getElementsByTagName("QueueSubscription").getLength(), list.toString());
		assertEquals("I27Q2", list.getChildElement("QueueSubscription").getAttribute("QueueKey"));
	}

	@Test
	void calendarScreenSavesPeriodsAndShiftsAndListsThemForAnInheritingCalendar() throws Exception {
		// Attributes shared by each calendar post: the organization and the calendar screen's
		// resource id.
		String screen = "OrganizationCode='CFGORG' ResourceIDForMasterData='YCPPM110'";
		post("saveDetails", "<Calendar CalendarId='B23BASE' " + screen + "><EffectivePeriods><EffectivePeriod EffectiveFromDate='2026-01-01'"
				+ " EffectiveToDate='2026-12-31'><Shifts><Shift ShiftStartTime='08:00:00' ShiftEndTime='16:00:00' MondayValid='Y'/></Shifts>"
				+ "</EffectivePeriod></EffectivePeriods></Calendar>", false);
		// the calendars the inherited calendar lookup offers carry the periods with their shifts, as its listener reads them
		YFCElement base = YCPDomUtils.getMatchingElement(post("getDetails", "<Calendar " + screen + "/>", false).getDocumentElement()
				.getChildElement("MasterData").getChildElement("Calendars"), "CalendarId", "B23BASE", "Calendar");
		YFCElement period = base.getChildElement("EffectivePeriods").getChildElement("EffectivePeriod");
		assertEquals("08:00:00", period.getChildElement("Shifts").getChildElement("Shift").getAttribute("ShiftStartTime"), base.toString());
		// a calendar inheriting it is saved with the periods the listener copied from it: it gets copies of its own
		YFCDocument branch = YFCDocument.parse("<Calendar CalendarId='B23BRANCH' " + screen + "/>");
		// ParentCalendarKey links the branch to the base, and the base's periods are imported with
		// their ShiftEffectivePeriodKey values still set.
		branch.getDocumentElement().setAttribute("ParentCalendarKey", base.getAttribute("CalendarKey"));
		branch.getDocumentElement().importNode(base.getChildElement("EffectivePeriods"));
		YFCElement saved = YFCUIUtils.post(SERVLET, "saveDetails", branch, baseURL, false, null).getDocumentElement()
				.getChildElement("EffectivePeriods").getChildElement("EffectivePeriod");
		assertEquals("16:00:00", saved.getChildElement("Shifts").getChildElement("Shift").getAttribute("ShiftEndTime"), saved.toString());
		// The branch's saved period has a new key, and the base still has its original key, so the
		// import was stored as a copy rather than moving the base's period.
		assertFalse(period.getAttribute("ShiftEffectivePeriodKey").equals(saved.getAttribute("ShiftEffectivePeriodKey")));
		YFCElement kept = post("getDetails", "<Calendar CalendarKey='" + base.getAttribute("CalendarKey") + "' " + screen + "/>", false)
				.getDocumentElement().getChildElement("EffectivePeriods");
		assertEquals(period.getAttribute("ShiftEffectivePeriodKey"), kept.getChildElement("EffectivePeriod").getAttribute("ShiftEffectivePeriodKey"));
	}

	@Test
	void groupScreensApplicationsHaveTheResourcesItsPermissionTreesShow() throws Exception {
		// The UsergroupKey of the group seeded in start().
		String group = post("getList", "<UserGroup UsergroupId='CFGGRP'/>", false).getDocumentElement().getChildElement("UserGroup")
				.getAttribute("UsergroupKey");
		YFCElement codes = post("getDetails", "<UserGroup UsergroupKey='" + group + "' ResourceIDForMasterData='YCPSM020'/>", false)
				.getDocumentElement().getChildElement("MasterData").getChildElement("ApplicationCodeList");
		int n = 0;
		// One hierarchy per application code: the api code asks for the API resource tree under
		// API_ROOT and the others for the group tree, and each must contain a Resource; exactly
		// three codes are expected.
		for (YFCElement code : codes.getElementsByTagName("ApplicationCode")) {
			String app = code.getAttribute("ApplicationCode");
			// the platform and cross application trees (YCPPM461) start at the application's top resources, API security
			// (YCPPM462) at the APIs under API_ROOT
			YFCElement tree = "api".equals(app)
					? post(GROUP_API, "getGroupApiResourceHierarchy", "<Resources ResourceType='APIPERM' ParentResourceId='API_ROOT' UsergroupKey='"
							+ group + "' ApplicationCode='api'/>").getDocumentElement()
					: post(GROUP_API, "getGroupResourceHierarchy", "<Resources UsergroupKey='" + group + "' ApplicationCode='" + app + "'/>")
							.getDocumentElement();
			assertTrue(tree.getChildElement("Resource") != null, app);
			n++;
		}
		assertEquals(3, n, codes.toString());
	}

	@Test
	void monitorGetsTheUsersResourcesUnderSystem() throws Exception {
		// Asks the monitor servlet, through getExposedAPI, for cfguser's resources under system;
		// the answer must list YSMD088SV1.
		YFCElement res = post(MONITOR, "getExposedAPI",
				"<getResourcesForUser ResourceId='system' Loginid='cfguser' ExternalAPIName='getResourcesForUser'/>").getDocumentElement();
		assertTrue(res.toString().contains("YSMD088SV1"), res.toString());
		assertEquals("YHMMAIN", post(MONITOR, "getMonitorApplicationXML", "<Dummy/>").getDocumentElement()
				.getChildElement("FormDefs").getChildElement("Form").getAttribute("Name"));
	}

	@Test
	void permissionGrantedToAGroupShowsInItsResources() throws Exception {
		String group = post("getList", "<UserGroup UsergroupId='CFGGRP'/>", false).getDocumentElement()
				.getChildElement("UserGroup").getAttribute("UsergroupKey");
		// The first Resource under YFSSYS00004 for the group, which starts out ungranted.
		YFCElement r = post(GROUP_API, "getResourceHierarchyForGroup",
				"<Resource ParentResourceId='YFSSYS00004' UsergroupKey='" + group + "'/>").getDocumentElement().getChildElement("Resource");
		assertEquals("N", r.getAttribute("PermissionGranted"));
		// Grants that one resource with Permission Y; a fresh hierarchy, searched by ResourceKey,
		// must then show it as granted.
		post(GROUP_API, "manageGroupResourcePermissions", "<GroupResourceList><Resource ResourceKey='"
				+ r.getAttribute("ResourceKey") + "' UsergroupKey='" + group + "' Permission='Y'/></GroupResourceList>");
		YFCElement after = YCPDomUtils.getMatchingElement(post(GROUP_API, "getResourceHierarchyForGroup",
				"<Resource ParentResourceId='YFSSYS00004' UsergroupKey='" + group + "'/>").getDocumentElement(),
				"ResourceKey", r.getAttribute("ResourceKey"), "Resource");
		assertEquals("Y", after.getAttribute("PermissionGranted"));
	}

	@Test
	void loggedInUserIsTheSessionsAndCallsWithoutALoginAreRefused() throws Exception {
		assertEquals("cfguser", post("getUserInformation", "<Dummy/>", false).getDocumentElement().getAttribute("Loginid"));
		// With no default CookieHandler, HttpURLConnection neither stores nor sends cookies, which
		// leaves only the JSESSIONID set below; the handler is restored in finally.
		CookieHandler handler = CookieHandler.getDefault();
		CookieHandler.setDefault(null);
		try {
			// A new client: no session cookie; the user it names is not taken.
			YFCUIUtils.setCookie("JSESSIONID=none");
			// Naming cfguser in the last argument does not stand in for a session: the call must
			// be refused with YLoginFailedException.
			assertThrows(YLoginFailedException.class,
					() -> YFCUIUtils.post(SERVLET, "getUserInformation", YFCDocument.parse("<Dummy/>"), baseURL, false, "cfguser"));
			// A wrong password also fails, but with a YFCException that is not the login-failed
			// type.
			YFCException e = assertThrows(YFCException.class, () -> post("login", "<UserLogin UserId='cfguser' Password='Wrong1pw'/>", false));
			assertFalse(e instanceof YLoginFailedException);
		} finally {
			CookieHandler.setDefault(handler);
			YFCUIUtils.setCookie(null);
			// Logs in again with the right password so the later tests still have a session.
			post("login", "<UserLogin UserId='cfguser' Password='Right1pw'/>", false);
		}
	}

	@Test
	void detailScreenSavesAndSearchScreenListsTheRecord() throws Exception {
		post("saveDetails", "<Locale LocaleCode='zz_H17' Country='ZZ' ResourceIDForMasterData='NOSCREEN'/>", false);
		// Listed with compressed set to true; the new locale comes back with a generated LocaleKey
		// that is not blank.
		YFCDocument list = post("getList", "<Locale LocaleCode='zz_H17' ResourceIDForMasterData='NOSCREEN'/>", true);
		YFCElement locale = list.getDocumentElement().getChildElement("Locale");
		assertEquals("ZZ", locale.getAttribute("Country"));
		assertFalse(locale.getAttribute("LocaleKey").trim().isEmpty());

		// A second save of the same record changes it rather than adding another.
		post("saveDetails", "<Locale LocaleKey='" + locale.getAttribute("LocaleKey") + "' LocaleCode='zz_H17' Country='YY'/>", false);
		YFCDocument details = post("getDetails", "<Locale LocaleKey='" + locale.getAttribute("LocaleKey") + "'/>", false);
		assertEquals("YY", details.getDocumentElement().getAttribute("Country"));
		assertEquals(1, post("getList", "<Locale LocaleCode='zz_H17'/>", false).getDocumentElement().getElementsByTagName("Locale").getLength());
	}

	@Test
	void detailsOfAMissingRecordAreTheInputToCreateFrom() throws Exception {
		// NOSUCHKEY matches no row, so the servlet returns the input as the record, without
		// ResourceIDForMasterData and without children.
		YFCDocument details = post("getDetails", "<Locale LocaleKey='NOSUCHKEY' ResourceIDForMasterData='NOSCREEN'/>", false);
		YFCElement root = details.getDocumentElement();
		assertEquals("NOSUCHKEY", root.getAttribute("LocaleKey"));
		assertFalse(root.hasAttribute("ResourceIDForMasterData"));
		assertFalse(root.getChildren().hasNext());
	}

	@Test
	void unknownMethodComesBackAsTheServersError() {
		// The server's error text reaches the client inside the YFCException.
		YFCException e = assertThrows(YFCException.class, () -> post("noSuchMethod", "<Dummy/>", false));
		assertTrue(String.valueOf(e).contains("Method not supported"), String.valueOf(e));
	}

	@Test
	void errorReplyHoldingNoExceptionIsRefusedUnread() throws Exception {
		// A plain JDK HTTP server stands in for the servlet: it sets YFC-HasError and writes a
		// serialized Date, which is not an exception, and the client must reject it with
		// InvalidClassException.
		HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		other.createContext("/", x -> {
			x.getResponseHeaders().add("YFC-HasError", "true");
			// A length of 0 makes the JDK HttpServer send a chunked body of unknown length.
			x.sendResponseHeaders(200, 0);
			try (ObjectOutputStream out = new ObjectOutputStream(x.getResponseBody())) {
				out.writeObject(new java.util.Date(0));
			}
		});
		other.start();
		try {
			URL otherURL = new URL("http://localhost:" + other.getAddress().getPort() + "/");
			assertThrows(InvalidClassException.class, () -> YFCUIUtils.post(SERVLET, "getDetails", YFCDocument.parse("<Dummy/>"), otherURL, false, null));
		} finally {
			// stop(0) closes the server at once without waiting for exchanges to finish.
			other.stop(0);
		}
	}

	@Test
	void organizationSearchByTheRoleOfItsListFindsTheOrganizationsWithTheRole() throws Exception {
		post("saveDetails", "<Organization OrganizationCode='B29ENT' OrganizationName='E' IsEnterprise='Y'/>", false);
		post("saveDetails", "<Organization OrganizationCode='B29PLAIN' OrganizationName='P'/>", false);
		// The search form is built in-process and its model set as the screen sets it; index 1 of
		// the role combo must be ENTERPRISE before the search runs.
		YCPBasicOrgSearch form = new YCPBasicOrgSearch();
		form.init(null);
		form.setModel(YFCDocument.parse("<Organization ResourceIDForMasterData='YCPPM140'/>").getDocumentElement());
		form.cmbRoles.setSelectedIndex(1);
		assertEquals("ENTERPRISE", ((YFCXMLComboModel) form.cmbRoles.getModel()).getSelectedCode());
		// The form's model document is posted as it is, so only B29ENT, saved with IsEnterprise Y,
		// may come back.
		YFCElement found = YFCUIUtils.post(SERVLET, "getList", form.getModel().getOwnerDocument(), baseURL, false, null).getDocumentElement();
		assertTrue(YCPDomUtils.getMatchingElement(found, "OrganizationCode", "B29ENT", "Organization") != null, found.toString());
		assertNull(YCPDomUtils.getMatchingElement(found, "OrganizationCode", "B29PLAIN", "Organization"), found.toString());
	}

	@Test
	void uniqueKeysNameTheUniqueColumnsOfEachEntity() throws Exception {
		YFCElement locale = post("getUniqueKeys", "<UniqueKeys/>", false).getDocumentElement().getChildElement("Locale");
		assertEquals("LocaleCode", locale.getChildElement("Attribute").getAttribute("Name"));
	}

	@Test
	void agentCriteriaScreenStoresWhatItSavesForModifyAndForItsAgent() throws Exception {
		// A server and a flow named like the criteria are saved first, and the criteria save must
		// come back with that flow's FlowKey.
		post("saveDetails", "<Server ServerKey='CFGSRV' ServerName='CFGSRV' ServerType='01' ResourceIDForMasterData='YCPWF050'/>", false);
		String flowKey = post("saveDetails", "<Flow FlowName='CFGAGENT' FlowType='01' ResourceIDForMasterData='NOSCREEN'/>", false)
				.getDocumentElement().getAttribute("FlowKey");
		// as the screen saves a new criteria: its model with the RunTime, and the models of its criteria and JMS panels
		String panel = "<AgentCriteria AgentCriteriaId='A-LONG-NEVER-EXISTING-DUMMY-XYZ' TransactionKey='TQ1' Trantype=''/>";
		YFCElement model = post("saveDetails", "<AgentCriteria AgentCriteriaId='CFGAGENT' ServerKey='CFGSRV' OwnerKey='CFGORG' "
				+ "ResourceIDForMasterData='YCPWF060'><RunTime ScheduleTrigger='Y' ScheduleTriggerTimeInterval='15' MinuteOption=''/>"
				+ panel + panel + "</AgentCriteria>", false).getDocumentElement();
		assertEquals(flowKey, model.getAttribute("FlowKey"));
		// saved again, as the screen holds it after the save, with another interval: the same record changes
		model.getChildElement("RunTime").setAttribute("ScheduleTriggerTimeInterval", "20");
		model.importNode(YFCDocument.parse(panel).getDocumentElement());
		YFCUIUtils.post(SERVLET, "saveDetails", YFCDocument.getDocumentFor(model.toString()), baseURL, false, null);
		// Modify: the list's row opened again
		YFCElement list = post("getList", "<ConfigurationInput ResourceIDForMasterData='YCPWF061'><RunTime/></ConfigurationInput>", false)
				.getDocumentElement();
		int rows = 0;
		// Counts CFGAGENT rows because getMatchingElement alone would not reveal a duplicate.
		for (YFCElement r : list.getChildren()) {
			rows += "CFGAGENT".equals(r.getAttribute("AgentCriteriaId")) ? 1 : 0;
		}
		assertEquals(1, rows, list.toString());
		YFCElement row = YCPDomUtils.getMatchingElement(list, "AgentCriteriaId", "CFGAGENT", "AgentCriteria");
		assertEquals("CFGSRV", row.getAttribute("ServerName"));
		YFCElement details = post("getDetails", "<AgentCriteria AgentCriteriaKey='" + row.getAttribute("AgentCriteriaKey")
				+ "' ModifyFlag='Y' ResourceIDForMasterData='YCPWF060'/>", false).getDocumentElement();
		// In the modify details, TransactionKey is on the criteria itself, not on RunTime, and the
		// interval is the one from the second save.
		assertEquals("TQ1", details.getAttribute("TransactionKey"));
		assertEquals("20", details.getChildElement("RunTime").getAttribute("ScheduleTriggerTimeInterval"));
		assertFalse(details.getChildElement("RunTime").hasAttribute("TransactionKey"));
		// what the agent gets (YCPAgentTrigger), and what the server details count its jobs with (YSYSAdminManager)
		YCPContext ctx = new YCPContext("cfguser", "YantraConfigServletTest");
		try {
			// Reads the stored record by its FLOW_KEY, at most one row, to check the message the
			// agent is given.
			YFS_Agent_CriteriaImpl stored = (YFS_Agent_CriteriaImpl) YFS_Agent_CriteriaDBHome.getInstance().listWithWhere(ctx,
					new PLTQueryBuilder(true).appendString("FLOW_KEY", "=", flowKey), 1).get(0);
			YFCElement agent = stored.getMessageXMLForAgent(YFCDocument.createDocument("Message"));
			assertEquals("CFGAGENT", agent.getAttribute("AgentCriteriaId"));
			assertEquals("TQ1", agent.getAttribute("TransactionKey"));
			// The stored Message_Xml must carry TQ1 as well.
			assertEquals("TQ1", YFCDocument.getDocumentFor(stored.getMessage_Xml()).getDocumentElement().getAttribute("TransactionKey"));
		} finally {
			ctx.close();
		}
	}
}
