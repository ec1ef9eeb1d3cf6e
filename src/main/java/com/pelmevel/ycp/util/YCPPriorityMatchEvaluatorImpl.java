/*
 * Scores an entity by list position: the criterion at 1-based position i among n carries base
 * 2^(n-i)×1000. A match adds that base plus a share of the gap to the next base, larger for values
 * earlier in its list. An unmatched criterion adds nothing instead of cancelling the score.
 */
package com.pelmevel.ycp.util;

import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;

import java.util.Iterator;
import java.util.List;

public class YCPPriorityMatchEvaluatorImpl implements YCPMatchEvaluator {
	private static YFCLogCategory cat = YFCLogCategory
	.instance(YCPBestMatch.class);
	
	private int MAX_VALUE = YCPBestMatchCriteria.YCP_MAX_VALUES_BEST_MATCH;
	
	private static String ATTRIBUTE_NAME = "YCPBestMatch.Priority";
	
	public double assignMarks(YFCEntity obj,List criteriaList){
		double totalMarks = 0;
		double eachCriteriaMarks;
		int iPriority=1;
		int basefactor,previousBase;
		/* Logic of priority match using
		 * base = ( 2^(criteriaList.size()-iPriority) ) * 1000
		 */
		for(Iterator i=criteriaList.iterator(); i.hasNext();)
		{
			YCPBestMatchCriteria criteria = (YCPBestMatchCriteria) i.next();
			// A priority of 0 is rewritten to 1 on the caller's criterion; the priority itself
			// never enters the formula.
			if(criteria.getAttributePriority() == 0)
				criteria.setAttributePriority(1);
			cat.debug("iPriority"+iPriority);
			cat.debug("criteriaList.size():"+criteriaList.size());
			int base = (int)Math.pow(2,(criteriaList.size() - iPriority)) * 1000;
			cat.debug("base:"+base);
			// The int cast applies before multiplying, so for the last criterion 2^-1 truncates to
			// 0 and previousBase is 0.
			previousBase = (int)Math.pow(2,(criteriaList.size() - (iPriority+1))) * 1000;
			cat.debug("previousBase:"+previousBase);
			eachCriteriaMarks = 0;
			List possibleValuesList=criteria.getPossibleValues();
			for (int j = 0; j < possibleValuesList.size(); j++) {
				
				String sValue = (String) possibleValuesList.get(j);

				if( YFCUtils.equals((String)obj.getValue(criteria.getAttributeName()), sValue))
				{
					cat.debug("Attribute:"+criteria.getAttributeName()+
							  ":Value:"+sValue);
					basefactor = base-previousBase;
					cat.debug("baseFactor:"+basefactor);
					// With n = 2 and a 4-value list matched at index 1, the first criterion adds
					// 2000 + 0.75×1000 = 2750.
					double criteriaFactor = (double)(possibleValuesList.size()-j)/(double)possibleValuesList.size();
					cat.debug("criteriaFactor:"+criteriaFactor);
					eachCriteriaMarks = criteriaFactor*basefactor;
					break;
				}
			}
			if(YFCDoubleUtils.greaterThan(eachCriteriaMarks,0))
			{	
				totalMarks += base+eachCriteriaMarks;
				cat.debug("Total Marks for attribute:"+criteria.getAttributeName()+":"+eachCriteriaMarks);
			}	
			iPriority++;
		}
		cat.debug("Total Marks for record:"+totalMarks);
		return totalMarks;
	}
		
	
}
