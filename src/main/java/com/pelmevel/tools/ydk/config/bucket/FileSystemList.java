/*
 * Bucket list that places each item by the hash of its unique id, so adds and lookups of the same
 * id reach the same bucket through the base class's getBucketId(int).
 */
package com.pelmevel.tools.ydk.config.bucket;

import java.util.Map;

public class FileSystemList<T extends BucketData> extends BaseFileSystemList<T> implements BucketList<T> {
  public FileSystemList(String baseName, int numBuckets) {
    super(baseName,numBuckets);
  }

  protected int getBucketIdForLookup(String uniqueId) {
    return getBucketId(uniqueId.hashCode());
  }

  protected int getBucketIdForAdd(BucketItem<T> item) {
    return getBucketIdForLookup(item.getUniqueId());
  }

  public Map<String, T> matchValues(MatchValueList values) {
	throw new UnsupportedOperationException();
  }

  /**
   * Builds a PartitionedFileSystemList over this list and lets it do the partitioning.
   */
  public BucketList<T> partition(BucketList<T> parentList, MatchValueList attrs) {
	BucketList<T> ret = new PartitionedFileSystemList<T>(this);
    return ret.partition(parentList,attrs);
  }

  public int getBucketId(String item) {
    return getBucketIdForLookup(item);
  }
}
