/*
 * Refers to one table record by its primary key and keeps the entity only through a weak
 * reference, reloading it from the main list once it has been collected. A record may be loaded
 * for write and saved once; after the save, reads fall back to the modified list. Attributes are
 * stored in the shared EntityAttributes under this table and this reference.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.tools.ydk.config.ConfigDBUtils;
import com.pelmevel.tools.ydk.config.synch.EntityHeader;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.lang.ref.WeakReference;

class YFCEntityRefImpl implements YFCEntityRef{
	private static YFCLogCategory cat = YFCLogCategory.instance(YFCEntityRefImpl.class);
	private final YFCEntityList list;
	private final YFCEntityList modList;
	private final EntityAttributes attrs;
	private final String tableName;
	private WeakReference<YFCEntity> ref = null;
	private String uniqueId;

	public YFCEntityRefImpl(EntityAttributes params, YFCEntity entity, YFCEntityList list,
			YFCEntityList modList) {
		super();
		this.list = list;
		this.modList = modList;
		this.ref = new WeakReference<YFCEntity>(entity);
		this.uniqueId = ConfigDBUtils.getPrimaryKey(entity, entity.getTableName());
		// The record must already be in the list under its primary key.
		if(list.get(uniqueId) == null)
			throw new IllegalArgumentException();
		this.tableName = entity.getTableName();
		this.attrs = params;
	}
	private boolean modified = false;
	
	@Override
	public YFCEntity loadEntityForRead() {
		YFCEntity entity = this.ref.get();
		if (entity == null) {
			if (modified)
				return (YFCEntity) modList.get(uniqueId);
			// A missing record is logged and read once more.
			YFCEntity ret = (YFCEntity) list.get(uniqueId);
			if (ret == null) {
				cat.error("ERROR");
				ret = (YFCEntity) list.get(uniqueId);
			}
			return ret;
		}
		return entity;
	}

	@Override
	public YFCEntity loadEntityForWrite() {
		if (modified)
			throw new IllegalStateException("Already modified");
		YFCEntity ret = (YFCEntity) list.get(uniqueId);
		// The loaded entity is remembered so that save can check it receives the same object.
		ref = new WeakReference<YFCEntity>(ret);
		return ret;
	}

	@Override
	public void save(YFCEntity entity) {
		if (modified)
			throw new IllegalStateException("Too many modifications");
		YFCEntity expectedEntity = this.ref.get();
		if (expectedEntity == null){
			throw new IllegalStateException("No entity loaded");
		}
		// The comparison is by identity, so a copy with equal content is rejected.
		if (expectedEntity != entity) {
			throw new IllegalArgumentException("Trying to save the wrong entity");
		}
		modified = true;
		modList.add(entity);
	}

	@Override
	public String getPrimaryKey() {
		return uniqueId;
	}

	@Override
	public void setAttribute(String name, String value) {
		attrs.setAttribute(this.tableName, this, name, value);
	}

	@Override
	public String getAttribute(String name) {
		return attrs.getAttribute(this.tableName, this, name);
	}

	private EntityHeader entityHeader = null;

	@Override
	public void setEntityHeader(EntityHeader header) {
		if (entityHeader == null) {
			this.entityHeader = header;
		} else {
			throw new IllegalStateException("Cannot reset EntityHeader");
		}
	}

	@Override
	public EntityHeader getEntityHeader() {
		return entityHeader;
	}
}
