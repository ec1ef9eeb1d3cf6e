package com.obbenor.woodstock.util.frame.cache;

import java.util.Hashtable;

/**
 * Named caches of key/value pairs, kept with their entry count and size. A disabled cache holds
 * nothing and answers null.
 */
public class CacheManager {

	private static final Hashtable<String, Entry> caches = new Hashtable<String, Entry>();

	private CacheManager() {
	}

	/**
	 * The caches by name; the table itself, not a copy.
	 */
	public static Hashtable getCacheHash() {
		return caches;
	}

	private static Entry entry(String name) {
		synchronized (caches) {
			Entry e = caches.get(name);
			if (e == null) {
				e = new Entry();
				caches.put(name, e);
			}
			return e;
		}
	}

	/**
	 * The cached value; on a miss the value the cache's loader loads, which is then cached (with
	 * the size an ICachedSizeResolver loader tells). Null when disabled, or on a miss with no
	 * loader or a key the loader refuses.
	 */
	public static Object get(String name, Object key) {
		Entry e = entry(name);
		ICacheLoader loader;
		synchronized (e) {
			if (!e.enabled) {
				return null;
			}
			if (e.values.containsKey(key)) {
				return e.values.get(key);
			}
			loader = e.loader;
		}
		if (loader == null || loader.verifyKey(key) == null) {
			return null;
		}
		Object value = loader.load(key);
		if (value != null) {
			put(name, key, value, loader instanceof ICachedSizeResolver ? ((ICachedSizeResolver) loader).getLastObjectSize() : 0);
		}
		return value;
	}

	public static void setLoader(String name, ICacheLoader loader) {
		Entry e = entry(name);
		synchronized (e) {
			e.loader = loader;
		}
	}

	/**
	 * Caches value under key, counting size bytes for it; replaces an earlier value of the key.
	 */
	public static void put(String name, Object key, Object value, long size) {
		Entry e = entry(name);
		synchronized (e) {
			if (!e.enabled) {
				return;
			}
			remove(e, key);
			e.values.put(key, value);
			e.sizes.put(key, size);
			e.count++;
			e.objectsize += size;
		}
	}

	public static void remove(String name, Object key) {
		Entry e = entry(name);
		synchronized (e) {
			remove(e, key);
		}
	}

	private static void remove(Entry e, Object key) {
		if (e.values.containsKey(key)) {
			e.values.remove(key);
			Long size = e.sizes.remove(key);
			e.count--;
			e.objectsize -= size == null ? 0 : size;
		}
	}

	public static void clear(String name) {
		Entry e = entry(name);
		synchronized (e) {
			e.values.clear();
			e.sizes.clear();
			e.count = 0;
			e.objectsize = 0;
		}
	}

	/**
	 * Disabling also empties the cache.
	 */
	public static void setEnabled(String name, boolean enabled) {
		Entry e = entry(name);
		synchronized (e) {
			e.enabled = enabled;
		}
		if (!enabled) {
			clear(name);
		}
	}
}
