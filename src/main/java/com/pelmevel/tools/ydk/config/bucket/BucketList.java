/*
 * Declares the disk-backed record store: adding items, lookup by id, bucket id for an id,
 * partitioning, matching, size, and iteration over records or items.
 */
package com.pelmevel.tools.ydk.config.bucket;

import java.util.Iterator;
import java.util.Map;

public interface BucketList<U extends BucketData> 
extends Iterable<U>
{
	void add(BucketItem<U> bucketItem);

	boolean contains(String key);

	U get(String key);

	int getBucketId(String guid);

	BucketList<U> partition(BucketList<U> deleteList, MatchValueList matchVals);

	Map<String, U> matchValues(MatchValueList extractValueList);

	boolean isEmpty();

	int size();
	
	Iterator<BucketItem<U>> itemIterator();
}
