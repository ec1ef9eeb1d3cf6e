/*
 * Checks YIFSMTPSender in two ways. First it mails through a tiny SMTP responder thread on a free
 * local port, and the test asserts on the commands and message lines the responder records. Then
 * it points the sender at a port where nothing listens: a well-formed request must end in
 * ServiceSuspendException, while an empty sender address or a non-"smtp" protocol must end in
 * YFCException. The same split holds for execute with an Email document, so a message with no
 * ToAddress fails instead of being sent.
 */
package com.pelmevel.integration.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.japi.ServiceSuspendException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The SMTP sender of a service mails through a pooled transport: to a small SMTP responder on this
 * machine, and with a suspension when no server listens.
 */
public class YIFSMTPSenderTest {

	/** Answers one SMTP session and records the commands and the message text. */
	private static Thread responder(final ServerSocket server, final List<String> lines) {
		// Serves exactly one connection, so each test that needs a session starts its own
		// responder. Lines are appended from this thread while the test thread polls the same
		// list.
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				// The greeting comes first because an SMTP client waits for the 220 line before
				// sending its first command.
				out.print("220 localhost\r\n");
				out.flush();
				for (String l; (l = in.readLine()) != null;) {
					lines.add(l);
					String cmd = l.toUpperCase();
					if (cmd.startsWith("DATA")) {
						out.print("354 go\r\n");
						out.flush();
						// Stores each header and body line up to the lone "." that ends the
						// message; the "." itself is not stored.
						for (String d; (d = in.readLine()) != null && !d.equals(".");) {
							lines.add(d);
						}
						out.print("250 queued\r\n");
					} else if (cmd.startsWith("QUIT")) {
						out.print("221 bye\r\n");
						out.flush();
						return;
					} else {
						// Every command other than DATA and QUIT, such as EHLO, MAIL FROM or RCPT
						// TO, gets a plain 250.
						out.print("250 ok\r\n");
					}
					out.flush();
				}
			} catch (Exception e) {
				// The error is recorded as a line so that it shows up in the assertion messages
				// below.
				lines.add("ERROR " + e);
			}
		});
		t.start();
		return t;
	}

	@Test
	public void sendsThroughTheServer() throws Exception {
		List<String> lines = new ArrayList<String>();
		try (ServerSocket server = new ServerSocket(0)) {
			Thread t = responder(server, lines);
			// Two To addresses, no Cc (null) and one Bcc, so the session should carry three RCPT
			// TO commands.
			new YIFSMTPSender().sendMail("smtp", "localhost", server.getLocalPort(), "from@example.com",
					"to1@example.com,to2@example.com", null, "bcc@example.com", "Order O-1", "shipped", "text/plain");
			// the transport stays open in the pool; the session ends when the test JVM closes it
			long end = System.currentTimeMillis() + 10000;
			// Waits up to 10 s for the body line "shipped", since the sender does not end the
			// session with QUIT.
			while (System.currentTimeMillis() < end && !lines.contains("shipped")) {
				Thread.sleep(50);
			}
			t.interrupt();
		}
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("MAIL FROM:<from@example.com>")), lines.toString());
		// Counts 3: to1, to2 and the Bcc address each get their own RCPT TO, even though the Bcc
		// never appears in the headers.
		assertEquals(3, lines.stream().filter(l -> l.startsWith("RCPT TO:")).count(), lines.toString());
		assertTrue(lines.contains("Subject: Order O-1"), lines.toString());
		assertTrue(lines.contains("shipped"), lines.toString());
	}

	@Test
	public void noServerSuspendsAndBadInputFails() throws Exception {
		int port;
		// The port is closed again before use, so connections to it are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		YIFSMTPSender sender = new YIFSMTPSender();
		assertThrows(ServiceSuspendException.class, () -> sender.sendMail("smtp", "localhost", port,
				"from@example.com", "to@example.com", null, null, "s", "b", "text/plain"));
		// Nothing listens here either, yet an empty sender address must give YFCException rather
		// than the suspension above.
		assertThrows(YFCException.class, () -> sender.sendMail("smtp", "localhost", port,
				"", "to@example.com", null, null, "s", "b", "text/plain"));
		assertThrows(YFCException.class, () -> sender.sendMail("pop3", "localhost", port,
				"from@example.com", "to@example.com", null, null, "s", "b", "text/plain"));
	}

	@Test
	public void aMessageWithoutToAddressDoesNotGoToThePreviousOnes() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Shared message prefix: body "b", host, port and sender. Only the ToAddress element
		// differs between the two calls.
		String head = "<Email><MessageDetail>b</MessageDetail><MessageHeader MailHost=\"localhost\" MailProtocol=\"smtp\" MailPort=\""
				+ port + "\" FromAddress=\"from@example.com\" SubjectText=\"s\" ContentType=\"text/plain\">";
		YIFSMTPSender sender = new YIFSMTPSender();
		// With a recipient, the connection attempt fails and the service is suspended. Without
		// one, the next call must fail with YFCException and must not reuse this recipient.
		assertThrows(ServiceSuspendException.class, () -> sender.execute(null, YFCDocument.getDocumentFor(
				head + "<ToAddress EmailID=\"to@example.com\"/></MessageHeader></Email>").getDocument()));
		assertThrows(YFCException.class, () -> sender.execute(null, YFCDocument.getDocumentFor(
				head + "</MessageHeader></Email>").getDocument()));
	}
}
