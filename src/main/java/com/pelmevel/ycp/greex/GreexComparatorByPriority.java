/*
 * Orders GreexPolicy or GreexRule objects by ascending priority, and Strings by natural order, so
 * sorting puts lower priority numbers first. Pairs of mixed or other types compare as equal.
 */
package com.pelmevel.ycp.greex;

import com.pelmevel.ycp.greex.model.GreexRule;
import com.pelmevel.ycp.greex.policy.GreexPolicy;

import java.util.Comparator;

/**
 * Class to make comparison on the basis of priority
 */
public class GreexComparatorByPriority implements Comparator {

	/* Priority here is priority of GreexPolicy and GreexRule objects */
	public int compare(Object o1, Object o2) {
		if( o1 instanceof GreexPolicy && o2 instanceof GreexPolicy) {
			int o1Priority = ((GreexPolicy)o1).getPriority();
			int o2Priority = ((GreexPolicy)o2).getPriority();
			// Difference of priorities: 1 against 5 gives -4, so the priority-1 object sorts
			// first.
			return (o1Priority - o2Priority);
		} else if( o1 instanceof GreexRule && o2 instanceof GreexRule) {
			int o1Priority = ((GreexRule)o1).getPriority();
			int o2Priority = ((GreexRule)o2).getPriority();
			return (o1Priority - o2Priority);
		} else if( o1 instanceof String && o2 instanceof String) {
			return ((String)o1).compareTo(o2.toString());
		} else {
			// Mixed or unrecognised types are treated as equal.
			return 0;
		}
	}
	
	/**
	 * Reports inequality for every object, itself included.
	 */
	public boolean equals(Object obj) {
		return false;
	}
}
