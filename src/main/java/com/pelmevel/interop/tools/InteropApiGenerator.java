package com.pelmevel.interop.tools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

/**
 * Finds the APIs that an API implementation class exposes.
 */
class InteropApiGenerator {

	/**
	 * The public instance methods of implClass that implement an API of apiMap (same name and
	 * parameter types), ordered by name with one entry per name.
	 */
	Collection<ExposedApi> getStandardApis(Map<String, Method> apiMap, Class implClass) {
		Collection<ExposedApi> apis = new TreeSet<ExposedApi>();
		for (Method m : implClass.getMethods()) {
			Method api = apiMap.get(m.getName());
			if (api != null && !Modifier.isStatic(m.getModifiers())
					&& Arrays.equals(api.getParameterTypes(), m.getParameterTypes())) {
				apis.add(new ExposedApi(m));
			}
		}
		return apis;
	}
}
