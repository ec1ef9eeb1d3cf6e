/*
 * Runs the hello-world API example as a program on a temporary input file and captures standard
 * output to check the greeting it prints. It then calls the same helloWorld API directly through
 * the local client with an input that has no Name, and expects that call to fail with a particular
 * error code.
 */
package com.pelmevel.hw;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;

/** The example of calling an API: its main calls helloWorld through the local API client. */
class HelloWorldXAPIExampleTest {

	@Test
	void exampleGetsTheGreetingAndANamelessInputIsRefused() throws Exception {
		DerbySchema.ensure();
		File in = File.createTempFile("hello", ".xml");
		Files.write(in.toPath(), "<HelloWorld Name='Ada'/>".getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is redirected with autoflush on so everything main prints reaches the
		// buffer. It is put back in the finally block so that a failing main does not leave
		// System.out redirected for later tests.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			HelloWorldXAPIExample.main(new String[] { in.getPath() });
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString("UTF-8").contains("Message=\"Hello World, Ada!\""), out.toString("UTF-8"));

		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		// The environment is built from an XML element with a userId and a progId. Because
		// assertThrows accepts any Exception, the test checks the expected code in the exception's
		// string form.
		Exception e = assertThrows(Exception.class, () -> api.invoke(api.createEnvironment(
				YFCDocument.parse("<YFSEnvironment userId='admin' progId='hw'/>").getDocument()), "helloWorld",
				YFCDocument.parse("<HelloWorld/>").getDocument()));
		assertTrue(e.toString().contains("YFS10364"), e.toString());
	}
}
