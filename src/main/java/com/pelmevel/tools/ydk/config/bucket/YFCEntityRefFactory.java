/*
 * Picks the kind of YFCEntityRef for an entity from the collection it came from. When the map or
 * list is backed by a YFCEntityList, the reference points into that list and its modified list.
 * Any other source gets a strong reference that holds the entity directly.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.List;
import java.util.Map;

public class YFCEntityRefFactory {
	private static final YFCLogCategory cat = YFCLogCategory.instance(YFCEntityRefFactory.class);
	
	public static YFCEntityRef newRef(EntityAttributes ctx, Map<String, YFCEntity> srcMap, YFCEntity entity) {
		// Both map adapters expose their backing list. The list-backed reference is used only when
		// that list is a YFCEntityList; otherwise control falls through to the strong reference.
		if (srcMap instanceof BucketMapAdapter) {
			List<?> list = ((BucketMapAdapter<?,?>)srcMap).getListAdapter();
			if (list instanceof YFCEntityList) {
				return newRef(ctx, (YFCEntityList)list, entity);
			}
		}
		else if (srcMap instanceof ConvertingMap) {
			List<?> list = ((ConvertingMap<?,?,?>)srcMap).getListAdapter();
			if (list instanceof YFCEntityList) {
				return newRef(ctx, (YFCEntityList)list, entity);
			}
		}
		
		if (cat.isVerboseEnabled()) {
			cat.verbose("Returning a Strong reference from map " + srcMap.getClass());
		}
		return newStrongRef(ctx, entity);
	}
	
	public static YFCEntityRef newRef(EntityAttributes ctx, List<YFCEntity> srcMap, YFCEntity entity) {
		if (srcMap instanceof YFCEntityList) {
			return newRef(ctx, (YFCEntityList)srcMap, entity);
		}
		if (cat.isVerboseEnabled()) {
			cat.verbose("Returning a Strong reference from map " + srcMap.getClass());
		}
		return newStrongRef(ctx, entity);
	}
	
	public static YFCEntityRef newRef(EntityAttributes ctx, YFCEntityList col, YFCEntity entity) {
		// The YFCEntityRefImpl constructor throws IllegalArgumentException when the entity's
		// primary key is not found in col.
		return new YFCEntityRefImpl(ctx, entity, col, col.getModifiedList());
	}
	
	public static YFCEntityRef newStrongRef(EntityAttributes ctx, YFCEntity entity) {
		return new YFCEntityStrongRef(ctx, entity);
	}
}
