/*
 * Spreads records added in one pass across a fixed number of buckets, filling each bucket up to a
 * set size in arrival order and remembering the first id of each bucket. Lookups binary-search
 * those first ids to find the bucket whose range holds an id. Each add checks that ids arrive in
 * ascending order and marks the list unsorted when one does not.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.Arrays;
import java.util.Map;

/**
 * A file system based List whose records are sorted by the value of the lookup attributes.
 */
public class FileSystemSequentialList<T extends BucketData> extends BaseFileSystemList<T> implements BucketList<T>
{
	private static final YFCLogCategory cat = YFCLogCategory.instance(FileSystemSequentialList.class);
    //Consistency checks are enabled by default
    private static final boolean ENABLE_CONSISTENCY_CHECKS = YFCConfigurator.getInstance().getBooleanProperty("cdt.bucket.consistencychecks", true);
    
    private final String firstKeys[];
    private final int RECORDS_PER_BUCKET;
    
    private int currentBucket = 0;
    private int currentRecordCount = 0;
    
    public FileSystemSequentialList(String baseName, int numRecords, int numBuckets)
    {
        super(baseName, numBuckets);
        // The per-bucket size rounds up: 10 records over 3 buckets gives 10/3+1 = 4, so the
        // buckets get 4, 4 and 2.
        RECORDS_PER_BUCKET = numRecords/numBuckets + 1;
        
        firstKeys = new String[numBuckets];
    }
    
    protected int getBucketIdForAdd(BucketItem<T> item)
    {
        currentRecordCount++;
        if (currentRecordCount > RECORDS_PER_BUCKET) {
            //New Bucket
            currentRecordCount = 1;
            currentBucket++;
            
            // Once the last bucket is reached it is never left, so any surplus records go there.
            if (currentBucket >= numBuckets) {
                currentBucket = numBuckets - 1;
            }
        }
        if (currentRecordCount == 1) {
            // The null check keeps the last bucket's first id when the count restarts there after
            // clamping.
            if (firstKeys[currentBucket] == null) {
                firstKeys[currentBucket] = item.getUniqueId();
            }
        }
        String val = item.getUniqueId();
        // Detect keys arriving out of order.
        validateNextItem(lookupComparator, val, this.lastKey);
        this.lastKey = item.getUniqueId();
        return currentBucket;
    }
    
    static void validateNextItem(LookupComparator lookupComparator, String val, String lastKey) {
        //Consistency check is always turned on while the sort type is still known.
        if (lastKey != null && (ENABLE_CONSISTENCY_CHECKS || lookupComparator.getSortType() != LookupComparator.SORT_TYPE.UNKNOWN)) {
            boolean isOutOfOrder = lookupComparator.compare(lastKey, val) > 0;
            if (isOutOfOrder) {
                if (lookupComparator.getSortType() != LookupComparator.SORT_TYPE.UNKNOWN) {
                    cat.debug("Found out-of-sequence record [" + val + "] after [" + lastKey + "]");
                    lookupComparator.setSortType(LookupComparator.SORT_TYPE.UNKNOWN);
                }
            }
        }
    }
    private String lastKey = null;

    private LookupComparator lookupComparator = new LookupComparator();

    protected int getBucketIdForLookup(String uniqueId)
    {
        int pos = Arrays.binarySearch(firstKeys, uniqueId, lookupComparator);
        if (pos >= 0) {
            //Exact match
            return pos;
        } else {
            // binarySearch returns -(insertion point)-1, so this gives the index just before the
            // insertion point, the bucket with the largest first id below uniqueId. With first ids
            // A, F, M and id H the search returns -3 and pos becomes 1. An id below A gives -1,
            // which maps to bucket 0.
            pos = -1 * pos - 2;
            if (pos < 0) {
                return 0;
            }
            if (ENABLE_CONSISTENCY_CHECKS) {
                String pre, post = null;
                pre = firstKeys[pos];
                if (pos + 1 < firstKeys.length) {
                    post = firstKeys[pos + 1];
                }
                
                // The id must lie strictly between this bucket's first id and the next one;
                // otherwise the three keys are logged and IllegalStateException is thrown.
                if (lookupComparator.compare(pre, uniqueId) < 0) {
                    if (post == null || lookupComparator.compare(post, uniqueId) > 0) {
                        return pos;
                    }
                }
                String message;
                message = " PRE " + pre;
                cat.info(message);
                message = "  ID " + uniqueId;
                cat.info(message);
                message = "POST " + post;
                cat.info(message);
                throw new IllegalStateException();
            } else {
                return pos;
            }
        }
    }
    
    /**
     * Returns the array held by this list, not a copy.
     */
    String[] getHeaderKeys() {
        return firstKeys;
    }

    public Map<String, T> matchValues(MatchValueList values)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public BucketList<T> partition(BucketList<T> parentList, MatchValueList attrs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getBucketId(String key) {
        return getBucketIdForLookup(key);
    }

    /**
     * Stays true until an add sees an id out of order.
     */
    protected boolean isSorted() {
        return this.lookupComparator.getSortType() != LookupComparator.SORT_TYPE.UNKNOWN;
    }

}
