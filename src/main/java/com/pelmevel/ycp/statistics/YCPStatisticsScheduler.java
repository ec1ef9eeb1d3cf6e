package com.pelmevel.ycp.statistics;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.appserver.ServerCleanupManager;
import com.pelmevel.interop.util.SchedulableHeartbeat;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.PLTJVMStatisticsTimer;
import com.pelmevel.yfc.statistics.PLTStatisticsTimer;
import com.pelmevel.yfc.statistics.YFCStatisticsContextData;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.statistics.interfaces.PLTJVMStatisticsConsumer;
import com.pelmevel.yfc.statistics.interfaces.PLTStatisticsConsumer;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;

/**
 * This class schedules the appserver heartbeat, the statistics persist timer,
 * the statistics publish timer and the JVM statistics timer on one shared timer.
 *
 */
public class YCPStatisticsScheduler {
	 
	//Logger
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPStatisticsScheduler.class);
	//One Timer for everything
	private static Timer oTimer = new Timer(true);
	/**
	 * Each interval is built once in the constructor and is never reassigned, so later property
	 * changes need a restart.
	 */
	private  YCPStatProperty _statPersistInterval, _statCollectionInterval,_jvmstatCollectionInterval;
	// Heartbeat related Object
	private SchedulableHeartbeat _hb = null;
	private final List<PLTStatisticsConsumer> statConsumerList = new ArrayList<PLTStatisticsConsumer>();
	private final List<PLTJVMStatisticsConsumer> jvmStatConsumerList = new ArrayList<PLTJVMStatisticsConsumer>();
    /**
     * The instance is built during class initialisation, after oTimer but before the two flags
     * below, so the constructor may use oTimer but must not read either flag.
     */
    private static YCPStatisticsScheduler _instance = new YCPStatisticsScheduler();
    private static final boolean newRelicLoggingEnabled = Manager.getBooleanProperty("yfs","nr.stat.monitoring", false);
    private static final boolean jvmStatCollectionEnabled = Manager.getBooleanProperty("yfs","yantra.jvmstatistics.collect", false);;

	private  YCPStatisticsScheduler() {
		String prop = YFCConfigurator.getInstance().getProperty(
				"yantra.statistics.persist.interval");

		//Build the persist interval from the property.
		_statPersistInterval = new YCPStatProperty(prop);

		String statProp = YFCConfigurator.getInstance().getProperty(
				"plt.statistics.collection.interval");
		_statCollectionInterval = new YCPStatProperty(statProp);
		// The JVM interval falls back to "1m" when unset. The other two intervals are given no
		// fallback.
		_jvmstatCollectionInterval = new YCPStatProperty(YFCConfigurator.getInstance().getProperty(
				"plt.jvmstatistics.collection.interval","1m"));

		//If everything goes fine, we can register it to ServerCleanupManager
		ServerCleanupManager.getInstance().registerTimer(oTimer);

	}
     public static YCPStatisticsScheduler getInstance() {
        return _instance;
    }
	/**
	 * Creates the heartbeat for this appserver and its appserver record.
	 * 
	 * @param serverName
	 *            - Name of the server
	 * @param baseServerID
	 *            - Base server id
	 * @return The appserver id returned when the appserver record is created.
	 */
	  public String createHeartbeat(String serverName, String baseServerID) {
        try {
            // Each call replaces the previous heartbeat. A host lookup failure surfaces as
            // YFCException.
            _hb = new SchedulableHeartbeat(null, serverName, baseServerID, InetAddress.getLocalHost().getHostName(), null, "APPSERVER");
            return _hb.createAppServerRecord();
        } catch (Exception e) {
            throw new YFCException(e);
        }
    }

	/**
	 * Schedule the heartbeat created by createHeartbeat.
	 *
	 */
	public void scheduleHeartbeat(){
		// createHeartbeat must run first. A null task makes Timer.schedule throw
		// NullPointerException, and a TimerTask can be scheduled only once, so a second call
		// throws IllegalStateException.
		scheduleHeartbeat(_hb);
	}
	/**
	 * Schedule the heartbeat.
	 * 
	 * @param hb - the heartbeat to schedule
	 */
	private void scheduleHeartbeat(SchedulableHeartbeat hb) {
		// The heartbeat runs at half the persist period, for example every 300000 ms for a 600000
		// ms period. A period of 1 ms halves to 0, which Timer rejects.
		if(_statPersistInterval == null)
			return;
		/*
		 * This heart beat interval = PersistInterval/2
		 */
		oTimer.schedule(hb, 0, _statPersistInterval.getPeriod() / 2);
	}
	/**
	 * Schedule the statistics persist timer, register the configured
	 * statistics consumers and schedule the statistics publish timers.
	 */
	public void schedule() {
		String prop = YFCConfigurator.getInstance().getProperty(
				"yantra.statistics.collect");

		// Persisting starts only when the property is present and true. Consumers and publishing
		// below do not depend on it.
		if(!YFCCommon.isVoid(prop) && Utils.isTrue(prop)) {
			
			if(_statPersistInterval == null)
				return;
			
			//Set the statistics collector.
			YFCStatisticsContextFactory.setStatisticsCollector(YCPStatisticsCollectorImpl.getInstance());

			//Schedule the statistics to be persisted.
			YCPStatisticsTimer oStatTimer = new YCPStatisticsTimer();
			//Set the delay and the period.
			oTimer.scheduleAtFixedRate(oStatTimer,_statPersistInterval.getDelay(),
					_statPersistInterval.getPeriod());
		}
				
		String statConsumerClasses = YFCConfigurator.getInstance().getProperty(
				"plt.statistics.consumer.classname");
		//NewRelics stats
		if (newRelicLoggingEnabled) {
            cat.debug(G11N.getString("resources/afc", "Registering the statistics plug-in agent:{1}",
                    new String[] { "com.pelmevel.yfc.statistics.NewRelicStatisticsConsumer" }));
            YFCStatisticsContextData.setExportStatEnabled(true);
        	//Hard code the NR Consumer
            registerStatisticsConsumers("com.pelmevel.yfc.statistics.NewRelicStatisticsConsumer");
        }
		if(jvmStatCollectionEnabled) {
			cat.debug(G11N.getString("resources/afc", "Registering the JVM statistics plug-in agent:{1}",
                    new String[] { "com.pelmevel.yfc.statistics.NewRelicJVMStatisticSender" }));
			registerJVMStatisticsConsumers("com.pelmevel.yfc.statistics.NewRelicJVMStatisticSender");
			
			//Schedule the JVM Stat Sender
            PLTJVMStatisticsTimer jvmStatTimer = new PLTJVMStatisticsTimer();
            // Set the delay and the period.
			oTimer.scheduleAtFixedRate(jvmStatTimer, _jvmstatCollectionInterval.getDelay(),
					_jvmstatCollectionInterval.getPeriod());
		}
		 StringTokenizer st = null;
		if(!YFCCommon.isVoid(statConsumerClasses)) {
			// Export is enabled whenever any consumer source is configured.
			YFCStatisticsContextData.setExportStatEnabled(true);
			st = new StringTokenizer(statConsumerClasses, ",");
		} 
		// st stays null when no classes are configured, so the loop is skipped. StringTokenizer
		// drops empty entries but does not trim spaces.
		while (!YFCCommon.isVoid(st) && st.hasMoreElements()) {
			String statConsumerClass = st.nextElement().toString();
			cat.debug(G11N.getString("resources/afc", "Registering the statistics plug-in agent:{1}",
					new String[] { statConsumerClass }));
			// Register statistics consumers
			if(YFCObject.isVoid(statConsumerClass)) {
				cat.debug(G11N.getString("resources/afc", "WARN: NULL statistics plug-in class"));
				continue;
			}
			registerStatisticsConsumers(statConsumerClass);
		}
		// The publish timer is scheduled even when no consumer was registered.
		if(_statCollectionInterval != null){
			//Now, schedule the Appserver stat collection..
			PLTStatisticsTimer statPublishTimer = new PLTStatisticsTimer();
			// Set the delay and the period.
			oTimer.scheduleAtFixedRate(statPublishTimer, _statCollectionInterval.getDelay(),
					_statCollectionInterval.getPeriod());
		}
	}
	/**
	 * A missing class, a wrong type or no usable no-arg constructor becomes a RuntimeException.
	 * That aborts schedule(), so later consumers are not registered and later timers are not
	 * scheduled.
	 */
	private void registerStatisticsConsumers(String statConsumerClass) {
		 Class<?> statClass;
		    try {
				statClass = Class.forName(statConsumerClass);

				PLTStatisticsConsumer statPublisher = (PLTStatisticsConsumer) statClass.newInstance();
				statConsumerList.add(statPublisher);
                cat
                        .info(G11N
                                .getString("resources/afc", "Registered the statistics consumer class {1}",
                                        new String[] { statConsumerClass }));
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
	}
	private void registerJVMStatisticsConsumers(String statConsumerClass) {
		Class<?> statClass;
	    try {
			statClass = Class.forName(statConsumerClass);

			PLTJVMStatisticsConsumer statPublisher = (PLTJVMStatisticsConsumer) statClass.newInstance();
			jvmStatConsumerList.add(statPublisher);
            cat
                    .info(G11N
                            .getString("resources/afc", "Registered the JVM statistics consumer class {1}",
                                    new String[] { statConsumerClass }));
        } catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	/**
	 * This returns the backing list itself, not a copy.
	 */
	public List<PLTStatisticsConsumer> getStatisticsConsumers() {
		return statConsumerList;
	}
	public List<PLTJVMStatisticsConsumer> getJVMStatisticsConsumers() {
		return jvmStatConsumerList;
	}

    /**
     * Read and written only under SHUTDOWN_LOCK, so the record is updated at most once.
     */
    private boolean   annihilated = false;
    private final Object SHUTDOWN_LOCK = new Object();


    /**
     * Safe to call repeatedly. Without a heartbeat it only warns and leaves annihilated false.
     */
    public void annihilate(){
        if(_hb != null){
            synchronized(SHUTDOWN_LOCK){
                if(!annihilated){
                    _hb.updateAppServerRecord("01");
                    annihilated = true;
                }
            }
        }else{
            cat.warn("Unable to update the heartbeat to down.");
        }
    }
}
