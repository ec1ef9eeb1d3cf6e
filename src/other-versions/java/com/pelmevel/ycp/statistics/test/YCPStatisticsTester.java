/*
 * Exercises the statistics context API from a worker thread. main starts one daemon worker, gives
 * it ten tasks through a shared YCPTaskKeeper, and waits until the count falls to zero. The worker
 * waits on the keeper while no tasks remain, takes one task, then opens nested contexts that add
 * values and notify the collector.
 */
package com.pelmevel.ycp.statistics.test;

import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;

public class YCPStatisticsTester extends Thread {

	private YCPTaskKeeper tk = null;

	public void setTaskKeeper(YCPTaskKeeper tk) {
		this.tk = tk;
	}

	public void run() {

		while (true) {
			synchronized (tk) {
				// Looping on the count covers spurious wakeups; an interrupt is ignored and the
				// wait resumes.
				while (tk.getNumTasks() <= 0) {
					try {
						tk.wait();
					} catch (InterruptedException ex) {
					}
				}
			}

			tk.setDone();
			doSomeThing();
			doSomeThingElse();
			YFCStatisticsContextFactory.getContext ("run");
		}

	}
	
	private void doSomeThing()
	{
                YFCStatisticsContext ctx = YFCStatisticsContextFactory.getContext("doSomeThing");
		ctx.addToStatistic("SomethingDone",1.0);
		doSomeThingElse();
		ctx.addToStatistic("SomethingDone1",1.5);
                ctx.notifyCollector();
	}
	
	private void doSomeThingElse()
	{
                YFCStatisticsContext ctx = YFCStatisticsContextFactory.getContext("doSomeThingElse");
		ctx.addToStatistic("SomethingElseDone",1.0);
                ctx.notifyCollector();
	}

	public static void main(String args[]) throws Exception {

		YCPTaskKeeper tk = new YCPTaskKeeper();

		YCPStatisticsTester[] th = new YCPStatisticsTester[1];

		for(int i = 0;i < 1;i++) {
			th[i] = new YCPStatisticsTester();
			th[i].setTaskKeeper(tk);
			// As a daemon thread, it does not keep the JVM alive after main returns, even though
			// run never ends.
			th[i].setDaemon(true);
			th[i].start();
		}

		tk.setNumTasks(10);
		

		synchronized (tk) {
			while (tk.getNumTasks() > 0) {
				tk.wait();
                                sleep (1000);
			}
		}
	}
}
