package com.pelmevel.interop.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.URIParameter;

import javax.security.auth.login.Configuration;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * The DB query client's servlet in Jetty with the shipped JAAS configuration (WEB-INF/jaas.config): a query without
 * the user's password is refused; with it the rows go to the client page (here a servlet that shows them).
 */
class DBSelectQueryServletExtTest {

	/** In place of the client page: the result table, else the error the servlet forwarded. */
	public static class Page extends HttpServlet {
		/**
		 * The query servlet reaches this page through the JSP path and hands over request
		 * attributes. With neither attribute set, the page writes "null".
		 */
		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			Object table = req.getAttribute("resultTable");
			res.getWriter().write(table != null ? table.toString() : String.valueOf(req.getAttribute("exceptionAction")));
		}
	}

	private static Server server;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		DerbySchema.ensure();
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='DBSelectQueryServletExtTest'/>").getDocument());
		api.invoke(env, "createOrganizationHierarchy", YFCDocument.parse(
				"<Organization OrganizationCode='DBQORG' OrganizationName='Q'><CorporatePersonInfo City='Dallas'/></Organization>").getDocument());
		api.invoke(env, "createUserHierarchy", YFCDocument.parse(
				"<User Loginid='dbquser' Password='Right1pw' Username='Query User' OrganizationKey='DBQORG' IsSuperuser='Y'/>").getDocument());
		api.invoke(env, "multiApi", YFCDocument.getDocumentForXMLFile("src/main/resources/database/data/ui_resources.xml").getDocument());
		// setConfiguration replaces the login configuration for the whole JVM, so it stays in
		// force for later tests until something resets it.
		Configuration.setConfiguration(Configuration.getInstance("JavaLoginConfig",
				new URIParameter(new File("src/main/webapp/WEB-INF/jaas.config").toURI())));
		// Port 0 makes Jetty take a free port, read back from the connector once the server has
		// started.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/yantra");
		// Its start sets the web application's API manager, which checks the password.
		context.addServlet(InteropHttpServlet.class, "/interop/InteropHttpServlet").setInitOrder(1);
		context.addServlet(DBSelectQueryServletExt.class, "/yfshttpdbi/DBSelectQueryServletExt");
		context.addServlet(Page.class, "/yfshttpdbi/sterlingdbqueryclient.jsp");
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
				+ "/yantra/yfshttpdbi/DBSelectQueryServletExt";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static String post(String password, String sql) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Only the SQL is URL-encoded; the user, program and password go as written, and the
		// values used here are plain letters and digits.
		c.getOutputStream().write(("YFSEnvironment.userId=dbquser&YFSEnvironment.progId=SterlingDBQueryClient"
				+ "&YFSEnvironment.password=" + password + "&SQLQuery=" + URLEncoder.encode(sql, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		// Any other status is returned as its number in text, without reading a body, so the test
		// can compare "403".
		if (c.getResponseCode() != 200)
			return String.valueOf(c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void queryRunsOnlyWithTheUsersPassword() throws Exception {
		String sql = "SELECT USERNAME FROM YFS_USER WHERE LOGINID = 'dbquser'";
		// Both a missing password and a wrong one must be refused before the query runs.
		assertEquals("403", post("", sql));
		assertEquals("403", post("Wrong1pw", sql));
		// A statement without ";" is the whole text.
		String answer = post("Right1pw", sql);
		assertTrue(answer.contains("Query User"), answer);
	}
}
