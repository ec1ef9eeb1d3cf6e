package com.pelmevel.ycp.core;

import com.pelmevel.ycp.sys.admin.YCPLoggerImpl;
import com.pelmevel.yfc.cache.YFCCacheManager;
import com.pelmevel.yfc.rmi.YFCRemoteManager;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Server-wide startup steps: cache settings, the remote objects of this JVM ("CacheManager",
 * "Logger") and the server events passed on to the ServerEventListerner list.
 */
public class YCPSystem {

	public enum ServerMode {
		AGENT
	}

	/** The cache property names YFCCacheManager.init reads; configured as <cacheable class>.<name>. */
	private static final String[] CACHE_PROPERTIES = { "enabled", "limit.rows", "limit.maxsize", "sizedBasedAlgo" };

	private static final List<ServerEventListerner> listeners = new CopyOnWriteArrayList<ServerEventListerner>();

	private static volatile String serverName = null;

	static {
		listeners.add(new ServerStateExporter());
	}

	/**
	 * Applies the configured cache properties to every cacheable registered so far. A cacheable
	 * without any of them keeps its defaults.
	 */
	public static void initializeCacheManagement() {
		YFCCacheManager mgr = YFCCacheManager.getInstance();
		YFCConfigurator conf = YFCConfigurator.getInstance();
		for (Iterator<?> g = mgr.getCachedGroups().iterator(); g.hasNext();) {
			String group = (String) g.next();
			for (Iterator<?> c = mgr.getCachedForGroup(group).keySet().iterator(); c.hasNext();) {
				String className = (String) c.next();
				Map<String, String> props = new HashMap<String, String>();
				for (String name : CACHE_PROPERTIES) {
					String value = conf.getProperty(className + "." + name);
					if (value != null) {
						props.put(name, value);
					}
				}
				if (!props.isEmpty()) {
					mgr.init(className, group, props);
				}
			}
		}
	}

	/** Registers the cache manager so other servers can refresh the caches of this JVM. */
	public static void registerCacheManager() throws RemoteException {
		YFCRemoteManager.getInstance().register(YFCCacheManager.JNDI_NAME, YFCCacheManager.getInstance());
	}

	/** Registers the logger so the trace settings of this JVM can be read and changed remotely. */
	public static void initializeTrace() throws RemoteException {
		YFCRemoteManager.getInstance().register("Logger", YCPLoggerImpl.getInstance());
	}

	public static void afterServerRegistration(ServerMode mode, String name) {
		serverName = name;
		for (ServerEventListerner l : listeners) {
			l.onServerRegistrationCompletion(mode, name);
		}
	}

	public static void afterServerInitComplete(ServerMode mode, String name) {
		for (ServerEventListerner l : listeners) {
			l.onServerInitializationCompletion(mode, name);
		}
	}

	/** The name this server registered with, else the one of the server object of this JVM, else null. */
	public static String getServerName() {
		if (serverName != null) {
			return serverName;
		}
		try {
			return YFCRemoteManager.getCurrentInstance().getServerName();
		} catch (IllegalStateException ex) {
			return null;
		}
	}
}
