package com.ibm.sterling.afc.concurrent.impl.thread;

import com.ibm.sterling.afc.concurrent.PLTExecutorService;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unbounded pool of daemon threads that are reused and dropped after a minute idle. Unbounded,
 * because some tasks (periodic extractors) run until the server stops.
 */
public class ThreadPoolExecutorService extends ThreadPoolExecutor implements PLTExecutorService {

	private static final AtomicInteger poolCount = new AtomicInteger();

	public ThreadPoolExecutorService() {
		super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new DaemonThreadFactory());
	}

	private static class DaemonThreadFactory implements ThreadFactory {
		private final String prefix = "PLTExecutor-" + poolCount.incrementAndGet() + "-";
		private final AtomicInteger threadCount = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, prefix + threadCount.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	}
}
