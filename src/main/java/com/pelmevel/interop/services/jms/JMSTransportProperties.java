/*
 * Holds one JMS link's settings. Field initializers give the defaults, and init overwrites them
 * from the link's property element through str, flag and num, which keep the default whenever an
 * attribute is void. Backup settings are resolved on each get through backup, so agent-wide
 * configurator properties count without being copied in. isBackupInUse, set by callers, picks the
 * server that toString reports, while getProviderURL, getIcfName and getQcfLookup take the choice
 * as an argument. flowName is set only through setFlowName, never by init.
 */
package com.pelmevel.interop.services.jms;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.pelmevel.interop.services.ExceptionProperties;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.HashMap;
import java.util.Properties;

/**
 * JMS settings of one transport node, filled by init from the link's property element. The main
 * server is named by the ProviderURL, ICF and QCF attributes and the queue by QName (JNDI names);
 * a void ProviderURL, ICF or QCF falls back to a broker on localhost. The backup server comes from
 * the Backup* attributes, or else, for agents, from the yfs.agent.backup.qcf, .icf and .providerurl
 * properties.
 */
public class JMSTransportProperties extends TransportProperties implements Cloneable {

	private static YFCLogCategory cat = YFCLogCategory.instance(JMSTransportProperties.class);

	/**
	 * These constants serve both as field initializers and as init's fallbacks, so properties that
	 * were never initialised, or whose attributes are void, still point at a broker on localhost.
	 */
	static final String DEFAULT_ICF = "org.apache.activemq.jndi.ActiveMQInitialContextFactory";
	static final String DEFAULT_PROVIDER_URL = "tcp://localhost:61616";
	static final String DEFAULT_QCF = "ConnectionFactory";

	private String flowName;
	private String subFlowName;
	/**
	 * Stays 1 unless init runs for a receiver link.
	 */
	private int numThreads = 1;
	private boolean isReceiver;
	private ExceptionProperties exceptionProperties;

	private String mainProviderURL = DEFAULT_PROVIDER_URL;
	private String mainIcfName = DEFAULT_ICF;
	private String mainQcfLookup = DEFAULT_QCF;
	private String mainQueueName;
	private String backupProviderURL;
	private String backupIcfName;
	private String backupQcfLookup;
	private String backupQueueName;
	/**
	 * Chooses the server that toString reports; the backup getters themselves do not consult it.
	 */
	private boolean isBackupInUse;

	private String messageSelector;
	private String durableClientId;
	/**
	 * Defaults that stay in place when init finds no property element or a void attribute.
	 */
	private boolean transacted = true;
	private boolean persistent = true;
	private boolean compressable;
	private boolean synchronous;
	private long timeToLive;
	private long replyMessageTimeToLive;
	private int retryCount = 3;
	private int retryInterval = 1000;
	private long maxRetryInterval = 1000;
	private boolean receiverRetrySupported;
	private boolean reconnectToPrimary;
	private long reconnectToPrimaryInterval;
	private boolean reuseSessionPool;
	private boolean processReplyToQ;
	private String defaultReplyToQName;
	private boolean copyHeaderPropsToReplyQ;
	private boolean correlationIdSameAsMsgId;
	private Properties headerProperties;
	private boolean jmsSecurityEnabled;
	/**
	 * Starts empty, and init merges attributes into it, so keys from an earlier init remain.
	 */
	private HashMap jmsSecurityProperties = new HashMap();

