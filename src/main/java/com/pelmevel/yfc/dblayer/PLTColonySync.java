package com.pelmevel.yfc.dblayer;

import com.obbenor.woodstock.util.frame.colony.Colony;

/**
 * Keeps the colony map rows (which colony a key of a map type lives in) in step with the records
 * the generated homes insert, update and delete. The implementation,
 * woodstock.util.frame.colony.mapping.PLTColonySyncImpl, reads the generated layer and is reached
 * by name.
 */
public abstract class PLTColonySync {

	private static PLTColonySync instance;

	public static synchronized PLTColonySync getInstance() {
		if (instance == null) {
			try {
				instance = (PLTColonySync) Class.forName("com.obbenor.woodstock.util.frame.colony.mapping.PLTColonySyncImpl")
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("PLTColonySyncImpl cannot be made", e);
			}
		}
		return instance;
	}

	public abstract void insertColonyMap(YFCDBContext ctx, String mapType, String mapKey, String colonyId);

	public abstract void manageColonyMap(YFCDBContext ctx, String mapType, String mapKey, String colonyId);

	public abstract void deleteColonyMap(YFCDBContext ctx, String mapType, String mapKey);

	public abstract Colony validateColonyId(YFCDBContext ctx, String colonyId);

	public abstract void setEnabled(boolean b);

	public abstract boolean isEnabled();

	public abstract void setAllowUnknownMappings(boolean b);

	public abstract boolean getAllowUnknownMappings();
}
