/*
 * Tests token login through JAAS in a running Jetty server. start makes sure a user exists on
 * Derby and creates a token for it. It then installs a JVM-wide JAAS configuration whose only
 * entry, tokenlogin, requires TokenLoginModule, and starts Jetty on a free port with sessions and
 * a login servlet. Each test posts a user id and token as form fields and compares the status code
 * and body.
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
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.services.security.util.UserTokenHelper;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * JAAS login of a servlet request through the authenticator and the token login module: the
 * token of a user created through the generated home on Derby logs the user into the session.
 */
class TokenLoginModuleTest {

	/** Answers the outcome of the "tokenlogin" login configuration for the request. */
	public static class LoginServlet extends HttpServlet {
		/**
		 * Writes ok: and the session user's login id on success, refused on failure. A
		 * LoginSystemException becomes a 503, so a refused login and a broken login system differ
		 * by status.
		 */
		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			try {
				boolean ok = SCIServletAuthenticator.getInstance().authenticate("tokenlogin", req, new ServletRequestParamsNVP(req));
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
	private static String token;

	@BeforeAll
	static void start() throws Exception {
		DerbySchema.ensure();
		YCPContext ctx = new YCPContext("jaasuser", "TokenLoginModuleTest");
		try {
			// The user is inserted only when absent, so setup also works against a database that
			// already holds it.
			if (YFS_UserDBHome.getInstance().selectWithLoginID(ctx, "jaasuser") == null) {
				YFS_User u = YFS_User.newInstance(ctx);
				u.setLoginid("jaasuser");
				u.setUsername("Jaas User");
				YFS_UserDBHome.getInstance().insert(ctx, u);
			}
			// The token is created and committed in the same context, which is closed in finally
			// even when a step fails.
			token = UserTokenHelper.createUserToken(ctx, "jaasuser");
			ctx.commit();
		} finally {
			ctx.close();
		}
		// Replaces the process-wide JAAS configuration. Any name other than tokenlogin yields no
		// entry.
		Configuration.setConfiguration(new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				if (!"tokenlogin".equals(name))
					return null;
				Map<String, String> options = new HashMap<>();
				options.put("TypeName", "token");
				return new AppConfigurationEntry[] { new AppConfigurationEntry(TokenLoginModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		});
		// Port 0 lets Jetty choose a free port, and the URL is built from the connector's real
		// port after start.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(LoginServlet.class, "/login");
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/login";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static String post(String user, String tok) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// Only the token is URL-encoded, so user ids must already be plain form text.
		c.getOutputStream().write(("YFSEnvironment.userId=" + user + "&YFSEnvironment.userToken="
				+ URLEncoder.encode(tok, "UTF-8")).getBytes("UTF-8"));
		// For status 400 and above, the body comes from the error stream because getInputStream
		// would throw. The result joins status and body with a space, as in 200 ok:jaasuser.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return c.getResponseCode() + " " + buf.toString("UTF-8");
	}

	@Test
	void tokenOfTheUserLogsTheUserIntoTheSession() throws Exception {
		assertEquals("200 ok:jaasuser", post("jaasuser", token));
	}

	@Test
	void wrongTokenOrOtherUserIsRefused() throws Exception {
		// A token with one extra character, the right token under another user and an empty token
		// are each refused with a normal 200, not a 503.
		assertEquals("200 refused", post("jaasuser", token + "x"));
		assertEquals("200 refused", post("dbqtest", token));
		assertEquals("200 refused", post("jaasuser", ""));
	}
}