	/**
	 * isReceiver is set before the property element check. A link without that element still
	 * records its direction, but it keeps every other default and leaves the exception properties
	 * unset.
	 */
	public void init(YIFUILink uiLink) {
		isReceiver = Utils.isTrue(uiLink.getIsReceiver());
		YFCElement p = uiLink.getPropElem();
		if (p == null) {
			return;
		}
		if (cat.isVerboseEnabled()) {
			cat.verbose("PropElem: " + p);
		}
		// The subflow name comes from RunTimeId and is also the transaction name of the service
		// descriptor.
		subFlowName = p.getAttribute("RunTimeId");
		mainProviderURL = str(p, "ProviderURL", DEFAULT_PROVIDER_URL);
		mainIcfName = str(p, "ICF", DEFAULT_ICF);
		mainQcfLookup = str(p, "QCF", DEFAULT_QCF);
		// Queue and backup names have no defaults; void backup values are resolved later by the
		// backup getters.
		mainQueueName = p.getAttribute("QName");
		backupProviderURL = p.getAttribute("BackupProviderURL");
		backupIcfName = p.getAttribute("BackupICF");
		backupQcfLookup = p.getAttribute("BackupQCF");
		backupQueueName = p.getAttribute("BackupQName");
		messageSelector = p.getAttribute("Selector");
		durableClientId = p.getAttribute("DurableClientId");
		transacted = flag(p, "IsTransacted", true);
		persistent = flag(p, "IsPersistent", true);
		compressable = flag(p, "IsCompressable", false);
		synchronous = flag(p, "IsSynchronous", false);
		// Both time-to-live values default to 0, which the getters' comments call no expiry.
		timeToLive = num(p, "TimeToLive", 0);
		replyMessageTimeToLive = num(p, "ReplyMessageTimeToLive", 0);
		// The current field value is the default, so a void attribute keeps it. The long is cast
		// to int, so a value past the int range wraps: 4294967297 becomes 1.
		retryCount = (int) num(p, "RetryCount", retryCount);
		retryInterval = (int) num(p, "RetryInterval", retryInterval);
		maxRetryInterval = num(p, "MaxRetryInterval", maxRetryInterval);
		receiverRetrySupported = flag(p, "ReceiverRetrySupported", false);
		reconnectToPrimary = flag(p, "ReconnectToPrimary", false);
		reconnectToPrimaryInterval = num(p, "ReconnectToPrimaryInterval", 0);
		reuseSessionPool = flag(p, "ReuseSessionPool", false);
		processReplyToQ = flag(p, "ProcessReplyToQ", false);
		defaultReplyToQName = p.getAttribute("DefaultReplyToQName");
		copyHeaderPropsToReplyQ = flag(p, "CopyHeaderPropsToReplyQ", false);
		correlationIdSameAsMsgId = flag(p, "CorrelationIdSameAsMsgId", false);
		// Threads is read only for receivers.
		if (isReceiver) {
			numThreads = (int) num(p, "Threads", 1);
		}
		// Header properties stay null, not empty, when the child element is missing or has no
		// attributes.
		YFCElement headers = p.getChildElement("HeaderProperties");
		if (headers != null && headers.hasAttributes()) {
			headerProperties = new Properties();
			headerProperties.putAll(headers.getAttributes());
		}
		jmsSecurityEnabled = flag(p, "JMSSecurity", false);
		YFCElement security = p.getChildElement("JMSSecurityProperties");
		if (security != null && security.hasAttributes()) {
			jmsSecurityProperties.putAll(security.getAttributes());
		}
		// A missing exception element is logged as fatal but does not stop init; the earlier
		// exception properties stay in place.
		if (uiLink.getExceptionElem() == null) {
			cat.fatal(G11N.getString("resources/afc",
					"Exception Element should not be null for UILink from NodeID: {1}",
					new String[] { uiLink.getFromNodeId() }));
		} else {
			exceptionProperties = getExceptionProperties(uiLink.getExceptionElem());
		}
	}

	/**
	 * A non-void value is returned as read, untrimmed.
	 */
	private static String str(YFCElement e, String name, String dflt) {
		String v = e.getAttribute(name);
		return YFCCommon.isVoid(v) ? dflt : v;
	}

	/**
	 * Any non-void value is judged by Utils.isTrue; the default applies only to void values.
	 */
	private static boolean flag(YFCElement e, String name, boolean dflt) {
		String v = e.getAttribute(name);
		return YFCCommon.isVoid(v) ? dflt : Utils.isTrue(v);
	}

	/**
	 * Trims before parsing, so " 500 " gives 500; an unparsable value such as 5s is logged and the
	 * default is used.
	 */
	private static long num(YFCElement e, String name, long dflt) {
		String v = e.getAttribute(name);
		if (YFCCommon.isVoid(v)) {
			return dflt;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException ex) {
			cat.error("Invalid number " + v + " for " + name + ", using " + dflt);
			return dflt;
		}
	}

	/**
	 * Widens the superclass clone to public.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * The URL follows isBackupInUse, but the queue shown is always the main one.
	 */
	@Override
	public String toString() {
		return "JMS[" + flowName + "/" + subFlowName + " queue=" + getMainQueueName() + " url="
				+ getProviderURL(isBackupInUse) + "]";
	}

	@Override
	public int getNumThreads() {
		return numThreads;
	}

	@Override
	public void setSubFlowName(String subFlowName) {
		this.subFlowName = subFlowName;
	}

	@Override
	public String getSubFlowName() {
		return subFlowName;
	}

	@Override
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	@Override
	public String getFlowName() {
		return flowName;
	}

	@Override
	public String getType() {
		return "JMS";
	}

	@Override
	public ExceptionProperties getExceptionProperties() {
		return exceptionProperties;
	}

	public boolean getIsReceiver() {
		return isReceiver;
	}

	public String getMainProviderURL() {
		return mainProviderURL;
	}

	public void setMainProviderURL(String url) {
		mainProviderURL = url;
	}

	public String getMainIcfName() {
		return mainIcfName;
	}

	public void setMainIcfName(String icf) {
		mainIcfName = icf;
	}

	public String getMainQcfLookup() {
		return mainQcfLookup;
	}

