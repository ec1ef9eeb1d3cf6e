package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

/**
 * The number of this JVM instance, one or two digits, that keys carry when
 * SUFFIX_KEY_WITH_INSTANCE_NO is on. It is read from the INSTANCE_NO property once.
 */
public class YFCInstanceNoLoader {
	private static volatile String instanceNo;

	public static String getInstanceNo() {
		if (instanceNo == null) {
			String no = YFCConfigurator.getInstance().getProperty("INSTANCE_NO");
			no = no == null ? "" : no.trim();
			if (!no.matches("[0-9]{1,2}")) {
				YFCException ex = new YFCException("INSTANCE_NO must be one or two digits when keys carry the instance number");
				ex.setAttribute("INSTANCE_NO", no);
				throw ex;
			}
			instanceNo = no;
		}
		return instanceNo;
	}
}
