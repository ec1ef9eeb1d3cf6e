/*
 * Refers by primary key to an entity stored in a YFCEntityList, and holds the object only weakly
 * so memory can reclaim it. Reads use the weak copy while it lives; otherwise they reload it from
 * the original list, or from the modified list after a save. Writes allow one load-then-save
 * cycle: save checks that it gets the object handed out by the last load, then adds it to the
 * modified list.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.tools.ydk.config.ConfigDBUtils;
import com.pelmevel.tools.ydk.config.synch.EntityHeader;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.lang.ref.WeakReference;

class YFCEntityRefImpl implements YFCEntityRef {
	private final YFCEntityList list;
	private final YFCEntityList modList;
	private final EntityAttributes attrs;
	private final String tableName;
	
	private WeakReference<YFCEntity> ref = null;
	private String uniqueId;
	public YFCEntityRefImpl(EntityAttributes params, YFCEntity entity, YFCEntityList list, YFCEntityList modList) {
		this.list = list;
		this.modList = modList;
		
		ref = new WeakReference<YFCEntity>(entity);
		
		// The key comes from the same ConfigDBUtils call that YFCEntityList uses for compare
		// values, so lookups by uniqueId line up with the list.
		uniqueId = ConfigDBUtils.getPrimaryKey(entity, entity.getTableName());
		
		//Just Check for null
		if (list.get(uniqueId) == null)
			throw new IllegalArgumentException();
		
		this.tableName = entity.getTableName();
		this.attrs = params;
	}
	
	private boolean modified = false;
	
	@Override
	public YFCEntity loadEntityForRead() {
		YFCEntity entity = ref.get();
		if (entity == null) {
			// After a save, the current state lives only in the modified list.
			if (modified) {
				return (YFCEntity) modList.get(uniqueId);
			}
			else {
				YFCEntity ret = (YFCEntity) list.get(uniqueId);
				if (ret == null) {
					System.out.println("ERROR");
					ret = (YFCEntity) list.get(uniqueId);
				}
				return ret;
			}
		}
		
		return entity;
	}

	@Override
	public YFCEntity loadEntityForWrite() {
		if (modified)
			throw new IllegalStateException("Already modified");
		
		// Loads a fresh copy from the list and makes it the weakly held object that save will
		// expect.
		YFCEntity ret = (YFCEntity) list.get(uniqueId);
		
		ref = new WeakReference<YFCEntity>(ret);
		
		return ret;
	}

	@Override
	public void save(YFCEntity entity) {
		if (modified)
			throw new IllegalStateException("Too many modifications");
		
		YFCEntity expectedEntity = ref.get();
		// Fails if the loaded object has already been collected, so the caller must keep hold of
		// it until save.
		if (expectedEntity == null)
			throw new IllegalStateException("No entity loaded");
		if (expectedEntity != entity)
			throw new IllegalArgumentException("Trying to save the wrong entity");
		
		// Set before the add and never cleared, so a later save or loadEntityForWrite throws.
		modified = true;
		modList.add((YFCEntity) entity);
	}

	@Override
	public String getPrimaryKey() {
		return uniqueId;
	}

	@Override
	public void setAttribute(String name, String value) {
		attrs.setAttribute(tableName, this, name, value);
	}
	
	@Override
	public String getAttribute(String name) {
		return attrs.getAttribute(tableName, this, name);
	}
	
	private EntityHeader entityHeader = null;
	
	@Override
	public void setEntityHeader(EntityHeader header) {
		if (entityHeader == null) {
			entityHeader = header;
		}
		else
			throw new IllegalStateException("Cannot reset EntityHeader");
	}
	
	@Override
	public EntityHeader getEntityHeader() {
		return entityHeader; //can be returned as null
	}
}
