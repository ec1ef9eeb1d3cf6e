/*
 * Checks struct classes that map API XML to public fields. getInstance, called on a fresh object
 * with a document or element, returns a filled struct; getXML writes one back under its registered
 * element name. Nested lists and attribute maps survive the round trip, as does a list of structs
 * written under a wrapper element.
 */
package com.pelmevel.yfc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.shared.ycp.wf.YFSPipelineStatusStruct;
import com.pelmevel.ycp.wf.server.GetDropStatusInput;
import com.pelmevel.ycp.wf.server.GetPickUpStatusInput;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A struct read from an API input and written back gives the same attributes and children. */
class YFCStructTest {

	@Test
	void readAndWriteBackByRegisteredNames() {
		YFCDocument in = YFCDocument.getDocumentFor("<GetPickUpStatusInput TransactionId='T1'><PipelineKeyList>"
				+ "<PipelineKey PipelineKey='P1'/><PipelineKey PipelineKey='P2'/></PipelineKeyList></GetPickUpStatusInput>");
		// getInstance is an instance method; the new object only selects the class, and the filled
		// struct is the returned value.
		GetPickUpStatusInput inp = new GetPickUpStatusInput().getInstance(in);
		assertEquals("T1", inp.sTransactionId);
		// Each PipelineKey child contributes its attribute, in document order.
		assertEquals(List.of("P1", "P2"), inp.colPipeLineKeys);

		YFCDocument out = YFCDocument.createDocument("Out");
		// With a null name, the element takes the struct's registered tag.
		YFCElement e = inp.getXML(inp, out, out.getDocumentElement(), null);
		assertEquals("GetPickUpStatusInput", e.getTagName());
		assertEquals("T1", e.getAttribute("TransactionId"));
		// Reading the written element again gives the same keys, so the nested list was written
		// out as well.
		assertEquals(inp.colPipeLineKeys, new GetPickUpStatusInput().getInstance(e).colPipeLineKeys);

		GetDropStatusInput drop = new GetDropStatusInput().getInstance(YFCDocument.getDocumentFor(
				"<GetDropStatusInput FromStatus='1100' PipelineKey='P1'><ConditionData A='x' B='y'/></GetDropStatusInput>"));
		assertEquals("1100", drop.sFromStatus);
		// Each attribute of ConditionData becomes one map entry.
		assertEquals(Map.of("A", "x", "B", "y"), drop.mapConditionData);

		// a list of structs is written under the struct's registered element name, as getPickupStatus does
		YFSPipelineStatusStruct s = new YFSPipelineStatusStruct();
		s.sPipelineKey = "P1";
		s.sDropStatus = "1200";
		// A List with no parent and an empty name produces the PipelineStatusList wrapper, with
		// one PipelineStatus child for each struct.
		YFCElement list = s.getXML(List.of(s), out, null, "");
		assertEquals("PipelineStatusList", list.getTagName());
		YFCElement item = list.getChildElement("PipelineStatus");
		// The field sDropStatus is written as the Status attribute.
		assertEquals("1200", item.getAttribute("Status"));
		assertEquals("P1", s.getInstance(item).sPipelineKey);
	}
}
