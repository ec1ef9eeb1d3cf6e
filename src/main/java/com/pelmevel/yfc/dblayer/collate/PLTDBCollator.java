package com.pelmevel.yfc.dblayer.collate;

import com.ibm.icu.util.ULocale;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * Writes the ORDER BY term of one column. This collator sorts in the database's own collation: the
 * column as it is, descending when asked.
 */
public class PLTDBCollator {

	public void formOrderBy(ULocale locale, StringBuilder buff, YFCEntityDBHome.Attribute attr, String column,
			boolean isAscending) {
		buff.append(column);
		if (!isAscending) {
			buff.append(" DESC");
		}
	}
}
