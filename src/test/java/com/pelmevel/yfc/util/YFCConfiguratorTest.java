/*
 * Tests reading and resolving properties through the configurator singleton. Typed getters fall
 * back to their default only when a key is missing or its value cannot be parsed. ${name}
 * references are expanded through other properties, and the variable resolver can leave undefined
 * references as they are or reject them. The test.* properties are cleared with setProperty(null)
 * at the end of each test, because the instance is shared.
 */
package com.pelmevel.yfc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obbenor.woodstock.util.frame.Manager;
import org.junit.jupiter.api.Test;

class YFCConfiguratorTest {

	private final YFCConfigurator conf = YFCConfigurator.getInstance();

	@Test
	void defaultAppliesOnlyWhenThePropertyIsMissingOrUnusable() {
		// The configured 8080 wins over the default, both as a string and as an int.
		assertEquals("8080", conf.getProperty("yfs.iehs.port", "1"));
		assertEquals(8080, conf.getIntProperty("yfs.iehs.port", 1));
		assertEquals("dflt", conf.getProperty("test.no.such.key", "dflt"));
		// A hostname does not parse as an int, so the default 7 is returned.
		assertEquals(7, conf.getIntProperty("yfs.iehs.hostname", 7));
		// The configured false beats the default true; only a missing key gives the default.
		assertEquals(false, conf.getBooleanProperty("rmi.ignoreBindingException", true));
		assertEquals(true, conf.getBooleanProperty("test.no.such.flag", true));
	}

	@Test
	void variablesResolveThroughTheChain() {
		// The raw store keeps the placeholder, and the configurator expands it to the working
		// directory.
		assertEquals("${yfs.install.dir}/upload", Manager.getProperty("yfs", "sc.file.upload.dir"));
		assertEquals(System.getProperty("user.dir") + "/upload", conf.getProperty("sc.file.upload.dir"));

		conf.setProperty("test.base", "/a");
		conf.setProperty("test.path", "${test.base}/b/${test.base}");
		// Both occurrences are replaced: /a + /b/ + /a gives /a/b//a.
		assertEquals("/a/b//a", conf.getProperty("test.path", "dflt"));
		conf.setProperty("test.base", null);
		// Once test.base is removed, the references in test.path come back verbatim instead of
		// failing.
		assertEquals("${test.base}/b/${test.base}", conf.getProperty("test.path"));
		conf.setProperty("test.path", null);
	}

	@Test
	void unresolvableAndCyclicReferences() {
		conf.setProperty("test.self", "x${test.self}");
		// The self-reference is left unexpanded rather than looping.
		assertEquals("x${test.self}", conf.getProperty("test.self"));
		assertEquals("${test.self}", YFCVariableResolver.getResolvedString("${test.self}"));
		// With true, an undefined variable throws; with false it stays in the text.
		assertThrows(IllegalArgumentException.class, () -> YFCVariableResolver.getResolvedString("${test.undefined.var}", true));
		assertEquals("a${test.undefined.var}", YFCVariableResolver.getResolvedString("a${test.undefined.var}", false));
		conf.setProperty("test.self", null);
	}
}
