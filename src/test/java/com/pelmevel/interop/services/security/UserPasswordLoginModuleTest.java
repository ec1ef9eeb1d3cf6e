/*
 * Tests user/password login through JAAS in a running Jetty server. start uses the local API to
 * create an organization and a user with a known password. It installs a JVM-wide JAAS
 * configuration whose only entry, pwlogin, requires UserPasswordLoginModule. It then starts Jetty
 * with the interop servlet loaded at startup next to a login servlet. Each test posts a user id
 * and password and compares the status code and body.
 */
package com.pelmevel.interop.services.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.client.InteropHttpServlet;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * JAAS login of a servlet request through the authenticator and the user/password login module, which checks the
 * password with the login API through the API manager the web application starts with (the interop servlet's init).
 */
class UserPasswordLoginModuleTest {

	/** Answers the outcome of the "pwlogin" login configuration for the request. */
	public static class LoginServlet extends HttpServlet {
		/**
		 * Body ok: plus the session user's login id on success, refused on failure, and status 503
		 * when the login system itself fails.
		 */
		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			try {
				boolean ok = SCIServletAuthenticator.getInstance().authenticate("pwlogin", req, new ServletRequestParamsNVP(req));
				HttpSession s = req.getSession(false);
				Object user = s == null ? null : s.getAttribute("CurrentUser");
				res.getWriter().write(ok ? "ok:" + ((YFCElement) user).getAttribute("Loginid") : "refused");
			} catch (LoginSystemException e) {
				res.sendError(503);
			}
		}
	}

	private static Server server;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		DerbySchema.ensure();
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		// The environment names admin as the user the setup calls run under.
		YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='UserPasswordLoginModuleTest'/>").getDocument());
		// The organization is created first because the user below is placed under OrganizationKey
		// UPORG. Right1pw is the password the tests post.
		api.invoke(env, "createOrganizationHierarchy", YFCDocument.parse(
				"<Organization OrganizationCode='UPORG' OrganizationName='UP'><CorporatePersonInfo City='Dallas'/></Organization>").getDocument());
		api.invoke(env, "createUserHierarchy", YFCDocument.parse(
				"<User Loginid='upuser' Password='Right1pw' Username='UP' OrganizationKey='UPORG'/>").getDocument());
		// Replaces the process-wide JAAS configuration. Only the name pwlogin has an entry.
		Configuration.setConfiguration(new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				if (!"pwlogin".equals(name))
					return null;
				Map<String, String> options = new HashMap<>();
				options.put("TypeName", "password");
				return new AppConfigurationEntry[] { new AppConfigurationEntry(UserPasswordLoginModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		});
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder interop = context.addServlet(InteropHttpServlet.class, "/interop/InteropHttpServlet");
		// Init order 1 makes Jetty initialise the interop servlet when the server starts rather
		// than on its first request, so its init has run before any login.
		interop.setInitOrder(1);
		context.addServlet(LoginServlet.class, "/login");
		server.setHandler(context);
		server.start();
		// The URL uses the port Jetty actually bound after starting on port 0.
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/login";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static String post(String user, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Only the password is URL-encoded. The result joins status and body, as in 200 ok:upuser.
		c.getOutputStream().write(("YFSEnvironment.userId=" + user + "&YFSEnvironment.password="
				+ URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		// The error stream is read for status 400 and above, where getInputStream would throw.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return c.getResponseCode() + " " + buf.toString("UTF-8");
	}

	@Test
	void rightPasswordLogsTheUserIntoTheSession() throws Exception {
		assertEquals("200 ok:upuser", post("upuser", "Right1pw"));
	}

	@Test
	void wrongPasswordOrUnknownUserIsRefused() throws Exception {
		// A wrong password and an unknown login id both answer 200 refused, which is a failed
		// login rather than a system error.
		assertEquals("200 refused", post("upuser", "Wrong1pw"));
		assertEquals("200 refused", post("nosuchup", "Right1pw"));
	}
}
