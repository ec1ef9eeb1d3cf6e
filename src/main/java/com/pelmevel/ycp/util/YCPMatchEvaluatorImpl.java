/*
 * Requires every criterion to match and makes earlier criteria outweigh later ones by packing one
 * decimal digit group per criterion into one number.
 */
package com.pelmevel.ycp.util;

import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.Iterator;
import java.util.List;

public class YCPMatchEvaluatorImpl implements YCPMatchEvaluator {
	public double assignMarks(YFCEntity obj, List sortedCriteriaList){
		double marks = 0;
		
		int nPowerOfTen = 0;

		Iterator i = sortedCriteriaList.iterator();

		while (i.hasNext()) {

			YCPBestMatchCriteria oCriteria = (YCPBestMatchCriteria) i.next();

			if (oCriteria.getPossibleValues().size() > nPowerOfTen) {

				nPowerOfTen = oCriteria.getPossibleValues().size();
			}
		}

		if (nPowerOfTen > 0) {

			// Counts the decimal digits of the largest possible-values list: a largest list of 12
			// gives a multiple of 100; no values give 10.
			nPowerOfTen = (int) Math.floor(Math.log(nPowerOfTen)
					/ Math.log(10) + 1);
		}

		else {

			nPowerOfTen = 1;
		}

		int nShiftingMultiple = (int) Math.pow(10, nPowerOfTen);

		for (Iterator criteriaIterator = sortedCriteriaList.iterator(); criteriaIterator
				.hasNext();) {

			YCPBestMatchCriteria oCriteria = (YCPBestMatchCriteria) criteriaIterator
					.next();

			// For each criteria get it's valid possible values and match it with
			// the attribute value of the DB Object

			List possibleValuesList = oCriteria.getPossibleValues();

			boolean bMatchFound = false;

			for (int j = 0; j < possibleValuesList.size(); j++) {

				String sValue = (String) possibleValuesList.get(j);

				Object o = obj.getValue(oCriteria.getAttributeName());
				
				String sObjValue = null;
				if( o instanceof String) {
					sObjValue = (String) o;
				} else if( o instanceof YDate ) {
					sObjValue = ((YDate)o).getString();
				}
				
				if (YFCUtils.equals(sObjValue, sValue)) {
					
					bMatchFound = true;
					// Lists of 3 and 2 values with multiple 10, matching the first value then the
					// second, give 3×10+1 = 31.
					marks = (marks * nShiftingMultiple)
							+ (possibleValuesList.size() - j);

				}
			}
			// A criterion with no matching value makes the whole score 0.
			if (!bMatchFound)
				return 0;
		}
		return marks;
	}
		
}
