package com.pelmevel.ycp.util;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Class : YCPBestMatchCriteria Description: Purpose : Mechanism by which to
 * define the criteria for a best match logic
 */
public class YCPBestMatchCriteria {
	/**
	 * Public, static and not final, so any code can change it at run time.
	 */
	public static int YCP_MAX_VALUES_BEST_MATCH = 100;

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPBestMatchCriteria.class);

	private String sAttributeName;

	/**
	 * Order matters: evaluators rank earlier values higher. setPossibleValues stores the caller's
	 * list itself.
	 */
	private List sPossibleValues = new ArrayList();

	/**
	 * Defaults to 1. Lower numbers sort first and weigh most.
	 */
	private int attributePriority = 1;

	public YCPBestMatchCriteria() {
	}

	public String toString() {
		// Name and priority are joined with no separator, e.g. "Region2".
		return sAttributeName + attributePriority;
	}

	// Methods to set and get attribute name

	public String getAttributeName() {
		return sAttributeName;
	}

	public void setAttributeName(String name) {
		sAttributeName = name;
	}

	// Methods to set and get possible values

	public List getPossibleValues() {
		return sPossibleValues;
	}

	public void setPossibleValues(List values) {
		sPossibleValues = values;
	}

	public void appendPossibleValues(String value) {
		sPossibleValues.add(value);
	}

	public int getAttributePriority() {
		return attributePriority;
	}

	public void setAttributePriority(int priority) {
		this.attributePriority = priority;
	}

}
