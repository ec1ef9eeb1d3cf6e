package com.pelmevel.interop.services;

import com.pelmevel.interop.services.custom.CustomConfigurationDescriptor;
import com.pelmevel.interop.services.custom.CustomTransportProperties;
import com.pelmevel.interop.services.db.DBConfigurationDescriptor;
import com.pelmevel.interop.services.db.DBTransportProperties;
import com.pelmevel.interop.services.ff.FFConfigurationDescriptor;
import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;
import com.pelmevel.interop.services.jms.JMSConfigurationDescriptor;
import com.pelmevel.interop.services.jms.JMSTransportProperties;
import com.pelmevel.interop.services.msmq.MSMQConfigurationDescriptor;
import com.pelmevel.interop.services.msmq.MSMQTransportProperties;
import com.pelmevel.interop.services.synctransport.SyncTransportProperties;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Groups transport properties into one descriptor per transport type. The sorting method is static
 * and does not use the shared instance.
 */
public class ConfigurationDescriptorFactory
{
	private static ConfigurationDescriptorFactory _instance = null;
	
	public static synchronized ConfigurationDescriptorFactory instance()
	{
		if ( null == _instance )
			_instance = new ConfigurationDescriptorFactory();
		
		return _instance;
	}
	
	private ConfigurationDescriptorFactory()
	{
	}
	
	/**
	 * Returns a Vector of ConfigurationDescriptor objects, one for each
	 * transport type
	 * 
	 * @param props A collection of TransportProperties
	 * @return	A collection of ConfigurationDescriptor objects
	 * @exception InvalidConfigurationException.
	 */
	static public Collection getPropertiesByTransport(Collection props)
	throws InvalidConfigurationException
	{
		Vector cfgList = new Vector();
		
		JMSConfigurationDescriptor jmsConf = new JMSConfigurationDescriptor();
		DBConfigurationDescriptor dbConf = new DBConfigurationDescriptor();
		MSMQConfigurationDescriptor msmqConf = new MSMQConfigurationDescriptor();
		FTPConfigurationDescriptor ftpConf = new FTPConfigurationDescriptor();
		FFConfigurationDescriptor ffConf = new FFConfigurationDescriptor();
		CustomConfigurationDescriptor customConf = new CustomConfigurationDescriptor();
		
		// A null collection fails here with NullPointerException. An empty one skips the loop and
		// returns only descriptors whose getters still report content.
		Iterator iterator = props.iterator();
		
		// Sort the TransportProperties into different transport
		// descriptors based on the type.
		
		Object prop = null;
		
		while ( iterator.hasNext() )
		{
			prop = iterator.next();
			
			if ( prop instanceof JMSTransportProperties )
			{
				jmsConf.addTransportProperties(
						(JMSTransportProperties)prop);
			}
			else if ( prop instanceof DBTransportProperties )
			{
				dbConf.addTransportProperties(
						(DBTransportProperties)prop);
			}
			else if ( prop instanceof MSMQTransportProperties )
			{
				msmqConf.addTransportProperties(
						(MSMQTransportProperties)prop);
			}
			else if ( prop instanceof FFConfigurationDescriptor.FFConfigBase )
			{
				// These two checks are independent. An FF config that is neither a receiver nor a
				// sender passes without error but is added nowhere.
				if(prop instanceof FFConfigurationDescriptor.ReceiverConfig)
					ffConf.addReceiverConfig((FFConfigurationDescriptor.ReceiverConfig)prop);
				if(prop instanceof FFConfigurationDescriptor.SenderConfig)
					ffConf.addSenderConfig((FFConfigurationDescriptor.SenderConfig)prop);
			}
			else if(prop instanceof FTPConfigurationDescriptor.FTPBaseConfig)
			{
				FTPConfigurationDescriptor.FTPBaseConfig ftpProp = (FTPConfigurationDescriptor.FTPBaseConfig) prop;
				
				boolean isReceiver = ftpProp.getIsReceiver();
				
				// The cast follows the receiver flag rather than the concrete class, so a flag
				// that disagrees with the subclass makes the cast throw ClassCastException.
				if(isReceiver 	) 
					ftpConf.addReceiverConfig(
							(FTPConfigurationDescriptor.ReceiverConfig) prop);
				else
					ftpConf.addSenderConfig((FTPConfigurationDescriptor.SenderConfig) prop);
			}
			else if (prop instanceof CustomTransportProperties ) {
				customConf.addTransportProperties((CustomTransportProperties)prop);
			}
			else if ( prop instanceof SyncTransportProperties )
				; // Sync transports get no descriptor
			else
			{
				// Property passed in is an invalid 
				// sub-class. Throw a Configuration Exception
				
				throw new InvalidConfigurationException(
					"Unsupported TransportProperties");
			}
		}
		
		// On exiting the while loop, all the TransportProperties
		// are stored in the configDescriptor that they should.
		// Add the config Decriptors to the vector that is to be
		// returned
		
		// Just before adding, verify if they have least one
		// transport property. If not, then don't add the config
		// Just ignore it.
		
		if ( jmsConf.getTransportProperties() != null )
			cfgList.add(jmsConf);
		
		// Descriptors are appended in a fixed order: JMS, DB, MSMQ, FTP, FF, custom.
		if ( dbConf.getTransportProperties() != null )
			cfgList.add(dbConf);
		
		if ( msmqConf.getTransportProperties() != null )
			cfgList.add(msmqConf);
		
		// The FTP descriptor is added when either list getter is non-null, so an empty FTP
		// descriptor is expected to report null for both lists.
		if ( (ftpConf.getReceiverConfigs() != null) ||
		     (ftpConf.getSenderConfigs() != null)
			 )
			cfgList.add(ftpConf);
		
		// The FF getters are used without a null check, so they must return a collection even when
		// nothing was added, and emptiness is what decides inclusion.
		if(!ffConf.getReceiverConfigs().isEmpty() || 
				!ffConf.getSenderConfigs().isEmpty())
			cfgList.add(ffConf);
		
		if ( customConf.getTransportProperties() != null )
			cfgList.add(customConf);
		
		return cfgList;
	}
}
