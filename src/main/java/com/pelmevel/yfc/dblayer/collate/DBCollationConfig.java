package com.pelmevel.yfc.dblayer.collate;

import com.ibm.icu.util.ULocale;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * Chooses the collator for a locale-sensitive ORDER BY. The database sorts in the collation it was
 * created with, so every table and locale gets the database collator.
 */
public class DBCollationConfig {

	private static final PLTDBCollator DATABASE_COLLATOR = new PLTDBCollator();

	public static PLTDBCollator getCollator(YFCDBContext ctx, YFCEntityDBHome home, ULocale locale) {
		return DATABASE_COLLATOR;
	}
}
