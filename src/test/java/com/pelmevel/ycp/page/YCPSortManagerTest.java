/*
 * Checks YCPSortManager.getSortedData on a single list, where the OrderBy children give the sort
 * keys in order and the output keeps the list's own attributes.
 */
package com.pelmevel.ycp.page;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** getSortedData: numbers sort as numbers, Desc reverses, a second attribute breaks ties, OrderBy is dropped. */
class YCPSortManagerTest {

	private static List<String> ids(YFCDocument doc) {
		List<String> l = new ArrayList<String>();
		for (YFCElement e : doc.getDocumentElement().getChildren())
			l.add(e.getAttribute("Id"));
		return l;
	}

	@Test
	void sortsNumericallyThenByTieBreakerDescending() throws Exception {
		YFCDocument in = YFCDocument.parse("<List Name='x'><Item Id='a' Qty='10' Name='p'/><Item Id='b' Qty='9' Name='q'/>"
				+ "<Item Id='c' Qty='10' Name='r'/><OrderBy><Attribute Name='Qty'/><Attribute Name='Name' Desc='Y'/></OrderBy></List>");
		// The first argument is passed as null.
		YFCDocument out = YCPSortManager.getSortedData(null, in);
		// Qty 9 sorts before 10 as a number, where as text 10 would come first; a and c tie on 10,
		// and Name descending puts r (c) before p (a).
		assertEquals(List.of("b", "c", "a"), ids(out));
		assertEquals("x", out.getDocumentElement().getAttribute("Name"));
	}
}
