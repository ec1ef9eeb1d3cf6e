package com.pelmevel.app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.util.YFCUIUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.util.YFSInitializer;

/** The configurator servlet in Jetty, posted to as the desktop clients post (YFCUIUtils.post), on embedded Derby. */
class YantraConfigServletTest {

	private static final String SERVLET = "com.pelmevel.app.config.YantraConfigServlet";

	private static Server server;
	private static URL baseURL;

	@BeforeAll
	static void start() throws Exception {
		DerbySchema.ensure();
		// As the server's start-up does: the entity repository the entity API looks entities up in.
		YFSInitializer.initializeEntityRepository();
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/yantra");
		// Named as in a web.xml: the name is the program id of the records the servlet writes.
		context.addServlet(new ServletHolder("YantraConfigServlet", YantraConfigServlet.class), "/servlets/" + SERVLET);
		server.setHandler(context);
		server.start();
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		baseURL = new URL("http://localhost:" + port + "/yantra/servlets/");
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static YFCDocument post(String method, String xml, boolean compressed) throws Exception {
		return YFCUIUtils.post(SERVLET, method, YFCDocument.parse(xml), baseURL, compressed, "h17test");
	}

	@Test
	void detailScreenSavesAndSearchScreenListsTheRecord() throws Exception {
		post("saveDetails", "<Locale Localecode='zz_H17' Country='ZZ' ResourceIDForMasterData='NOSCREEN'/>", false);
		YFCDocument list = post("getList", "<Locale Localecode='zz_H17' ResourceIDForMasterData='NOSCREEN'/>", true);
		YFCElement locale = list.getDocumentElement().getChildElement("Locale");
		assertEquals("ZZ", locale.getAttribute("Country"));
		assertFalse(locale.getAttribute("LocaleKey").trim().isEmpty());

		// A second save of the same record changes it rather than adding another.
		post("saveDetails", "<Locale LocaleKey='" + locale.getAttribute("LocaleKey") + "' Localecode='zz_H17' Country='YY'/>", false);
		YFCDocument details = post("getDetails", "<Locale LocaleKey='" + locale.getAttribute("LocaleKey") + "'/>", false);
		assertEquals("YY", details.getDocumentElement().getAttribute("Country"));
		assertEquals(1, post("getList", "<Locale Localecode='zz_H17'/>", false).getDocumentElement().getElementsByTagName("Locale").getLength());
	}

	@Test
	void detailsOfAMissingRecordAreTheInputToCreateFrom() throws Exception {
		YFCDocument details = post("getDetails", "<Locale LocaleKey='NOSUCHKEY' ResourceIDForMasterData='NOSCREEN'/>", false);
		YFCElement root = details.getDocumentElement();
		assertEquals("NOSUCHKEY", root.getAttribute("LocaleKey"));
		assertFalse(root.hasAttribute("ResourceIDForMasterData"));
		assertFalse(root.getChildren().hasNext());
	}

	@Test
	void unknownMethodComesBackAsTheServersError() {
		YFCException e = assertThrows(YFCException.class, () -> post("noSuchMethod", "<Dummy/>", false));
		assertTrue(String.valueOf(e).contains("Method not supported"), String.valueOf(e));
	}

	@Test
	void uniqueKeysNameTheUniqueColumnsOfEachEntity() throws Exception {
		YFCElement locale = post("getUniqueKeys", "<UniqueKeys/>", false).getDocumentElement().getChildElement("Locale");
		assertEquals("LocaleCode", locale.getChildElement("Attribute").getAttribute("Name"));
	}
}
