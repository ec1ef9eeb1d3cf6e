package com.pelmevel.yfc.statistics;

import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.statistics.interfaces.YFCStatisticsCollector;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hands out statistics contexts, one per thread for each context name and type, and passes their
 * data to the statistics collector.
 */
public class YFCStatisticsContextFactory {

	private static volatile YFCStatisticsCollector collector = null;

	private static final ThreadLocal<Map<String, YFCStatisticsContext>> contexts = new ThreadLocal<Map<String, YFCStatisticsContext>>();

	/**
	 * Every context handed out, so a persist run also picks up contexts never notified. Weak, so a
	 * finished thread's contexts can go.
	 */
	private static final List<WeakReference<YFCStatisticsContext>> allContexts = new ArrayList<WeakReference<YFCStatisticsContext>>();

	private YFCStatisticsContextFactory() {
	}

	public static void setStatisticsCollector(YFCStatisticsCollector aCollector) {
		collector = aCollector;
	}

	/**
	 * The context of the current traceable (for example the agent or API being run) in the current
	 * log group.
	 */
	public static YFCStatisticsContext getContext() {
		return getTypedContext(YFCLogRegistry.getCurrentTraceable(), YFCLogRegistry.getCurrentGroup());
	}

	public static YFCStatisticsContext getContext(String name) {
		return getTypedContext(name, YFCLogRegistry.getCurrentGroup());
	}

	/**
	 * Returns this thread's context of the given name and type, created on first use. The service
	 * name is the traceable current when it is created.
	 */
	public static YFCStatisticsContext getTypedContext(String name, String type) {
		Map<String, YFCStatisticsContext> map = contexts.get();
		if (map == null) {
			map = new HashMap<String, YFCStatisticsContext>();
			contexts.set(map);
		}
		String key = name + "|" + type;
		YFCStatisticsContext ctx = map.get(key);
		if (ctx == null) {
			ctx = new YFCStatisticsContext(name, type, YFCLogRegistry.getCurrentTraceable());
			map.put(key, ctx);
			synchronized (allContexts) {
				allContexts.add(new WeakReference<YFCStatisticsContext>(ctx));
			}
		}
		return ctx;
	}

	static void collect(YFCStatisticsContextData data) {
		YFCStatisticsCollector c = collector;
		if (c != null) {
			c.collectStatistics(data);
		}
		if (YFCStatisticsContextData.isExportStatEnabled()) {
			String host;
			try {
				host = InetAddress.getLocalHost().getHostName();
			} catch (Exception e) {
				host = null;
			}
			YFCStatisticsContextData.export(data.toStatisticObjects(host, null, null));
		}
	}

	/**
	 * Notifies every live context, then lets the collector persist what it gathered.
	 */
	public static void persistStatistics() {
		List<YFCStatisticsContext> live = new ArrayList<YFCStatisticsContext>();
		synchronized (allContexts) {
			for (Iterator<WeakReference<YFCStatisticsContext>> it = allContexts.iterator(); it.hasNext();) {
				YFCStatisticsContext ctx = it.next().get();
				if (ctx == null) {
					it.remove();
				} else {
					live.add(ctx);
				}
			}
		}
		for (YFCStatisticsContext ctx : live) {
			ctx.notifyCollector();
		}
		YFCStatisticsCollector c = collector;
		if (c != null) {
			c.persistStatistics();
		}
	}
}
