/*
 * Pages by offset: the caller's builder is cloned, the additional condition is ANDed, and the
 * order by is appended. The home is then asked for pageSize + 1 rows starting at startRowNum, and
 * fill copies at most pageSize of them into retList. A page-number fetch becomes a row-number
 * fetch, and each where-clause string becomes a builder through toQueryBuilder.
 * PrevRecordPaginator also uses the helpers toQueryBuilder, appendCondition and fill. The
 * previous-record and reference-data fetches throw.
 */
package com.pelmevel.yfc.dblayer.page;

import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the home's list query and skips the rows before the page. One row more than the page is
 * read to learn whether the page is the last one.
 */
public class ResultsetPaginator implements YFCDBPaginator {

	public boolean supportsByRowNumber() {
		return true;
	}

	public boolean supportsByPageNumber() {
		return true;
	}

	public boolean supportsByPrevRecord() {
		return false;
	}

	public boolean supportsByReferenceData() {
		return false;
	}

	public <T extends YFCEntity> YFCPageData getByRowNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			String whereClause, String orderBy, String additionalWhereClause, List<T> retList,
			int startRowNum, int pageSize) {
		return getByRowNumber(ctx, dbHome, toQueryBuilder(whereClause), orderBy,
				additionalWhereClause, retList, startRowNum, pageSize);
	}

	public <T extends YFCEntity> YFCPageData getByRowNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			PLTQueryBuilder queryBuilder, String orderBy, String additionalWhereClause, List<T> retList,
			int startRowNum, int pageSize) {
		// The clone keeps the caller's builder unchanged when the condition and the order by are
		// added.
		PLTQueryBuilder qb = queryBuilder.clone();
		appendCondition(qb, additionalWhereClause);
		qb.appendOrderBy(orderBy);
		List rows = new ArrayList();
		// startRowNum rows are skipped. The one row read beyond pageSize is how fill learns
		// whether this is the last page.
		dbHome.listEntitiesWithWhereClausePS(ctx, qb, rows, startRowNum, pageSize + 1, null, true);

		YFCPageData page = fill(rows, retList, pageSize);
		page.startRowNumber = startRowNum;
		// Page numbers start at 1 and use integer division: startRowNum 40 with pageSize 20 gives
		// 3, and startRowNum 45 also gives 3. A pageSize of 0 or below gives 1 and avoids division
		// by zero.
		page.pageNumber = (pageSize > 0) ? (startRowNum / pageSize + 1) : 1;
		page.isFirstPage = (startRowNum == 0);
		// A start past the end (no rows, startRowNum above 0) is an invalid page. The first page
		// is valid even when it is empty.
		page.isValidPage = !rows.isEmpty() || page.isFirstPage;
		return page;
	}

	public <T extends YFCEntity> YFCPageData getByPageNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			String whereClause, String orderBy, String additionalWhereClause, List<T> retList,
			int pageNumber, int pageSize) {
		return getByPageNumber(ctx, dbHome, toQueryBuilder(whereClause), orderBy,
				additionalWhereClause, retList, pageNumber, pageSize);
	}

	public <T extends YFCEntity> YFCPageData getByPageNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			PLTQueryBuilder queryBuilder, String orderBy, String additionalWhereClause, List<T> retList,
			int pageNumber, int pageSize) {
		// Page numbers below 1 are treated as 1. For page 3 of size 20, the fetch starts at row
		// 40.
		int number = Math.max(pageNumber, 1);
		YFCPageData page = getByRowNumber(ctx, dbHome, queryBuilder, orderBy, additionalWhereClause,
				retList, (number - 1) * pageSize, pageSize);
		// This overrides the number that getByRowNumber derived. The two agree when pageSize is
		// above 0, but with pageSize 0 or below the derived number would be 1.
		page.pageNumber = number;
		return page;
	}

	public <T extends YFCEntity> YFCPageData getByPrevRecord(YFCDBContext ctx, YFCEntityDBHome dbHome,
			String whereClause, YFCElement eOrderBy, String additionalWhereClause, YFCElement prevRecord,
			List<T> retList, int pageSize) {
		throw new UnsupportedOperationException("getByPrevRecord");
	}

	public <T extends YFCEntity> YFCPageData getByPrevRecord(YFCDBContext ctx, YFCEntityDBHome dbHome,
			PLTQueryBuilder queryBuilder, YFCElement eOrderBy, String additionalWhereClause,
			YFCElement prevRecord, List<T> retList, int pageSize) {
		throw new UnsupportedOperationException("getByPrevRecord");
	}

	public <T extends YFCEntity> YFCPageData getByReferenceData(YFCDBContext ctx, YFCEntityDBHome dbHome,
			String whereClause, String orderBy, String additionalWhereClause, YFCElement refData,
			List<T> retList, int pageSize) {
		throw new UnsupportedOperationException("getByReferenceData");
	}

	public <T extends YFCEntity> YFCPageData getByReferenceData(YFCDBContext ctx, YFCEntityDBHome dbHome,
			PLTQueryBuilder queryBuilder, String orderBy, String additionalWhereClause, YFCElement refData,
			List<T> retList, int pageSize) {
		throw new UnsupportedOperationException("getByReferenceData");
	}

	/**
	 * A where-clause string as the homes build it (" WHERE ..." or empty) as a builder that adds
	 * its own WHERE.
	 */
	static PLTQueryBuilder toQueryBuilder(String whereClause) {
		PLTQueryBuilder qb = new PLTQueryBuilder(true);
		if (!YFCCommon.isVoid(whereClause)) {
			String text = whereClause.trim();
			// The match ignores case. For example, " WHERE A = 1" is trimmed to "WHERE A = 1",
			// stripped to " A = 1", and appended with a space on each side.
			if (text.regionMatches(true, 0, "WHERE", 0, 5)) {
				text = text.substring(5);
			}
			// A clause that is only the word WHERE, or only blanks, appends nothing.
			if (text.trim().length() > 0) {
				qb.append(' ').append(text).append(' ');
			}
		}
		return qb;
	}

	/** ANDs a condition to the builder's where clause; void conditions add nothing. */
	static void appendCondition(PLTQueryBuilder qb, String condition) {
		if (YFCCommon.isVoid(condition)) {
			return;
		}
		// AND is added only when conditions already exist, so the clause never starts with AND.
		if (qb.hasQueryAdded()) {
			qb.appendAND();
		}
		// The parentheses keep an OR inside the condition from binding with the earlier
		// conditions.
		qb.appendOpenParenthesis().append(condition).appendCloseParenthesis();
	}

	/** Moves at most pageSize rows to retList; a row beyond them means more pages follow. */
	static <T extends YFCEntity> YFCPageData fill(List rows, List<T> retList, int pageSize) {
		YFCPageData page = new YFCPageData();
		page.pageSize = pageSize;
		// The page is last when no extra row came back. With pageSize 20, 21 rows mean it is not
		// last, and only 20 are copied.
		page.isLastPage = rows.size() <= pageSize;
		for (int i = 0; i < rows.size() && i < pageSize; i++) {
			retList.add((T) rows.get(i));
		}
		return page;
	}
}
