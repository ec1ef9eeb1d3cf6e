/*
 * Exercises the statistics context API: a daemon worker waits on a shared task keeper until it
 * reports tasks, then records values in named contexts and notifies the collector, while main sets
 * ten tasks and waits on the same keeper until the count drops to zero.
 */
package com.pelmevel.ycp.statistics.test;

import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;

public class YCPStatisticsTester extends Thread {
	
	private YCPTaskKeeper tk = null;
	public void setTaskKeeper(YCPTaskKeeper tk){
		this.tk = tk;
	}
	public void run(){
		for(;;){

			synchronized(tk){
				// Re-checking the count after each wakeup means a spurious wakeup does not start
				// work.
				while(tk.getNumTasks() <= 0){
					try {
						tk.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			tk.setDone();
			doSomeThing();
			doSomeThingElse();
			
			YFCStatisticsContextFactory.getContext("run");
		}
	}

	private void doSomeThing(){
	
		YFCStatisticsContext ctx = YFCStatisticsContextFactory.getContext("doSomeThing");
		ctx.addToStatistic("SomethingDone", 1.0);
		
		doSomeThingElse();
		ctx.addToStatistic("SomethingDone1", 1.5);
		ctx.notifyCollector();
	}
	private void doSomeThingElse(){
		YFCStatisticsContext ctx = YFCStatisticsContextFactory.getContext("doSomeThingElse");
		ctx.addToStatistic("SomethingElseDone", 1.0);
		ctx.notifyCollector();

	}
	public static void main(String ...args)throws Exception{
		
		//Now throw the events
		YCPTaskKeeper tk = new YCPTaskKeeper();
		
		YCPStatisticsTester[] th = new YCPStatisticsTester[1];
		for(int i=0; i<th.length; i++){
			th[i] = new YCPStatisticsTester();
			th[i].setTaskKeeper(tk);
			// Daemon, so the endless run loop does not keep the JVM alive after main returns.
			th[i].setDaemon(true);
			th[i].start();
		}


		tk.setNumTasks(10);
		
		
		
		synchronized(tk){
			while(tk.getNumTasks() > 0){
				tk.wait();
				// sleep keeps the tk monitor, so the worker cannot enter its synchronized block
				// during that second.
				sleep(1000);
			}
		}
		
	}
}
