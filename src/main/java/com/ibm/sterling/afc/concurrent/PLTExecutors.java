package com.ibm.sterling.afc.concurrent;

import com.ibm.sterling.afc.concurrent.impl.thread.ThreadPoolExecutorService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one shared executor per implementing class. The default executor is a
 * ThreadPoolExecutorService; all of them are shut down by shutdown().
 */
public class PLTExecutors {

	private static final Map<Class<?>, PLTExecutorService> executors = new ConcurrentHashMap<Class<?>, PLTExecutorService>();
	private static volatile Class<? extends PLTExecutorService> defaultClass = ThreadPoolExecutorService.class;

	private PLTExecutors() {
	}

	/**
	 * Creates the default executor now rather than on first use.
	 */
	public static void initializeDefault() {
		getDefaultExecutor();
	}

	public static PLTExecutorService getDefaultExecutor() {
		return getExecutor(defaultClass);
	}

	/**
	 * Returns the shared executor of the class, creating it through its public no-argument
	 * constructor on first use.
	 */
	public static <T extends PLTExecutorService> T getExecutor(Class<T> clazz) {
		PLTExecutorService service = executors.computeIfAbsent(clazz, c -> {
			try {
				return (PLTExecutorService) c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create executor " + c.getName(), e);
			}
		});
		return clazz.cast(service);
	}

	/**
	 * Shuts down and forgets every executor created so far; a later getExecutor creates a new one.
	 */
	public static void shutdown() {
		for (Class<?> clazz : executors.keySet()) {
			PLTExecutorService service = executors.remove(clazz);
			if (service != null)
				service.shutdown();
		}
	}
}
