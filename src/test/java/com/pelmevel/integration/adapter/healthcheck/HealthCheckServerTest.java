/*
 * Starts one health check server for the whole class on a free local port and waits until it
 * accepts connections. Each test then probes it through the shared port. The root path answers 200
 * with an empty JSON object, and "/connectivity" answers 500 with the database up and the queues
 * down. An unknown path gets 400. A raw HTTP/1.0 request receives its answer and then sees the
 * server close the connection.
 */
package com.pelmevel.integration.adapter.healthcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.yfc.dblayer.DerbySchema;

/** The agent health check server on a free local port: the ping, the DB/MQ connectivity check, refused requests. */
class HealthCheckServerTest {

	private static int port;

	@BeforeAll
	static void start() throws Exception {
		DerbySchema.ensure();
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// server can bind that same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		HealthCheckServer hcs = new HealthCheckServer(port, null, new ArrayList<>(), false);
		// As a daemon thread the server does not keep the test JVM running after the tests end.
		hcs.setDaemon(true);
		hcs.start();
		// Polls up to 100 times, 100 ms apart (about 10 s in all), because start() returns before
		// the server listens; a ConnectException means it is not listening yet.
		for (int i = 0; i < 100; i++) {
			try {
				get("/");
				return;
			} catch (java.net.ConnectException notYet) {
				Thread.sleep(100);
			}
		}
	}

	private static String[] get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		// HttpURLConnection throws from getInputStream for codes of 400 and up, so those bodies
		// come from the error stream, which may be null when there is no body.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// Returns the status code as text at index 0 and the body at index 1, so tests can compare
		// both as strings.
		return new String[] {String.valueOf(c.getResponseCode()), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)};
	}

	@Test
	void pingAndConnectivityWithoutQueues() throws Exception {
		assertEquals("200", get("/")[0]);
		assertEquals("{}", get("/")[1]);
		// The database answers; a server with no JMS transport counts its queues as down.
		String[] conn = get("/connectivity");
		assertEquals("500", conn[0], conn[1]);
		assertTrue(conn[1].contains("\"db\":\"up\"") && conn[1].contains("\"mq\":\"down\""), conn[1]);
	}

	@Test
	void answerWithoutKeepAliveEndsTheConnection() throws Exception {
		// An HTTP/1.0 client reads the body until the server closes the connection.
		try (Socket s = new Socket("localhost", port)) {
			s.setSoTimeout(5000);
			s.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			String answer = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// readAllBytes returns only once the server closes the socket; if it never did, the 5
			// s timeout would end the test with an exception.
			assertTrue(answer.startsWith("HTTP/1.1 200") && answer.endsWith("{}"), answer);
		}
	}

	@Test
	void unknownPathIsABadRequest() throws Exception {
		assertEquals("400", get("/status")[0]);
	}
}
