/*
 * Range-bucketed list: the constructor sorts the given keys and keeps the first key of each block,
 * and an id belongs to the bucket whose first key is the largest not above it. Storage maps are
 * TreeMaps ordered by the same comparator.
 */
package com.pelmevel.tools.ydk.config.bucket;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class FileSystemSortingSequentialList<T extends BucketData> extends BaseFileSystemList<T> implements BucketList<T> {
  private final String[] firstKeys;

  private final int RECORDS_PER_BUCKET;

  public FileSystemSortingSequentialList(String baseName,int numBuckets,String[] keys) {
    super(baseName,numBuckets);
    // With 10 keys in 3 buckets this gives 4 per bucket, with first keys at sorted positions 0, 4
    // and 8.
    this.RECORDS_PER_BUCKET = keys.length / numBuckets + 1;
    // Sorts the caller's array in place.
    Arrays.sort(keys,lookupComparator);
    this.firstKeys = new String[numBuckets];
    int j = 0;
    for (int i = 0; i < keys.length && j < this.firstKeys.length; j++) {
      this.firstKeys[j] = keys[i];
      i += this.RECORDS_PER_BUCKET;
    } 
  }

  private static final LookupComparator lookupComparator = new LookupComparator();

  protected int getBucketIdForAdd(BucketItem<T> item) {
    return getBucketIdForLookup(item.getUniqueId());
  }

  protected int getBucketIdForLookup(String uniqueId) {
    int pos = Arrays.binarySearch(this.firstKeys,uniqueId,lookupComparator);
    if (pos >= 0)
      return pos; 
    // binarySearch returns minus the insertion point minus one, so this yields the insertion point
    // minus one, the last first key below the id; ids before the first key give -1 and go to
    // bucket 0.
    pos = -1 * pos - 2;
    if (pos == -1)
      pos = 0; 
    return pos;
  }

  public Map<String, T> matchValues(MatchValueList values) {
	throw new UnsupportedOperationException();
  }

  public BucketList<T> partition(BucketList<T> parentList, MatchValueList attrs) {
	throw new UnsupportedOperationException();
  }

  public int getBucketId(String key) {
    return getBucketIdForLookup(key);
  }

protected Map<String,T> createStorageMap() {
  return new TreeMap<String,T>(lookupComparator);
}
}
