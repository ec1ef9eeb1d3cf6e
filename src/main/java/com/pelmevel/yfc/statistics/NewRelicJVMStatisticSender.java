/*
 * Forwards a map of JVM statistics to the New Relic agent as one custom event named
 * OMSJVMStatistics per call. A static block looks up the agent's recordCustomEvent method by
 * reflection. If that lookup fails, the method stays null and consume builds the attribute map but
 * sends nothing.
 */
package com.pelmevel.yfc.statistics;

import com.pelmevel.yfc.statistics.interfaces.IStatisticObject;
import com.pelmevel.yfc.statistics.interfaces.PLTJVMStatisticsConsumer;
import com.pelmevel.yfc.util.YFCCommon;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/** 
 * Sends JVM statistics to New Relic as a custom event, together with two name
 * value pairs {customer=<customer_name>, env=<environment_name>} taken from the
 * clientname and cocEnvName system properties.
 */
public class NewRelicJVMStatisticSender implements PLTJVMStatisticsConsumer {

	private static String customerName = System.getProperty("clientname");
	private static String envName = System.getProperty("cocEnvName");
	private static final String newRelicEventName = "OMSJVMStatistics";
	/**
	 * Stays null unless the whole reflective chain succeeds; the push method checks it before
	 * invoking.
	 */
	private static Method recordCustomEventMethod = null;
	private static Object insightsServiceImpl = null;
	
	static{
			// The New Relic agent API is looked up reflectively so it stays optional
			try {
				Class<?> nrClass = Class.forName("com.newrelic.api.agent.NewRelic");
				Method getAgentMethod = nrClass.getMethod("getAgent");
				// getAgent is static, so it is invoked with a null receiver.
				Object agentImpl = getAgentMethod.invoke(null);
				Method getInsightsMethod = agentImpl.getClass().getMethod("getInsights");
				insightsServiceImpl = getInsightsMethod.invoke(agentImpl);
				recordCustomEventMethod = insightsServiceImpl.getClass().getMethod("recordCustomEvent", String.class, Map.class);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException e) {
			}
	}
	
	
	@Override
	public void consume(Map<String, String> stats) {		
		try{
				// Reflection failures are already swallowed inside pushAsEventToNewRelic, so a
				// missing agent never reaches the timer's error log.
				pushAsEventToNewRelic(stats, newRelicEventName);				
		}
		catch(NoSuchElementException nee){
		}

	}

	private void pushAsEventToNewRelic(final Map<String, String> stat, String eventName) {
		Map<String, Object> attributes = getAttributes(stat);
		try {
			if(recordCustomEventMethod != null)
				recordCustomEventMethod.invoke(insightsServiceImpl, eventName, attributes);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
		}
	}

	private Map<String, Object> getAttributes(Map<String, String> stat) {
		// A missing or void property is replaced by a single space, which is written back to the
		// static field, so later calls pass the check directly.
		if(YFCCommon.isVoid(customerName))
			customerName = " ";
		if(YFCCommon.isVoid(envName))
			envName = " ";
		Map<String,Object> attributes = new HashMap<String,Object>();
		attributes.put("customer", customerName);
		attributes.put("env", envName);		
		// Stat entries are copied after customer and env, so a statistic named customer or env
		// would overwrite them.
		for(String key: stat.keySet()) {	    	
	    	attributes.put(key, stat.get(key));
	    }
		return attributes;
	}
	
	public void sendJvmStats(String hostName, String serverName, String serverId) {
		Collection<? extends IStatisticObject> jvmStats = JVMStatisticsFactory.generateJVMStats(hostName, serverName, serverId);
		for(IStatisticObject object: jvmStats) {
		
		}
	}
}
