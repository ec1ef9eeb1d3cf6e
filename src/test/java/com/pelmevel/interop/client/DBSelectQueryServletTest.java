/*
 * Runs the DB query servlet in Jetty on a free port after making sure a user row "dbqtest" exists
 * in the embedded Derby database. A query posted with no login configuration in force comes back
 * as 200 with the row's user name in the page. With a configuration that requires a token login
 * module for "interopservlet", the same kind of request is answered 403 and shows no row data.
 * After each test, and again at the start of the first one, the JVM-wide configuration is replaced
 * by one that has no entries.
 */
package com.pelmevel.interop.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.services.security.TokenLoginModule;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;

/** The DB query servlet in Jetty: a SELECT on embedded Derby, and the refusal when JAAS security is on. */
class DBSelectQueryServletTest {

	private static Server server;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		DerbySchema.ensure();
		YCPContext ctx = new YCPContext("dbqtest", "DBSelectQueryServletTest");
		try {
			// Inserts the user only when no row has that login id, so repeated runs on the same
			// database add no duplicate. The insert is committed, and the context is closed in the
			// finally block even if the lookup or insert throws.
			if (YFS_UserDBHome.getInstance().selectWithLoginID(ctx, "dbqtest") == null) {
				YFS_User u = YFS_User.newInstance(ctx);
				u.setLoginid("dbqtest");
				u.setUsername("Query Test User");
				YFS_UserDBHome.getInstance().insert(ctx, u);
				ctx.commit();
			}
		} finally {
			ctx.close();
		}
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/yantra");
		context.addServlet(DBSelectQueryServlet.class, "/interop/DBSelectQueryServlet");
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
				+ "/yantra/interop/DBSelectQueryServlet";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@AfterEach
	void noLoginConfiguration() {
		// Returning null for every name means no login entries at all. Because the configuration
		// is JVM-wide, this stops the token setup of one test from reaching the next.
		Configuration.setConfiguration(new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return null;
			}
		});
	}

	/**
	 * Writes the form body, then collects the response body into answer and returns the status
	 * code.
	 */
	private static int post(String body, StringBuilder answer) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int code = c.getResponseCode();
		// Codes of 400 and up are read from the error stream, which can be null when the response
		// has no body; answer then stays empty.
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(buf);
			in.close();
		}
		answer.append(buf.toString("UTF-8"));
		return code;
	}

	/**
	 * Only the SQL is URL-encoded, since its spaces, quotes and "=" would otherwise break the form
	 * fields; the user id goes as written.
	 */
	private static String form(String sql, String userId) throws Exception {
		return "YFSEnvironment.userId=" + userId + "&YFSEnvironment.progId=DBSelectQueryServletTest"
				+ "&SQLStatement=" + URLEncoder.encode(sql, "UTF-8");
	}

	@Test
	void selectAnswersTheRowsAsAnHtmlTable() throws Exception {
		// Resets the configuration first, so one left in force by an earlier test in the same JVM,
		// such as the JAAS file setup, does not apply here.
		noLoginConfiguration();
		StringBuilder answer = new StringBuilder();
		int code = post(form("SELECT LOGINID, USERNAME FROM YFS_USER WHERE LOGINID = 'dbqtest'", "dbqtest"), answer);
		assertEquals(200, code);
		assertTrue(answer.indexOf("Query Test User") >= 0, answer.toString());
	}

	@Test
	void requestWithoutTokenIsRefusedWhenTheLoginConfigurationIsOn() throws Exception {
		Configuration.setConfiguration(new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				// Only the "interopservlet" entry exists; every other name still has no login
				// configuration.
				if (!"interopservlet".equals(name))
					return null;
				Map<String, String> options = new HashMap<>();
				// The "TypeName" option is handed to the token login module as written.
				options.put("TypeName", "token");
				return new AppConfigurationEntry[] { new AppConfigurationEntry(TokenLoginModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		});
		StringBuilder answer = new StringBuilder();
		int code = post(form("SELECT LOGINID FROM YFS_USER", "dbqtest"), answer);
		assertEquals(403, code);
		// The refusal must not carry any row data, so the login id must not appear anywhere in the
		// body.
		assertTrue(answer.indexOf("dbqtest") < 0);
	}
}
