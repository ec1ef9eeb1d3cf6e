/*
 * Keeps a hard reference to one entity, so read and write return the same object. save only
 * confirms that the caller passes that same object back.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.tools.ydk.config.synch.EntityHeader;
import com.pelmevel.yfc.dblayer.YFCEntity;

class YFCEntityStrongRef implements YFCEntityRef {

	private final YFCEntity entity;
	private final EntityAttributes attrs;
	private final String tableName;
	
	YFCEntityStrongRef(EntityAttributes attrs, YFCEntity entity) {
		this.entity = entity;
		this.attrs = attrs;
		this.tableName = entity.getTableName();
	}
	
	@Override
	public String getPrimaryKey() {
		return entity.getPrimaryKey();
	}
	
	@Override
	public YFCEntity loadEntityForRead() {
		return entity;
	}

	@Override
	public YFCEntity loadEntityForWrite() {
		return entity;
	}

	@Override
	public void setAttribute(String name, String value) {
		// The attribute is recorded in EntityAttributes and also written onto the entity itself.
		// getAttribute reads only from EntityAttributes.
		attrs.setAttribute(tableName, this, name, value);
		entity.setAttribute(name, value);
	}
	
	@Override
	public String getAttribute(String name) {
		return attrs.getAttribute(tableName, this, name);
	}
	
	@Override
	public void save(YFCEntity entity) {
		// Nothing is stored here; any object other than the held entity is rejected.
		if (this.entity != entity)
			throw new IllegalArgumentException();
	}
	
	private EntityHeader entityHeader = null;
	
	@Override
	public void setEntityHeader(EntityHeader header) {
		// The header can be set once; a second set throws, even with the same header.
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
