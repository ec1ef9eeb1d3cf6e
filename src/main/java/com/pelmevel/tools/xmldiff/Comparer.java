/*
 * Walks two ascending-sorted lists of strings in step, like a merge. Rows found only in list2 are
 * reported to the callback as inserted, and rows found only in list1 as deleted. The method
 * returns true only when nothing was reported. Before each comparison, a ='REQUIRED' value is
 * rewritten to ='', so a required marker matches an empty value.
 */
package com.pelmevel.tools.xmldiff;

import java.util.List;

public class Comparer {
    
    String requiredValue = "='REQUIRED'";
    String emptyValue="=''";
    
     /**
      * Replaces only the first occurrence of the pattern. For example, "A/x='REQUIRED'" becomes
      * "A/x=''". Text without the pattern is returned unchanged.
      */
     public String replace(String str, String pattern, String replace) {
        int e = 0;
	if( (e = str.indexOf(pattern)) >= 0 ) {
	    return str.substring(0, e) + replace + str.substring(e+ pattern.length());
	}
        return str;
    }
    /**
     * loop2start is the cursor into list2, and it only moves forward. Example: list1 [a,c] and
     * list2 [b,c]. First, a<b, so a is deleted. Next, c>b, so b is inserted, then c=c matches and
     * the cursor reaches the end. The method returns false.
     */
    boolean compare(List list1, List list2, ComparerCallback callback) {
        Object row1 = null;
        Object row2 = null;
        boolean b=true;
        int rowsList1 = list1.size();
        int rowsList2 = list2.size();
        int p = 0;
        int loop1start = 0;
        int loop2start = 0;
        for (int i = 0; i < rowsList1; ++i) {
            row1 = list1.get(i);
            for (int k = loop2start; k < rowsList2; ++k) {
                row2 = list2.get(k);
                int compare;
                // Rows are cast to String whatever the callback is, and the rewritten REQUIRED
                // text is what the callback receives.
                String v1 = (String)row1;
                String v2 = (String)row2;
                // REQUIRED values are compared as empty values
                if(v1.indexOf(requiredValue)>=0)
                    row1 = replace(v1,requiredValue,emptyValue);
                if(v2.indexOf(requiredValue)>=0)
                    row2 = replace(v2,requiredValue,emptyValue);
                    
                compare = callback.compareRows(row1, row2);
                // On a match, the list2 row is consumed and the walk moves to the next list1 row.
                if (compare == 0) {
                    ++loop2start;
                    break;
                }
                // The list2 row sorts first, so it is absent from list1. If that was the last
                // list2 row, row1 is left unmatched and is deleted.
                if (compare > 0) {
                    callback.insertedRow(row2);
                    b=false;
                    if (++loop2start == rowsList2) {
                        callback.deletedRow(row1);
                    }
                    continue;
                }
                if (compare >= 0){
                    continue;
                }
                // The list1 row sorts first, so it is absent from list2. The same list2 row is
                // then compared with the next list1 row.
                callback.deletedRow(row1);
                b=false;
                break;
            }
            // Remembers the last list1 index visited, so the tail loop below starts deleting after
            // it.
            loop1start = i;
            if (loop2start == rowsList2) {
                break;
            }
        }
        // Any list2 rows left after the cursor have no partner and are reported as inserted.
        for (p = loop2start; p < rowsList2; ++p) {
            Object rowp = list2.get(p);
            b=false;
            callback.insertedRow(rowp);
        }
        // When list2 is empty, every list1 row is deleted, starting from index 0.
        for (p = rowsList2 == 0 ? 0 : loop1start + 1; p < rowsList1; ++p) {
            Object rowp = list1.get(p);
            b=false;
            callback.deletedRow(rowp);
            
        }
        return b;
    }
        
    }
