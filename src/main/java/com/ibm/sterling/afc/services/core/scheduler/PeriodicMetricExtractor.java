/*
 * Runs a set of MetricExtractionExtension objects for yesterday's date on a background task, once
 * per configured number of hours. Each initialize() call builds an instance that submits itself to
 * the default executor and blocks until the task signals it has started. Instances are kept in a
 * static list so shutdown() can halt them all. Halting sets a flag, interrupts the task, waits for
 * it to close its context, then runs the extensions once more on the caller's context.
 */
package com.ibm.sterling.afc.services.core.scheduler;

import com.ibm.sterling.afc.concurrent.PLTExecutors;
import com.ibm.sterling.afc.services.provider.success360.MetricExtractionExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class PeriodicMetricExtractor implements Callable<Void> {
	private static final YFCLogCategory log = YFCLogCategory.instance(PeriodicMetricExtractor.class);

	private static List<PeriodicMetricExtractor> _instances = new ArrayList<>();

	public static void initialize(MetricExtractionExtension... metricExtractionExtensions) {
		_instances.add(new PeriodicMetricExtractor(metricExtractionExtensions));
	}
	
	public static void shutdown(YFSContext ctx) throws Exception {
		for (PeriodicMetricExtractor instance : _instances) {
			instance.halt(ctx);
		}
	}
	
	/**
	 * Volatile so the pool thread sees halt()'s write; it is checked only before each sleep.
	 */
	volatile boolean halted = false;
	final Future<Void> f;
	final int periodicity;
	final MetricExtractionExtension[] metricExtractionExtensions;
	
	public void halt(YFSContext ctx) throws Exception {
		// Must be set before the cancel, because an interrupted sleep just loops again and the
		// loop ends only if this is already true.
		halted = true;
		
		// wait for the extraction thread to finish before the final run.
		
		if(log.isDebugEnabled()) {
			log.debug("Waiting for the extraction thread to stop..");
		}

		f.cancel(true);
		// Blocks until call()'s finally block has closed the task's own context.
		shutdown.await();
		

		if(log.isDebugEnabled()) {
			log.debug("..thread stopped");
		}

		if(log.isDebugEnabled()) {
			log.debug("triggering extraction logic for one last time");
		}
		// The final run uses the caller's context, and nothing here commits it.
		work(ctx);

		if(log.isDebugEnabled()) {
			log.debug(PeriodicMetricExtractor.class.getSimpleName() + " halted");
		}
	}
	
	private PeriodicMetricExtractor(MetricExtractionExtension... metricExtractionExtensions) {
		this.metricExtractionExtensions = metricExtractionExtensions;
		// Defaults to 24 hours.
		periodicity = YFCConfigurator.getInstance().getIntProperty("yfs.afs.metric.extraction.periodicity.hours", 24);
		f = PLTExecutors.getDefaultExecutor().submit(this);
		// Waits up to startupWaitDuration seconds for the task to count down started, and throws
		// YFCException if it does not.
		boolean started = ensureStart();
		if(!started) {
			throw new YFCException("Unable to start Metric Extraction Extensions");
		}
	}

	@Override
	public Void call() throws Exception {
		YFSContext ctx = null;
		try {
			// Counted down before the context is created, so the constructor returns as soon as
			// the thread begins running.
			started.countDown();
			long timeTaken = 0;
			ctx = new YCPContext(getClass().getSimpleName(), getClass().getSimpleName());
			while (!halted) {
				try {
					// With periodicity 24 the period is 86,400,000 ms; if the last work took
					// 120,000 ms, the sleep is 86,280,000 ms, so runs start about 24 hours apart.
					// Math.max stops a negative sleep when the work outlasts the period.
					long sleepTime = Math.max(0, (periodicity * 60 * 60 * 1000) - timeTaken);
					if(log.isVerboseEnabled()) {
						log.verbose(PeriodicMetricExtractor.class.getSimpleName() + " sleeping for: " + sleepTime);
					} 
					Thread.sleep(sleepTime);
				} catch (InterruptedException ex) {
					if(log.isVerboseEnabled()) {
						log.verbose("..thread interrupted");
					}
					continue;
				}
				long startTime = System.currentTimeMillis();
				work(ctx);
				timeTaken = System.currentTimeMillis() - startTime;
				// Each periodic run is committed separately, after its time has been measured.
				ctx.commit();
			}
			return null;
		} finally {
			try {
				if (ctx != null) {
					ctx.close();
				}
			} finally {
				// In the inner finally so halt() is released even if close() throws.
				shutdown.countDown();
			}
		}
	}
	
	CountDownLatch shutdown = new CountDownLatch(1);
	CountDownLatch started = new CountDownLatch(1);
	private static final int startupWaitDuration = 300; // wait for a max 300
														// seconds

	private boolean ensureStart() {
		boolean success = false;
		try {
			if(log.isDebugEnabled()) {
				log.debug("Waiting for " + startupWaitDuration + " seconds for the " + PeriodicMetricExtractor.class.getSimpleName() + " thread to start");
			}
			success = started.await(startupWaitDuration, TimeUnit.SECONDS);
			if(log.isDebugEnabled()) {
				log.debug(".. thread started");
			}
		} catch (InterruptedException e) {
			success = false;
		}
		return success;
	}

	
	public void work(YFSContext ctx) {
		if(log.isDebugEnabled()) {
			log.debug("Starting Metrix Extraction");
		}
		// Always the day before the moment the run starts.
		YDate date = YDate.newDate(YDate.newDate(), -1);
		for(MetricExtractionExtension metricExtractionExtension : this.metricExtractionExtensions) {
			try {
				if(log.isDebugEnabled()) {
					log.debug("Executing :", metricExtractionExtension.getClass().getSimpleName());
				}
				metricExtractionExtension.getMetrics(ctx, date);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
