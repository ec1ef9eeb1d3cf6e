/*
 * Sends each statistic object to the New Relic agent as a separate custom event named
 * OMSStatistics. Everything is gated by the nr.stat.monitoring property under yfs, which is read
 * once when the class loads. When it is false, the agent lookup is skipped, consumeStatistics does
 * nothing, and sendJvmStats finds no method to invoke. Each event carries the customer and
 * environment, the statistic's host, server, service and context fields with blanks replaced by a
 * single space, and the value as a float.
 */
package com.pelmevel.yfc.statistics;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.statistics.interfaces.IStatisticObject;
import com.pelmevel.yfc.statistics.interfaces.PLTStatisticsConsumer;
import com.pelmevel.yfc.util.YFCCommon;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class NewRelicStatisticsConsumer implements PLTStatisticsConsumer {
	
	private static String customerName = System.getProperty("clientname");
	private static String envName = System.getProperty("cocEnvName");
	/**
	 * Read once at class initialization, so changing the property afterwards does not affect an
	 * already loaded class.
	 */
	private static final boolean newRelicLoggingEnabled = Manager.getBooleanProperty("yfs", "nr.stat.monitoring", false);
	private static final String newRelicEventName = "OMSStatistics";
	private static Method recordCustomEventMethod = null;
	private static Object insightsServiceImpl = null;
	
	
	static{
		if(newRelicLoggingEnabled){
			// The New Relic agent API is looked up reflectively so it stays optional
			try {
				Class<?> nrClass = Class.forName("com.newrelic.api.agent.NewRelic");
				Method getAgentMethod = nrClass.getMethod("getAgent");
				Object agentImpl = getAgentMethod.invoke(null);
				Method getInsightsMethod = agentImpl.getClass().getMethod("getInsights");
				insightsServiceImpl = getInsightsMethod.invoke(agentImpl);
				recordCustomEventMethod = insightsServiceImpl.getClass().getMethod("recordCustomEvent", String.class, Map.class);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException e) {
			}
		}
	}
	
	@Override
	public void consumeStatistics(Collection<IStatisticObject> stats) {
		
		
		try{
			
			// The empty check comes first, so next() on the copied collection always has an
			// element.
			if(newRelicLoggingEnabled && !stats.isEmpty()){

				Collection<IStatisticObject> statCol = new ArrayList<IStatisticObject>(stats);
				IStatisticObject first = statCol.iterator().next();
				String hostName = first.getHostName();
				String serverName = first.getServerName();
				String serverId = first.getServerId();			
				
				for(IStatisticObject stat : stats){				
					
					pushAsEventToNewRelic(stat);
					
				}
				
			}
		}
		catch(NoSuchElementException nee){
		}

	}

	private void pushAsEventToNewRelic(final IStatisticObject stat) {		
		Map<String, Object> attributes = getAttributes(stat);
		try {
			if(recordCustomEventMethod != null)
				recordCustomEventMethod.invoke(insightsServiceImpl, newRelicEventName, attributes);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
		}
	}

	private Map<String, Object> getAttributes(final IStatisticObject stat) {

		if(YFCCommon.isVoid(customerName))
			customerName = " ";
		if(YFCCommon.isVoid(envName))
			envName = " ";
		
		Map<String,Object> attributes = new HashMap<String,Object>();
		attributes.put("customer", customerName);
		attributes.put("env", envName);
		
		String statName = stat.getStatName();
		if(YFCCommon.isVoid(statName))
			statName = " ";
		// Only the name ResponseTime is tagged under timer; every other name, including a blank
		// one turned into a space, goes under counter.
		if(YFCCommon.equals(statName, "ResponseTime"))
			attributes.put("timer", statName);
		else
			attributes.put("counter", statName);
		
		if(YFCCommon.isVoid(stat.getHostName()))
			attributes.put("hostName", " ");
		else
			attributes.put("hostName", stat.getHostName());
		if(YFCCommon.isVoid(stat.getServerName()))
			attributes.put("serverName", " ");
		else
			attributes.put("serverName", stat.getServerName());
		// The server ID is written under the key serviceId.
		if(YFCCommon.isVoid(stat.getServerId()))
			attributes.put("serviceId", " ");
		else
			attributes.put("serviceId", stat.getServerId());
		if(YFCCommon.isVoid(stat.getServiceType()))
			attributes.put("serviceType", " ");
		else
			attributes.put("serviceType", stat.getServiceType());
		if(YFCCommon.isVoid(stat.getServiceName()))
			attributes.put("serviceName", " ");
		else
			attributes.put("serviceName", stat.getServiceName());
		if(YFCCommon.isVoid(stat.getContextName()))
			attributes.put("contextName", " ");
		else
			attributes.put("contextName", stat.getContextName());
		
		attributes.put("statName", statName);
		// Cast to float before sending, so values above 16,777,216 may lose their low-order
		// digits.
		attributes.put("statValue", (float)stat.getStatValue());
	
		return attributes;
	}
	
	public void sendJvmStats(String hostName, String serverName, String serverId) {		
		
		// Unlike consumeStatistics, this does not check the monitoring flag itself; with the flag
		// off the method lookup never ran, so nothing is sent.
		Collection<? extends IStatisticObject> jvmStats = JVMStatisticsFactory.generateJVMStats(hostName, serverName, serverId);
		
		for(IStatisticObject stat : jvmStats){
			
			pushAsEventToNewRelic(stat);
		
		}
	}
	
	
	

}
