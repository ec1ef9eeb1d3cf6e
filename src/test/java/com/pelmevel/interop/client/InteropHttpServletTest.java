/*
 * Starts an embedded Jetty server on a free port, serving the web application in src/main/webapp
 * under /yantra. It then points the HTTP API client at that server's interop servlet. One
 * environment is created through that client and shared by both tests. One test checks that a
 * known API returns its output document over HTTP. The other checks that an unknown API comes back
 * as a YFSException carrying the server's error code and the API name. The server is stopped once
 * after all tests.
 */
package com.pelmevel.interop.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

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
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

/**
 * The API over HTTP: the HTTP API client posting to the interop servlet of the web application (its web.xml, with its
 * filters) in Jetty, which runs the API locally.
 */
class InteropHttpServletTest {

	private static Server server;
	private static YIFApi api;
	private static YFSEnvironment env;

	@BeforeAll
	static void start() throws Exception {
		DerbySchema.ensure();
		// Port 0 lets the server bind any free port, so parallel or repeated runs do not clash.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/yantra");
		// Parent-first class loading makes the web application use the test classpath's classes
		// instead of loading its own copies.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		Map<String, String> props = new HashMap<>();
		props.put("yif.httpapi.url", "http://localhost:" + port + "/yantra/interop/InteropHttpServlet");
		api = YIFClientFactory.getInstance().getApi("HTTP", props);
		// The environment is created by a call through the HTTP client, so the servlet must
		// already answer before any test runs.
		env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='InteropHttpServletTest'/>").getDocument());
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void apiAnswersItsOutputOverHttp() throws Exception {
		YFCDocument out = YFCDocument.getDocumentFor(api.invoke(env, "getServerList", YFCDocument.parse("<Server/>").getDocument()));
		assertEquals("Servers", out.getDocumentElement().getNodeName());
	}

	@Test
	void unknownApiComesBackAsTheErrorOfTheServer() {
		YFSException e = assertThrows(YFSException.class,
				() -> api.invoke(env, "noSuchApi", YFCDocument.parse("<X/>").getDocument()));
		// The message must hold both the error code and the API name, so the server's error
		// travelled back intact.
		assertTrue(e.getMessage().contains("YCP0229") && e.getMessage().contains("noSuchApi"), e.getMessage());
	}
}
