/*
 * Declares four ways of fetching a page: from a start row, by page number, after a previous
 * record, and by reference data. Each has two forms, one taking a where-clause string and one
 * taking a PLTQueryBuilder, and both forms fill the same retList. In ResultsetPaginator and
 * PrevRecordPaginator, each fetch whose supports method returns false throws
 * UnsupportedOperationException.
 */
package com.pelmevel.yfc.dblayer.page;

import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

/**
 * One way of fetching a page of entities. Each fetch adds the page's rows to retList and returns
 * the page's data; YFCDBPageManager calls a fetch only when its supports... method says true.
 */
public interface YFCDBPaginator {

	/**
	 * True when getByRowNumber works. In that form, startRowNum is the number of rows skipped
	 * before the page.
	 */
	boolean supportsByRowNumber();

	/**
	 * True when getByPageNumber works. In ResultsetPaginator it is a row-number fetch starting at
	 * (pageNumber - 1) * pageSize.
	 */
	boolean supportsByPageNumber();

	/**
	 * True when getByPrevRecord works. In that form, the page starts after the record given as
	 * prevRecord, in the order set by eOrderBy.
	 */
	boolean supportsByPrevRecord();

	/**
	 * True when getByReferenceData works. The two paginators here both return false for it.
	 */
	boolean supportsByReferenceData();

	<T extends YFCEntity> YFCPageData getByRowNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			String whereClause, String orderBy, String additionalWhereClause, List<T> retList,
			int startRowNum, int pageSize);

	<T extends YFCEntity> YFCPageData getByRowNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			PLTQueryBuilder queryBuilder, String orderBy, String additionalWhereClause, List<T> retList,
			int startRowNum, int pageSize);

	<T extends YFCEntity> YFCPageData getByPageNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			String whereClause, String orderBy, String additionalWhereClause, List<T> retList,
			int pageNumber, int pageSize);

	<T extends YFCEntity> YFCPageData getByPageNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			PLTQueryBuilder queryBuilder, String orderBy, String additionalWhereClause, List<T> retList,
			int pageNumber, int pageSize);

	<T extends YFCEntity> YFCPageData getByPrevRecord(YFCDBContext ctx, YFCEntityDBHome dbHome,
			String whereClause, YFCElement eOrderBy, String additionalWhereClause, YFCElement prevRecord,
			List<T> retList, int pageSize);

	<T extends YFCEntity> YFCPageData getByPrevRecord(YFCDBContext ctx, YFCEntityDBHome dbHome,
			PLTQueryBuilder queryBuilder, YFCElement eOrderBy, String additionalWhereClause,
			YFCElement prevRecord, List<T> retList, int pageSize);

	<T extends YFCEntity> YFCPageData getByReferenceData(YFCDBContext ctx, YFCEntityDBHome dbHome,
			String whereClause, String orderBy, String additionalWhereClause, YFCElement refData,
			List<T> retList, int pageSize);

	<T extends YFCEntity> YFCPageData getByReferenceData(YFCDBContext ctx, YFCEntityDBHome dbHome,
			PLTQueryBuilder queryBuilder, String orderBy, String additionalWhereClause, YFCElement refData,
			List<T> retList, int pageSize);
}
