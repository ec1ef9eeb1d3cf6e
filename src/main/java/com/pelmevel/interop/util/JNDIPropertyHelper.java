package com.pelmevel.interop.util;

import com.pelmevel.yfs.core.YFSSystem;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Adds to a JNDI environment the extra entries configured for JMS servers: each property
 * "yfs.jndi.env.&lt;name&gt;" gives the entry &lt;name&gt;, unless the environment already has it.
 */
public class JNDIPropertyHelper {
	public static final String PREFIX = "yfs.jndi.env.";

	public static void getJNDIEnvironment(String url, Hashtable environment) {
		Properties props = YFSSystem.getProperties();
		if (props == null) {
			return;
		}
		for (Map.Entry<Object, Object> e : props.entrySet()) {
			String key = String.valueOf(e.getKey());
			if (key.startsWith(PREFIX) && key.length() > PREFIX.length()) {
				String name = key.substring(PREFIX.length());
				if (!environment.containsKey(name)) {
					environment.put(name, e.getValue());
				}
			}
		}
	}
}
