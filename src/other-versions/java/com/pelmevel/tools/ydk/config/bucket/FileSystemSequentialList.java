/*
 * Bucket list filled in key order: each add goes to the current bucket until it holds
 * numRecords/numBuckets+1 items, then moves on, with the last bucket taking any overflow, and the
 * first id added to each bucket becomes that bucket's header key. Lookups binary-search the header
 * keys to find the bucket. Each add also compares the new id with the previous one, and an
 * out-of-order pair marks the comparator's sort type UNKNOWN, which isSorted reports.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.Arrays;
import java.util.Map;

public class FileSystemSequentialList<T extends BucketData> extends BaseFileSystemList<T> implements BucketList<T> {
  private static final YFCLogCategory cat = YFCLogCategory.instance(FileSystemSequentialList.class);

  /**
   * Read once when the class loads, default true; turns on the order check in validateNextItem and
   * the bracketing check in lookups.
   */
  private static final boolean ENABLE_CONSISTENCY_CHECKS = YFCConfigurator.getInstance().getBooleanProperty("cdt.bucket.consistencychecks", true);

  private final String[] firstKeys;

  private final int RECORDS_PER_BUCKET;

  public FileSystemSequentialList(String baseName, int numRecords, int numBuckets) {
    super(baseName,numBuckets);
    this.RECORDS_PER_BUCKET = numRecords / numBuckets + 1;
    this.firstKeys = new String[numBuckets];
  }

  private int currentBucket = 0;

  private int currentRecordCount = 0;

  private String lastKey = null;

  protected int getBucketIdForAdd(BucketItem<T> item) {
    // With 10 records in 3 buckets, 4 per bucket: adds 1 to 4 go to bucket 0, 5 to 8 to bucket 1,
    // and 9 onward to bucket 2, which stays last.
    this.currentRecordCount++;
    if (this.currentRecordCount > this.RECORDS_PER_BUCKET) {
      this.currentRecordCount = 1;
      this.currentBucket++;
      if (this.currentBucket >= this.numBuckets)
        this.currentBucket = this.numBuckets - 1; 
    } 
    // The null test keeps the first header once overflow in the last bucket starts resetting the
    // count to 1.
    if (this.currentRecordCount == 1 && this.firstKeys[this.currentBucket] == null)
      this.firstKeys[this.currentBucket] = item.getUniqueId(); 
    String val = item.getUniqueId();
    validateNextItem(this.lookupComparator,val,this.lastKey);
    this.lastKey = item.getUniqueId();
    return this.currentBucket;
  }

  static void validateNextItem(LookupComparator lookupComparator,String val,String lastKey) {
    // Compares only when a previous key exists and either checks are on or the order is not yet
    // known to be broken; with checks off, adds after the switch to UNKNOWN skip the compare.
    if (lastKey != null && (ENABLE_CONSISTENCY_CHECKS || lookupComparator.getSortType() != LookupComparator.SORT_TYPE.UNKNOWN)) {
      boolean isOutOfOrder = (lookupComparator.compare(lastKey,val) > 0);
      // Switches only once: a later out-of-order pair finds UNKNOWN already set and logs nothing.
      if (isOutOfOrder && lookupComparator.getSortType() != LookupComparator.SORT_TYPE.UNKNOWN) {
        cat.debug("Found out-of-sequence record [" + val + "] after [" + lastKey + "]");
        lookupComparator.setSortType(LookupComparator.SORT_TYPE.UNKNOWN);
      } 
    } 
  }

  private LookupComparator lookupComparator = new LookupComparator();

  protected int getBucketIdForLookup(String uniqueId) {
    int pos = Arrays.binarySearch(this.firstKeys,uniqueId,this.lookupComparator);
    if (pos >= 0)
      return pos; 
    // Insertion point minus one, the last header below the id; ids before every header go to
    // bucket 0.
    pos = -1 * pos - 2;
    if (pos < 0)
      return 0; 
    if (ENABLE_CONSISTENCY_CHECKS) {
      String pre = this.firstKeys[pos];
      String post = ((pos + 1 < this.firstKeys.length) ? this.firstKeys[pos + 1] : null);
      // With checks on, the id must lie strictly between this header and the next; otherwise the
      // neighbours are printed and IllegalStateException is thrown.
      if (this.lookupComparator.compare(pre,uniqueId) < 0 && (post == null || this.lookupComparator.compare(post,uniqueId) > 0))
        return pos; 
      System.out.println(" PRE " + pre);
      System.out.println("  ID " + uniqueId);
      System.out.println("POST " + post);
      throw new IllegalStateException();
    } 
    return pos;
  }

  /**
   * Hands out the live header array, including any null slots for buckets never reached.
   */
  String[] getHeaderKeys() {
    return this.firstKeys;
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

  protected boolean isSorted() {
    return (this.lookupComparator.getSortType() != LookupComparator.SORT_TYPE.UNKNOWN);
  }
}
