package com.obbenor.woodstock.util.frame.colony.monitor;

import com.obbenor.woodstock.util.frame.colony.ColonyConfig;
import com.obbenor.woodstock.util.frame.colony.mapping.ColonyLookup;
import com.pelmevel.shared.dbclasses.PLT_DispatchDBHome;
import com.pelmevel.shared.dbi.PLT_Dispatch;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One daemon thread per JVM that reads the dispatches (MetaDispatcher) committed since it started,
 * every "colony.dispatch.monitor.interval" seconds (60), and refreshes the metadata caches a
 * METADATA_REFRESH names.
 */
public class DispatchMonitorThread extends Thread {

	private static final YFCLogCategory cat = YFCLogCategory.instance(DispatchMonitorThread.class);

	private static DispatchMonitorThread running;

	/**
	 * Dispatches created at or after this time, less WINDOW_SECONDS, are read: a dispatch gets its
	 * time at insert, and one committed after a later one was read is still read.
	 */
	private YTimestamp lastSeen;

	private static final long WINDOW_SECONDS = 60;

	/** Keys of the dispatches the last read found, so that each is handled once. */
	private Set<String> seenAtLast = new HashSet<String>();

	private DispatchMonitorThread(YTimestamp start) {
		super("DispatchMonitorThread");
		setDaemon(true);
		lastSeen = start;
	}

	/**
	 * Starts the thread unless it runs; what was dispatched more than WINDOW_SECONDS before is not
	 * acted on.
	 */
	public static synchronized void ensureRunning(YFCDBContext ctx) {
		if (running == null || !running.isAlive()) {
			YTimestamp now = ctx == null || ctx.getDBDate() == null ? YTimestamp.newMutableTimestamp() : ctx.getDBDate();
			running = new DispatchMonitorThread(now);
			running.start();
		}
	}

	public void run() {
		long interval = YFCConfigurator.getInstance().getIntProperty("colony.dispatch.monitor.interval", 60) * 1000L;
		while (true) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
			YCPContext ctx = null;
			try {
				ctx = new YCPContext("DispatchMonitor", "DispatchMonitor");
				for (PLT_Dispatch dispatch : readNew(ctx)) {
					handle(dispatch.getDispatch_Type(), dispatch.getDispatch_Data());
				}
			} catch (Exception e) {
				cat.error("Reading dispatches failed", e);
			} finally {
				if (ctx != null) {
					ctx.close();
				}
			}
		}
	}

	/** The dispatches not read yet, oldest first. */
	List<PLT_Dispatch> readNew(YFCDBContext ctx) {
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendYTimestamp("CREATETS", ">=", YTimestamp.newTimestamp(lastSeen, -WINDOW_SECONDS));
		qb.appendOrderBy("CREATETS");
		List<PLT_Dispatch> list = new ArrayList<PLT_Dispatch>();
		Set<String> seen = new HashSet<String>();
		for (PLT_Dispatch dispatch : PLT_DispatchDBHome.getInstance().listWithWhere(ctx, qb, Integer.MAX_VALUE)) {
			YTimestamp ts = dispatch.getCreatets();
			if (ts.after(lastSeen)) {
				lastSeen = ts;
			}
			seen.add(dispatch.getDispatch_Key());
			if (!seenAtLast.contains(dispatch.getDispatch_Key())) {
				list.add(dispatch);
			}
		}
		seenAtLast = seen;
		return list;
	}

	static void handle(String type, String data) {
		if (!MetaDispatcher.DispatchType.METADATA_REFRESH.name().equals(type) || data == null) {
			return;
		}
		for (String name : data.split(",")) {
			name = name.trim();
			if ("ColonyLookup".equals(name)) {
				ColonyLookup.getInstance().refresh();
			} else if ("ColonyConfig".equals(name)) {
				ColonyConfig.getInstance().refresh();
			} else {
				cat.verbose("No cache to refresh for " + name);
			}
		}
	}
}
