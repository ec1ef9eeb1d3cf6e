package com.pelmevel.integration.adapter;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Map;
import java.util.TimerTask;

/**
 * JDBC tracking (enable.jdbc.tracking): each run logs the threads that are inside a JDBC call at
 * that moment, with the call, so long-running statements show in the log.
 */
public class JDBCMonitor extends TimerTask {

	private static final YFCLogCategory cat = YFCLogCategory.instance(JDBCMonitor.class);

	public void run() {
		int inJdbc = 0;
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getValue()) {
				String c = f.getClassName();
				if (c.startsWith("java.sql.") || c.contains(".jdbc.")) {
					inJdbc++;
					cat.info("JDBC tracking: thread " + e.getKey().getName() + " in " + c + "." + f.getMethodName());
					break;
				}
			}
		}
		cat.info("JDBC tracking: " + inJdbc + " thread(s) in JDBC calls");
	}
}
