/*
 * Lists business process names by loading a lister class reflectively, so an absent class yields
 * an empty array instead of an error.
 */
package com.pelmevel.ycp.sys.admin;

import com.obbenor.woodstock.util.NameValuePairs;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.lang.reflect.Method;

public class BPTraceHelper {
	private static final YFCLogCategory cat = YFCLogCategory.instance(BPTraceHelper.class);

	public static String[] getBPList() {
		Class<?> clazz = null;

		try {
			clazz = Class.forName("com.obbenor.woodstock.ui.BPLister");
		} catch (ClassNotFoundException e) {
			cat.debug("BPLister is not available, returning empty BP list");
			return new String[0];
		}

		// Once the class is found, any failure in the lookup, instantiation, invocation or cast is
		// wrapped in a YFCException.
		try {
			Method meth = clazz.getMethod("getOptionListX", (Class[]) null);
			Object obj = clazz.newInstance();
			NameValuePairs pairs = (NameValuePairs) meth.invoke(obj, (Object[]) null);

			// Each slot takes the name of the pair at the same index.
			String[] ret = new String[pairs.numEntries()];
			for (int i = 0; i < ret.length; i++)
				ret[i] = pairs.getElement(i).getName();

			return ret;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
