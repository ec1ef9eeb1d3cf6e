/*
 * Calls the Greex library function dateMax by name through GreexUtils, over node paths evaluated
 * in a GreexContext. It checks the latest date, returned as yyyy-MM-dd, and the message that the
 * function records for the rule in the MessageHelper. It also covers paths behind a namespace
 * prefix, paths that find no nodes, and unknown prefixes or function names.
 */
package com.pelmevel.ycp.greex.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.ycp.greex.GreexContext;
import com.pelmevel.ycp.greex.GreexUtils;
import com.pelmevel.ycp.greex.GreexXmlUtils;
import com.pelmevel.ycp.greex.MessageHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The dateMax library function, called by name through GreexUtils.
 */
public class DateMaxTest {

	/**
	 * Parses the UTF-8 bytes of the string with GreexXmlUtils and returns the root element.
	 */
	private static Element parse(String xml) throws Exception {
		return GreexXmlUtils.createFromStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
	}

	/**
	 * The four dates are written in four different formats. The time-stamped line and the
	 * slash-dated line fall on the same day and tie for the maximum, and the time-stamped one
	 * comes first in the document. Each Message child holds that line's text in its ShipDate
	 * attribute.
	 */
	private static final String ORDER = "<Order>"
			+ "<Line ShipDate='20100301'><Message ShipDate='first line'/></Line>"
			+ "<Line ShipDate='2010-03-05T14:30:00'><Message ShipDate='latest line'/></Line>"
			+ "<Line ShipDate='2010/03/05'><Message ShipDate='tie'/></Line>"
			+ "<Line ShipDate='2010-03-02'><Message ShipDate='earlier'/></Line>"
			+ "</Order>";

	@Test
	void returnsTheLatestDateAndRecordsItsMessage() throws Exception {
		GreexContext ctx = new GreexContext(parse(ORDER));
		ctx.setRuleId("R1");
		ctx.setMessageHelper(new MessageHelper());

		// Only the date part is returned, even though the winning value carries a time.
		assertEquals("2010-03-05", GreexUtils.invokeFunction("dateMax", ctx, List.of("Line/@ShipDate")));
		// the tie keeps the first node reaching the maximum, and its message
		assertEquals("latest line", ctx.getMessageHelper().getRuleMessage("R1", "ShipDate"));
		// The return name ShipDate maps back to rule R1.
		assertEquals("R1", ctx.getMessageHelper().getRuleForReturnName("ShipDate"));
	}

	@Test
	void keepsTheEarlierMessageWhenTheMaximumHasNone() throws Exception {
		// The later line has no Message, so the message recorded for the earlier line is kept.
		GreexContext ctx = new GreexContext(parse("<Order>"
				+ "<Line ShipDate='20100301'><Message ShipDate='first line'/></Line>"
				+ "<Line ShipDate='20100309'/></Order>"));
		ctx.setRuleId("R2");
		ctx.setMessageHelper(new MessageHelper());

		assertEquals("2010-03-09", GreexUtils.invokeFunction("dateMax", ctx, List.of("Line/@ShipDate")));
		assertEquals("first line", ctx.getMessageHelper().getRuleMessage("R2", "ShipDate"));
	}

	@Test
	void readsNamespacesAndGivesNullForNoNodes() throws Exception {
		GreexContext ctx = new GreexContext(parse("<Empty/>"));
		// Paths with the order:: prefix read the document registered under that name. Unprefixed
		// paths read the context root, which has no Line elements and so gives null. An
		// unregistered prefix throws, and so does an unknown function name.
		ctx.addNamespace("order", parse(ORDER));

		assertEquals("2010-03-05", GreexUtils.invokeFunction("dateMax", ctx, List.of("order::Line/@ShipDate")));
		assertNull(GreexUtils.invokeFunction("dateMax", ctx, List.of("Line/@ShipDate")));
		assertThrows(RuntimeException.class,
				() -> GreexUtils.invokeFunction("dateMax", ctx, List.of("other::Line/@ShipDate")));
		assertThrows(RuntimeException.class, () -> GreexUtils.findFunction("noSuchFunction"));
	}
}
