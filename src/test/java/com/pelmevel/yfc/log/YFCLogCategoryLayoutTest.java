package com.pelmevel.yfc.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obbenor.woodstock.util.frame.log.LogMessage;
import com.obbenor.woodstock.util.frame.logex.SCICommonLayout;

import java.io.StringWriter;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

/**
 * A keyed message through YFCLogCategory and log4j into the project's layout: the line carries the
 * user (system when none), the message key from the MDC, and the confidential value masked.
 */
class YFCLogCategoryLayoutTest {

	@Test
	void logMessageLineCarriesUserKeyAndMaskedValue() {
		SCICommonLayout layout = new SCICommonLayout();
		Properties props = new Properties();
		props.setProperty("pattern", "%-5p|%X{AppUserId}|%X{LogKey}|%m%n");
		layout.setProperties(props);
		layout.setFilterSet("(password=)\\w+=$1****");
		layout.activateOptions();
		StringWriter out = new StringWriter();
		YFCLogCategory cat = YFCLogCategory.instance("com.pelmevel.test.LayoutTest");
		cat.setLevel(Level.INFO);
		cat.setAdditivity(false);
		cat.addAppender(new WriterAppender(layout, out));

		cat.infoLogMessage(new LogMessage("UTIL", "FRAME_JDBC", "ERR_Connect", new Object[] { "password=secret" }));
		cat.info("plain");

		assertEquals("INFO |system|ERR_Connect|ERR_Connect [password=****]" + System.lineSeparator()
				+ "INFO |system||plain" + System.lineSeparator(), out.toString());
	}
}
