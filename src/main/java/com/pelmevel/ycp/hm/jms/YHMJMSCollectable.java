/*
 * Measures a JMS queue's depth for the health monitor, stores it, and raises an alert when the
 * depth stays at or above a threshold. setPropElem and setName must be called before collect. On
 * first use, collect builds a QueueBrowser from the element's JMSType and other attributes. Each
 * depth is written as a snapshot row, counted in the HealthMonitor statistics and passed to
 * monitor. monitor keeps recent values in _thresholdQueue to decide whether to alert.
 */
package com.pelmevel.ycp.hm.jms;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.client.InteropEnvStub;
import com.pelmevel.interop.util.YFSContextManager;
import com.pelmevel.shared.dbclasses.YFS_SnapshotDBHome;
import com.pelmevel.shared.dbi.YFS_Snapshot;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.hm.Collectable;
import com.pelmevel.ycp.hm.QueueBrowser;
import com.pelmevel.ycp.hm.util.Queue;
import com.pelmevel.ycp.hm.util.YHMUtils;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCVariableResolver;
import com.pelmevel.yfs.core.YFSSystem;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.jms.Destination;
import javax.naming.directory.InitialDirContext;

public class YHMJMSCollectable implements Collectable {
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YHMJMSCollectable.class);
	
	private static String YHM_MQ_JMS = "MQ";
	private static String YHM_WLS_JMS = "WLS";
	private static String YHM_AMQ_JMS = "AMQ";
	private static String YHM_JBOSS_JMS = "JBS";
	
	private QueueBrowser _jmsBrowser;
	private YFCElement _propElem;
	private String _name;
	
	private long _threshold = 0;
	private Queue _thresholdQueue;
	
	public YHMJMSCollectable() {
		_thresholdQueue = new Queue();
	}
	
	public void setPropElem(YFCElement elem) {
		_propElem = elem;
	}
	
	public void setName(String n) {
		_name = n;
	}
	
	public void collect() {
		// The browser is built once and then reused. getJMSBrowser runs outside the try, so an
		// exception it throws reaches the caller of collect. A null result makes the depth call
		// throw inside the try, where it is only logged.
		if(_jmsBrowser == null) {
			_jmsBrowser = getJMSBrowser();
		}
		try {
			long qDepth = _jmsBrowser.getQueueDepth();
			persistData("JMS", qDepth);
			YFCStatisticsContextFactory.getContext("HealthMonitor").addToStatistic("JMSQueuesMonitored", 1.0);
			YFCStatisticsContextFactory.getContext("HealthMonitor").addToStatistic("Invocations", 1.0);
			monitor(qDepth);
		} catch (Exception e) {
			cat.error(e);
		}
	}

	/**
	 * The threshold is reread on every call, so a changed setting applies to the next value. Every
	 * value is queued, including one below the threshold. An alert needs at least the alert
	 * interval's number of queued values, all at or above the threshold. Clearing the queue
	 * afterwards means the next alert needs that many fresh values.
	 */
	public void monitor(long value) {
		try {
			_threshold = YHMUtils.getThreshold(_name, "JMS");
			cat.debug("threshold is: " + _threshold + " for Agent: " + _name);
			_thresholdQueue.add(value);
			if (value < _threshold) {
				return;
			}
			// With threshold 100 and an alert interval of 3, the values 120, 150, 130 raise an
			// alert. The values 120, 90, 130 do not, because the loop stops at 90.
			if (_thresholdQueue.getQueueLength() >= _thresholdQueue.getAlertInterval()) {
				boolean raiseAlert = true;
				for(int i=0;i<_thresholdQueue.getQueueLength();i++) {
					long currValue = _thresholdQueue.getValueByIndex(i);
					if(currValue < _threshold) {
						raiseAlert = false;
						break;
					}
				}
				if (raiseAlert) {
					cat.debug("Raising Threshold Reached Alert for: " + _name);
					YHMUtils.raiseAlert(_name, value, _threshold, "JMS", null);
					_thresholdQueue.clearQueue();
				}
				return;
			} 
		} catch (Exception e) {
			cat.error(e);
		}
	}
	
	private QueueBrowser getJMSBrowser() {
		// Only the JMSType codes JBS, WLS, MQ and AMQ are recognized. Any other value is logged
		// and yields null.
		String jmsType = _propElem.getAttribute("JMSType");
		QueueBrowser qb = null;
		if (YHM_JBOSS_JMS.equals(jmsType)) {
			JbossQueueBrowser jbossQueueBrowser = new JbossQueueBrowser();
			jbossQueueBrowser.setJmsProvider(_propElem.getAttribute("JBSJMSProvider"));
			jbossQueueBrowser.setProviderURl(YFCVariableResolver.getResolvedString(_propElem.getAttribute("ProviderURL")));
			jbossQueueBrowser.setQueuename(_propElem.getAttribute("QName"));		
			qb = jbossQueueBrowser;
		}
		else if (YHM_WLS_JMS.equals(jmsType)) {
			WLSQueueBrowser wlqb = new WLSQueueBrowser();
			wlqb.setProviderURL(YFCVariableResolver.getResolvedString(_propElem.getAttribute("ProviderURL")));
			// The factory class is stored on the browser and also used for the lookup. A failed
			// lookup leaves the browser null, so it is built again on the next collect.
			Destination wlsQueue = lookupQueueName(getICFForWeblogic(wlqb));
			wlqb.setQueue(wlsQueue);
			if (wlsQueue != null) {
				qb = wlqb;
			}
		} 
		else if (YHM_MQ_JMS.equals(jmsType)) {
			MQQueueBrowser mqQb = new MQQueueBrowser();
			mqQb.setChannel(YFCVariableResolver.getResolvedString(_propElem.getAttribute("ChannelName")));
			mqQb.setHostName(YFCVariableResolver.getResolvedString(_propElem.getAttribute("HostName")));

			// Integer.parseInt throws NumberFormatException for a non-numeric PortNumber. QName is
			// used as given, while the other MQ attributes pass through the variable resolver.
			mqQb.setPort(Integer.parseInt(YFCVariableResolver.getResolvedString(_propElem.getAttribute("PortNumber"))));
			mqQb.setQManagerName(YFCVariableResolver.getResolvedString(_propElem.getAttribute("QueueManagerName")));
			mqQb.setQName(_propElem.getAttribute("QName"));
			if (!YFCCommon.isVoid(YHMUtils.getWmqSslCipherSuite())) {
				mqQb.setCipherSuite(YHMUtils.getWmqSslCipherSuite());
			}
			qb = mqQb;
		}
		else if (YHM_AMQ_JMS.equals(jmsType)) {
			AMQQueueBrowser amqqb = new AMQQueueBrowser();
			amqqb.setProviderURL(YFCVariableResolver.getResolvedString(_propElem.getAttribute("ProviderURL")));
			amqqb.setQueueName(_propElem.getAttribute("QName"));	
			// The AMQ connection factory is always looked up under the JNDI name
			// ConnectionFactory.
			amqqb.setQueueConnectionFactory("ConnectionFactory");
			qb = amqqb;
		}		
		else {			
			cat.error(G11N.getString("resources/afc", "Unsupported JMSType: {1} specified.", new String[] {jmsType}));
		}	
		return qb;

	}	
	
	/**
	 * Writes one snapshot row holding the database time, the name, the statistic type and the
	 * value, using its own context. The finally closes that context. A commit SQLException is
	 * logged separately, and any other failure is logged and leaves the value unstored.
	 */
	private void persistData(String statType, long value) {
		
		YFSContext ctx = null;
		try {
			InteropEnvStub env = new InteropEnvStub("HM", "HM");
			ctx = YFSContextManager.getInstance().getContextFor(env);
			YFS_Snapshot snapshot = YFS_Snapshot.newInstance(ctx);
			YTimestamp startTime = YTimestamp.newTimestamp(ctx.getDBDate().getTime());
			snapshot.setStatTimeStamp(startTime);
			snapshot.setServiceName(_name);
			snapshot.setStatisticsName(statType);
			snapshot.setStatisticsValue(value);
			YFS_SnapshotDBHome.getInstance().insert(ctx, snapshot);
			try {
				ctx.commit();
			}catch (SQLException ex) {
				cat.error(ex);
			}
		}catch (Exception e) {
			cat.error(e);
		}finally{
			if(ctx != null)
				ctx.close();
		}
	}	
	
	/**
	 * The WLS factory class defaults to weblogic.jndi.WLInitialContextFactory. A non-blank system
	 * property overrides it, a whitespace-only one is ignored, and the chosen value is used
	 * untrimmed.
	 */
	private String getICFForWeblogic(WLSQueueBrowser browser) {
		String icf = "weblogic.jndi.WLInitialContextFactory";
		String configuredICF = YFSSystem.getProperty("yfs.hm.jmsMonitorable.naming.factory.initial");
		if(configuredICF != null && configuredICF.trim().length() != 0) {
			icf = configuredICF;
		}
		browser.setICF(icf);
		return icf;
	}	
	
	
	
	/**
	 * Returns the Destination bound under QName at ProviderURL, or null when the lookup finds
	 * nothing or fails. Errors are logged, not thrown, and the directory context is closed
	 * whenever it was created.
	 */
	private Destination lookupQueueName(String icfNameForServer)
	{
		InitialDirContext initContext = null;
		try{
			Hashtable environment = new Hashtable(); 
			environment.put("java.naming.factory.initial", icfNameForServer);
			environment.put("java.naming.provider.url", YFCVariableResolver.getResolvedString(_propElem.getAttribute("ProviderURL")));
			initContext = new InitialDirContext(environment);		
			Destination queue = (Destination) initContext.lookup(_propElem.getAttribute("QName"));
			
			if(queue == null) {
				return null;
			}
			cat.debug("looked up monitored Queue :" + queue );
			return queue;
		} catch(Exception e) {
			cat.error(e);
		} finally {
			if (initContext != null) {
				try {
					initContext.close();
				} catch (Exception e) {
					cat.error(e);
				}
			}
		}
		return null;
	}
}
