/*
 * Holds one JMS configuration: its descriptor id, XML description, the transport properties added
 * to it and a list of distinct JMS servers those properties use. addTransportProperties is the
 * main path. It stores the properties, applies security, provider URL, ICF, QCF and retry
 * overrides from InteropResources, and switches to the backup server when a system property asks
 * for it. It then records the chosen server unless an equal one is already listed. Agent-prefixed
 * overrides apply only to properties flagged as agent API. Flow-prefixed ones apply to the others,
 * and also to agent API properties whose agent override is unset.
 */
package com.pelmevel.interop.services.jms;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.util.InteropResources;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCVariableResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * A <code>ConfigurationDescriptor</code> for the JMS framework.
 * This class holds the configuration parameters required for the 
 * JMS communication framework.
 * 
 * @see com.pelmevel.interop.services.ConfigurationDescriptor
 */
public class JMSConfigurationDescriptor extends ConfigurationDescriptor {

	/** LOG CATEGORY */
	private static final YFCLogCategory _cat = YFCLogCategory.instance(JMSConfigurationDescriptor.class);

	private String     descriptorID;
	private String     xmlConfiguration;
	/**
	 * getServiceName always returns this fixed class name, whatever the descriptor id.
	 */
	private static String factoryID = "com.pelmevel.interop.services.jms.JMSContextFactory";
	/**
	 * Stays null until the first addTransportProperties or setTransportProperties call.
	 */
	private Collection _transportProperties = null;
	/**
	 * Starts as an empty list, so addTransportProperties can call contains on it without a null
	 * check, unless a caller replaces it with null.
	 */
	private Collection _propsByServer = new ArrayList();

	/**
	 * Constructor providing only Descriptor ID
	 */
	public JMSConfigurationDescriptor(String d){
		super();
		descriptorID = d;
	}
	
	public JMSConfigurationDescriptor() {
		super();
	}
	    
	/**
	 * Returns the props by server.
	 * @return Collection
	 */
	public Collection getPropsByServer() {
		return _propsByServer;
	}

	/**
	 * Sets the props by server.
	 * @param propsByServer The _propsByServer to set
	 */
	public void setPropsByServer(Collection propsByServer) {
		_propsByServer = propsByServer;
	}

	/**
	 * Method setTransportProperties.
	 * @param props
	 */
	public void setTransportProperties(Collection props) {
		_transportProperties = props;
	}

	/**
	 * Method getTransportProperties.
	 * @return Collection of props
	 */
	public Collection getTransportProperties() {
		return _transportProperties;
	}

	@Override
	public void setDescription(String xmlDescription){
		xmlConfiguration = xmlDescription;
	}

