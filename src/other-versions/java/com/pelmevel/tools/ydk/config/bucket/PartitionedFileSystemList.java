/*
 * Splits the records of a base FileSystemList into buckets that follow the order of a parent list,
 * so that child lookups can be served one bucket at a time. partition walks the parent list and
 * gives each parent's key values, converted to child names, a bucket in roughly equal runs. It
 * then copies each base item whose child key values match a parent into that parent's bucket.
 * matchValues finds the bucket for the requested values and groups its entries by a hash of their
 * key values. That grouping is cached while lookups stay in the same bucket. Id-based bucket
 * lookups are not supported.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class PartitionedFileSystemList<T extends BucketData> extends BaseFileSystemList<T> {
    /**
     * Turned on when the system property PartitionedFileSystemList.PrintStats is Y, in any case.
     * It prints cache-hit and ordering statistics to standard out.
     */
    private static final boolean printStats = "Y".equalsIgnoreCase(System.getProperty("PartitionedFileSystemList.PrintStats"));

    private static int subid = 0;

    final FileSystemList<T> base;

    public PartitionedFileSystemList(FileSystemList<T> base) {
        // Takes the base list's bucket count, and gets a distinct name from a counter that all
        // instances share.
        super(base.baseName + "_PART_" + (++subid), base.numBuckets);
        this.base = base;
    }

    @Override
    protected int getBucketIdForAdd(BucketItem<T> item) {
        // Items are placed only through partition, which chooses each bucket itself.
        throw new UnsupportedOperationException();
    }

    @Override
    protected int getBucketIdForLookup(String uniqueId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getBucketId(String id) {
        throw new UnsupportedOperationException();
    }

    private int lastBucketId = -1;
    private static int invalid = 0;

    @Override
    public Map<String, T> matchValues(MatchValueList values) {
        Map<String, T> retList = new LinkedHashMap<String, T>();

        // The child value map is itself the lookup key, so it must equal, by Map equality, a map
        // that partition stored.
        Integer destBucketId = parentBucket.get(values.getChildMap());

        if (destBucketId != null) {
            // Only counts lookups that step back to an earlier bucket; the returned result is the
            // same either way.
            if (destBucketId < lastBucketId) {
                invalid ++;
                if (printStats) System.out.println("Non-increasing: " + lastBucketId + " to " + destBucketId + " with " + values);
            }

            List<Entry<String, T>> partitionData = getPartitionData(destBucketId, values);

            if (partitionData != null) {
                for (Entry<String, T> entry : partitionData) {
                    // Entries are grouped by a hash, so each one is checked again here to rule out
                    // entries whose key values merely collide.
                    if (entry.getValue().matches(values.getChildMap())) {
                        retList.put(entry.getKey(), entry.getValue());
                    }

                }
            }

            lastBucketId = destBucketId;
        }

        return retList;
    }

    /**
     * Maps each parent's converted key values to the bucket that partition chose for them.
     */
    private Map<Map<String, ?>, Integer> parentBucket = new HashMap<Map<String, ?>, Integer>();

    /**
     * Grouping of the bucket read last, keyed by the getKey hash. It is replaced whenever a lookup
     * needs its bucket read again.
     */
    private Map<Integer, List<Entry<String, T>>> partMap;

    @Override
    public BucketList<T> partition(BucketList<T> parentList, MatchValueList attrs) {
        // Integer division: for example, 10 parent records over 3 buckets gives 3 per bucket.
        int recordsPerBucket = parentList.size() / numBuckets;

        int recordCount = 0;
        int bucketId = 0;
        Iterator<BucketItem<T>> i = parentList.itemIterator();
        while (i.hasNext()) {
            BucketItem<T> parentItem = i.next();

            Map<String, ?> data = parentItem.getData().getData(attrs.getParentKeySet());
            data = attrs.convertToChild(data);

            parentBucket.put(data, bucketId);

            // A bucket advances after recordsPerBucket + 1 records, and the last bucket never
            // advances. With 3 per bucket, 10 records split 4, 4 and 2. If two parents share key
            // values, the later bucket wins.
            if ((++recordCount) > recordsPerBucket) {
                if (bucketId != numBuckets-1) {
                    recordCount = 0;
                    bucketId ++;
                }
            }
        }

        Iterator<BucketItem<T>> i1 = base.itemIterator();

        while (i1.hasNext()) {
            BucketItem<T> item = i1.next();

            Map<String, ?> data = item.getData().getData(attrs.getChildKeySet());
            Integer destBucketId = null;

            // Items with void key data are skipped, and so are items whose key values no parent
            // produced.
            if (!YFCCommon.isVoid(data)) {
                destBucketId = parentBucket.get(data);
            }

            if (destBucketId != null) {
                add(item, destBucketId);
            }
        }

        return this;
    }

    private static long hits = 0;
    private static long requests = 0;
    private static long lastTS = System.currentTimeMillis();


    private List<Entry<String, T>> getPartitionData(int bucketId, MatchValueList values) {
        // The cached grouping is reused unless requiresLookup reports that bucketId must be read.
        // Otherwise the bucket's map is read and grouped again.
        if (partMap != null && !requiresLookup(bucketId)) {
            hits ++;
        }
        else {
            Map<String, T> map = getList(bucketId);
            partMap = calculatePartitionMap(map, values);
        }

        requests ++;

        if (printStats) {
            if (System.currentTimeMillis() - lastTS > 1000) {
                // Rates are per thousand requests: for example, 250 hits in 1000 requests prints
                // 250/1000.
                System.out.println("Matched: " + hits + " / " + requests + " = " + (1000*hits)/requests + "/1000");
                System.out.println("Invalid: " + invalid + " / " + requests + " = " + (1000*invalid)/requests + "/1000");
                lastTS = System.currentTimeMillis();
            }
        }

        return partMap.get(getKey(values.getChildMap()));
    }

    private Map<Integer, List<Entry<String, T>>> calculatePartitionMap(Map<String, T> fullMap, MatchValueList attrs) {
        Map<Integer, List<Entry<String, T>>> partitionMap = new HashMap<Integer, List<Entry<String, T>>>();

        for (Entry<String, T> entry : fullMap.entrySet()) {
            Map<String, Object> data = entry.getValue().getData(attrs.getChildKeySet());
            int key = getKey(data);

            List<Entry<String, T>> list = partitionMap.get(key);
            if (list == null) {
                list = new LinkedList<Entry<String, T>>();
                partitionMap.put(key, list);
            }

            list.add(entry);
        }

        return partitionMap;
    }

    private int getKey(Map<String, ?extends Object> dataMap) {
        // The result is the Map hash, which is the sum of the entry hashes. Maps with equal
        // entries give equal keys, but different maps can share a key.
        TreeMap<String, Object> tmpMap = new TreeMap<String, Object>(dataMap);
        return tmpMap.hashCode();
    }

    @Override
    public boolean isEmpty() {
        // Size and emptiness describe the base list, not the partitioned copy.
        return base.isEmpty();
    }

    @Override
    public int size() {
        return base.size();
    }
}
