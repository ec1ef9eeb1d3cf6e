/*
 * Runs the console web application in an embedded Jetty started once for the class on a free port.
 * Derby is seeded through the local API with three organizations, two users and the UI resources,
 * and then a login through the login form stores the session in a default CookieManager. Every
 * later HttpURLConnection in the class carries that session. The helpers work together: open
 * builds a request that does not follow redirects and posts a body when one is given, read
 * requires status 200 and returns the body, and action pulls a form's target URL out of a page so
 * that posts go where the served form points.
 */
package com.pelmevel.yfc.ui.backend.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * The web console in the web application (its web.xml and pages, the csrf filter on for posts) in Jetty, after a login
 * on the console's login page: the organization search, list and detail as the user's permissions allow, the user's
 * saved searches, the chart tags of the home page, the error pages, and the organization report as a PDF.
 */
class ConsoleServletTest {

	/**
	 * Started in start and stopped in stop, shared by all tests.
	 */
	private static Server server;
	/**
	 * Base URL ending in /console/, so page names such as home.detail are appended directly.
	 */
	private static String console;

	@BeforeAll
	static void start() throws Exception {
		// The schema has to exist before any API call below can write to it.
		DerbySchema.ensure();
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='ConsoleServletTest'/>").getDocument());
		// Each string closes the OrganizationCode quote itself, which adds attributes. The first
		// becomes OrganizationCode='CONSA' LocaleCode='en_US' IsEnterprise='Y', so CONSA and CONSB
		// are en_US and only CONSA is an enterprise.
		for (String org : new String[] { "CONSA' LocaleCode='en_US' IsEnterprise='Y", "CONSB' LocaleCode='en_US", "CONSC' LocaleCode='de_DE" })
			api.invoke(env, "createOrganizationHierarchy", YFCDocument.parse("<Organization OrganizationCode='" + org
					+ "' OrganizationName='Console org'><CorporatePersonInfo City='Dallas'/></Organization>").getDocument());
		api.invoke(env, "createUserHierarchy", YFCDocument.parse(
				"<User Loginid='consuser' Password='Console1x' Username='C' OrganizationKey='CONSA' IsSuperuser='Y'/>").getDocument());
		// A user without any permission.
		api.invoke(env, "createUserHierarchy", YFCDocument.parse(
				"<User Loginid='consnone' Password='Console2x' Username='N' OrganizationKey='CONSA'/>").getDocument());
		// The resources of the console's views, as README's data file makes them.
		api.invoke(env, "multiApi", YFCDocument.getDocumentForXMLFile("src/main/resources/database/data/ui_resources.xml").getDocument());
		// Installed before the first request so the session cookie set at login is sent by every
		// later connection. The permission test swaps it out temporarily.
		CookieHandler.setDefault(new CookieManager());
		// Port 0 lets the OS pick a free port; the actual one is read back from the connector once
		// the server has started.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/yantra");
		// Classes on the test's class path win over any copies inside the web application.
		webapp.setParentLoaderPriority(true);
		webapp.setInitParameter("console-csrf-request-validation-method", "post");
		// The pages compile as in the servlet container of jetty:run.
		webapp.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		// Jasper looks up an InstanceManager under this attribute name to create servlet and tag
		// instances for compiled pages.
		webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		// Runs the registered container initializers, including Jasper's, when the context starts,
		// so it must be added before server.start.
		webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
		server.setHandler(webapp);
		server.start();
		console = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/yantra/console/";
		// Before the login, a protected page answers with a redirect to the login page. The
		// redirect is visible here only because open does not follow it.
		HttpURLConnection before = open("home.detail", null);
		assertTrue(before.getHeaderField("Location").contains("login.jsp"), before.getHeaderField("Location"));
		// each post through the login form's action: a failed login, then the login
		assertTrue(open(action(read("login.jsp", null)), "UserId=consuser&Password=wrong").getHeaderField("Location").contains("ErrorMsg"));
		// The login page is read again for this post rather than reusing the action from the
		// failed attempt.
		HttpURLConnection login = open(action(read("login.jsp", null)), "UserId=consuser&Password=Console1x");
		assertTrue(login.getHeaderField("Location").endsWith("/console/home.detail"), login.getHeaderField("Location"));
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Nothing is sent until a response method such as getResponseCode or getInputStream is called.
	 * Turning on output and writing the body makes the request a POST, and without a body it stays
	 * a GET.
	 */
	private static HttpURLConnection open(String page, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(console + page).openConnection();
		c.setInstanceFollowRedirects(false);
		if (post != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(post.getBytes("UTF-8"));
		}
		return c;
	}

	/** The action of the page's form. */
	private static String action(String page) {
		// With (?s), .* spans line breaks. The greedy prefix makes the last matching form on the
		// page win, and a page with no match comes back unchanged. For example,
		// action="x.detail?a=1&amp;b=2" gives x.detail?a=1&b=2.
		return page.replaceAll("(?s).*<form method=\"post\" action=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
	}

	private static String read(String page, String post) throws Exception {
		HttpURLConnection c = open(page, post);
		// The page name is the failure message, so a redirect or error names the page that caused
		// it.
		assertEquals(200, c.getResponseCode(), page);
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	@Test
	void searchListsAndDetailShowsTheOrganizationsOfTheDatabase() throws Exception {
		String search = read("organization.search", null);
		assertTrue(search.contains("name=\"xml:/Organization/@OrganizationCode\""));
		String list = null;
		// the search form's action searches again and again
		for (int i = 0; i < 2; i++)
			list = read(action(search), "CurrentSearchView=YOMS010&" + URLEncoder.encode("xml:/Organization/@OrganizationCode", "UTF-8") + "=CONSB");
		// The code filter CONSB must list CONSB and leave out CONSA.
		assertTrue(list.contains(">CONSB</a>") && !list.contains(">CONSA</a>"), list);
		// The detail page takes the entity as URL-encoded XML naming its key attribute.
		String detail = read("organization.detail?EntityKey=" + URLEncoder.encode("<Organization OrganizationCode=\"CONSC\"/>", "UTF-8"), null);
		assertTrue(detail.contains("<td>LocaleCode</td><td>de_DE</td>"), detail);
		// only the attributes the view's template names
		assertFalse(detail.contains("<td>Lockid</td>"), detail);
	}

	/** An API error of a list view shows on its page, without its stack. */
	@Test
	void listViewsApiErrorShowsOnThePageWithoutStack() throws Exception {
		// A non-numeric MaximumRecords makes the list API fail, so the page has to show the error.
		String list = read(action(read("organization.search", null)), "CurrentSearchView=YOMS010&"
				+ URLEncoder.encode("xml:/Organization/@MaximumRecords", "UTF-8") + "=abc");
		assertTrue(list.contains("<pre style=\"color:red\">") && list.contains("MaximumRecords"), list);
		assertFalse(list.contains("Stack"), list);
	}

	@Test
	void userWithoutTheViewsPermissionGetsTheErrorPageWithoutSessionIdOrStack() throws Exception {
		// The saved handler is restored in finally. The fresh CookieManager starts without a
		// session, so this login neither uses nor replaces the class-wide one.
		CookieHandler handler = CookieHandler.getDefault();
		CookieManager cookies = new CookieManager();
		CookieHandler.setDefault(cookies);
		try {
			// Calling getResponseCode sends the post; only the cookie it sets matters here.
			open("login.jsp", "UserId=consnone&Password=Console2x").getResponseCode();
			String location = open("organization.search", null).getHeaderField("Location");
			assertTrue(location.contains("/common/yfcerror_mb.jsp?ErrorId="), location);
			// The only cookie in the new store is the session of consnone. The part before its
			// first '.' must not appear in the error page URL.
			String session = cookies.getCookieStore().getCookies().get(0).getValue();
			assertFalse(location.contains(session.substring(0, session.indexOf('.'))), location);
			// The redirect is followed by hand, since open never follows one.
			String page = new String(new URL(location).openStream().readAllBytes(), "UTF-8");
			assertTrue(page.contains("Access denied.") && !page.contains("Stack"), page);
		} finally {
			CookieHandler.setDefault(handler);
		}
	}

	@Test
	void searchShowsTheUsersSavedSearches() throws Exception {
		APIManager m = APIManager.getInstance();
		// The saved search is made through the API in a separate login and logout. The console
		// session of consuser must list it on the next search page.
		Object env = m.login("consuser", "Console1x");
		m.getSavedSearchHandler().createSavedSearch(env, "organization", "German orgs", null);
		m.logout(env, null);
		assertTrue(read("organization.search", null).contains("<span>German orgs (organization)</span>"));
	}

	@Test
	void unknownEntityShowsHomeWithTheError() throws Exception {
		String page = read("nosuch.detail", null);
		assertTrue(page.contains("<title>Home</title>") && page.contains("Entity specified does not exist"), page);
		assertFalse(page.contains("Stack"), page);
	}

	@Test
	void homeChartsDrawTheOrganizationsByLocale() throws Exception {
		String home = read("home.detail", null);
		assertTrue(home.contains("data=\"/yantra/yfc/charts/SSC_2D_Column_Chart.swf\""), home);
		// en_US counts 2, from CONSA and CONSB. The de_DE enterprise bucket counts 0 because CONSC
		// was created without IsEnterprise.
		assertTrue(home.matches("(?s).*<td>en_US</td><td><div [^>]*></div></td><td>2</td>.*"), home);
		assertTrue(home.matches("(?s).*<td>de_DE / Enterprises</td><td><div [^>]*></div></td><td>0</td>.*"), home);
	}

	@Test
	void reportPageAnswersTheOrganizationsAsPdf() throws Exception {
		// The content type comes from the headers alone. The body is checked in a second request
		// through read.
		HttpURLConnection c = open("organization_report.jsp", null);
		assertEquals("application/pdf", c.getContentType());
		assertTrue(read("organization_report.jsp", null).startsWith("%PDF"));
	}
}
