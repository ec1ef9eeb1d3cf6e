/*
 * Checks the integration error list APIs through the local API client on Derby. setUp writes six
 * reprocess error rows directly, spread over four exception groups with mixed states. The test
 * then lists groups by state and errors by group through API calls.
 */
package com.pelmevel.interop.ui.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbi.ReprocessError;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

/** The integration errors recorded by the error notifier, by group and by error, through the API client on Derby. */
class YIFIntegrationErrorApiLocalTest {

	private static YIFApi api;
	private static YFSEnvironment env;

	@BeforeAll
	static void setUp() throws Exception {
		DerbySchema.ensure();
		api = YIFClientFactory.getInstance().getLocalApi();
		env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='YIFIntegrationErrorApiLocalTest'/>").getDocument());
		YCPContext ctx = new YCPContext("admin", "YIFIntegrationErrorApiLocalTest");
		// With these rows, the Initial listing is expected to hold two groups, GA and GB, the
		// Fixed listing only GC, and GA to have two errors.
		String[][] rows = { { "GA", "Initial" }, { "GA", "Initial" }, { "GB", "Initial" }, { "GC", "Fixed" }, { "GD", "Fixed" }, { "GD", "Modified" } };
		for (String[] r : rows) {
			ReprocessError e = ReprocessError.newInstance(ctx);
			e.setExceptionGroupId(r[0]);
			e.setState(r[1]);
			e.setErrorString("error of " + r[0]);
			e.insert();
		}
		ctx.commit();
		ctx.close();
	}

	/**
	 * Parses the XML input, invokes the named API and returns the root of its output.
	 */
	private static YFCElement call(String apiName, String xml) throws Exception {
		return YFCDocument.getDocumentFor(api.invoke(env, apiName, YFCDocument.parse(xml).getDocument())).getDocumentElement();
	}

	/**
	 * Concatenates group ids in response order, as in GAGB.
	 */
	private static String groups(YFCElement out) {
		StringBuilder sb = new StringBuilder();
		for (YFCElement g : out.getChildren("IntegrationErrorGroup")) {
			sb.append(g.getAttribute("ExceptionGroupId"));
		}
		return sb.toString();
	}

	@Test
	void groupsAreCountedOnceAndListedUnderTheirEarliestState() throws Exception {
		YFCElement initial = call("getIntegrationErrorGroupList", "<IntegrationErrorGroup/>");
		assertEquals("2", initial.getAttribute("TotalNumberOfRecords"), initial.toString());
		// Group order is not fixed, so both orders pass. The element text is the failure message.
		assertTrue(Arrays.asList("GAGB", "GBGA").contains(groups(initial)), initial.toString());
		YFCElement fixed = call("getIntegrationErrorGroupList", "<IntegrationErrorGroup State='Fixed'/>");
		assertEquals("GC", groups(fixed), fixed.toString());
		// Both GA rows come back here, although the group list counted GA once.
		assertEquals(2, call("getIntegrationErrorList", "<ReprocessError ExceptionGroupId='GA'/>").getChildren("ReprocessError").getTotalCount());
	}
}
