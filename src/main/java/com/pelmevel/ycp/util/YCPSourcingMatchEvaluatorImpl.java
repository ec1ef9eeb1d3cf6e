package com.pelmevel.ycp.util;

import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDoubleUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the YCPMatchEvaluator
 * interface to rate the best match of two objects, one with another.
 * While the implementation is on the basis of the priority and
 * the order of values defined for the attributes in the criteria list
 */
public class YCPSourcingMatchEvaluatorImpl implements YCPMatchEvaluator
{
    private static YFCLogCategory cat = YFCLogCategory.instance(YCPBestMatch.class);
    private int MAX_VALUE = YCPBestMatchCriteria.YCP_MAX_VALUES_BEST_MATCH;
    private static String ATTRIBUTE_NAME = "YCPBestMatch.Priority";

    public YCPSourcingMatchEvaluatorImpl()
    {
    }

    /**
     * Assigns marks for an object based on the preferences
     * defined.
     * @param obj YFCEntity <br> The marks to be assigned for this object
     * are determined based on the preferences defined.
     * @param criteriaList List <br> A collection of instances of
     * YCPBestMatchCriteria class. The priority
     * and the order of values defined in the instances of this
     * class for all the attributes determines
     * the marks to be awarded for this object
     */
    @Override
    public double assignMarks(YFCEntity obj, java.util.List criteriaList)
    {
        double totalMarks = 0.0;
        int iPriority = 1;
        /** iterate through all criteria
         *  objects in the collection
         */
        Iterator i = criteriaList.iterator();
        while(i.hasNext())
        {
            YCPBestMatchCriteria criteria = (YCPBestMatchCriteria)i.next();
            /** If the criteria does not have Priority attribute,
             *  one should get a default priority
             */
            if(criteria.getAttributePriority() == 0)
            {
                criteria.setAttributePriority(1);
            }
            /** Criteria earlier in the list get a higher base,
             *  so their matches take preference.
             */
            cat.debug("iPriority" + iPriority);
            cat.debug("criteriaList.size():" + criteriaList.size());

            int base = ((int)Math.pow(2, criteriaList.size() - iPriority)) * 1000;
            cat.debug("base:" + base);
            int previousBase = ((int)Math.pow(2, criteriaList.size() - (iPriority + 1))) * 1000;
            cat.debug("previousBase:" + previousBase);

            double eachCriteriaMarks = 0.0;
            List possibleValuesList = criteria.getPossibleValues();

            for(int j=0; j < possibleValuesList.size(); j++)
            {
                String sValue = (String)possibleValuesList.get(j);
                if(YFCUtils.equals((String)obj.getValue(criteria.getAttributeName()),sValue))
                {
                    cat.debug("Attribute:" +  criteria.getAttributeName() + ":Value:" + sValue);
                    int baseFactor = base - previousBase;
                    cat.debug("baseFactor:" + baseFactor);
                    double criteriaFactor = (double)(possibleValuesList.size() - j) / possibleValuesList.size();
                    cat.debug("criteriaFactor:" + criteriaFactor);
                    eachCriteriaMarks = baseFactor * criteriaFactor;
                    break;
                }
            }
            if(YFCDoubleUtils.greaterThan(eachCriteriaMarks ,0.0))
            {
                totalMarks += base + eachCriteriaMarks;
                cat.debug("Total Marks for attribute:" +  criteria.getAttributeName() + ":" + eachCriteriaMarks);
            }
            iPriority++;
        }
        cat.debug("Total Marks for record:" +  totalMarks);
        return totalMarks;
    }


}
