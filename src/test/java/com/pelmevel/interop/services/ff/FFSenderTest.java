/*
 * Each test gets a new context on the Derby schema and a sender whose configuration caps files at
 * two messages. One test checks that a file is kept in the working directory until it holds two
 * messages, then moved to the completion directory with header and trailer. Another checks that a
 * matching leftover working file is completed when a sender is constructed, while other files
 * stay. The last checks that a send into a missing working directory fails with
 * MessagingException.
 */
package com.pelmevel.interop.services.ff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;

/**
 * The file sender writes messages to a file in its working directory and moves it, with header
 * and trailer, to the completion directory once the file holds its maximum of transactions.
 */
public class FFSenderTest {

	@TempDir
	Path dir;
	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("fftest", "FFSenderTest");
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	/**
	 * Both directories are created first. Files are named out*.xml, framed by a Batch header and
	 * trailer, and hold at most two messages.
	 */
	private FFConfigurationDescriptor.SenderConfig config(Path work, Path done) throws Exception {
		Files.createDirectories(work);
		Files.createDirectories(done);
		FFConfigurationDescriptor.SenderConfig c = new FFConfigurationDescriptor.SenderConfig();
		c.setWorkingDirectory(work.toString());
		c.setCompletionDirectory(done.toString());
		c.setFilePrefix("out");
		c.setFileSuffix(".xml");
		c.setFileHeader("<Batch>");
		c.setFileTrailer("</Batch>");
		c.setMaxTransactionsPerFile(2);
		return c;
	}

	private static FFServiceMessage msg(String xml) throws Exception {
		FFServiceMessage m = new FFServiceMessage();
		m.setXMLData(xml);
		return m;
	}

	@Test
	void fullFileIsCompletedWithHeaderAndTrailer() throws Exception {
		Path work = dir.resolve("work"), done = dir.resolve("done");
		FFSender sender = new FFSender(config(work, done), new FFContextMediator());
		sender.send(ctx, msg("<Order No=\"1\"/>"));
		// After one message, the open file stays in the working directory and nothing is completed
		// yet.
		assertEquals(1, work.toFile().list().length);
		assertEquals(0, done.toFile().list().length);
		sender.send(ctx, msg("<Order No=\"2\"/>"));
		// The second message reaches the maximum of two, so the file leaves the working directory.
		assertEquals(0, work.toFile().list().length);
		File[] completed = done.toFile().listFiles();
		assertEquals(1, completed.length);
		String text = new String(Files.readAllBytes(completed[0].toPath()), "UTF-8");
		// A line separator follows the header. Messages are appended back to back, and the trailer
		// is added with no separator.
		assertEquals("<Batch>" + System.lineSeparator() + "<Order No=\"1\"/><Order No=\"2\"/></Batch>", text);
	}

	@Test
	void leftoverWorkingFileIsCompletedAtStart() throws Exception {
		Path work = dir.resolve("work"), done = dir.resolve("done");
		FFConfigurationDescriptor.SenderConfig c = config(work, done);
		// out1.xml matches the out prefix and .xml suffix. other.txt does not and is left alone.
		Files.write(work.resolve("out1.xml"), "<Batch>\n<Order/>".getBytes("UTF-8"));
		Files.write(work.resolve("other.txt"), "x".getBytes("UTF-8"));
		// Construction alone completes the leftover file. Its existing text is kept, and only the
		// trailer is appended.
		new FFSender(c, new FFContextMediator());
		assertEquals("<Batch>\n<Order/></Batch>", new String(Files.readAllBytes(done.resolve("out1.xml")), "UTF-8"));
		assertEquals(1, work.toFile().list().length);
	}

	@Test
	void messageThatCannotBeWrittenFailsTheSend() throws Exception {
		FFConfigurationDescriptor.SenderConfig c = config(dir.resolve("work"), dir.resolve("done"));
		// The working directory is pointed at a folder that does not exist. Construction still
		// succeeds, and the failure shows only on send.
		c.setWorkingDirectory(dir.resolve("missing").toString());
		FFSender sender = new FFSender(c, new FFContextMediator());
		assertThrows(MessagingException.class, () -> sender.send(ctx, msg("<Order No=\"1\"/>")));
	}
}
