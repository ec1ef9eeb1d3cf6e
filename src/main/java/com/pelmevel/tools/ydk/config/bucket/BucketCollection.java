/*
 * Declares a keyed record collection that can be read as a map or a list, or by index, and
 * partitioned or matched against a MatchValueList.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.shared.ycp.YFSContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface BucketCollection<U>
{
    Map<String, U> asMap();
    List<U> asList();

	boolean containsKey(String key);
	U get(String key);
	boolean add(U data);
	void clear();
	U get(int index);	
	boolean isEmpty();
	Iterator<U> iterator();
	int size();
    BucketCollection<U> partition(YFSContext context, String vCode, MatchValueList matchValues);
    Map<String, U> match(YFSContext context, String vCode, MatchValueList matchValues);
}
