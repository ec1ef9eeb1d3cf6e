package com.pelmevel.yfc.dblayer.page;

/**
 * The "ROWNUM" strategy. Derby has no row ids or row-number pseudo column, so this pages the
 * same way as ResultsetPaginator: the home's list query, skipping the rows before the page.
 */
public class RowidPaginator extends ResultsetPaginator {
}
