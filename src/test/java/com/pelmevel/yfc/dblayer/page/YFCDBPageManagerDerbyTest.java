/*
 * Puts five PAGETEST rows into YFS_STATISTICS_DETAIL before each test and pages through them two
 * at a time with YFCDBPageManager.getPage. Paging by page number uses the RESULTSET and ROWNUM
 * strategies. NEXTPAGE paging instead takes the last record of the previous page, nested in a
 * PreviousPage element, and continues after it. Ordering by value shows the sort is numeric, and
 * ordering by start time shows paging on a timestamp.
 */
package com.pelmevel.yfc.dblayer.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.dbclasses.YFS_Statistics_DetailDBHome;
import com.pelmevel.shared.dbi.YFS_Statistics_Detail;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Pages through five rows of YFS_STATISTICS_DETAIL on embedded Derby with each strategy. The
 * values 1.5, 2.5, 10.5, 20.5, 100.5 sort otherwise as text than as numbers.
 */
public class YFCDBPageManagerDerbyTest {

	/**
	 * The two arrays run in parallel, so row i has VALUES[i] and START_DAYS[i]. By start day the
	 * order is 100.5 (5th), 10.5, 20.5, 2.5, 1.5 (9th), unlike the numeric order.
	 */
	private static final double[] VALUES = { 20.5, 1.5, 100.5, 2.5, 10.5 };
	private static final int[] START_DAYS = { 7, 9, 5, 8, 6 };
	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("pagetest", "YFCDBPageManagerDerbyTest");
		// Rows left by earlier runs on the same database are removed first, so there are always
		// exactly five.
		try (PreparedStatement del = ctx.getConnection().prepareStatement("DELETE FROM YFS_STATISTICS_DETAIL WHERE SERVER_NAME = 'PAGETEST'")) {
			del.executeUpdate();
		}
		// The values follow the table's column order. The bound values are the key, the start time
		// (bound twice) and the statistic value.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("INSERT INTO YFS_STATISTICS_DETAIL VALUES (?,?,?,'S','H','PAGETEST','SVC','T','C','N',?,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,'x','x','x','x',0)")) {
			for (int i = 0; i < VALUES.length; i++) {
				ps.setString(1, "PAGETEST" + i);
				// Adding the day to "2024-01-0" works only for single-digit days. Every day in
				// START_DAYS is between 5 and 9.
				Timestamp start = Timestamp.valueOf("2024-01-0" + START_DAYS[i] + " 10:00:00");
				ps.setTimestamp(2, start);
				ps.setTimestamp(3, start);
				ps.setDouble(4, VALUES[i]);
				ps.executeUpdate();
			}
		}
		ctx.commit();
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	/**
	 * PageSize is always 2. pageAttrs is raw attribute text placed inside the Paginate element,
	 * such as PageNumber="2", or nothing.
	 */
	private YFCElement input(String strategy, String orderBy, String pageAttrs) {
		YFCElement in = YFCDocument.getDocumentFor("<YFSStatisticsDetail ServerName=\"PAGETEST\"><OrderBy>" + orderBy
				+ "</OrderBy><Paginate PaginationStrategy=\"" + strategy + "\" PageSize=\"2\" " + pageAttrs + "/></YFSStatisticsDetail>").getDocumentElement();
		return in;
	}

	/**
	 * Returns the rows that getPage filled, and puts the page metadata in out[0]. This is how the
	 * caller gets both results from one call.
	 */
	private List<YFS_Statistics_Detail> page(YFCElement in, YFCPageData[] out) {
		List<YFS_Statistics_Detail> rows = new ArrayList<YFS_Statistics_Detail>();
		out[0] = YFCDBPageManager.getPage(ctx, YFS_Statistics_DetailDBHome.getInstance(), in, rows, null);
		return rows;
	}

	/**
	 * Joins the statistic values with commas and gives an empty string when there are no rows, so
	 * a whole page can be checked in one assertion.
	 */
	private static String values(List<YFS_Statistics_Detail> rows) {
		StringBuilder sb = new StringBuilder();
		for (YFS_Statistics_Detail r : rows) {
			sb.append(sb.length() == 0 ? "" : ",").append(r.getStatistics_Value());
		}
		return sb.toString();
	}

	@Test
	void resultSetPagesByNumberInNumericOrder() {
		YFCPageData[] p = new YFCPageData[1];
		String orderBy = "<Attribute Name=\"StatisticsValue\"/>";
		// In numeric order the values run 1.5, 2.5, 10.5, 20.5, 100.5. Sorted as text they would
		// run 1.5, 10.5, 100.5, 2.5, 20.5, so page 1 shows which one happened.
		assertEquals("1.5,2.5", values(page(input("RESULTSET", orderBy, "PageNumber=\"1\""), p)));
		assertTrue(p[0].isFirstPage);
		assertFalse(p[0].isLastPage);
		assertEquals("10.5,20.5", values(page(input("RESULTSET", orderBy, "PageNumber=\"2\""), p)));
		assertFalse(p[0].isFirstPage);
		assertFalse(p[0].isLastPage);
		// Row numbers start at zero, so page 2 begins at row 2, after rows 0 and 1.
		assertEquals(2, p[0].startRowNumber);
		assertEquals("100.5", values(page(input("RESULTSET", orderBy, "PageNumber=\"3\""), p)));
		assertTrue(p[0].isLastPage);
		assertTrue(p[0].isValidPage);
		// Five rows at two per page make three pages, so page 4 is empty and marked not valid.
		assertEquals("", values(page(input("ROWNUM", orderBy, "PageNumber=\"4\""), p)));
		assertFalse(p[0].isValidPage);
	}

	/** The next page starts after the previous page's last record, as the page output hands it back. */
	private List<YFS_Statistics_Detail> nextPage(String orderBy, YFS_Statistics_Detail last, int prevPageNumber, YFCPageData[] p) {
		// The previous page's number and the full XML of its last record go in a PreviousPage
		// element under Paginate. The next page continues after that record.
		YFCElement in = input("NEXTPAGE", orderBy, "");
		YFCElement prev = in.getChildElement("Paginate").createChild("PreviousPage");
		prev.setAttribute("PageNumber", prevPageNumber);
		prev.importNode(last.getXML());
		return page(in, p);
	}

	@Test
	void prevRecordPagesByNumberAndDate() {
		YFCPageData[] p = new YFCPageData[1];
		String byValue = "<Attribute Name=\"StatisticsValue\" Desc=\"Y\"/>";
		// Without a PreviousPage element, NEXTPAGE gives the first page: descending by value,
		// 100.5 then 20.5.
		List<YFS_Statistics_Detail> rows = page(input("NEXTPAGE", byValue, ""), p);
		assertEquals("100.5,20.5", values(rows));
		assertTrue(p[0].isFirstPage);
		assertFalse(p[0].isLastPage);
		// The second row is the last record of the page just read, which is where the next page
		// starts after.
		rows = nextPage(byValue, rows.get(1), 1, p);
		assertEquals("10.5,2.5", values(rows));
		assertEquals(2, p[0].pageNumber);
		assertFalse(p[0].isLastPage);
		rows = nextPage(byValue, rows.get(1), 2, p);
		assertEquals("1.5", values(rows));
		// Only 1.5 is left, so this page holds one row and is the last.
		assertTrue(p[0].isLastPage);

		String byStart = "<Attribute Name=\"StartTimeStamp\"/>";
		// Ordered by start time ascending, the first page is days 5 and 6 (100.5, 10.5) and the
		// next is days 7 and 8 (20.5, 2.5).
		rows = page(input("NEXTPAGE", byStart, ""), p);
		assertEquals("100.5,10.5", values(rows));
		rows = nextPage(byStart, rows.get(1), 1, p);
		assertEquals("20.5,2.5", values(rows));
	}
}
