/*
 * Contract for scoring an entity against sorted match criteria.
 */
package com.pelmevel.ycp.util;

import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

public interface YCPMatchEvaluator {

	public double assignMarks(YFCEntity obj, List sortedCriteriaList);	

}
