package com.pelmevel.yfc.util;

import com.pelmevel.yfc.dom.YFCElement;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Base for objects read from an XML element. readXML copies each attribute of the element into
 * the setter or field whose name matches it, ignoring case: Name="X" goes to setName("X") or to
 * a field called name. Attributes that match nothing are skipped.
 */
public class YFCXMLAwareSupport extends com.pelmevel.yfc.core.YFCObject {

	protected void readXML(YFCElement element) {
		if (element == null) return;
		for (Map.Entry<String, String> e : element.getAttributes().entrySet()) {
			setProperty(e.getKey(), e.getValue());
		}
	}

	private void setProperty(String name, String value) {
		try {
			for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + name)) {
						Object v = convert(value, m.getParameterTypes()[0]);
						if (v == null) continue;
						m.setAccessible(true);
						m.invoke(this, v);
						return;
					}
				}
			}
			for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equalsIgnoreCase(name) && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
						Object v = convert(value, f.getType());
						if (v == null) continue;
						f.setAccessible(true);
						f.set(this, v);
						return;
					}
				}
			}
		} catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			yex.setAttribute("XMLName", name);
			throw yex;
		}
	}

	/** Null when the type is not one an attribute can fill. */
	static Object convert(String value, Class<?> type) {
		if (type == String.class) return value;
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf("Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value));
		if (type == int.class || type == Integer.class) return Integer.valueOf(value.trim());
		if (type == long.class || type == Long.class) return Long.valueOf(value.trim());
		if (type == double.class || type == Double.class) return Double.valueOf(value.trim());
		return null;
	}
}
