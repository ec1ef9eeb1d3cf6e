/*
 * Starts the whole web application from src/main/webapp in Jetty once for the class, after
 * creating an organization and a user through the local API. It checks the answers before login,
 * then logs in as that user. A default CookieManager keeps the session cookie, so each later
 * HttpURLConnection post runs in the logged-in session. The helpers post XML with the API name in
 * the YFC-MethodName header and decode each reply by its headers into a document element, a
 * deserialized exception or null.
 */
package com.pelmevel.ycp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectInputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * The API servlet of the desktop clients in the web application (its web.xml) in Jetty: after the session's login
 * (a call before it is answered YFC-LoginTimeout), each call logs in through the API manager as the session's user,
 * runs the API named by YFC-MethodName and logs out, which commits the call or rolls it back.
 */
class YCPAPIServletTest {

	/**
	 * Shared by every test: set in start and stopped in stop.
	 */
	private static Server server;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		DerbySchema.ensure();
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='YCPAPIServletTest'/>").getDocument());
		// The organization and user exist before the server starts, so the login at the end of
		// start can succeed.
		api.invoke(env, "createOrganizationHierarchy", YFCDocument.parse(
				"<Organization OrganizationCode='APIUORG' OrganizationName='U'><CorporatePersonInfo City='Dallas'/></Organization>").getDocument());
		api.invoke(env, "createUserHierarchy", YFCDocument.parse(
				"<User Loginid='apiuser' Password='Right1pw' Username='U' OrganizationKey='APIUORG'/>").getDocument());
		// The session cookie of the login goes with the later calls.
		CookieHandler.setDefault(new CookieManager());
		server = new Server(0);
		// Parent-first class loading makes the web application use the classes on the test's
		// classpath, the same ones the local API above runs on.
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/yantra");
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		// The server was given port 0, so the real port is read back from its first connector.
		String servlets = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/yantra/servlets/";
		url = servlets + "com.pelmevel.ycp.util.YCPAPIServlet";
		// Before the login: a client's post is answered YFC-LoginTimeout, any other request goes to the login page.
		assertEquals("true", post(url, "getOrganizationList", "<Organization/>").getHeaderField("YFC-LoginTimeout"));
		// Redirects are off so the 302 and its Location header can be checked directly.
		HttpURLConnection page = (HttpURLConnection) new URL(servlets.replace("/servlets/", "/entities/Locale/list")).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		assertTrue(page.getHeaderField("Location").contains("/console/login.jsp"), page.getHeaderField("Location"));
		// Opening and closing the reply stream sends the login and lets the cookie manager store
		// the session cookie for later posts.
		post(servlets + "com.pelmevel.app.config.YantraConfigServlet", "login", "<UserLogin UserId='apiuser' Password='Right1pw'/>").getInputStream().close();
	}

	/**
	 * Only writes the body; the request completes when the caller asks for the response code or
	 * stream. The output stream is not closed here.
	 */
	private static HttpURLConnection post(String to, String method, String xml) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(to).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/yfc");
		c.setRequestProperty("YFC-MethodName", method);
		// The XML is sent as UTF-8 bytes under the text/yfc content type set above.
		c.getOutputStream().write(xml.getBytes("UTF-8"));
		return c;
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static Object post(String apiName, String xml) throws Exception {
		return reply(post(url, apiName, xml));
	}

	/** The reply document, the exception the servlet sent back, or null when the API answered nothing. */
	private static Object reply(HttpURLConnection c) throws Exception {
		// Errors also come back with status 200; they are told apart only by the YFC-HasError
		// header.
		assertEquals(200, c.getResponseCode());
		if ("true".equals(c.getHeaderField("YFC-HasError"))) {
			// With YFC-HasError set, the body is a serialized Java object, which is returned as
			// read.
			try (ObjectInputStream in = new ObjectInputStream(c.getInputStream())) {
				return in.readObject();
			}
		}
		// Without YFC-SentData set to true there is no document to parse, so the API's answer
		// counts as nothing.
		if (!"true".equals(c.getHeaderField("YFC-SentData"))) {
			return null;
		}
		return YFCDocument.parse(c.getInputStream()).getDocumentElement();
	}

	@Test
	void createdOrganizationIsCommittedAndListedByTheNextCall() throws Exception {
		// Null means the create returned no document; finding the organization on the next call
		// shows that the create was committed.
		assertNull(post("createOrganizationHierarchy", "<Organization OrganizationCode='APISORG' OrganizationName='Api Servlet'>"
				+ "<CorporatePersonInfo City='Dallas'/></Organization>"));
		Object list = post("getOrganizationList", "<Organization OrganizationCode='APISORG'/>");
		assertTrue(list instanceof YFCElement, String.valueOf(list));
		YFCElement org = ((YFCElement) list).getChildElement("Organization");
		assertEquals("Api Servlet", org.getAttribute("OrganizationName"), list.toString());
	}

	@Test
	void refusedOrUnknownApiComesBackAsTheError() throws Exception {
		// Unlike the create above, this organization has no CorporatePersonInfo, and it is refused
		// with YCP0201; an unknown API name gives YCP0229.
		Object refused = post("createOrganizationHierarchy", "<Organization OrganizationCode='APISNOADDR'/>");
		assertTrue(refused instanceof Exception && refused.toString().contains("YCP0201"), String.valueOf(refused));
		Object unknown = post("noSuchApi", "<X/>");
		assertTrue(unknown instanceof Exception && unknown.toString().contains("YCP0229"), String.valueOf(unknown));
	}

	@Test
	void userScreenBackendListsTheUsersOfTheOrganization() throws Exception {
		post("createOrganizationHierarchy", "<Organization OrganizationCode='APISHIER'><CorporatePersonInfo City='Dallas'/></Organization>");
		post("createUserHierarchy", "<User Loginid='apisboss' Password='Secret1x' Username='Boss' OrganizationKey='APISHIER'/>");
		// Uses the same session with another servlet by swapping the class name at the end of the
		// URL for the user backend's name.
		Object out = reply(post(url.replace("com.pelmevel.ycp.util.YCPAPIServlet", "com.pelmevel.ycp.sm.ui.backend.YCPUserAPI"),
				"getUserHierarchyForOrganization", "<User OrganizationKey='APISHIER'/>"));
		assertTrue(out instanceof YFCElement, String.valueOf(out));
		assertEquals("apisboss", ((YFCElement) out).getChildElement("User").getAttribute("Loginid"), out.toString());
	}
}
