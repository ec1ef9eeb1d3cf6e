/*
 * Pages by key: the order-by attributes named in eOrderBy, followed by any primary-key attributes
 * not already among them, form a key tuple, and the query keeps only the rows whose tuple comes
 * after the previous record's values. The caller's builder is cloned, the additional condition is
 * ANDed, then the key condition and the order by are appended. The home lists pageSize + 1 rows
 * from offset 0, and ResultsetPaginator.fill decides whether this is the last page. Only the
 * previous-record fetch is implemented; every other fetch throws UnsupportedOperationException.
 */
package com.pelmevel.yfc.dblayer.page;

import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The "NEXTPAGE" strategy: the next page starts after the previous page's last record. The
 * order-by attributes, followed by the primary key so that the order is total, form the key; the
 * query keeps the rows whose key comes after the record's values, which are bound as parameters.
 */
public class PrevRecordPaginator implements YFCDBPaginator {

	public boolean supportsByRowNumber() {
		return false;
	}

	public boolean supportsByPageNumber() {
		return false;
	}

	public boolean supportsByPrevRecord() {
		return true;
	}

	public boolean supportsByReferenceData() {
		return false;
	}

	public <T extends YFCEntity> YFCPageData getByPrevRecord(YFCDBContext ctx, YFCEntityDBHome dbHome,
			String whereClause, YFCElement eOrderBy, String additionalWhereClause, YFCElement prevRecord,
			List<T> retList, int pageSize) {
		// The string form goes through ResultsetPaginator.toQueryBuilder, which drops a leading
		// WHERE, and then follows the builder path.
		return getByPrevRecord(ctx, dbHome, ResultsetPaginator.toQueryBuilder(whereClause), eOrderBy,
				additionalWhereClause, prevRecord, retList, pageSize);
	}

