/*
 * Provides shortcuts for PLTQueryBuilder: createPLTQueryBuilder makes a builder that puts " WHERE
 * " before non-empty conditions, and the WithoutWhere variant one that does not.
 * getPLTQueryBuilderObject turns an input element into a bound where clause through the home and
 * YFCQueryBuilder.
 */
package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

public class PLTQueryBuilderHelper {
	private static YFCLogCategory cat = YFCLogCategory.instance(PLTQueryBuilderHelper.class);

	public static PLTQueryBuilder createPLTQueryBuilder() {
		return new PLTQueryBuilder(true);
	}

	public static PLTQueryBuilder createPLTQueryBuilderWithoutWhere() {
		return new PLTQueryBuilder(false);
	}

	/** The where clause the home builds from the input element, with its bind values. */
	public static PLTQueryBuilder getPLTQueryBuilderObject(YFCEntityDBHome dbHome, YFCDBContext ctx, YFCElement input) {
		return new YFCQueryBuilder().getWhereClausePS(dbHome.getWhereClauseNodePS(ctx, input));
	}

	public static void log(String message) {
		if (cat.isVerboseEnabled()) {
			cat.verbose(message);
		}
	}

	/**
	 * Checking the level first skips building the joined message when verbose logging is off.
	 */
	public static void log(String source, String message) {
		if (cat.isVerboseEnabled()) {
			cat.verbose(source + ": " + message);
		}
	}
}
