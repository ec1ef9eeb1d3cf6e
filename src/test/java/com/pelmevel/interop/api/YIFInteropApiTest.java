/*
 * Runs the cross-reference APIs by name through the local API client on the embedded Derby schema.
 * The test maps two UOM values from ERP to WMS and transforms both a mapped and an unmapped value.
 * It then renames a WMS value, transforms in the reverse direction and deletes one mapping. Every
 * step uses the same API and environment, and each step relies on the data left by the one before
 * it.
 */
package com.pelmevel.interop.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.YFSEnvironment;

/** The cross-reference APIs through the local API client: map, transform both ways, rename a value, unmap. */
class YIFInteropApiTest {

	private static YFCElement call(YIFApi api, YFSEnvironment env, String name, String xml) throws Exception {
		// Parses the request text, invokes the named API and returns the root element of the
		// answer.
		return YFCDocument.getDocumentFor(api.invoke(env, name, YFCDocument.parse(xml).getDocument())).getDocumentElement();
	}

	@Test
	void mappingTransformsAndFollowsRenamedValue() throws Exception {
		DerbySchema.ensure();
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='XrefTest'/>").getDocument());
		// Stores two mappings in one call: EA to EACH and BX to BOX.
		call(api, env, "modifyXReferenceMapping", "<XrefList><Xref XrefName='UOM' FromSystem='ERP' FromValue='EA'"
				+ " ToSystem='WMS' ToValue='EACH'/><Xref XrefName='UOM' FromSystem='ERP' FromValue='BX' ToSystem='WMS' ToValue='BOX'/></XrefList>");

		YFCElement out = call(api, env, "executeXReferenceTransform", "<Transform XrefName='UOM' FromSystem='ERP' ToSystem='WMS'>"
				+ "<Xref FromValue='BX'/><Xref FromValue='KG'/></Transform>");
		assertEquals("BOX", out.getChildElement("Xref").getAttribute("ToValue"));
		// KG has no mapping, so its second Xref comes back with an empty ToValue instead of
		// failing the whole call.
		assertTrue(YFCCommon.isVoid(((YFCElement) out.getElementsByTagName("Xref").item(1)).getAttribute("ToValue")));

		// Renames the WMS value EACH to PC; exactly one mapping holds that value, so the answer
		// lists one Xref.
		YFCElement changed = call(api, env, "modifyXReferenceValue", "<Xref XrefName='UOM' System='WMS' Value='EACH' NewValue='PC'/>");
		assertEquals(1, changed.getChildren("Xref").getTotalCount(), changed.toString());
		// Transforming back from WMS to ERP finds PC, so the rename kept the link to EA.
		out = call(api, env, "executeXReferenceTransform", "<Transform XrefName='UOM' FromSystem='WMS' ToSystem='ERP'><Xref FromValue='PC'/></Transform>");
		assertEquals("EA", out.getChildElement("Xref").getAttribute("ToValue"));

		// The delete names the mapping by its source value and target system, with no ToValue;
		// afterwards BX maps to nothing.
		call(api, env, "modifyXReferenceMapping", "<Xref Action='Delete' XrefName='UOM' FromSystem='ERP' FromValue='BX' ToSystem='WMS'/>");
		out = call(api, env, "executeXReferenceTransform", "<Transform XrefName='UOM' FromSystem='ERP' ToSystem='WMS'><Xref FromValue='BX'/></Transform>");
		assertTrue(YFCCommon.isVoid(out.getChildElement("Xref").getAttribute("ToValue")));
	}
}
