/*
 * Checks that ArgumentParser maps each "-name value" pair to the name without its dash. A flag
 * followed by another option, or by the end of the arguments, is kept as a key with a null value,
 * and values never become keys.
 */
package com.pelmevel.tools.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ArgumentParserTest {

	@Test
	void readsNamedValuesAndBareFlags() {
		// The forms WebXMLMerger and IntegrationAdapter are started with.
		Map<String, String> o = new ArgumentParser(new String[] { "-WEBPACKAGE", "smcfs", "-BC", "-jvmid",
				"J1", "-ALLID" }).getOptions();
		assertEquals("smcfs", o.get("WEBPACKAGE"));
		assertTrue(o.containsKey("BC"));
		assertNull(o.get("BC"));
		assertEquals("J1", o.get("jvmid"));
		assertTrue(o.containsKey("ALLID"));
		assertEquals(4, o.size());
	}
}
