/*
 * Starts Jetty on a free port with SCUIcsrfFilter on every request, the named token provider and
 * validator, and two bypass rules. The Page servlet is mapped at /page and as the fallback for
 * every other path. A JVM-wide CookieManager keeps the session cookie across HttpURLConnection
 * calls, so requests in one test share a session unless the test swaps in a fresh manager and
 * restores the old one afterwards. The tests cover a form post with and without its token, posts
 * to bypass URIs, repeated desktop-client posts, and the response wrapper's handling of a full
 * redirect URL.
 */
package com.obbenor.security.csrf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.ui.util.YFCUIUtils;

/**
 * The csrf filter in Jetty with POST validation on: a session's post needs the token its login registered, which the
 * desktop clients read from the response headers and send back as a header.
 */
class SCUIcsrfFilterTest {

	/**
	 * GET logs in (a session with its token; with the parameter session, a session only) and answers name=value of the
	 * token; POST answers ok, as the desktop clients' servlets answer data.
	 */
	public static class Page extends HttpServlet {
		/**
		 * Creates the session first, so even the session=y variant leaves a session without a
		 * login token.
		 */
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			req.getSession(true);
			if (req.getParameter("session") != null)
				return;
			// handleLogin gives the session its token. The body then writes it as name=value, so a
			// test can append it directly as a form field.
			SCUIcsrfHelper.handleLogin(req, res);
			res.getWriter().write(SCUIcsrfHelper.getToken(req, SCUIcsrfHelper.TOKEN_NAME) + "="
					+ SCUIcsrfHelper.getToken(req, SCUIcsrfHelper.TOKEN_VALUE));
		}

		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			res.setHeader("YFC-SentData", "true");
			res.getWriter().write("<ok/>");
		}
	}

	private static Server server;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets Jetty bind any free port, which is read back after start.
		server = new Server(0);
		// SESSIONS turns on session handling, which the login and the filter's per-session token
		// need.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/yantra");
		// With post, the tests expect only POSTs to be checked, so the login GET passes without a
		// token.
		context.setInitParameter("console-csrf-request-validation-method", "post");
		context.setInitParameter("sc-csrf-token-provider", SCUIcsrfTokenProvider.class.getName());
		context.setInitParameter("sc-csrf-token-validator", SCUIcsrfTokenValidator.class.getName());
		// Filters every path, for REQUEST dispatch only.
		context.addFilter(SCUIcsrfFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		// Bypass rules: a URI that starts with /Open/, or one matching the regex /Free\S+. The
		// bypass test posts to /yantra/Open/a and /yantra/Free1.
		context.setInitParameter("sc.csrf.bypass.uri.starts", "/Open/");
		context.setInitParameter("sc.csrf.bypass.uri.matches", "/Free\\S+");
		context.addServlet(Page.class, "/page");
		// The catch-all mapping gives the bypass URIs a servlet that answers 200.
		context.addServlet(Page.class, "/*");
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/yantra/page";
		// The cookie manager makes HttpURLConnection store JSESSIONID and send it back, which ties
		// each post to the login's session.
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static int post(String body) throws Exception {
		return post(url, body);
	}

	/**
	 * Returns only the status code. getResponseCode sends the request and the body is never read.
	 */
	private static int post(String to, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(to).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return c.getResponseCode();
	}

	@Test
	void postOfASessionNeedsItsToken() throws Exception {
		// No session exists yet, so there is no token to check and the post passes.
		assertEquals(200, post("a=1"));
		HttpURLConnection login = (HttpURLConnection) new URL(url).openConnection();
		// The body is the token as name=value.
		String token = new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(403, post("a=1"));
		// Keeps the token's name= and replaces the value, so a present but wrong value must also
		// be refused.
		assertEquals(403, post(token.substring(0, token.indexOf('=') + 1) + "wrong"));
		assertEquals(200, post("a=1&" + token));
	}

	@Test
	void bypassUrisWithCapitalsPassWithoutTheToken() throws Exception {
		// A fresh cookie manager gives this test its own session, apart from the other tests. The
		// finally block puts the old one back.
		CookieHandler handler = CookieHandler.getDefault();
		CookieHandler.setDefault(new CookieManager());
		try {
			// A GET without parameters logs in, so the session now has a token and a plain post
			// gets 403.
			new URL(url).openStream().close();
			// The URL up to /yantra, for building the bypass paths.
			String at = url.substring(0, url.lastIndexOf('/'));
			assertEquals(403, post("a=1"));
			assertEquals(200, post(at + "/Open/a", "a=1"));
			assertEquals(200, post(at + "/Free1", "a=1"));
		} finally {
			CookieHandler.setDefault(handler);
		}
	}

	@Test
	void desktopClientSendsBackTheTokenOfTheResponseHeaders() throws Exception {
		CookieHandler handler = CookieHandler.getDefault();
		CookieHandler.setDefault(new CookieManager());
		YFCUIUtils.setCookie(null);
		try {
			// the session of the client's login, whose token the next post registers
			new URL(url + "?session=y").openStream().close();
			URL base = new URL(url.substring(0, url.lastIndexOf('/') + 1));
			// All three posts must answer ok. The token the client reads from one response
			// therefore has to be accepted on the next.
			for (int i = 0; i < 3; i++)
				assertEquals("ok", YFCUIUtils.post("page", "getUserInformation", YFCDocument.parse("<Dummy/>"), base, false)
						.getDocumentElement().getNodeName());
		} finally {
			CookieHandler.setDefault(handler);
		}
	}

	@Test
	void redirectToAFullUrlKeepsItsHost() throws Exception {
		String[] sent = new String[1];
		// The response proxy records the argument of sendRedirect and returns null for every call.
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> {
					if (m.getName().equals("sendRedirect"))
						sent[0] = (String) a[0];
					return null;
				});
		// The request proxy answers null to everything, so the wrapper gets no request data.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> null);
		// Only the doubled slash after /yantra is collapsed. The scheme's // and host:port stay as
		// they are.
		new SCUIcsrfResponseWrapper(res, req).sendRedirect("http://localhost:8080/yantra//console/home.detail");
		assertEquals("http://localhost:8080/yantra/console/home.detail", sent[0]);
	}
}
