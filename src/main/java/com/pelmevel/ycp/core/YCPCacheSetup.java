package com.pelmevel.ycp.core;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.cache.YFCCacheManager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Sets up the database caches at start. The "dbclassCache" settings name one cache home per table
 * ("TABLE.class=...DBCacheHome"); loading that class runs its static block, which registers it with
 * YFCCacheManager and as the DB home of its table. The other "TABLE.xxx" settings of the table
 * (enabled, limit.rows, ...) are then applied to the registered cache.
 */
public class YCPCacheSetup {

	public static final String NAMESPACE = "dbclassCache";
	public static final String DB_CACHE_GROUP = "Database";
	private static final String CLASS_SUFFIX = ".class";

	private static final YFCLogCategory cat = YFCLogCategory.instance(YCPCacheSetup.class);
	private static final YCPCacheSetup instance = new YCPCacheSetup();
	private static volatile boolean disabled = false;

	private volatile boolean loaded = false;
	private boolean loading = false;

	public static YCPCacheSetup getInstance() {
		return instance;
	}

	/** Turns the set-up off (tools that run without caches); init() then does nothing. */
	public static void disableCacheSetup(boolean disable) {
		disabled = disable;
	}

	public boolean isCacheLoaded() {
		return loaded;
	}

	public synchronized void init() {
		// loading guards against a cache home whose static block reads settings that call init()
		if (loaded || loading || disabled) {
			return;
		}
		loading = true;
		try {
			Properties props = Manager.getProperties(NAMESPACE);
			YFCCacheManager mgr = YFCCacheManager.getInstance();
			for (String key : props.stringPropertyNames()) {
				if (!key.endsWith(CLASS_SUFFIX)) {
					continue;
				}
				String className = props.getProperty(key).trim();
				if (YFCCommon.isVoid(className)) {
					continue;
				}
				try {
					Class.forName(className);
				} catch (Throwable t) {
					cat.error("Could not load cache home " + className + " named by " + key, t);
					continue;
				}
				String prefix = key.substring(0, key.length() - CLASS_SUFFIX.length() + 1);
				Map<String, String> cacheProps = new HashMap<String, String>();
				for (String name : props.stringPropertyNames()) {
					if (name.startsWith(prefix) && !name.equals(key)) {
						cacheProps.put(name.substring(prefix.length()), props.getProperty(name).trim());
					}
				}
				if (!cacheProps.isEmpty()) {
					mgr.init(className, DB_CACHE_GROUP, cacheProps);
				}
			}
			loaded = true;
		} finally {
			loading = false;
		}
	}
}
