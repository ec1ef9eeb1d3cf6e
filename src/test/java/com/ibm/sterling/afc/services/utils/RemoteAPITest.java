/*
 * Calls RemoteAPI.invoke with a Call element whose URL, HTTPMethod and optional RetrySafe
 * attributes describe the request, against local servers on ports chosen by the operating system.
 * One test uses the JDK HttpServer to capture a POSTed body and the status that comes back. The
 * other uses a raw socket that reads request headers and closes without answering. That call must
 * end in a RuntimeException within a minute.
 */
package com.ibm.sterling.afc.services.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.pelmevel.yfc.dom.YFCDocument;
import com.sun.net.httpserver.HttpServer;

/**
 * The RemoteAPI custom API calls a REST server that the input document names.
 */
public class RemoteAPITest {

	@Test
	void postsTheBodyAndReturnsTheAnswer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// A one-slot array, so the handler lambda can hand the received body out to the test
		// thread.
		byte[][] got = new byte[1][];
		server.createContext("/orders", x -> {
			got[0] = x.getRequestBody().readAllBytes();
			// Length -1 sends the 201 with no response body.
			x.sendResponseHeaders(201, -1);
			x.close();
		});
		server.start();
		try {
			Document in = YFCDocument.parse("<Call URL=\"http://localhost:" + server.getAddress().getPort()
					+ "/orders\" HTTPMethod=\"POST\"><Input>Straße</Input></Call>").getDocument();
			Document out = new RemoteAPI().invoke(null, in);
			// The ß in Straße is not ASCII, so byte equality with its UTF-8 encoding shows the
			// Input text was sent as UTF-8.
			assertArrayEquals("Straße".getBytes(StandardCharsets.UTF_8), got[0]);
			assertEquals("201", YFCDocument.getDocumentFor(out).getDocumentElement().getChildElement("Output").getAttribute("Status"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void retrySafeCallToAServerThatNeverAnswersEnds() throws Exception {
		// A bare ServerSocket, so no HTTP response is ever written.
		try (ServerSocket silent = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				while (true) {
					try (Socket s = silent.accept()) {
						BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
						// Reads header lines up to the blank line that ends them, then closes the
						// connection without a reply. The loop then accepts the next connection,
						// so repeated attempts meet the same silence.
						for (String l = r.readLine(); l != null && !l.isEmpty(); l = r.readLine())
							;
					} catch (Exception e) {
						// accept fails once try-with-resources closes the socket, and that ends
						// the thread.
						return;
					}
				}
			});
			// A daemon thread cannot keep the JVM alive if the test exits while it waits in
			// accept.
			t.setDaemon(true);
			t.start();
			Document in = YFCDocument.parse("<Call URL=\"http://localhost:" + silent.getLocalPort()
					+ "/orders\" HTTPMethod=\"GET\" RetrySafe=\"true\"/>").getDocument();
			// assertTimeoutPreemptively runs the call in another thread and aborts it after 60
			// seconds, so a hang fails the test instead of blocking the build.
			assertTimeoutPreemptively(Duration.ofSeconds(60),
					() -> assertThrows(RuntimeException.class, () -> new RemoteAPI().invoke(null, in)));
		}
	}
}
