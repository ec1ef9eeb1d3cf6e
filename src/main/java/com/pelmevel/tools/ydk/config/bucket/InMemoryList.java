/*
 * Keeps bucket items in memory, keyed by unique ID, in two phases. While the list is open, add
 * fills lookupMap and drops duplicate IDs. The first call to iterator, itemIterator, matchValues
 * or partition freezes the list and sorts the items into delegate. After that, add throws.
 * partition builds a frozen copy that shares delegate and lookupMap with this list and groups the
 * items by a hash of selected attribute values. matchValues looks up one of those groups and
 * filters it.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InMemoryList<T extends BucketData> implements BucketList<T> {
	
	private static final YFCLogCategory cat = YFCLogCategory.instance(InMemoryList.class);

	/**
	 * True only while add is allowed; preLookup and the partition constructor set it to false, and
	 * after that add throws IllegalStateException.
	 */
	private boolean isOpen = true;
	/**
	 * Null until preLookup runs; then it holds every item in sorted order and is shared with any
	 * list built by partition.
	 */
	private List<BucketItem<T>> delegate;
	private Map<String, BucketItem<T>> lookupMap = new HashMap<String, BucketItem<T>>();
	/**
	 * Holds items removed through an iterator, so get still returns their data while contains,
	 * size and isEmpty no longer count them.
	 */
	private Map<String, BucketItem<T>> oldMap = new HashMap<String, BucketItem<T>>();
	/**
	 * Null for lists built with the no-argument constructor; it is set only through the
	 * constructor that partition calls.
	 */
	private final Map<Integer, List<BucketItem<T>>> partitionMap;
	
	public InMemoryList() {
		partitionMap = null;
	}
	
	/**
	 * Builds a list that is frozen from the start; it shares orig's delegate and lookupMap, so
	 * removing through either list's iterators changes both, but it starts with its own empty
	 * oldMap.
	 */
	public InMemoryList(InMemoryList<T> orig, Map<Integer, List<BucketItem<T>>> partitionMap) {
		isOpen = false;
		delegate = orig.delegate;
		lookupMap = orig.lookupMap;
		this.partitionMap = partitionMap;
	}

	@Override
	public void add(BucketItem<T> item) {
		if(! isOpen)
			throw new IllegalStateException("Not modifiable");
		// When a unique ID repeats, the first item added is kept and each later one is skipped
		// with a debug message.
		if(lookupMap.containsKey(item.getUniqueId())) {
			if(cat.isDebugEnabled()) 
				cat.debug("Unique ID already exists in list: " + item.getUniqueId());
			return;
		}
		lookupMap.put(item.getUniqueId(), item);
	}
	
	@SuppressWarnings("unchecked")
	private void preLookup() {
		// Runs once, on the first read that needs order; the sort uses the items' natural
		// ordering, so BucketItem must be comparable or Arrays.sort fails.
		if(isOpen) {
			isOpen = false;
			BucketItem<T> [] arr = newBucketItemArray(lookupMap.size());
			arr = lookupMap.values().toArray(arr);
			Arrays.sort(arr);
			delegate = new LinkedList<BucketItem<T>>();
			for(int i=0; i<arr.length; i++) {
				delegate.add(arr[i]);
			}
		}
	}
	
	private final BucketItem<T> [] newBucketItemArray(int size) {
		@SuppressWarnings("unchecked")
		BucketItem<T> [] ret = new BucketItem[lookupMap.size()];
		return ret;
	}

	@Override
	public boolean contains(String key) {
		return lookupMap.containsKey(key);
	}

	@Override
	public T get(String key) {
		BucketItem<T> val = lookupMap.get(key);
		if(val == null)
			val = oldMap.get(key);
		return (val == null) ? null : val.getData();
	}

	@Override
	public boolean isEmpty() {
		return lookupMap.isEmpty();
	}

	@Override
	public int size() {
		return lookupMap.size();
	}

	@Override
	public Iterator<T> iterator() {
		preLookup();
		final Iterator<BucketItem<T>> i = delegate.iterator();
		return new Iterator<T>() {
			BucketItem<T> lastItem = null;
			@Override
			public boolean hasNext() {
				return i.hasNext();
			}

			@Override
			public T next() {
				lastItem = i.next();
				return lastItem.getData();
			}

			@Override
			public void remove() {
				// The delegate iterator removes first and throws if next has not been called; the
				// item is then moved from lookupMap to oldMap.
				i.remove();
				if(lastItem != null) {
					lookupMap.remove(lastItem.getUniqueId());
					oldMap.put(lastItem.getUniqueId(), lastItem);
				}
			}
		};
	}
	
	@Override
	public Iterator<BucketItem<T>> itemIterator() {
		preLookup();
		final Iterator<BucketItem<T>> i = delegate.iterator();
		return new Iterator<BucketItem<T>>() {
			BucketItem<T> lastItem = null;
			@Override
			public boolean hasNext() {
				return i.hasNext();
			}

			@Override
			public BucketItem<T> next() {
				lastItem = i.next();
				return lastItem;
			}

			@Override
			public void remove() {
				i.remove();
				if(lastItem != null) {
					lookupMap.remove(lastItem.getUniqueId());
					oldMap.put(lastItem.getUniqueId(), lastItem);
				}
			}
		};
	}

	@Override
	public Map<String, T> matchValues(MatchValueList values) {
		preLookup();
		// The query's child values are hashed the same way partition hashes item data, but equal
		// hashes only narrow the search, so each candidate is checked again with matches.
		int key = getKey(values.getChildMap());
		List<BucketItem<T>> lst = partitionMap.get(key);
		Map<String, T> ret = new LinkedHashMap<String, T>();
		if(lst != null) {
			for(BucketItem<T> item : lst) {
				if(item.getData().matches(values.getChildMap()))
					ret.put(item.getUniqueId(), item.getData());
			}
		}
		return ret;
	}
	
	@Override
	public BucketList<T> partition(BucketList<T> parentList, MatchValueList attrs) {
		this.preLookup();
		Map<Integer, List<BucketItem<T>>> partitionMap = new HashMap<Integer, List<BucketItem<T>>>();
		// Each item's data, restricted to the attrs child keys, is hashed; items with equal hashes
		// share one list, and each list keeps the sorted order of delegate.
		for(BucketItem<T> item : delegate) {
			Map<String, ?> data = item.getData().getData(attrs.getChildKeySet());
			int key = getKey(data);
			List<BucketItem<T>> list = partitionMap.get(key);
			if(list == null) {
				list = new LinkedList<BucketItem<T>>(); 
				partitionMap.put(key, list);
			}
			list.add(item);
		}
		return new InMemoryList<T>(this, partitionMap);
	}
	
	/**
	 * Map.hashCode sums the hashes of the entries, so two maps with the same entries give the same
	 * key whatever the type of the source map.
	 */
	private int getKey(Map<String, ? extends Object> dataMap) {
		TreeMap<String, Object> tmpMap = new TreeMap<String, Object>(dataMap);
		return tmpMap.hashCode();
	}

	@Override
	public int getBucketId(String id) {
		return 0;
	}
}
