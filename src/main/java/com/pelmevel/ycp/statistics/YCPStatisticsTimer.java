package com.pelmevel.ycp.statistics;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;

import java.util.TimerTask;

/**
 *
 * The timer task class that persists the collected statistics
 * run() is invoked by the timer at 
 * the specified interval
 *
 */
public class YCPStatisticsTimer extends TimerTask
{
        private static YFCLogCategory cat = YFCLogCategory.instance (YCPStatisticsTimer.class);
	 /**
	  * 
	  * this calls YFCStatisticsContextFactory to do the actual work of 
	  * persisting statistics  
	  * @see YCPStatisticsScheduler#schedule()
	  */
	public void run()
	{
            YTimestamp oTs = YTimestamp.newTimestamp();
	    cat.debug("Persisting at ["+oTs.getString()+"]");
	    YFCStatisticsContextFactory.persistStatistics();
	}
}
