/*
 * Supplies API names and user exit membership checks to the javadoc copy task. Both no-argument
 * methods leave standalone mode and initialize modules before querying ApiRepositoryUtil.
 */
package com.pelmevel.yfc.util.rtbuild.ant;

import com.ibm.sterling.afc.fwk.module.util.ModuleInitializer;
import com.pelmevel.interop.services.api.ApiRepositoryUtil;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.lang.reflect.Method;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Helper for the javadoc copy Ant task.
 * 
 * The ClassLoader overloads load this class through the given class
 * loader and invoke the no-argument methods reflectively, so the API
 * and user exit lookups run against the classes of that loader.
 */
class JavadocCopyTaskUtil {
	

	public static Set<String> getApiNames(ClassLoader cl) throws Exception {
		Class<?> clazz;

		// Passing true initializes the class in that loader; the target method is static, so
		// invoke gets a null instance.
		clazz = Class.forName(JavadocCopyTaskUtil.class.getName(),
				true, 
				cl
				);
		Method m = clazz.getMethod("getApiNames");
		m.setAccessible(true);
		// Unchecked cast of whatever the loader's copy of the method returns.
		return (Set<String>) m.invoke(null);
	}
	
	public static Set<String> getUENames(ClassLoader cl) throws Exception {
		Class<?> clazz;

		clazz = Class.forName(JavadocCopyTaskUtil.class.getName(),
				true, 
				cl
				);
		Method m = clazz.getMethod("getUENames");
		m.setAccessible(true);
		return (Set<String>) m.invoke(null);
	}
	
	public static Set<String> getApiNames() {
		YFCConfigurator.getInstance().setStandalone(false);
		ModuleInitializer initializer = new ModuleInitializer() ;
		initializer.initialize();
		
		Collection<String> sortedAPINames = ApiRepositoryUtil.getApiNames() ;
		// Copied into a HashSet for lookups, so the order is not kept.
		Set<String> names = new HashSet<String>(sortedAPINames) ;
		System.out.println("All Apis evaluated as supported: \n" + sortedAPINames);
		return names;
	}
	
	public static Set<String> getUENames() {
		YFCConfigurator.getInstance().setStandalone(false);
		ModuleInitializer initializer = new ModuleInitializer() ;
		initializer.initialize();
		// Only contains works, asking ApiRepositoryUtil on each call; size and iterator throw, so
		// the set cannot be enumerated, and AbstractSet methods built on them, such as toString
		// and equals, throw too.
		Set<String> ret = new AbstractSet<String>() {
			@Override
			public int size() {
				throw new UnsupportedOperationException();
			}

			@Override
			public Iterator<String> iterator() {
				throw new UnsupportedOperationException();
			}
			
			@Override
			public boolean contains(Object o) {
				final boolean retval;
				// Non-string arguments, including null, are reported absent.
				if (!(o instanceof String)) {
					retval = false;
				} else {
					retval = ApiRepositoryUtil.isUEExposed((String)o);				
				}
				return retval;
			}
		};
		
		return ret;
	}
	
}
