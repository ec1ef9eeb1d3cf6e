package com.ibm.sterling.afc.services.provider.dataextract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.yfc.util.YFCConfigurator;

/**
 * The yfs.coc.dataextract.* properties the extract runs with: accepted values are applied,
 * floors are enforced and bad values are reported.
 */
public class CocDataExtractUtilsTest {

	private static final String P = "yfs.coc.dataextract.";
	private static final String[] KEYS = { "csv.delimiter", "csv.escapedoublequote", "fetch.maxrows",
			"fetch.maxhoursold", "fetch.maxminsold", "fetch.extractQueryRetryMax" };

	private static void set(String key, String value) {
		YFCConfigurator.getInstance().setProperty(P + key, value);
	}

	@AfterEach
	void clear() {
		for (String k : KEYS)
			set(k, null);
	}

	@Test
	void tabDelimiterAndAnEscapeHoldingTheDelimiterIsRefused() {
		set("csv.delimiter", "tab");
		set("csv.escapedoublequote", "a\tb");
		Set<String> fails = CocDataExtractUtils.testCustomProperties();
		assertEquals("\t", CocDataExtractUtils.getCsvdel());
		assertEquals("\"\"", CocDataExtractUtils.getCsvEscapeDoublequote());
		assertTrue(fails.contains(P + "csv.escapedoublequote::a\tb"), fails.toString());
		assertEquals(2, fails.size());
	}

	@Test
	void rowAndAgeLimitsAreFlooredOrReported() {
		set("fetch.maxrows", "100");
		set("fetch.maxminsold", "2");
		set("fetch.maxhoursold", "0");
		Set<String> fails = CocDataExtractUtils.testCustomProperties();
		assertEquals(2000, CocDataExtractUtils.getMaxRows());
		// minutes are read after hours, so they win and are raised to 5
		assertEquals(5, CocDataExtractUtils.getMaxOldDataMinutes());
		assertTrue(fails.contains(P + "fetch.maxhoursold::0"), fails.toString());
		assertEquals(2, fails.size());
	}
}
