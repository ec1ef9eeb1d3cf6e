/*
 * Creates two organizations, a superuser, a team, three data security groups and three user groups
 * through the local API. It then starts an embedded Jetty server with the config servlet and the
 * user API servlet under /yantra, and posts to both as a client. The login post comes first, so
 * the later criteria post runs after usadmin has logged in. The test reads the MasterData element
 * of the criteria reply and checks which data security groups and user groups it lists for the
 * calling organization USORG. The server is stopped in a finally block whatever the assertions do.
 */
package com.pelmevel.ycp.sm.ui.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.app.config.YantraConfigServlet;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.util.YFCUIUtils;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

/** The user search criteria the configurator posts for, in Jetty after its login. */
class YCPUserAPITest {

	/**
	 * Collects attribute attr of each child of list in document order, so the assertions compare
	 * ordered lists rather than sets.
	 */
	private static List<String> ids(YFCElement list, String attr) {
		List<String> ids = new ArrayList<String>();
		for (YFCElement e : list.getChildren())
			ids.add(e.getAttribute(attr));
		return ids;
	}

	@Test
	void criteriaListTheHubsAndTheCallingOrganizationsGroupsAndNoTeam() throws Exception {
		DerbySchema.ensure();
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='YCPUserAPITest'/>").getDocument());
		// Each even index holds an API name and the next index holds its input XML. USOTHER is
		// never created here, so OTHERDSG and OTHERGRP belong to an organization that is neither
		// the hub nor the caller.
		String[] calls = { "createOrganizationHierarchy", "<Organization OrganizationCode='USHUB' IsHubOrganization='Y'><CorporatePersonInfo City='Dallas'/></Organization>",
				"createOrganizationHierarchy", "<Organization OrganizationCode='USORG'><CorporatePersonInfo City='Austin'/></Organization>",
				"createUserHierarchy", "<User Loginid='usadmin' Password='Right1pw' Username='U' OrganizationKey='USHUB' IsSuperuser='Y'/>",
				"manageTeam", "<Team TeamId='HUBTEAM' OrganizationCode='USHUB'/>",
				"manageDataSecurityGroup", "<DataSecurityGroup DataSecurityGroupId='HUBDSG' OrganizationCode='USHUB'/>",
				"manageDataSecurityGroup", "<DataSecurityGroup DataSecurityGroupId='ORGDSG' OrganizationCode='USORG'/>",
				"manageDataSecurityGroup", "<DataSecurityGroup DataSecurityGroupId='OTHERDSG' OrganizationCode='USOTHER'/>",
				"manageUserGroup", "<UserGroup UsergroupId='HUBGRP' UsergroupName='H' OwnerKey='USHUB'/>",
				"manageUserGroup", "<UserGroup UsergroupId='ORGGRP' UsergroupName='O' OwnerKey='USORG'/>",
				"manageUserGroup", "<UserGroup UsergroupId='OTHERGRP' UsergroupName='X' OwnerKey='USOTHER'/>" };
		// Steps by two so that calls[i] is the API name and calls[i + 1] is its input. An
		// odd-length array would throw ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < calls.length; i += 2)
			api.invoke(env, calls[i], YFCDocument.parse(calls[i + 1]).getDocument());

		// Port 0 lets Jetty take any free port, which is read back from the first connector below.
		Server server = new Server(0);
		// SESSIONS enables HTTP sessions in the context, so the login can be kept between the two
		// posts.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/yantra");
		// Each servlet path ends in the class's full name, the same name passed as the first
		// argument to YFCUIUtils.post below.
		context.addServlet(new ServletHolder("YantraConfigServlet", YantraConfigServlet.class), "/servlets/com.pelmevel.app.config.YantraConfigServlet");
		context.addServlet(new ServletHolder("YCPUserAPI", YCPUserAPI.class), "/servlets/com.pelmevel.ycp.sm.ui.backend.YCPUserAPI");
		server.setHandler(context);
		server.start();
		try {
			URL base = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/yantra/servlets/");
			// Sets up the client-side helper before any post: main mode, the /yantra context path,
			// and a null cookie so nothing carries over into the login.
			YFCUIUtils.setMainMode(true);
			YFCUIUtils.setContextPath("/yantra");
			YFCUIUtils.setCookie(null);
			// Logs in as usadmin, the superuser created under the hub USHUB.
			YFCUIUtils.post("com.pelmevel.app.config.YantraConfigServlet", "login", YFCDocument.parse("<UserLogin UserId='usadmin' Password='Right1pw'/>"), base, false, null);
			// Asks for the criteria as organization USORG and keeps only the MasterData child of
			// the reply.
			YFCElement data = YFCUIUtils.post("com.pelmevel.ycp.sm.ui.backend.YCPUserAPI", "getUserSearchCriteriaXML",
					YFCDocument.parse("<User CallingOrganizationCode='USORG'/>"), base, false, null).getDocumentElement().getChildElement("MasterData");
			// Expects the hub's group, then the caller's group, and nothing owned by USOTHER; the
			// user group list below is checked the same way.
			assertEquals(List.of("HUBDSG", "ORGDSG"), ids(data.getChildElement("DataSecurityGroupList"), "DataSecurityGroupId"));
			assertEquals(List.of("HUBGRP", "ORGGRP"), ids(data.getChildElement("UserGroupList"), "UsergroupId"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}
}