	public <T extends YFCEntity> YFCPageData getByPrevRecord(YFCDBContext ctx, YFCEntityDBHome dbHome,
			PLTQueryBuilder queryBuilder, YFCElement eOrderBy, String additionalWhereClause,
			YFCElement prevRecord, List<T> retList, int pageSize) {
		// keys and descending are parallel lists: descending.get(i) holds the direction of
		// keys.get(i).
		List<YFCEntityDBHome.Attribute> keys = new ArrayList<YFCEntityDBHome.Attribute>();
		List<Boolean> descending = new ArrayList<Boolean>();
		if (eOrderBy != null) {
			for (Iterator i = eOrderBy.getChildren(); i.hasNext();) {
				YFCElement eAttr = (YFCElement) i.next();
				// A child with a void Name, or one naming no attribute of the home, adds no key.
				YFCEntityDBHome.Attribute attr = YFCCommon.isVoid(eAttr.getAttribute("Name")) ? null
						: dbHome.getAttribute(eAttr.getAttribute("Name"));
				if (attr != null) {
					keys.add(attr);
					descending.add(Boolean.valueOf(eAttr.getBooleanAttribute("Desc")));
				}
			}
		}
		String orderBy = dbHome.getOrderByClause(ctx, eOrderBy);
		String[] pkNames = dbHome.getPrimaryKeyAttrNames();
		// pkNames may be null. Each name is looked up first as an attribute name and then as a
		// column name.
		for (int i = 0; pkNames != null && i < pkNames.length; i++) {
			YFCEntityDBHome.Attribute attr = dbHome.getAttribute(pkNames[i]);
			if (attr == null) {
				attr = dbHome.getAttributeForColumnName(pkNames[i]);
			}
			// A primary-key attribute already in the order by keeps the direction it was given and
			// is not added twice. Appended keys are ascending and extend orderBy with
			// ",<tableCode>.<column>", or with " ORDER BY " first when orderBy was void.
			if (attr != null && !keys.contains(attr)) {
				keys.add(attr);
				descending.add(Boolean.FALSE);
				orderBy += (YFCCommon.isVoid(orderBy) ? " ORDER BY " : ",") + dbHome.getTableCode() + "."
						+ attr.getColumnName();
			}
		}

		// The clone leaves the caller's builder untouched, since conditions and the order by are
		// appended to it.
		PLTQueryBuilder qb = queryBuilder.clone();
		ResultsetPaginator.appendCondition(qb, additionalWhereClause);
		// With no previous record there is no key condition, so the first page is read. Trace for
		// keys (A desc, B) and a previous record with A=5 and B=7: ((A < 5) OR (A = 5 AND B > 7)).
		if (prevRecord != null && !keys.isEmpty()) {
			// (k1 > v1) OR (k1 = v1 AND k2 > v2) OR ..., with < for descending keys.
			if (qb.hasQueryAdded()) {
				qb.appendAND();
			}
			qb.appendOpenParenthesis();
			for (int i = 0; i < keys.size(); i++) {
				if (i > 0) {
					qb.appendOR();
				}
				qb.appendOpenParenthesis();
				for (int j = 0; j <= i; j++) {
					YFCEntityDBHome.Attribute attr = keys.get(j);
					// Within group i, the keys before the last one must be equal. The last key
					// must be below the previous value when it is descending, or above it when it
					// is ascending.
					String op = (j < i) ? "EQ" : (descending.get(j).booleanValue() ? "LT" : "GT");
					// Dates are read as the homes read them; numbers are converted by the bind value.
					Object value = "YDate".equalsIgnoreCase(attr.getJavaType()) ? prevRecord.getYDateAttribute(attr.getName())
							: "YTimestamp".equalsIgnoreCase(attr.getJavaType()) ? prevRecord.getYTimestampAttribute(attr.getName())
							: prevRecord.getAttribute(attr.getName());
					// An attribute that is absent from the previous record is passed on as an
					// empty string.
					YFCEntityDBHome.addCondition(dbHome, qb, (value == null) ? "" : value, null, op,
							attr.getColumnName(), attr.getJavaType(), false, false, j > 0, "AND", null);
				}
				qb.appendCloseParenthesis();
			}
			qb.appendCloseParenthesis();
		}
		qb.appendOrderBy(orderBy);

		List rows = new ArrayList();
		// Reading always starts at row 0 because the key condition already skips the earlier rows.
		// The extra row beyond pageSize tells fill whether more pages follow.
		dbHome.listEntitiesWithWhereClausePS(ctx, qb, rows, 0, pageSize + 1, null, true);
		YFCPageData page = ResultsetPaginator.fill(rows, retList, pageSize);
		// Only a fetch without a previous record knows its position. Otherwise pageNumber and
		// startRowNumber keep whatever YFCPageData starts with.
		if (prevRecord == null) {
			page.isFirstPage = true;
			page.pageNumber = 1;
			page.startRowNumber = 0;
		}
		return page;
	}

	public <T extends YFCEntity> YFCPageData getByRowNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			String whereClause, String orderBy, String additionalWhereClause, List<T> retList,
			int startRowNum, int pageSize) {
		throw new UnsupportedOperationException("getByRowNumber");
	}

	public <T extends YFCEntity> YFCPageData getByRowNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			PLTQueryBuilder queryBuilder, String orderBy, String additionalWhereClause, List<T> retList,
			int startRowNum, int pageSize) {
		throw new UnsupportedOperationException("getByRowNumber");
	}

	public <T extends YFCEntity> YFCPageData getByPageNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			String whereClause, String orderBy, String additionalWhereClause, List<T> retList,
			int pageNumber, int pageSize) {
		throw new UnsupportedOperationException("getByPageNumber");
	}

	public <T extends YFCEntity> YFCPageData getByPageNumber(YFCDBContext ctx, YFCEntityDBHome dbHome,
			PLTQueryBuilder queryBuilder, String orderBy, String additionalWhereClause, List<T> retList,
			int pageNumber, int pageSize) {
		throw new UnsupportedOperationException("getByPageNumber");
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
}
