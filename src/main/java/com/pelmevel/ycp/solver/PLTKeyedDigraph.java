package com.pelmevel.ycp.solver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values keyed by node, with "depends on" edges between keys. getValues lists every added value
 * after the values it depends on; otherwise nodes keep the order they were added. A dependency on
 * a key that never gets a value only orders nothing. Adding a value under an existing key replaces it.
 */
public class PLTKeyedDigraph<K, V> {
	private final Map<K, V> values = new LinkedHashMap<K, V>();
	private final Map<K, Set<K>> dependencies = new LinkedHashMap<K, Set<K>>();

	public void addNode(K key, V value) {
		values.put(key, value);
	}

	/**
	 * Records that key depends on dependsOn, so dependsOn's value comes first.
	 */
	public void addDependency(K key, K dependsOn) {
		Set<K> deps = dependencies.get(key);
		if (deps == null) {
			deps = new LinkedHashSet<K>();
			dependencies.put(key, deps);
		}
		deps.add(dependsOn);
	}

	/**
	 * @throws IllegalStateException when the dependencies form a cycle
	 */
	public List<V> getValues() {
		List<V> result = new ArrayList<V>(values.size());
		Set<K> done = new HashSet<K>();
		Set<K> inProgress = new HashSet<K>();
		for (K key : values.keySet()) {
			visit(key, done, inProgress, result);
		}
		return result;
	}

	private void visit(K key, Set<K> done, Set<K> inProgress, List<V> result) {
		if (done.contains(key))
			return;
		if (!inProgress.add(key))
			throw new IllegalStateException("Circular dependency at " + key);
		Set<K> deps = dependencies.get(key);
		if (deps != null) {
			for (K dep : deps) {
				visit(dep, done, inProgress, result);
			}
		}
		inProgress.remove(key);
		done.add(key);
		if (values.containsKey(key))
			result.add(values.get(key));
	}
}
