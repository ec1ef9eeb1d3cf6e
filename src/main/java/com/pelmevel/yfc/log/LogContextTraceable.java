package com.pelmevel.yfc.log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The traceables (type and name) registered in one thread's log context, and the log categories
 * their configured traces enable. A category is contained when it or one of its parent categories
 * ("a.b" for "a.b.C") is enabled.
 */
class LogContextTraceable {

	private final List<String[]> registry = new ArrayList<String[]>();

	private LogContextTraceable() {
	}

	static LogContextTraceable newInstance() {
		return new LogContextTraceable();
	}

	void addRegistry(String type, String name) {
		registry.add(new String[] { type, name });
	}

	/**
	 * Removes the latest registration of type and name, so nested adds and removes stay paired.
	 */
	void removeRegistry(String type, String name) {
		for (int i = registry.size() - 1; i >= 0; i--) {
			String[] r = registry.get(i);
			if (eq(r[0], type) && eq(r[1], name)) {
				registry.remove(i);
				return;
			}
		}
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The categories enabled by the traces configured for the registered traceables; read anew, so
	 * trace changes apply at once.
	 */
	private Set<String> categories() {
		Set<String> ret = new HashSet<String>();
		for (String[] r : registry) {
			if (r[0] == null || r[1] == null) {
				continue;
			}
			YFCLogManager.Traceable t = YFCLogManager.getTraceable(r[0], r[1]);
			if (t != null) {
				ret.addAll(t.getConfiguredCategories());
			}
		}
		return ret;
	}

	int categorySize() {
		return categories().size();
	}

	boolean containsCategory(String categoryName) {
		Set<String> cats = categories();
		String name = categoryName;
		while (name != null) {
			if (cats.contains(name)) {
				return true;
			}
			int dot = name.lastIndexOf('.');
			name = dot > 0 ? name.substring(0, dot) : null;
		}
		return false;
	}
}
