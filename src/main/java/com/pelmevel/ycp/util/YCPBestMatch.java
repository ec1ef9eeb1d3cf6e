/*
 * Ranks database entities against best match criteria. The criteria are sorted by ascending
 * priority, and each entity is scored by the current evaluator. Entities scoring above zero are
 * kept with the score stored as a string attribute. The kept entities are then sorted by that
 * attribute in descending order through this class's own compare.
 */
package com.pelmevel.ycp.util;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCDoubleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Class : YCPBestMatch Description: Purpose : Provides basic framework for a
 * best match logic
 */
public class YCPBestMatch implements Comparator {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPBestMatch.class);

	private int MAX_VALUE = YCPBestMatchCriteria.YCP_MAX_VALUES_BEST_MATCH;

	/**
	 * Key under which each kept entity's marks are stored; compare reads it back, so it works only
	 * on entities already scored.
	 */
	private static String ATTRIBUTE_NAME = "YCPBestMatch.Priority";
	
	private YCPMatchEvaluator _evaluator;

	public YCPBestMatch() {
		_evaluator = new YCPMatchEvaluatorImpl();
	}

	/**
	 * Set a custom match evaluator implementation.
	 * 
	 * @param evaluator
	 */
	public void setMatchEvaluator(YCPMatchEvaluator evaluator) {
		this._evaluator = evaluator;
	}
	
	
	public void setSourcingMatchEvaluator(){
		_evaluator = new YCPSourcingMatchEvaluatorImpl();
	}

	public List getSortedListForBestMatchCriteria(List dbList,
			List criteriaList) {

		YCPBestMatchCriteriaComparator oComparator = new YCPBestMatchCriteriaComparator();
		// Sorts the caller's list in place so lower priority numbers come first; the evaluators
		// give earlier criteria more weight.
		Collections.sort(criteriaList, oComparator);

		List sortedList = new ArrayList();
		Iterator i = dbList.iterator();

		while (i.hasNext()) {

			YFCEntity obj = (YFCEntity) i.next();
			double iMarks = assignMarks(obj, criteriaList, _evaluator);

			if (YFCLogUtil.isVerboseEnabled())
				cat.verbose("Marks Assigned For record with key : "
						+ (String) obj.getKey() + " :  is : " + iMarks);

			// Zero marks mean no match, so such entities are left out of the result.
			if (iMarks > 0) {

				sortedList.add(obj);
				obj.setAttribute(ATTRIBUTE_NAME, String.valueOf(iMarks));
			}

		}
		if (sortedList.size() > 0)
			Collections.sort(sortedList, this);
		return sortedList;
	}
	
	/**
	 * This method evaluates marks for a db object using the YCPMatchEvaluator.
	 * @param obj
	 * @param criteriaList
	 * @param evaluator
	 * @return the marks assigned to the object
	 */
	private double assignMarks(YFCEntity obj, List criteriaList, YCPMatchEvaluator evaluator) {
		if(evaluator==null)
			evaluator = new YCPMatchEvaluatorImpl();
		return evaluator.assignMarks(obj, criteriaList);	
	}

	public int compare(Object arg1, Object arg2) {

		String temp1 = (String) ((YFCEntity) arg1)
				.getAttribute(ATTRIBUTE_NAME);

		String temp2 = (String) ((YFCEntity) arg2)
				.getAttribute(ATTRIBUTE_NAME);

		double marks1 = Double.parseDouble(temp1);
		double marks2 = Double.parseDouble(temp2);

		// To sort in descending order
		if (YFCDoubleUtils.greaterThan(marks1, marks2)) {
			return -1;
		} else if (YFCDoubleUtils.equals(marks1, marks2)) {
			return 0;
		} else {
			return 1;
		}
	}

}
