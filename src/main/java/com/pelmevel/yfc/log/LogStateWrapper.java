package com.pelmevel.yfc.log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Callable;

/**
 * Runs a task on another thread under the log state (log context, traceable, API, group and
 * tenant) captured from the submitting thread; the worker's own state is put back afterwards.
 */
public class LogStateWrapper<V> implements Callable<V> {

	/**
	 * A snapshot of one thread's log registry state.
	 */
	public static class LogState {
		private final Map<String, Set<String>> logContext;
		private final String traceable;
		private final Stack apiStack;
		private final String group;
		private final String tenantId;

		LogState(Map<String, Set<String>> logContext, String traceable, Stack apiStack, String group, String tenantId) {
			this.logContext = logContext;
			this.traceable = traceable;
			this.apiStack = apiStack;
			this.group = group;
			this.tenantId = tenantId;
		}

		/**
		 * Makes this the log state of the current thread.
		 */
		void apply() {
			Map<String, Set<String>> ctx = new HashMap<String, Set<String>>();
			for (Map.Entry<String, Set<String>> e : logContext.entrySet()) {
				ctx.put(e.getKey(), new HashSet<String>(e.getValue()));
			}
			YFCLogRegistry.setLogContextMap(ctx);
			YFCLogRegistry.setCurrentTraceable(traceable);
			YFCLogRegistry.setCurrentApiStack(apiStack.clone());
			YFCLogRegistry.setGroup(group);
		}
	}

	private final LogState state;
	private final Callable<V> task;

	public LogStateWrapper(LogState state, Callable<V> task) {
		this.state = state;
		this.task = task;
	}

	/**
	 * The log state of the current thread.
	 */
	@SuppressWarnings("unchecked")
	public static LogState getLogState() {
		Map<String, Set<String>> ctx = new HashMap<String, Set<String>>();
		for (Map.Entry<String, Set<String>> e : ((Map<String, Set<String>>) YFCLogRegistry.getLogContextMap()).entrySet()) {
			ctx.put(e.getKey(), new HashSet<String>(e.getValue()));
		}
		return new LogState(ctx, YFCLogRegistry.getCurrentTraceable(), YFCLogRegistry.getCurrentApiStack(),
				YFCLogRegistry.getCurrentGroup(), YFCLogRegistry.getTenantId());
	}

	public V call() throws Exception {
		if (state == null) {
			return task.call();
		}
		LogState own = getLogState();
		state.apply();
		YFCLogRegistry.addTenantId(state.tenantId);
		try {
			return task.call();
		} finally {
			YFCLogRegistry.removeTenantId();
			own.apply();
		}
	}
}
