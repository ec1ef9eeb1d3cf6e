/*
 * Stands in for an entity until a real reference is attached with setDelegate. Before that,
 * loadEntityForRead returns the held entity and attributes are buffered in a local map.
 * setDelegate replays that buffer onto the delegate and drops both the entity and the map. After
 * that, calls forward to the delegate, and attributes also pass through the shared
 * EntityAttributes.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.tools.ydk.config.synch.EntityHeader;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class YFCEntityRefRef implements YFCEntityRef {
	private YFCEntity entity;
	private Map<String,String> attrMap = new HashMap<String, String>();
	private final EntityAttributes attrs;
	private final String tableName;
	
	private YFCEntityRef delegate;
	
	YFCEntityRefRef(EntityAttributes attrs, YFCEntity entity) {
		this.attrs = attrs;
		this.entity = entity;
		this.tableName = entity.getTableName();
	}
	
	/**
	 * Only loadEntityForRead, setAttribute and getAttribute check for a missing delegate, so the
	 * others need this call first.
	 */
	void setDelegate(YFCEntityRef ref) {
		this.delegate = ref;
		for (Entry<String, String> e : attrMap.entrySet()) {
			delegate.setAttribute(e.getKey(), e.getValue());
		}
		entity = null;
		attrMap = null;
	}
	
	@Override
	public String getPrimaryKey() {
		return this.delegate.getPrimaryKey();
	}
	
	@Override
	public YFCEntity loadEntityForRead() {
		if (this.delegate == null)
			return entity;
		return this.delegate.loadEntityForRead();
	}

	@Override
	public YFCEntity loadEntityForWrite() {
		return this.delegate.loadEntityForWrite();
	}

	@Override
	public void save(YFCEntity entity) {
		this.delegate.save(entity);
	}

	@Override
	public void setAttribute(String name, String value) {
		if (this.delegate == null) {
			attrMap.put(name, value);
		}
		else {
			// Once a delegate is attached, the value is recorded in EntityAttributes under this
			// wrapper and is also passed on to the delegate.
			attrs.setAttribute(tableName, this, name, value);
			if (this.delegate != null) {
				this.delegate.setAttribute(name, value);
			}
		}
	}
	
	@Override
	public String getAttribute(String name) {
		if (this.delegate == null) {
			return attrMap.get(name);
		}
		// After attachment, reads come from EntityAttributes, not from the delegate.
		return attrs.getAttribute(tableName, this, name);
	}
	
	@Override
	public void setEntityHeader(EntityHeader header) {
		this.delegate.setEntityHeader(header);
	}
	
	@Override
	public EntityHeader getEntityHeader() {
		return this.delegate.getEntityHeader(); //can be returned as null
	}
}
