/*
 * Holds one lazily created ConfigurationFactory along with integer codes for configuration modes
 * and messaging types. MessagingType.getMessagingType maps messaging-system names onto a few of
 * those codes. Both getConfigurationHelper overloads return null for every argument.
 */
package com.pelmevel.integration.configurator;

import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.yfc.log.YFCLogCategory;

public class ConfigurationFactory implements YIFJAPILiterals {
	private static YFCLogCategory cat = YFCLogCategory.instance("integration.configurator.ConfigurationFactory");
	private static ConfigurationFactory instance = null;
	
	public static final int CLIENTCONFIG = 0;
	public static final int SERVERCONFIG = 1;
	public static final int PUSHCLIENTCONFIG = 2;
	
	protected ConfigurationFactory() {
		
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single instance. The constructor is
	 * protected, but instance() always builds the base class.
	 */
	public static synchronized ConfigurationFactory instance() {
		if( null == instance) {
			instance = new ConfigurationFactory(); 
		}
		return instance;
	}
	
	public static class MessagingType {
		public static final int MQJMS = 0;
		public static final int WLJMS = 1;
		public static final int JMS = 2;
		public static final int DB = 3;
		public static final int MSMQ = 4;
		public static final int FILE = 5;
		public static final int GJMS = 7;
		public static final int CUSTOM = 8;
		public static final int COM = 10;
		public static final int HTTP = 11;
		public static final int SMTP = 12;
		public static final int EJB = 13;
		public static final int LOCAL = 14;
		public static final int WMB2B = 15;
		public static final int WMACTIVE = 16;

		/**
		 * Names are matched without regard to case: for example, "mqjms" gives JMS (2) and
		 * "HttpRest" gives LOCAL (14). A null name throws NullPointerException from the first
		 * equalsIgnoreCase call.
		 */
		public static int getMessagingType(String messagingSystem) {
			if( messagingSystem.equalsIgnoreCase("MQJMS") ) {
				return JMS;
			}
			else if( messagingSystem.equalsIgnoreCase("WLJMS") ) {
				return JMS;
			}
			else if( messagingSystem.equalsIgnoreCase("GJMS") ) {
				return JMS;
			}
			else if( messagingSystem.equalsIgnoreCase("TOPICJMS") ) {
				return JMS;
			}
			else if ( messagingSystem.equalsIgnoreCase("JMS")){
				return JMS;
			}
			else if( messagingSystem.equalsIgnoreCase("DB") ) {
				return DB;
			}
			else if( messagingSystem.equalsIgnoreCase("DBINFC") ) {
				return DB;
			}
			else if( messagingSystem.equalsIgnoreCase("HTTP") ) {
				// The name HTTP maps to LOCAL, not to the HTTP constant.
				return LOCAL;
			}
			else if( messagingSystem.equalsIgnoreCase("HTTPREST") ) {
				return LOCAL;
			}
			else if( messagingSystem.equalsIgnoreCase("COM") ) {
				return LOCAL;
			}
			else if( messagingSystem.equalsIgnoreCase("LOCAL") ) {
				return LOCAL;
			}
			else if( messagingSystem.equalsIgnoreCase("EJB") ) {
				return LOCAL;
			}
			else if( messagingSystem.equalsIgnoreCase("MSMQ") ) {
				return MSMQ;
			}
			else if( messagingSystem.equalsIgnoreCase("WMACTIVE") ) {
				return WMACTIVE;
			}
			else if( messagingSystem.equalsIgnoreCase("CUSTOM_TRANSPORT") ) {
				return CUSTOM;
			}
			else if( messagingSystem.equalsIgnoreCase("DefaultSystem") ) {
				return LOCAL;
			}
			
			// A name that matches none of the branches gives -1, which is outside every code
			// declared above.
			return -1;
		}
	}

	public ConfigurationHelper getConfigurationHelper(String name, String type, int mode)
			throws InvalidConfigurationException {
		return null;
	}

	public ConfigurationHelper getConfigurationHelper(String serverName) throws InvalidConfigurationException {
		return null;
	}
}
