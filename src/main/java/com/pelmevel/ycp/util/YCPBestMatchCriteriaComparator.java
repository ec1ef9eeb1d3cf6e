package com.pelmevel.ycp.util;

import java.util.Comparator;

/**
 * Class : YCPBestMatchCriteriaComparator Description: Purpose : Used to
 * compare the priority of attributes for the best match logic.
 */

public class YCPBestMatchCriteriaComparator implements Comparator {

	/**
	 * Ascending priority, so criteria with lower numbers come first.
	 */
	public int compare(Object arg1, Object arg2) {

		int p1 = ((YCPBestMatchCriteria) arg1).getAttributePriority();
		int p2 = ((YCPBestMatchCriteria) arg2).getAttributePriority();

		if (p1 > p2) {
			return 1;
		} else if (p1 == p2) {
			return 0;
		} else {
			return -1;
		}
	}

}
