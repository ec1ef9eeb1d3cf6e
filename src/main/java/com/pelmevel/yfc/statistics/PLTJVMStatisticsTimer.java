/*
 * A TimerTask that builds one JVM statistics map per run and hands that same map instance to every
 * registered JVM statistics consumer.
 */
package com.pelmevel.yfc.statistics;

import com.ibm.sterling.G11N;
import com.pelmevel.ycp.statistics.YCPStatisticsScheduler;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.interfaces.PLTJVMStatisticsConsumer;

import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class PLTJVMStatisticsTimer extends TimerTask {

	private static final YFCLogCategory cat = YFCLogCategory.instance(PLTJVMStatisticsTimer.class);

	public PLTJVMStatisticsTimer() {
		
	}

	@Override
	public void run() {
		try {
			// Catching here keeps an exception from escaping run, which would end the Timer's
			// thread and stop later runs.
			internal_run();
		} catch (Exception e) {
			cat.error(G11N.getString("resources/afc", "Exception while consuming statistics"), e);
		}
	}
	
	private void internal_run(){
		List<PLTJVMStatisticsConsumer> statConsumerList = YCPStatisticsScheduler.getInstance().getJVMStatisticsConsumers();
		
		Map<String, String> map = JVMStatisticsFactory.getJVMStatisticsImpl().getJVMStatMap();
		for (PLTJVMStatisticsConsumer statConsumer : statConsumerList) {

			// Each consumer gets its own try, so one failing consumer does not stop the rest from
			// receiving the map.
			try{
				statConsumer.consume(map);
			}catch(Exception e){
				cat.error(G11N.getString("resources/afc", "Exception while consuming jvm statistics by class {1}",new String[]{statConsumer.getClass().getName()}), e);
			}

		}
	}

}
