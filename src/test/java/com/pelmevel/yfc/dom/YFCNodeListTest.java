/*
 * Checks that getElementsByTagName finds matches at any depth in document order and hands back the
 * same wrapper for the same node. It also checks that YFCObject.equals treats a missing or blank
 * attribute as void.
 */
package com.pelmevel.yfc.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.yfc.core.YFCObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Lookups by tag name, and the void rule used when comparing attribute values. */
class YFCNodeListTest {

	@Test
	void elementsByTagNameCoverAllDescendantsInDocumentOrder() {
		YFCDocument doc = YFCDocument.getDocumentFor("<Apis><Api Name='a'/><Group><Api Name='b'/></Group><Api Name='c' Flag=' '/></Apis>");
		// The Api inside Group is found as well, so there are three matches, not the two direct
		// children.
		YFCNodeList<YFCElement> apis = doc.getDocumentElement().getElementsByTagName("Api");
		assertEquals(3, apis.getLength());
		List<String> names = new ArrayList<String>();
		// YFCNodeList can be used directly in a for-each loop, which visits the elements in
		// document order.
		for (YFCElement e : apis) names.add(e.getAttribute("Name"));
		assertEquals(List.of("a", "b", "c"), names);
		// the same wrapper comes back for the same DOM node
		assertSame(apis.item(1), doc.getElementsByTagName("Api").item(1));

		YFCElement c = apis.item(2);
		// A missing attribute compares equal to "". Flag holds only a space, yet it compares equal
		// to null, so blank values count as void too. The comparison stays case-sensitive, so "c"
		// is not "C".
		assertTrue(YFCObject.equals(c.getAttribute("Missing"), ""));
		assertTrue(YFCObject.equals(c.getAttribute("Flag"), null));
		assertFalse(YFCObject.equals(c.getAttribute("Name"), "C"));
		assertTrue(YFCObject.isVoid(c.getAttribute("Flag")));
	}
}
