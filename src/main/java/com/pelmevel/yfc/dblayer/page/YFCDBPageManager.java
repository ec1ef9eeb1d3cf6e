/*
 * Fetches one page of rows into retList through a paginator chosen by the Paginate element's
 * PaginationStrategy. getPage then picks one paging mode in a fixed order: StartRowNumber,
 * PageNumber, a PreviousPage child, a ReferenceData child, then page 1 or a previous-record read
 * with no record. The overloads differ in whether the paginator gets a where-clause string or a
 * PLTQueryBuilder; the element-based one builds the builder and forwards. getEmptyPage and
 * formPageOutput build and serialize YFCPageData.
 */
package com.pelmevel.yfc.dblayer.page;

import com.pelmevel.ycp.page.PageConfig;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCException;

import java.util.List;

public class YFCDBPageManager {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YFCDBPageManager.class);

	/**
	 * Gets the dB paginator.
	 * 
	 * @return the dB paginator
	 */
	private static YFCDBPaginator getDBPaginator(String strategy) {
		YFCDBPaginator paginator;

		// The literal is the receiver of equals, so a null strategy fails every test and reaches
		// the PLT3005 exception with the value attached.
		if ("RESULTSET".equals(strategy)) {
			paginator = new ResultsetPaginator();
		} else if ("ROWNUM".equals(strategy)) {
			paginator = new RowidPaginator();
		} else if ("NEXTPAGE".equals(strategy)) {
			paginator = new PrevRecordPaginator();
		} else {
			throw new YFCException("PLT3005", strategy);
		}

		return paginator;
	}
	
    /**
     * input must have a Paginate child, which isPaginationEnabled checks, because the forwarded
     * overload reads its attributes directly.
     */
    public static <T extends YFCEntity> YFCPageData getPage(
            YFCDBContext ctx,
            YFCEntityDBHome dbHome,
            YFCElement input,
            List<T> retList,
            String additionalWhereClause) {
        if(cat.isVerboseEnabled())
            cat.verbose("Input to getPage: " + YFCLogUtil.toString(input));
        // The builder is made from input before Paginate and OrderBy are read; the second verbose
        // log shows input after that step.
        PLTQueryBuilder queryBuilder = PLTQueryBuilderHelper.getPLTQueryBuilderObject(dbHome,ctx,input);       
        if(cat.isVerboseEnabled())
            cat.verbose("Input after dbHome.getWhereClauseNode(): " + YFCLogUtil.toString(input));
        YFCElement pageInfo = input.getChildElement("Paginate");
        YFCElement eOrderBy = input.getChildElement("OrderBy");
        if(cat.isVerboseEnabled())
        {
            cat.verbose("getPage: Paginate element: " + YFCLogUtil.toString(pageInfo));
        }
        if(cat.isVerboseEnabled())
        {
            cat.verbose("getPage: OrderBy element: " + YFCLogUtil.toString(eOrderBy));
        }
        return getPage(ctx, dbHome, retList, queryBuilder, pageInfo, eOrderBy,additionalWhereClause);
    }



	/**
	 * Same mode order and page bookkeeping as the PLTQueryBuilder overload, but the paginator
	 * receives a ready where-clause string.
	 */
	public static <T extends YFCEntity> YFCPageData getPage(
			YFCDBContext ctx,
			YFCEntityDBHome dbHome,
			List<T> retList,
			String whereClause,
			YFCElement pageInfo,
			YFCElement eOrderBy,
			String additionalWhereClause) {
		YFCPageData page = null;

		YFCDBPaginator paginator = getDBPaginator(pageInfo
				.getAttribute("PaginationStrategy"));
		// PageSize falls back to PageConfig's default. StartRowNumber defaults to -1, so
		// row-number paging is chosen only when the caller sets 0 or more.
		int pageSize = pageInfo.getIntAttribute("PageSize", PageConfig
				.getDefaultPageSize());
		int startRowNum = pageInfo.getIntAttribute("StartRowNumber", -1);

		// Order matters: a StartRowNumber of 0 or more wins even when PageNumber is set, and
		// PageNumber wins over PreviousPage and ReferenceData.
		if (paginator.supportsByRowNumber() && (startRowNum >= 0)) {
			String orderBy = dbHome
					.getOrderByClause(ctx, eOrderBy);

			page = paginator.getByRowNumber(ctx, dbHome,
			whereClause, orderBy,additionalWhereClause, retList, startRowNum,
					pageSize);
		} else if (paginator.supportsByPageNumber()
				&& pageInfo.hasAttribute("PageNumber")) {
			int pageNumber = pageInfo.getIntAttribute("PageNumber", 1);

			if (cat.isVerboseEnabled()) {
				cat.verbose("getPage2: pageNumber: " + pageNumber);
			}

			String orderBy = dbHome.getOrderByClause(ctx,
					eOrderBy);

			if (cat.isVerboseEnabled()) {
				cat.verbose("getPage2: orderBy: " + orderBy);
			}

			page = paginator.getByPageNumber(ctx, dbHome,
			whereClause, orderBy, additionalWhereClause,retList,
					pageNumber, pageSize);
		} else if (paginator.supportsByPrevRecord()
				&& (pageInfo.getChildElement("PreviousPage") != null)) {
			YFCElement ePrevPageHeader = pageInfo
					.getChildElement("PreviousPage");
			YFCElement prevRecord = null;
			int prevPageNum = -1;

			if (ePrevPageHeader != null) {
				prevRecord = ePrevPageHeader.getFirstChildElement();
				prevPageNum = ePrevPageHeader.getIntAttribute("PageNumber", -1);
			}

			page = paginator.getByPrevRecord(ctx, dbHome,
			whereClause, eOrderBy, additionalWhereClause,prevRecord, retList,
					pageSize);

			// The new page number follows the previous one: PreviousPage PageNumber="2" gives page
			// 3, and "0" gives page 1 with isFirstPage set. Without that attribute the paginator's
			// own number stands.
			if (prevPageNum >= 0) {
				page.pageNumber = prevPageNum + 1;

				if (page.pageNumber == 1) {
					page.isFirstPage = true;
				}
			}

			// An empty result still counts as valid when it is page 1.
			if ((retList.size() > 0) || (page.pageNumber == 1)) {
				page.isValidPage = true;
			}
		} else if (paginator.supportsByReferenceData()
				&& (pageInfo.getChildElement("ReferenceData") != null)) {
			// Only the first child of ReferenceData is handed to the paginator.
			YFCElement eRefData = pageInfo.getChildElement("ReferenceData")
					.getFirstChildElement();
			String orderBy = dbHome.getOrderByClause(ctx,
					eOrderBy);
			page = paginator.getByReferenceData(ctx, dbHome,
			whereClause, orderBy,additionalWhereClause, eRefData, retList,
					pageSize);
		} else if (paginator.supportsByPageNumber()) {
			String orderBy = dbHome.getOrderByClause(ctx,
					eOrderBy);

			if (cat.isVerboseEnabled()) {
				cat
						.verbose("getPage3: pageNumber missing in pageInfo, defaulting it to 1.");
				cat.verbose("getPage3: orderBy: " + orderBy);
			}

			page = paginator.getByPageNumber(ctx, dbHome,
			whereClause, orderBy, additionalWhereClause,retList, 1,
					pageSize);
		} else if (paginator.supportsByPrevRecord()) {
			// With no PreviousPage, a previous-record paginator reads from the start with a null
			// record.
			page = paginator.getByPrevRecord(ctx, dbHome,
			whereClause, eOrderBy, additionalWhereClause,null, retList,
					pageSize);

			if ((retList.size() > 0) || (page.pageNumber == 1)) {
				page.isValidPage = true;
			}
		}

		// page is null here when no branch matched, which needs a paginator supporting neither
		// page-number nor previous-record paging, or when the chosen paginator returned null.
		if (page == null) {
			throw new YFCException("Unable to find a page of data");
		}

		return page;
	}

	/**
	 * Identical mode order to the where-clause overload; here the paginator receives the
	 * PLTQueryBuilder.
	 */
	public static <T extends YFCEntity> YFCPageData getPage(YFCDBContext ctx,
			YFCEntityDBHome dbHome,
			List<T> retList,
			PLTQueryBuilder pltQueryBuilder, YFCElement pageInfo,
			YFCElement eOrderBy, String additionalWhereClause) {
		YFCPageData page = null;

		YFCDBPaginator paginator = getDBPaginator(pageInfo
				.getAttribute("PaginationStrategy"));
		int pageSize = pageInfo.getIntAttribute("PageSize", PageConfig
				.getDefaultPageSize());
		int startRowNum = pageInfo.getIntAttribute("StartRowNumber", -1);

		if (paginator.supportsByRowNumber() && (startRowNum >= 0)) {
			String orderBy = dbHome
					.getOrderByClause(ctx, eOrderBy);
			page = paginator.getByRowNumber(ctx, dbHome, pltQueryBuilder,
					orderBy,additionalWhereClause, retList, startRowNum, pageSize);
		} else if (paginator.supportsByPageNumber()
				&& pageInfo.hasAttribute("PageNumber")) {
			int pageNumber = pageInfo.getIntAttribute("PageNumber", 1);
			String orderBy = dbHome.getOrderByClause(ctx,
					eOrderBy);
			page = paginator.getByPageNumber(ctx, dbHome, pltQueryBuilder,
					orderBy,additionalWhereClause, retList, pageNumber, pageSize);
		} else if (paginator.supportsByPrevRecord()
				&& (pageInfo.getChildElement("PreviousPage") != null)) {
			YFCElement ePrevPageHeader = pageInfo
					.getChildElement("PreviousPage");
			YFCElement prevRecord = null;
			int prevPageNum = -1;

			if (ePrevPageHeader != null) {
				prevRecord = ePrevPageHeader.getFirstChildElement();
				prevPageNum = ePrevPageHeader.getIntAttribute("PageNumber", -1);
			}

			page = paginator.getByPrevRecord(ctx, dbHome, pltQueryBuilder,
					eOrderBy,additionalWhereClause, prevRecord, retList, pageSize);

			if (prevPageNum >= 0) {
				page.pageNumber = prevPageNum + 1;

				if (page.pageNumber == 1) {
					page.isFirstPage = true;
				}
			}

			if ((retList.size() > 0) || (page.pageNumber == 1)) {
				page.isValidPage = true;
			}
		} else if (paginator.supportsByReferenceData()
				&& (pageInfo.getChildElement("ReferenceData") != null)) {
			YFCElement eRefData = pageInfo.getChildElement("ReferenceData")
					.getFirstChildElement();
			String orderBy = dbHome.getOrderByClause(ctx,
					eOrderBy);
			page = paginator.getByReferenceData(ctx, dbHome, pltQueryBuilder,
					orderBy,additionalWhereClause, eRefData, retList, pageSize);
		} else if (paginator.supportsByPageNumber()) {
			String orderBy = dbHome.getOrderByClause(ctx,
					eOrderBy);
			page = paginator.getByPageNumber(ctx, dbHome, pltQueryBuilder,
					orderBy,additionalWhereClause, retList, 1, pageSize);
		} else if (paginator.supportsByPrevRecord()) {
			page = paginator.getByPrevRecord(ctx, dbHome, pltQueryBuilder,
					eOrderBy,additionalWhereClause, null, retList, pageSize);

			if ((retList.size() > 0) || (page.pageNumber == 1)) {
				page.isValidPage = true;
			}
		}

		if (page == null) {
			throw new YFCException("Unable to find a page of data");
		}

		return page;
	}

	/**
	 * True exactly when a Paginate child exists, which every getPage overload needs.
	 */
	public static boolean isPaginationEnabled(YFCElement inputRoot) {
		return ((inputRoot.getChildElement("Paginate") != null) ? true : false);
	}

	/**
	 * Describes a single valid page 1 starting at row 0. pageSize comes from Paginate's PageSize
	 * and stays -1 when inputRoot, Paginate or the attribute is absent.
	 */
	public static YFCPageData getEmptyPage(YFCElement inputRoot) {
		YFCPageData pageData = new YFCPageData();

		pageData.isFirstPage = true;
		pageData.isLastPage = true;
		pageData.isValidPage = true;
		pageData.pageNumber = 1;
		pageData.startRowNumber = 0;

		YFCElement ePageData = (inputRoot == null) ? null : inputRoot
				.getChildElement("Paginate");

		if (ePageData != null) {
			pageData.pageSize = ePageData.getIntAttribute("PageSize", -1);
		}

		return pageData;
	}

	/**
	 * Builds PageData from page, corrects some attributes and stamps it with the database date
	 * from ctx. It then inserts PageData as the first child of parentElem and returns parentElem.
	 */
	public static YFCElement formPageOutput(YFCDBContext ctx, YFCPageData page,
			YFCDocument doc, YFCElement parentElem) {
		YFCElement pageData = doc.createElement("PageData");
		pageData.setAttribute("IsFirstPage", page.isFirstPage);
		pageData.setAttribute("IsLastPage", page.isLastPage);
		pageData.setAttribute("IsValidPage", page.isValidPage);
		pageData.setAttribute("PageNumber", page.pageNumber);
		pageData.setAttribute("StartRowNumber", page.startRowNumber);
		pageData.setAttribute("PageSize", page.pageSize);

		// An unknown start row is derived as (pageNumber - 1) * pageSize: page 3 of size 20 gives
		// 40, and page 1 gives 0.
		if ((page.startRowNumber < 0) && (page.pageNumber > 0)
				&& (page.pageSize >= 0)) {
			pageData.setAttribute("StartRowNumber",
					page.pageNumber * page.pageSize - page.pageSize);
		}

		// On the last page its number is also the page count, so last page 5 gives
		// TotalNumberOfPages 5.
		if (page.isLastPage && (page.pageNumber > 0)) {
			pageData.setAttribute("TotalNumberOfPages", page.pageNumber);
		}

		// An unknown page number with start row 0 is reported as first page, number 1.
		if ((page.pageNumber < 0) && (page.startRowNumber == 0)) {
			pageData.setAttribute("PageNumber", 1L);
			pageData.setAttribute("IsFirstPage", true);
		}

		pageData.setAttribute("GeneratedOn", ctx.getDBDate());
		// Inserting before the current first child puts PageData ahead of any existing children.
		parentElem.insertBefore(pageData, parentElem.getFirstChild());

		return parentElem;
	}
}