	@Override
	public String getDescription() {
		return xmlConfiguration;
	}
	@Override
	public String getServiceName(){
		return factoryID;
	}
	/**
	 * Adds the transport properties, applies the configured overrides to them
	 * and records the JMS server they use.
	 */
	public void addTransportProperties(JMSTransportProperties p) {
		if(_transportProperties == null){
			_transportProperties = new ArrayList();
			_transportProperties.add(p);
		}else{
			_transportProperties.add(p);
		}

		// These hold the values the server record is built from; each is either an override or the
		// property's own value.
		String providerURL2Use = "", icf2Use = "", qcf2Use = "";
		String srvcUrlOverride = InteropResources.getProperty("yfs.flow.override.providerurl");
		String srvcIcfOverride = InteropResources.getProperty("yfs.flow.override.icf");
		String srvcQcfOverride = InteropResources.getProperty("yfs.flow.override.qcf");
		String srvcRetryCount = InteropResources.getProperty("yfs.flow.override.retryCount");
		String srvcRetryInterval = InteropResources.getProperty("yfs.flow.override.retryInterval");
		//Fetch JMS Security properties 
		if(p.getIsAgentApi() == false){
			String overrideJmsEnabled = InteropResources.getProperty("yfs.flow.override.auth.enabled");

			// Security is switched on only for a value of "Y" in any case. Otherwise the
			// properties keep whatever security settings they already had.
			if(!(YFCCommon.isVoid(overrideJmsEnabled)) && "Y".equalsIgnoreCase(overrideJmsEnabled)){
				p.setJmsSecurityEnabled("Y");
				HashMap securityProps = new HashMap();
				String userid = InteropResources.getProperty("yfs.flow.override.auth.userid");
				userid = YFCVariableResolver.getResolvedString(userid,true);
				String password = InteropResources.getProperty("yfs.flow.override.auth.password");
				password = YFCVariableResolver.getResolvedString(password,true);
				// These keys are the standard JNDI principal and credentials environment names.
				securityProps.put("java.naming.security.principal" , userid);
				securityProps.put("java.naming.security.credentials" , password);
				p.setJmsSecurityProperties(securityProps);
			}
		}
		else{
			String overrideJmsEnabled = InteropResources.getProperty("yfs.agent.override.auth.enabled");

			if(!(YFCCommon.isVoid(overrideJmsEnabled)) && "Y".equalsIgnoreCase(overrideJmsEnabled)){
				p.setJmsSecurityEnabled("Y");
				HashMap securityProps = new HashMap();
				String userid = InteropResources.getProperty("yfs.agent.override.auth.userid");
				userid = YFCVariableResolver.getResolvedString(userid,true);
				String password = InteropResources.getProperty("yfs.agent.override.auth.password");
				password = YFCVariableResolver.getResolvedString(password,true);
				securityProps.put("java.naming.security.principal" , userid);
				securityProps.put("java.naming.security.credentials" , password);
				p.setJmsSecurityProperties(securityProps);
			}
		}
		
		String temp = InteropResources.getProperty("yfs.agent.override.providerurl");
		// An agent API property with both overrides set takes the agent value. The same property
		// with only the flow override set takes the flow value. A non-agent property always
		// ignores the agent override.
		if(!YFCCommon.isVoid(temp) && p.getIsAgentApi()){
			providerURL2Use = temp;
			p.setMainProviderURL(temp);
		}else if(!YFCCommon.isVoid(srvcUrlOverride)){
			_cat.debug("Overriding url to [" + srvcUrlOverride + "]");
			providerURL2Use = srvcUrlOverride;
			p.setMainProviderURL(srvcUrlOverride);
		}else{
			providerURL2Use = p.getMainProviderURL();
		}

		temp = InteropResources.getProperty("yfs.agent.override.icf");
		if(!YFCCommon.isVoid(temp) && p.getIsAgentApi()){
			icf2Use = temp;
			p.setMainIcfName(temp);
		}else if(!YFCCommon.isVoid(srvcIcfOverride)){
			_cat.debug("Overriding ICF to [" + srvcIcfOverride + "]");
			icf2Use = srvcIcfOverride;
			p.setMainIcfName(srvcIcfOverride);
		}else{
			icf2Use = p.getMainIcfName();
		}

		temp = InteropResources.getProperty("yfs.agent.override.qcf");
		if(!YFCCommon.isVoid(temp) && p.getIsAgentApi()){
			qcf2Use = temp;
			p.setMainQcfLookup(temp);
		}else if(!YFCCommon.isVoid(srvcQcfOverride)){
			_cat.debug("Overriding QCF to [" + srvcQcfOverride + "]");
			qcf2Use = srvcQcfOverride;
			p.setMainQcfLookup(srvcQcfOverride);
		}else{
			qcf2Use = p.getMainQcfLookup();
		}
		temp = InteropResources.getProperty("yfs.agent.override.retryCount");
		if(!YFCCommon.isVoid(temp) && p.getIsAgentApi()){
			// A non-numeric override throws NumberFormatException out of this method after the
			// properties were already added to the list.
			p.setRetryCount(Integer.parseInt(temp));
		}else if(!YFCCommon.isVoid(srvcRetryCount)){
			_cat.debug("Overriding RetryCount to [" + srvcRetryCount + "]");
			p.setRetryCount(Integer.parseInt(srvcRetryCount));
		}
		temp = InteropResources.getProperty("yfs.agent.override.retryInterval");
		if(!YFCCommon.isVoid(temp) && p.getIsAgentApi()){
			p.setRetryInterval(Integer.parseInt(temp));
		}else if(!YFCCommon.isVoid(srvcRetryInterval)){
			_cat.debug("Overriding RetryInterval to [" + srvcRetryInterval + "]");
			p.setRetryInterval(Integer.parseInt(srvcRetryInterval));
		}

		// The backup server is used when the system property
		// yfs.agent.backup.<flow name> is set to the flow name.
		String backUpUsed = System.getProperty("yfs.agent.backup." + p.getFlowName());
		// For flow "F1" the backup is chosen only when yfs.agent.backup.F1 equals "F1"; an unset
		// property gives null and never matches.
		if(p.getFlowName().equals(backUpUsed) ){
			if( p.isBackupAvailable() ){
				p.setIsBackupInUse(true);
				// Backup values replace the chosen ones only in the server record; the properties'
				// main settings, including any overrides applied above, stay as they were.
				qcf2Use = p.getBackupQcfLookup();
				icf2Use = p.getBackupIcfName();
				providerURL2Use = p.getBackupProviderURL();
			}else{
				_cat.error("Requested backup, but does not seem to be available.");
			}
		}
		JMSServer s = new JMSServer(qcf2Use, icf2Use, providerURL2Use, p.getIsJmsSecurityEnabled(), p.getJmsSecurityProperties());
		s.setBackupAvailable(p.isBackupAvailable());
		// contains uses JMSServer.equals, so two properties that share ICF, QCF and URL but differ
		// in security settings produce a single entry, and the first one added is kept.
		if(!_propsByServer.contains(s)) _propsByServer.add(s);
	}

