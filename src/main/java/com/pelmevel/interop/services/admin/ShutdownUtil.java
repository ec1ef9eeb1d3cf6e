package com.pelmevel.interop.services.admin;

import com.ibm.sterling.afc.concurrent.PLTExecutors;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Server shutdown work: invokes the extensions registered under "RuntimeShutdownEP" (e.g. the
 * ShutdownCloser instances) and then stops the shared executors. Runs at most once per JVM.
 */
public class ShutdownUtil {

	public static final String RUNTIME_SHUTDOWN_EP = "RuntimeShutdownEP";
	private static YFCLogCategory cat = YFCLogCategory.instance(ShutdownUtil.class);
	private static final ShutdownUtil instance = new ShutdownUtil();
	private final AtomicBoolean done = new AtomicBoolean();

	private ShutdownUtil() {
	}

	public static ShutdownUtil getInstance() {
		return instance;
	}

	public void shutdown() {
		if (!done.compareAndSet(false, true))
			return;
		try {
			YFCExtensionPointRegistry registry = YFCExtensionPointRegistry.getInstance();
			if (registry != null && registry.isImplemented(RUNTIME_SHUTDOWN_EP))
				registry.invokeExtensions(null, RUNTIME_SHUTDOWN_EP, null);
		} catch (RuntimeException e) {
			cat.error("Error running shutdown extensions.", e);
		} finally {
			PLTExecutors.shutdown();
		}
	}
}
