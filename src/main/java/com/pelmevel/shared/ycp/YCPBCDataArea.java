/*
 * Stores arbitrary objects in one HashMap, keyed by a name and a version joined with a dot. Every
 * get, set, clear and contains call builds that key the same way, so the name and version pair
 * identifies an entry. For example, name "Order" and version "1" map to the key "Order.1".
 */
package com.pelmevel.shared.ycp;

import java.util.HashMap;
import java.util.Map;

public class YCPBCDataArea {
	private Map dataMap = new HashMap();

	public Object getBCData(String Name, String Version) {
		String key = Name + "." + Version;
		return dataMap.get(key);
	}
	
	public void setBCData(String Name, String Version, Object obj) {
		String key = Name + "." + Version;
		dataMap.put(key, obj);
	}
	
	public void clear(String Name, String Version) {
		String key = Name + "." + Version;
		dataMap.remove(key);
	}
	
	/**
	 * Empties the whole map, unlike the two-argument clear, which removes a single key.
	 */
	public void clear() {
		dataMap.clear();
	}
	
	public boolean containsData(String Name, String Version) {
		String key = Name + "." + Version;
		return dataMap.containsKey(key);
	}

}