	/**
	 * A very plain class to combine stuff
	 */
	public static class JMSServer{
		/**
		 * Only these three strings decide equality and hash code; the security and backup fields
		 * are carried along but ignored by both.
		 */
		private String _icf, _qcf, _providerURL;
		private boolean _isJmsSecurityEnabled;
		private boolean _isBackupAvailable = false;
		private HashMap _jmsSecurityProperties = new HashMap();
		
		public JMSServer(String qcf, String icf, String pURL, boolean isJmsSecurityEnabled, HashMap securityProperties){
			_qcf = qcf;
			_icf = icf;
			_providerURL = pURL;
			_isJmsSecurityEnabled = isJmsSecurityEnabled;
			_jmsSecurityProperties = securityProperties;
		}

		/**
		 * Method getIcfName.
		 * @return String
		 */
		public String getIcfName() {
			return _icf;
		}

		/**
		 * Method getQcfLookup.
		 * @return String
		 */
		public String getQcfLookup() {
			return _qcf;
		}

		/**
		 * Method getProviderURL.
		 * @return String
		 */
		public String getProviderURL() {
			return _providerURL;
		}
		
		public boolean getIsJmsSecurityEnabled(){
			return _isJmsSecurityEnabled;			
		}

		public HashMap getJmsSecurityProperties(){
			return _jmsSecurityProperties;			
		}
		/**
		 * @param b
		 */
		public void setBackupAvailable(boolean b) {
			_isBackupAvailable = b;
		}

		/**
		 * Returns whether or not the backup is available.
		 * @return boolean
		 */
		public boolean isBackupAvailable() {
			return _isBackupAvailable;
		}

		/** When set, the context opens no connection to this server at start-up but on first use. */
		private boolean _deferConnectionInitialization = false;

		public void setDeferConnectionInitialization(boolean b) {
			_deferConnectionInitialization = b;
		}

		public boolean getDeferConnectionInitialization() {
			return _deferConnectionInitialization;
		}

		@Override
		public boolean equals(Object o){
			if(!(o instanceof JMSServer)) return false;
			JMSServer s = (JMSServer)o;
			// Security settings, backup availability and the deferral flag take no part in the
			// comparison.
			if( s.getIcfName().equals(_icf) && 
					s.getQcfLookup().equals(_qcf) &&
					s.getProviderURL().equals(_providerURL) ){
				return true;
			}
			return false;
		}

		@Override
		public int hashCode(){
			// The hash is the sum of the same three strings' hashes, so servers that are equal
			// under equals always hash the same.
			return getIcfName().hashCode() + 
				getQcfLookup().hashCode() + 
				getProviderURL().hashCode();
		}
	}

	@Override
	public String getType() {		
		// The type is the fixed value "JMS", whatever the configuration holds.
		return "JMS";
	}
}
