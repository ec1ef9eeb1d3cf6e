package com.obbenor.japi.util;

import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates objects reflectively through their public constructors. To obtain
 * the shared factory instance call:<br>
 * <code>SCIObjectFactory.getInstance()</code><br>
 * To set a custom factory (if you need to overwrite some factory behaviour) to
 * be used in place of the default factory, call:<br>
 * <code>SCIObjectFactory.setInstance(instanceToUse)</code><br>
 * All checked exceptions raised during creation are wrapped into a
 * {@link YFSException}.
 */
public class SCIObjectFactory {
	private static SCIObjectFactory instance = new SCIObjectFactory();

	/**
	 * Sets an alternative Factory to be returned by getInstance() if you need
	 * to return a custom factory instead of the default version of a factory.
	 * 
	 * @param theInstance
	 *            the new factory instance you want the system to use.
	 */
	public static void setInstance(SCIObjectFactory theInstance) {
		instance = theInstance;
	}

	/**
	 * Gets the instance of the factory to be used to create objects.
	 * 
	 * @return the factory to use. 
	 * <br>You can call the 
	 * {@link #create} method on this instance.
	 */
	public static SCIObjectFactory getInstance() {
		return instance;
	}

	/**
	 * Creates an instance using the public constructor whose signature is
	 * exactly the given parameter types.
	 * 
	 * @param clazz
	 *            class to instantiate
	 * @param params
	 *            exact constructor parameter types
	 * @param args
	 *            constructor arguments
	 * @return instance of the object
	 */
	public <T> T createExact(Class<T> clazz, Class<?>[] params, Object[] args) {
		try {
			Constructor<T> constructor = clazz.getConstructor(params);
			return newInstance(constructor, args);

		} catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * This create API does the following: -
	 * <ol>
	 * <li>Finds the class for the parameter objects (null arguments are taken as Object)</li>
	 * <li>Tries for the public constructor with exactly these types</li>
	 * <li>Otherwise uses the first public constructor whose parameter types
	 * are assignable from the argument types</li>
	 * <li>If none matches, the original lookup exception is thrown</li>
	 * </ol>
	 * 
	 * @param clazz
	 *            class to instantiate
	 * @param args
	 *            list of parameter for the constructor
	 * @return instance of the object
	 */
	public <T> T create(Class<T> clazz, Object... args) {

		try {
			Class<?>[] types = new Class<?>[args.length];
			for (int i = 0; i < types.length; i++) { // construct the class types
														// object
				if (args[i] == null) {
					types[i] = Object.class;
				} else {
					types[i] = args[i].getClass();
				}
			}

			NoSuchMethodException savedEx = null;
			Constructor<T> constructor = null;
			try {
				constructor = clazz.getConstructor(types);
			} catch (NoSuchMethodException e) {
				savedEx = e;
			}
			if (constructor == null) {//We now try to be relaxed in our search for a matching constructor
				for (Constructor<?> c : clazz.getConstructors()) {
					if (isMatch(c.getParameterTypes(), types)) {
						constructor = (Constructor<T>) c;
						break;
					}
				}
			}
			if (constructor != null) {//We did find a matching constructor
				return newInstance(constructor, args);

			}
			throw savedEx;//Exact match could not be found. throw the original exception
		} catch (Exception e) {
			throw wrapException(e);
		}
	}

	
	/**
	 * Invokes the constructor. Subclasses may override it to change how
	 * instances are created.
	 */
	protected <T> T newInstance(Constructor<T> constructor, Object[] params)
			throws IllegalArgumentException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
		return constructor.newInstance(params);

	}

	/**
	 * Converts a creation failure into a runtime exception, unwrapping
	 * exceptions thrown by the constructor itself.
	 */
	protected RuntimeException wrapException(Exception ex) {
		try {
			throw ex;
		} catch (RuntimeException e) { //Pass on the exceptions that are already RuntimeException 
			return e;
		}catch (InvocationTargetException e) {
			Throwable target = e.getTargetException();
			return new YFSException(new YFCException(target instanceof Exception ? (Exception) target : e).getXMLErrorBuf());
		}catch (Exception e) {
			return new YFSException(new YFCException(e).getXMLErrorBuf());
		}
	}

	private final boolean isMatch(Class<?>[] types, Class<?>[] params) {
		if (types.length != params.length) {
			return false;
		}
		boolean match = true;
		for (int i = 0; i < types.length; i++) {
			if (!types[i].isAssignableFrom(params[i])) {
				match = false;
				break;
			}
		}
		return match;
	}

}
