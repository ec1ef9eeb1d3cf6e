/*
 * Drives YCPPageManager.getPage with a Page request that wraps a multiApi call returning three API
 * results, at a page size of 2. The first call returns a PageSetToken; the request for page 2
 * passes that token back, and deletePageCache drops the cached set. The tests also check the cap
 * on CreateTestingData and the error codes for malformed requests. The Derby schema and one
 * context are set up once and shared by all tests.
 */
package com.pelmevel.ycp.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

/**
 * getPage with the generic strategy over an API that the paginator runs through the local client: the API's output
 * is kept under a page set token and served page by page, until deletePageCache drops it.
 */
class YCPPageManagerTest {

	private static YFSContext ctx;

	@BeforeAll
	static void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("admin", "YCPPageManagerTest");
	}

	/** A multiApi call of three APIs: its output lists three API elements to page through. */
	private static String page(String attrs) {
		StringBuilder apis = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			// Seq 0, 1 and 2 tag each API, so the order of the paged output can be read back as a
			// string.
			apis.append("<API Name=\"getServerList\" Seq=\"").append(i).append("\"><Input><Server/></Input></API>");
		}
		// attrs is placed inside the Page tag, so callers can add PageNumber, PageSetToken or
		// PaginationStrategy.
		return "<Page PageSize=\"2\" " + attrs + "><API Name=\"multiApi\"><Input><MultiApi>" + apis
				+ "</MultiApi></Input></API></Page>";
	}

	private static String seqs(YFCElement pageRoot) {
		StringBuilder sb = new StringBuilder();
		// Joins the Seq of each child under Output/MultiApi; for example, the first page gives 01.
		for (YFCElement e : pageRoot.getChildElement("Output").getChildElement("MultiApi").getChildren()) {
			sb.append(e.getAttribute("Seq"));
		}
		return sb.toString();
	}

	@Test
	void genericPagesComeFromTheCacheUntilDeleted() {
		YCPPageManager pm = new YCPPageManager();
		YFCElement first = pm.getPage(ctx, YFCDocument.getDocumentFor(page("PageNumber=\"1\"")), null).getDocumentElement();
		assertEquals("01", seqs(first));
		assertEquals("Y", first.getAttribute("IsFirstPage"));
		assertEquals("N", first.getAttribute("IsLastPage"));
		// Three results at two per page gives ceil(3/2) = 2 pages.
		assertEquals("2", first.getAttribute("TotalNumberOfPages"));
		String token = first.getAttribute("PageSetToken");

		// Sending the token back makes the manager serve page 2 from the output it kept.
		YFCElement second = pm.getPage(ctx, YFCDocument.getDocumentFor(page("PageNumber=\"2\" PageSetToken=\"" + token + "\"")), null).getDocumentElement();
		assertEquals("2", seqs(second));
		assertEquals("Y", second.getAttribute("IsLastPage"));
		// Equal GeneratedOn values show that the second page came from the same cached run as the
		// first.
		assertEquals(first.getAttribute("GeneratedOn"), second.getAttribute("GeneratedOn"));

		YFCDocument del = YFCDocument.getDocumentFor("<Page PageSetToken=\"" + token + "\"/>");
		// The first delete removes the set; a second delete with the same token finds nothing.
		assertEquals("DELETED", pm.deletePageCache(ctx, del).getDocumentElement().getAttribute("Result"));
		assertEquals("NOTFOUND", pm.deletePageCache(ctx, del).getDocumentElement().getAttribute("Result"));
	}

	@Test
	void testingDataHasAtMostTheRecordsOfASearch() {
		YFCElement list = new YCPPageManager().getPage(ctx, YFCDocument.getDocumentFor("<Page CreateTestingData=\"1500\"/>"), null).getDocumentElement();
		// The request asks for 1500 records but gets 1000, the most that a search returns here.
		assertEquals("1000", list.getAttribute("TotalSize"));
		assertEquals(1000, list.getElementsByTagName("SomeData").getLength());
	}

	@Test
	void badRequestsAreRefusedWithTheirCodes() {
		YCPPageManager pm = new YCPPageManager();
		// PLT3001: the root element is not Page.
		assertEquals("PLT3001", assertThrows(YFCException.class,
				() -> pm.getPage(ctx, YFCDocument.getDocumentFor("<NotPage/>"), null)).getLastErrorCode());
		// PLT3005: an unknown PaginationStrategy.
		assertEquals("PLT3005", assertThrows(YFCException.class,
				() -> pm.getPage(ctx, YFCDocument.getDocumentFor(page("PaginationStrategy=\"SIDEWAYS\"")), null)).getLastErrorCode());
		// PLT3004: a delete without a PageSetToken.
		assertEquals("PLT3004", assertThrows(YFCException.class,
				() -> pm.deletePageCache(ctx, YFCDocument.getDocumentFor("<Page/>"))).getLastErrorCode());
	}
}