	public void setMainQcfLookup(String qcf) {
		mainQcfLookup = qcf;
	}

	public String getMainQueueName() {
		return mainQueueName;
	}

	public void setMainQueueName(String name) {
		mainQueueName = name;
	}

	/**
	 * The three backup getters share backup, so node attributes win over the agent-wide
	 * properties.
	 */
	public String getBackupProviderURL() {
		return backup(backupProviderURL, "yfs.agent.backup.providerurl");
	}

	public String getBackupIcfName() {
		return backup(backupIcfName, "yfs.agent.backup.icf");
	}

	public String getBackupQcfLookup() {
		return backup(backupQcfLookup, "yfs.agent.backup.qcf");
	}

	/** The backup server's queue; the main queue's JNDI name when the node names none. */
	public String getBackupQueueName() {
		// A void BackupQName with QName Q1 yields Q1 for both servers.
		return YFCCommon.isVoid(backupQueueName) ? mainQueueName : backupQueueName;
	}

	/**
	 * A non-void own value is returned. A void one is replaced by the configurator property only
	 * for agent APIs; otherwise the void value itself comes back.
	 */
	private String backup(String own, String property) {
		if (!YFCCommon.isVoid(own) || !getIsAgentApi()) {
			return own;
		}
		return YFCConfigurator.getInstance().getProperty(property);
	}

	/** True when the backup provider URL, ICF and QCF are all known. */
	public boolean isBackupAvailable() {
		// Goes through the getters, so for agents the configurator properties alone can make a
		// backup available without any Backup* attributes.
		return !YFCCommon.isVoid(getBackupProviderURL()) && !YFCCommon.isVoid(getBackupIcfName())
				&& !YFCCommon.isVoid(getBackupQcfLookup());
	}

	public boolean isBackupInUse() {
		return isBackupInUse;
	}

	public void setIsBackupInUse(boolean inUse) {
		isBackupInUse = inUse;
	}

	/**
	 * The main side returns the stored field, which init never leaves void.
	 */
	public String getProviderURL(boolean backup) {
		return backup ? getBackupProviderURL() : mainProviderURL;
	}

	public String getIcfName(boolean backup) {
		return backup ? getBackupIcfName() : mainIcfName;
	}

	public String getQcfLookup(boolean backup) {
		return backup ? getBackupQcfLookup() : mainQcfLookup;
	}

	public String getMessageSelector() {
		return messageSelector;
	}

	public String getDurableClientId() {
		return durableClientId;
	}

	public boolean getTransacted() {
		return transacted;
	}

	public void setTransacted(boolean transacted) {
		this.transacted = transacted;
	}

	public boolean getPersistent() {
		return persistent;
	}

	public boolean getCompressable() {
		return compressable;
	}

	public boolean getSynchronous() {
		return synchronous;
	}

	/** In seconds; 0 means the message never expires. */
	public long getTimeToLive() {
		return timeToLive;
	}

	/** In milliseconds, as passed to the reply send; 0 means no expiry. */
	public long getReplyMessageTimeToLive() {
		return replyMessageTimeToLive;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/** In milliseconds. */
	public int getRetryInterval() {
		return retryInterval;
	}

	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}

	public long getMaxRetryInterval() {
		return maxRetryInterval;
	}

	public boolean isReceiverRetrySupported() {
		return receiverRetrySupported;
	}

	public boolean reconnectToPrimary() {
		return reconnectToPrimary;
	}

	/** In milliseconds. */
	public long getReconnectToPrimaryInterval() {
		return reconnectToPrimaryInterval;
	}

	public boolean reuseSessionPoolAcrossServices() {
		return reuseSessionPool;
	}

	public boolean getProcessReplyToQ() {
		return processReplyToQ;
	}

	public String getDefaultReplyToQName() {
		return defaultReplyToQName;
	}

	public boolean isCopyHeaderPropsToReplyQ() {
		return copyHeaderPropsToReplyQ;
	}

	public boolean isCorrelationIdSameAsMsgId() {
		return correlationIdSameAsMsgId;
	}

	/** Extra string properties set on every outbound message, or null. */
	public Properties getHeaderProperties() {
		return headerProperties;
	}

	public boolean getIsJmsSecurityEnabled() {
		return jmsSecurityEnabled;
	}

	/**
	 * Parsed with Utils.isTrue, as init parses JMSSecurity.
	 */
	public void setJmsSecurityEnabled(String enabled) {
		jmsSecurityEnabled = Utils.isTrue(enabled);
	}

	/**
	 * Returns the live map, so changes a caller makes show up here; the setter replaces the map
	 * outright.
	 */
	public HashMap getJmsSecurityProperties() {
		return jmsSecurityProperties;
	}

	public void setJmsSecurityProperties(HashMap props) {
		jmsSecurityProperties = props;
	}
}
