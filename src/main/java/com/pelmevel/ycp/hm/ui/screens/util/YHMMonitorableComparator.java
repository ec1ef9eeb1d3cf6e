package com.pelmevel.ycp.hm.ui.screens.util;

import java.util.Comparator;

/**
 * This comparator is intended to be used to sort lists of objects which 
 * implement YCPMonitorable.  It will sort the list by using a string 
 * comparison of their names.  The purpose of the comparator is to cause 
 * the "UNGROUPED" group to appear last in the list all other things being equal.
 *
 */
public class YHMMonitorableComparator implements Comparator {


	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */

	public int compare(Object compareTo, Object compareThis){
	
		String compareToName = ((YHMMonitorable)compareTo).getName();
		String compareThisName = ((YHMMonitorable)compareThis).getName();
		
		// "UNGROUPED", matched exactly and case-sensitively, sorts after every other name. Other
		// names use String.compareTo, and a null name throws NullPointerException.
		if (compareToName.equals("UNGROUPED")){
			return compareThisName.equals("UNGROUPED") ? 0 : 1;
		}else if (compareThisName.equals("UNGROUPED")){
			return -1;
		}else{
			return compareToName.compareTo(compareThisName);
		}		
	}
}
