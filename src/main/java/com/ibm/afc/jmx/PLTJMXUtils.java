/*
 * Registers JMX MBeans by calling registerMBeans on every IJMXInitializer found in the service
 * registry, either inline or on a thread-pool executor. Two configuration flags, read once at
 * class load, decide this. jmx.enabled (default true) skips everything when false, and
 * jmx.initialize.async (default false) moves the work to the executor. Failures are logged as a
 * warning plus an error and are never thrown to the caller.
 */
package com.ibm.afc.jmx;

import com.ibm.sterling.G11N;
import com.ibm.sterling.afc.concurrent.PLTExecutorService;
import com.ibm.sterling.afc.concurrent.PLTExecutors;
import com.ibm.sterling.afc.concurrent.impl.thread.ThreadPoolExecutorService;
import com.ibm.sterling.afc.fwk.service.util.PLTServiceRegistry;
import com.pelmevel.yfc.log.LogStateWrapper;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.List;
import java.util.concurrent.Callable;

public class PLTJMXUtils {
	private static final boolean asyncInitialization = YFCConfigurator.getInstance().getBooleanProperty("jmx.initialize.async", false);
	private static final boolean enabled = YFCConfigurator.getInstance().getBooleanProperty("jmx.enabled", true);
	private final static YFCLogCategory cat = YFCLogCategory.instance(PLTJMXUtils.class);
	
	public static synchronized void initJmxMBeans() {
		try {
			if (!enabled) { 
				cat.info(G11N.getString("resources/afc", "Info:Skipping JMX MBeans initialization"));
				return;
			}
			if (asyncInitialization) {
				if (cat.isDebugEnabled()) {
					cat.debug("starting JMX initialization asynchronously");
				}
				PLTExecutorService service = PLTExecutors.getExecutor(ThreadPoolExecutorService.class);
				// The caller's log state, taken at submit time, is passed along with the task.
				service.submit(new LogStateWrapper<Void>(LogStateWrapper.getLogState(), new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						_initJmxMbeans();
						return null;
					}
					
				}));
			}
			else {
				if (cat.isDebugEnabled()) {
					cat.debug("starting JMX initialization");
				}
				_initJmxMbeans();
			}
		}
		catch (Exception e) {
			cat.warn(G11N.getString("resources/afc", "Info:JMX MBeans initialization failed"));
			cat.error(e);
		}
	}

	private static synchronized void _initJmxMbeans() {
		try {
			// An exception from any initializer stops the loop, so the initializers after it are
			// not registered.
			List<Object> l = (List<Object>) PLTServiceRegistry.getInstance().getServices(IJMXInitializer.class.getName());
			for (Object obj : l) {
				IJMXInitializer init = (IJMXInitializer) obj;
				init.registerMBeans();
			}

			cat.info(G11N.getString("resources/afc", "Info:JMX MBeans loaded"));
		} catch (Exception e) {
			cat.warn(G11N.getString("resources/afc", "Info:JMX MBeans are being not loaded."));
			cat.error(e);
		}
	}
}
