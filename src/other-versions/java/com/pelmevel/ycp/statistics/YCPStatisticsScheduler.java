package com.pelmevel.ycp.statistics;

import com.pelmevel.interop.util.SchedulableHeartbeat;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.net.InetAddress;
import java.util.Timer;

/**
 * 
 * A Statistics Scheduler which reads information on statistics from YFCProperties. 
 * A Timer is scheduled and a YCPStatisticsTimer is registered and added as a task to the timer 
 * at the specified interval
 * When schedule is invoked, the Timer is set the specified delay and period.
 * When the time comes for the task to run, YCPStatisticsTimer's run method starts triggering the 
 * persisting of statistics. 
 *
 */
public class YCPStatisticsScheduler
{
    private static YFCLogCategory cat = YFCLogCategory.instance (YCPStatisticsScheduler.class);

	/**
	 * Daemon timer, so it never keeps the JVM alive. One shared thread runs both the statistics
	 * task and the heartbeat, so a slow run of one delays the other.
	 */
	private static Timer oTimer = new Timer(true);
	private YCPStatProperty _oProp;
        
        private SchedulableHeartbeat _hb = null;
	
	/**
	 * Declared after cat and oTimer, so both are initialized before this constructor runs at class
	 * load.
	 */
	private static YCPStatisticsScheduler _instance = new YCPStatisticsScheduler();
	
	/**
	 * 
	 * reads the interval from YFCProperties
	 * property yantra.statistics.persist.interval
	 */
	private YCPStatisticsScheduler()
	{		
		String prop = YFCConfigurator.getInstance().getProperty("yantra.statistics.persist.interval");
		_oProp = new YCPStatProperty(prop);
	}
	
	/**
	 * 
	 * returns an instance of the singleton class
	 */
	public static YCPStatisticsScheduler getInstance ()
	{
		return _instance;
	}
	
	/**
	 * Create the heartbeat and its app server record
	 **/
	public String createHeartbeat(String serverName, String baseServerID)
	{
        // Any failure, including resolving the local host name, is rethrown as YFCException, and
        // _hb is then left as it was.
        try
        {
            _hb = new SchedulableHeartbeat(null, serverName, baseServerID, InetAddress.getLocalHost().getHostName(), null, "APPSERVER");
			// create the app server record
			return _hb.createAppServerRecord();
        } catch (Exception e)
        {
            throw new YFCException(e);
        }
	}
        
        public void scheduleHeartbeat()
        {
            scheduleHeartbeat(_hb);
        }

        private void scheduleHeartbeat(SchedulableHeartbeat hb)
        {
            // Timer rejects a period of zero or less, so the statistics period must be at least 2
            // for its half to stay positive. For example, 60000 gives a heartbeat every 30000 ms.
            if (_oProp == null) return;
            // Run the heartbeat immediately, then every half of the statistics period
            oTimer.schedule(hb, 0, _oProp.getPeriod()/2);
        }
	
	/**
	 * schedule persists the statistics at the period read from the
	 * yantra.statistics.persist.interval property, starting after its delay,
	 * if the yantra.statistics.collect property is Y
	 */
	public void schedule()	
	{
		String prop = YFCConfigurator.getInstance().getProperty("yantra.statistics.collect");
		// Only Y, in either case, turns collection on. An absent or any other value leaves
		// statistics off and nothing is scheduled.
		if(YFCCommon.isVoid(prop) || ! "Y".equalsIgnoreCase(prop))
			 return;
	     
		if (_oProp == null)
				return;
                
        // The collector is installed before the task is scheduled, so it is in place by the first
        // run.
        YFCStatisticsContextFactory.setStatisticsCollector(YCPStatisticsCollectorImpl.getInstance ());
				
		YCPStatisticsTimer oStatTimer = new YCPStatisticsTimer();
		// Fixed rate: after a stall, missed runs execute back to back to catch up. Each call to
		// schedule adds another task to the shared timer.
		oTimer.scheduleAtFixedRate (oStatTimer, _oProp.getDelay(), _oProp.getPeriod());
		
	}
        
        private boolean annihilated = false;
        private final Object SHUTDOWN_LOCK = new Object();
        
        /**
         * The heartbeat record is updated only once per scheduler, even when several threads shut
         * down at the same time. Without a heartbeat, only a warning is logged.
         */
        public void annihilate()
        {
            if (_hb != null)
            {
                synchronized (SHUTDOWN_LOCK)
                {
                    if (!annihilated)
                    {
                        _hb.updateAppServerRecord("01");
                        annihilated = true;
                    }
                }
            } else
                cat.warn("Unable to update the heartbeat to down.");
        }
	
}
