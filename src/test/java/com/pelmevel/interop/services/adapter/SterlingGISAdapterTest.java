/*
 * Starts a JDK HTTP server on a free localhost port with two contexts. /echo records each request
 * and replies with a document naming the posted root element and the Authorization header it
 * received. /fail drains the request and answers 500 with no body. The adapter and client tests
 * point at these contexts. They check the request's method and content type, the mapping of a
 * server error to YFSException, and the Basic credentials. They also check that a key store of its
 * own type is accepted at init, and that the HTTP flow component passes the reply to the next
 * component.
 */
package com.pelmevel.interop.services.adapter;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelmevel.integration.adapter.AdapterServiceMessage;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.flowcomponents.FlowComponent;
import com.pelmevel.interop.services.flowcomponents.HTTPFlowComponent;
import com.pelmevel.interop.services.flowcomponents.HTTPFlowComponentHelper;
import com.pelmevel.interop.services.httpclient.HttpState;
import com.pelmevel.interop.services.httpclient.OutboundHttpClient;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import com.sun.net.httpserver.HttpServer;

/**
 * The GIS adapter posts its document through the HTTP flow component to a small HTTP server in
 * the test and returns the server's answer; the component also hands the answer on in a flow.
 */
class SterlingGISAdapterTest {

	private static HttpServer server;
	private static String base;
	/**
	 * Written by server handler threads and read by test threads, so additions are synchronized.
	 * The list is static, so each test that reads it clears it first.
	 */
	private static final List<String> received = new ArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/echo", ex -> {
			String body = read(ex.getRequestBody());
			synchronized (received) {
				received.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + body);
			}
			String root = YFCDocument.getDocumentFor(body).getDocumentElement().getTagName();
			// If no Authorization header arrives, string concatenation writes "null" into Auth.
			byte[] out = ("<Reply To='" + root + "' Auth='" + ex.getRequestHeaders().getFirst("Authorization") + "'/>").getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.createContext("/fail", ex -> {
			// The body is drained before answering so the client finishes sending. A length of -1
			// then means the 500 reply has no body.
			read(ex.getRequestBody());
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Drains the whole stream into memory and decodes it as UTF-8.
	 */
	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toString("UTF-8");
	}

	/**
	 * Only URL is configured, and init runs after the property element is set, because init reads
	 * those properties.
	 */
	private static SterlingGISAdapter adapter(String url) {
		SterlingGISAdapter a = new SterlingGISAdapter();
		a.setPropertyElement(YFCDocument.getDocumentFor("<Properties URL='" + url + "'/>").getDocumentElement());
		a.init();
		return a;
	}

	@Test
	void postsTheDocumentAndReturnsTheAnswer() {
		received.clear();
		org.w3c.dom.Document out = adapter(base + "/echo")
				.execute(YFCDocument.getDocumentFor("<Order OrderNo='1'/>").getDocument());
		assertEquals("Order", out.getDocumentElement().getAttribute("To"));
		assertEquals(1, received.size());
		String req = received.get(0);
		assertTrue(req.startsWith("POST application/xml "), req);
		// Cutting at the first '<' drops the method and content-type prefix, leaving the posted
		// XML to parse.
		assertEquals("1", YFCDocument.getDocumentFor(req.substring(req.indexOf('<'))).getDocumentElement().getAttribute("OrderNo"));
	}

	@Test
	void serverErrorBecomesYFSException() throws Exception {
		// An HTTP 500 from /fail must surface as a YFSException rather than a returned document.
		assertThrows(YFSException.class, () -> adapter(base + "/fail")
				.execute(YFCDocument.getDocumentFor("<Order/>").getDocument()));
	}

	@Test
	void documentPostCarriesTheClientsCredentials() throws Exception {
		// The anonymous subclass supplies fixed credentials through the two overridden getters.
		OutboundHttpClient client = new OutboundHttpClient(new URL(base + "/echo")) {
			protected String getUserId() {
				return "u";
			}

			protected String getPassword() {
				return "p";
			}
		};
		YFCDocument out = client.executePost(new HttpState(), YFCDocument.getDocumentFor("<Order/>"));
		// Basic auth encodes "u:p" in Base64: bytes 0x75 0x3A 0x70 give the four characters dTpw.
		assertEquals("Basic dTpw", out.getDocumentElement().getAttribute("Auth"));
	}

	/**
	 * Loading with null creates an empty key store of the given type. It is saved with password
	 * changeit, and the file path is returned.
	 */
	private static String store(File dir, String type) throws Exception {
		KeyStore ks = KeyStore.getInstance(type);
		ks.load(null, null);
		File f = new File(dir, type + ".ks");
		try (OutputStream os = new FileOutputStream(f)) {
			ks.store(os, "changeit".toCharArray());
		}
		return f.getPath();
	}

	@Test
	void httpsKeyStoreIsReadWithItsOwnType(@TempDir File dir) throws Exception {
		SterlingGISAdapter a = new SterlingGISAdapter();
		YFCElement p = YFCDocument.createDocument("Properties").getDocumentElement();
		p.setAttribute("URL", "https://localhost:18201/echo");
		p.setAttribute("TrustStore", store(dir, "JKS"));
		p.setAttribute("TrustStorePassword", "changeit");
		p.setAttribute("KeyStore", store(dir, "JCEKS"));
		p.setAttribute("KeyStoreType", "JCEKS");
		p.setAttribute("KeyStorePassword", "changeit");
		a.setPropertyElement(p);
		assertDoesNotThrow(a::init);
	}

	@Test
	void flowComponentPostsTheMessageTextAndHandsTheAnswerOn() throws Exception {
		HTTPFlowComponent comp = new HTTPFlowComponent();
		HTTPFlowComponentHelper.initHTTPFlowComponent(comp,
				YFCDocument.getDocumentFor("<Properties URL='" + base + "/echo'/>").getDocumentElement());
		comp.init();
		// A one-element array lets the anonymous component record the message, since captured
		// locals cannot be reassigned.
		final ServiceMessage[] seen = new ServiceMessage[1];
		comp.addNextComponent(new FlowComponent() {
			public ServiceMessage send(YFSEnvironment env, ServiceMessage msg) {
				seen[0] = msg;
				return msg;
			}

			public void addNextComponent(FlowComponent nComp) {
			}

			public FlowComponent getNextComponent() {
				return null;
			}
		});
		ServiceMessage msg = new AdapterServiceMessage();
		msg.setXMLData("<Shipment/>");
		// A null environment is passed, as the component needs none to post.
		ServiceMessage out = comp.send(null, msg);
		// The next component receives the very same message object. Its document and text, checked
		// next, now hold the server's reply.
		assertSame(msg, seen[0]);
		assertEquals("Shipment", out.getXMLDoc().getDocumentElement().getAttribute("To"));
		assertEquals("Shipment", YFCDocument.getDocumentFor(out.getXMLData()).getDocumentElement().getAttribute("To"));
	}
}
