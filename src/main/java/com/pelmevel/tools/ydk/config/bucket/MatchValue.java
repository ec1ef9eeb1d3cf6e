/*
 * Holds one attribute to match, with its name on the parent side, its name on the child side and
 * the expected value.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.yfc.util.YFCCommon;

public class MatchValue {

	private final String parentName;
	private final String childName;
	private final Object val;

	public MatchValue(String parentName, String childName, Object val) {
		this.parentName = parentName;
		this.childName = childName;
		this.val = val;
	}

	String getParentName() { return this.parentName; }
	String getChildName() { return this.childName; }
	Object getValue() { return this.val; }
	/**
	 * Shows "x = 5" when both names are equal, and "p/c = 5" otherwise.
	 */
	public String toString() {
		if(YFCCommon.equals(parentName, childName)) {
			return childName + " = " + val;
		} else {
			return parentName + "/" + childName + " = " + val;
		}
	}
}
