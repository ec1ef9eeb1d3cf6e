package com.pelmevel.ycp.hm.ui.screens.util;

import com.pelmevel.ycp.hm.ui.screens.dao.YHMAgentIntegrationServerModel;

import java.util.Comparator;

/**
 * This comparator is intended to be used to sort lists of 
 * YHMAgentIntegrationServerModel objects.  Entries of sorting type 0 are 
 * placed before entries of any other sorting type; entries of the same 
 * sorting type (0 or 1) are ordered by a string comparison of their names.
 *
 */
public class YHMAgentIntegrationServerMonitorableComparator implements java.util.Comparator {
	
	/**
	 * Sorting type 0 comes before type 1. Within one type, names compare with String.compareTo,
	 * which is case-sensitive, and a null name throws.
	 */
	public int compare(Object compareTo, Object compareThis){
		
		YHMAgentIntegrationServerModel compareToMonObj = (YHMAgentIntegrationServerModel)compareTo;
		String compareToName = compareToMonObj.getName();
		YHMAgentIntegrationServerModel compareThisMonObj = (YHMAgentIntegrationServerModel)compareThis;
		String compareThisName = compareThisMonObj.getName();
		
		if(compareToMonObj.getSortingType() == 0 && compareThisMonObj.getSortingType() == 0){
			return compareToName.compareTo(compareThisName);
		}else if(compareToMonObj.getSortingType() == 1 && compareThisMonObj.getSortingType() == 1){
			return compareToName.compareTo(compareThisName);
		}else if(compareToMonObj.getSortingType() == 0 && compareThisMonObj.getSortingType() == 1){
			return -1;
		}else{
			return 1;
		}	
	}
	
}
