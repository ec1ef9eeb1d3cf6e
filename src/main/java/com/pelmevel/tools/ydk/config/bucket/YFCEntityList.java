/*
 * Adapts a bucket list of YFCEntityWrapper items into a list of YFCEntity objects, and picks the
 * backing store when the list is built. Each added entity is wrapped with the shared blob handler
 * and keyed by its primary key, and reads unwrap it again. Each list can lazily create one
 * companion list with the same type, sizes and blob handler, and every later getModifiedList call
 * returns that same list.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.tools.ydk.config.ConfigBlobHandler;
import com.pelmevel.tools.ydk.config.ConfigCommonUtils;
import com.pelmevel.tools.ydk.config.ConfigDBUtils;
import com.pelmevel.tools.ydk.config.bucket.ListFactory.ListType;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class YFCEntityList extends BucketListAdapter<YFCEntityWrapper, YFCEntity>  {
	/**
	 * Read once at class load. When the analyze logic version exceeds 1, the list type chooses
	 * among three file-system stores; otherwise every bucketed list is a plain FileSystemList.
	 */
	private static final boolean newBucketing = ConfigCommonUtils.getAnalyzeLogicVersion() > 1;
	/**
	 * Shared by all instances so that each file-system store gets a distinct name, such as TAB1 or
	 * TAB2.
	 */
	private static int count  = 0;
	
	private int bucketCount;
	private int reccordCount;
	private ConfigBlobHandler blobHandler;
	private final ListType type;
	
	public YFCEntityList(ListType type, int recordCount, int bucketCount, ConfigBlobHandler blobHandler, String[] keys) {
		super(newDelegate(type, recordCount, bucketCount, keys));
		this.bucketCount = bucketCount;
		this.blobHandler = blobHandler;
		this.reccordCount = recordCount;
		this.type = type;
	}
	
	private static BucketList<YFCEntityWrapper> newDelegate(ListType type, int recordCount, int bucketCount, String[] keys) {
		// A zero or negative bucket count keeps everything in memory, whatever the type or
		// version.
		if (bucketCount <= 0) {
			return new InMemoryList<YFCEntityWrapper>();
		}
		
		if (newBucketing) {
			// Only SORTED uses the keys argument, and getModifiedList passes null keys.
			if (type == ListType.NORMAL)
				return new FileSystemList<YFCEntityWrapper>("TAB" + (++count), bucketCount);
			else if (type == ListType.PRESORTED)
				return new FileSystemSequentialList<YFCEntityWrapper>("TAB"+(++count), recordCount, bucketCount);
			else if (type == ListType.SORTED)
				return new FileSystemSortingSequentialList<YFCEntityWrapper>("TAB"+(++count), recordCount, keys);
			else
				throw new IllegalStateException(type.toString());
		}
		else {
			return new FileSystemList<YFCEntityWrapper>("TAB" + (++count), bucketCount);
		}
	}
	
	@Override
	protected BucketItem<YFCEntityWrapper> convert(YFCEntity obj) {
		String tableName = (obj).getTableName();
		// The primary key becomes the item's compare value, so lookups by unique id use this same
		// string.
		String compareVal = ConfigDBUtils.getPrimaryKey(obj, tableName);
		
		YFCEntityWrapper wrapper = new YFCEntityWrapper(blobHandler);
		wrapper.setEntity(obj);
		
		return new BucketItemImpl<YFCEntityWrapper>(compareVal, wrapper);
	}
	
	@Override
	protected YFCEntity revert(YFCEntityWrapper item) {
		return item == null ? null : item.getEntity();
	}
	
	private YFCEntityList nextList = null;
	
	public YFCEntityList getModifiedList() {
		if (nextList == null) {
			// Created once per list and then reused. It copies the type, record count, bucket
			// count and blob handler, but not the keys.
			nextList = new YFCEntityList(type, reccordCount, bucketCount, blobHandler, null);
		}
		
		return nextList;
	}
}
