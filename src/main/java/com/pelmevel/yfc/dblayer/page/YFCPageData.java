/*
 * Mutable page state returned by the paginators and read by YFCDBPageManager; the int fields start
 * at -1, meaning not yet known, which formPageOutput tests before deriving values.
 */
package com.pelmevel.yfc.dblayer.page;

public class YFCPageData {

	public boolean isValidPage;

	public boolean isFirstPage;

	public boolean isLastPage;

	public int startRowNumber = -1;

	public int pageNumber = -1;

	public int pageSize = -1;

	/**
	 * Overridden toString() method. Useful for debugging purpose.
	 * 
	 * @return String format of all member variables.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("isValidPage: " + this.isValidPage + "\n");
		sb.append("isFirstPage: " + this.isFirstPage + "\n");
		sb.append("isLastPage: " + this.isLastPage + "\n");
		sb.append("startRowNumber: " + this.startRowNumber + "\n");
		sb.append("pageNumber: " + this.pageNumber + "\n");
		sb.append("pageSize: " + this.pageSize);

		return sb.toString();
	}
}
