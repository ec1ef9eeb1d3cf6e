/*
 * Keeps the colony map cache in step with the table: each insert adds the record to the cache, and
 * each delete removes it.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_Colony_Map;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;

public class PLT_Colony_MapImpl extends PLT_Colony_Map {
	@Override
	public void insert() {
		// The cache changes only after the database call returns, so a failing write leaves the
		// cache untouched.
		super.insert();
		this.addToCache();
	}

	@Override
	public void delete() {
		super.delete();
		this.removeFromCache();
	}

	private void addToCache() {
		YFSContext yfsContext = (YFSContext) this.getDBContext();
		YCPFactory.getInstance().addColonyMapToCache(yfsContext, this);
	}

	private void removeFromCache() {
		YFSContext yfsContext = (YFSContext) this.getDBContext();
		YCPFactory.getInstance().removeColonyMapFromCache(yfsContext, this);
	}
}
