package com.obbenor.woodstock.util.frame.colony.monitor;

import com.pelmevel.shared.dbi.PLT_Dispatch;
import com.pelmevel.yfc.dblayer.YFCDBContext;

/**
 * Tells every JVM on the database of a change: a dispatch is a PLT_DISPATCH row (type and data)
 * written in the caller's transaction; the DispatchMonitorThread of each JVM acts on it once it is
 * committed.
 */
public class MetaDispatcher {

	public enum DispatchType {
		/** The data lists, comma separated, the metadata caches to refresh ("ColonyLookup", "ColonyConfig"). */
		METADATA_REFRESH
	}

	private static final MetaDispatcher instance = new MetaDispatcher();

	public static MetaDispatcher getInstance() {
		return instance;
	}

	public void dispatch(YFCDBContext ctx, DispatchType type, String data) {
		PLT_Dispatch dispatch = PLT_Dispatch.newInstance(ctx);
		dispatch.setDispatch_Type(type.name());
		dispatch.setDispatch_Data(data);
		dispatch.insert();
	}

	/**
	 * The data is collected on the context and goes out as one dispatch just before the context
	 * commits (DispatchCommitListener).
	 */
	public void deferredDispatch(YFCDBContext ctx, DispatchType type, String data) {
		DispatchCommitListener.register(ctx, data);
	}
}
