package com.pelmevel.yfc.dblayer;

import com.obbenor.woodstock.util.frame.colony.ColonyUtil;

/**
 * Records the unique keys of the entities that track them (TrackUniqueKeys) in PLT_UNIQUE_ID, so
 * a key stays unique over all colonies. The implementation,
 * woodstock.util.frame.colony.PLTUniqueIdSyncImpl, reads the generated layer and is reached by
 * name.
 */
public abstract class PLTUniqueIdSync {

	private static PLTUniqueIdSync instance;

	public static synchronized PLTUniqueIdSync getInstance() {
		if (instance == null) {
			try {
				instance = (PLTUniqueIdSync) Class.forName("com.obbenor.woodstock.util.frame.colony.PLTUniqueIdSyncImpl")
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("PLTUniqueIdSyncImpl cannot be made", e);
			}
		}
		return instance;
	}

	public abstract void insertRecord(YFCDBContext ctx, String tableName, Object... key);

	public abstract void deleteRecord(YFCDBContext ctx, String tableName, Object... key);

	/**
	 * Null means follow ColonyUtil.isEnabled(); once setEnabled is called, that value wins.
	 */
	private Boolean enabled = null;

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public boolean isEnabled() {
		return enabled == null ? ColonyUtil.isEnabled() : enabled;
	}
}
