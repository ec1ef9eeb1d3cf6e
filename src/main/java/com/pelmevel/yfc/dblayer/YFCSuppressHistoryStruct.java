package com.pelmevel.yfc.dblayer;

/**
 * Passed to the "YFCEntityDBHome.EP_SUPPRESS_HISTORY" extensions: the DB method about to run on a
 * history home. An extension sets suppressHistory to skip it.
 */
public class YFCSuppressHistoryStruct {
	public final String method;
	public final YFCEntityDBHome home;
	public boolean suppressHistory;

	public YFCSuppressHistoryStruct(String method, YFCEntityDBHome home, boolean suppressHistory) {
		this.method = method;
		this.home = home;
		this.suppressHistory = suppressHistory;
	}
}
