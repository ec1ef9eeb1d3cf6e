/*
 * Prepares a working folder holding o.xml and a status file with a count of documents already
 * handled. A receiver is configured for Order elements and run once on the test thread. A mediator
 * collects each document the receiver sends on, as sub-flow name and order number. One test checks
 * that only the documents after the count are sent, the file reaches the completion folder, and
 * the status file is removed. The other checks that a fully handled file sends nothing and is
 * still moved out of the working folder.
 */
package com.pelmevel.interop.services.ff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceContextAccess;
import com.pelmevel.interop.services.ServiceMessage;

/**
 * A receiver started on a working folder that holds a file and its status file (one document
 * handled before a stop) sends on only the documents after it, then completes the file.
 */
class XMLFileReceiverTest {

	@TempDir
	Path dir;

	@Test
	void restartGoesOnAfterTheDocumentsTheStatusFileCounts() throws Exception {
		// Three orders with one already handled leave orders 2 and 3 to send.
		List<String> got = restart("<Orders><Order No='1'/><Order No='2'/><Order No='3'/></Orders>", 1);

		assertEquals("[Orders_In:2, Orders_In:3]", got.toString());
		assertTrue(Files.exists(dir.resolve("done/o.xml")));
		assertFalse(Files.exists(dir.resolve("work/o.xml.restart")));
	}

	@Test
	void restartOfAFileWhoseDocumentsWereAllHandledCompletesIt() throws Exception {
		// Both documents were already handled, so nothing is sent, yet the file is still
		// completed.
		List<String> got = restart("<Orders><Order No='1'/><Order No='2'/></Orders>", 2);

		assertEquals("[]", got.toString());
		assertTrue(Files.exists(dir.resolve("done/o.xml")));
		assertFalse(Files.exists(dir.resolve("work/o.xml")));
	}

	/** Runs a receiver on a working folder holding o.xml and a status file counting the documents handled. */
	private List<String> restart(String orders, int handled) throws Exception {
		Path work = Files.createDirectories(dir.resolve("work"));
		// The incoming folder is created empty, so only the file already in the working folder is
		// processed.
		Files.createDirectories(dir.resolve("in"));
		Files.write(work.resolve("o.xml"), orders.getBytes(StandardCharsets.UTF_8));
		try (DataOutputStream status = new DataOutputStream(new FileOutputStream(work.resolve("o.xml.restart").toFile()))) {
			// The count is written as a 4-byte big-endian int by DataOutputStream.
			status.writeInt(handled);
		}
		FFConfigurationDescriptor.ReceiverConfig cfg = new FFConfigurationDescriptor.ReceiverConfig();
		cfg.setSubFlowName("Orders_In");
		// Each Order element is sent on as its own document.
		cfg.setRootElementName("Order");
		cfg.setIncomingDirectory(dir.resolve("in").toString());
		cfg.setWorkingDirectory(work.toString());
		cfg.setCompletionDirectory(dir.resolve("done").toString());
		cfg.setErrorDirectory(dir.resolve("error").toString());
		final List<String> got = new ArrayList<String>();
		FFContextMediator mediator = new FFContextMediator();
		mediator.setServiceContextAccess(new ServiceContextAccess() {
			public void onMessage(String id, ServiceCallback sc, ServiceMessage sm) {
				// Each document is recorded as "sub-flow:No", for example "Orders_In:2".
				got.add(id + ":" + sm.getXMLDoc().getDocumentElement().getAttribute("No"));
			}

			public void onDocument(ServiceCallback sc, Document d) {
			}

			public void onInit() {
			}

			public void onTerminate() {
			}
		});

		// run is called directly, and the collected list is read only after it returns.
		new XMLFileReceiver(cfg, mediator, false).run();
		return got;
	}
}
