/*
 * Splits the records of a base list into buckets that follow the order of a parent list, so a
 * lookup by parent values reads only one bucket. partition maps each parent's key values, renamed
 * to child attribute names, to a bucket id, then adds each base record whose child key values map
 * to a bucket. matchValues finds that bucket and filters a cached grouping of its records by key
 * hash. Until partition has run, matchValues finds no bucket and returns an empty map.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.ibm.sterling.Utils;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PartitionedFileSystemList<T extends BucketData> extends BaseFileSystemList<T> {

	private static YFCLogCategory cat = YFCLogCategory.instance(PartitionedFileSystemList.class);
	private static final boolean printStats = Utils.isTrue(System.getProperty("PartitionedFileSystemList.PrintStats"));
	private static int subid = 0;
	final FileSystemList<T> base;

	public PartitionedFileSystemList(FileSystemList<T> base) {
		// subid is static and shared by all instances, so each partitioned list gets its own name
		// suffix.
		super(base.baseName + "_PART_" + (++subid), base.numBuckets);
		this.base = base;
	}

	@Override
	protected int getBucketIdForAdd(BucketItem<T> item) {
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
		Integer destBucketId = parentBucket.get(values.getChildMap());
		if (destBucketId != null) {
			// A lookup that goes back to an earlier bucket only raises the invalid count for the
			// statistics.
			if (destBucketId < lastBucketId) {
				invalid++;
				if (printStats) {
					String message = "Non-increasing: " + lastBucketId + " to " + destBucketId + " with "
							+ values;
					cat.info(message);
				}
			}
			List<Map.Entry<String, T>> partitionData = getPartitionData(destBucketId, values);
			if (partitionData != null) {
				for (Map.Entry<String, T> entry : partitionData) {
					// Entries share a list when their key hashes are equal, so each entry is
					// checked again against the values.
					if (entry.getValue().matches(values.getChildMap())) {
						retList.put(entry.getKey(), entry.getValue());
					}
				}
			}
			lastBucketId = destBucketId;
		}
		return retList;
	}

	private Map<Map<String, ?>, Integer> parentBucket = new HashMap<Map<String, ?>, Integer>();

	@Override
	public BucketList<T> partition(BucketList<T> parentList, MatchValueList attrs) {
		// A bucket takes recordsPerBucket+1 parents before the next one starts: 10 parents over 3
		// buckets gives 3, so the buckets hold 4, 4 and 2, and the last bucket never advances.
		int recordsPerBucket = parentList.size() / numBuckets;
		int recordCount = 0;
		int bucketId = 0;
		for (Iterator<BucketItem<T>> i = parentList.itemIterator(); i.hasNext();) {
			BucketItem<T> parentItem = i.next();
			Map<String, ?> data = parentItem.getData().getData(attrs.getParentKeySet());
			data = attrs.convertToChild(data);
			// A parent with the same key values as an earlier one overwrites its bucket id.
			parentBucket.put(data, bucketId);
			recordCount++;
			if (recordCount > recordsPerBucket && bucketId != (numBuckets - 1)) {
				recordCount = 0;
				bucketId++;
			}
		}
		//
		// Partition
		//
		for (Iterator<BucketItem<T>> i = base.itemIterator(); i.hasNext();) {
			BucketItem<T> item = i.next();
			Map<String, ?> data = item.getData().getData(attrs.getChildKeySet());
			Integer destBucketId = null;
			// Records with void key values or with no matching parent are left out of the
			// partition.
			if (!YFCCommon.isVoid(data)) {
				destBucketId = parentBucket.get(data);
			}
			if(destBucketId != null)
				add(item, destBucketId);
		}
		return this;
	}

	private Map<Integer, List<Map.Entry<String, T>>> partMap;
	private static long hits = 0;
	private static long requests = 0;
	private static long lastTS = System.currentTimeMillis();

	private List<Map.Entry<String, T>> getPartitionData(int bucketId, MatchValueList values) {
		// partMap holds the grouping for one bucket at a time; it is rebuilt whenever
		// requiresLookup says so, and otherwise the request counts as a hit.
		if (partMap == null || requiresLookup(bucketId)) {
			Map<String, T> map = getList(bucketId);
			partMap = calculatePartitionMap(map, values);
		} else {
			hits++;
		}
		requests++;
		if (printStats) {
			// Statistics are printed at most once per second, as rates per 1000 requests.
			if (System.currentTimeMillis() - lastTS > 1000) {
				String message = "Matched: " + hits + " / " + requests + " = " + (1000 * hits / requests) + "/1000";
				cat.info(message);
				message = "Invalid: " + invalid + " / " + requests + " = " + (1000 * invalid / requests) + "/1000";
				cat.info(message);
				lastTS = System.currentTimeMillis();
			}
		}
		return partMap.get(getKey(values.getChildMap()));
	}

	private Map<Integer, List<Map.Entry<String, T>>> calculatePartitionMap(Map<String, T> fullMap, MatchValueList attrs) {
		Map<Integer, List<Map.Entry<String, T>>> partitionMap = new HashMap<Integer, List<Map.Entry<String, T>>>();
		for (Map.Entry<String, T> entry : fullMap.entrySet()) {
			Map<String, Object> data = entry.getValue().getData(attrs.getChildKeySet());
			int key = getKey(data);
			List<Map.Entry<String, T>> list = partitionMap.get(key);
			if (list == null) {
				list = new LinkedList<Map.Entry<String, T>>();
				partitionMap.put(key, list);
			}
			list.add(entry);
		}
		return partitionMap;
	}

	/**
	 * The key is the hash of the attribute map, so different value sets can share a key.
	 */
	private int getKey(Map<String, ?> dataMap) {
		TreeMap<String, Object> tmpMap = new TreeMap<String, Object>(dataMap);
		return tmpMap.hashCode();
	}

	@Override
	public boolean isEmpty() {
		// Size and emptiness come from the base list, not from the records partitioned here.
		return base.isEmpty();
	}

	@Override
	public int size() {
		return base.size();
	}

}
