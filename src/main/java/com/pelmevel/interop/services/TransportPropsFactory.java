package com.pelmevel.interop.services;

import com.ibm.sterling.Utils;
import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.interop.services.custom.CustomTransportProperties;
import com.pelmevel.interop.services.db.DBTransportProperties;
import com.pelmevel.interop.services.ff.FFConfigurationDescriptor;
import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;
import com.pelmevel.interop.services.jms.JMSTransportProperties;
import com.pelmevel.interop.services.msmq.MSMQTransportProperties;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.yfc.util.YFCCommon;

public class TransportPropsFactory implements YIFJAPILiterals {
	private static TransportPropsFactory _instance = null;
	public static synchronized TransportPropsFactory instance() {
		if (null == _instance)
			_instance = new TransportPropsFactory();

		return _instance;
	}

	public TransportProperties getTransportProps(String type, YIFUILink uiLink)
			throws InvalidConfigurationException {
		return getTransportProps(type, uiLink, null);
	}
	/**
	 * This method will take in the NodeType and will return the
	 * corresponding transport properties
	 * 
	 * @param type The type of the node 
	 * @param flowName The flow name of the new properties, when not void
	 * @return TransportProperties pointer to the properties
	 * created but not configured.
	 * @exception InvalidConfigurationException.
	 */
	public TransportProperties getTransportProps(String type, YIFUILink uiLink, String flowName)
			throws InvalidConfigurationException 

	{
		// Create the TransportProperties based on the nodeType of the class.
		// If there is a mismatch then throw a InvalidConfigurationException 

		/** JMS */
		if (type.equals("JMS") || type.equals("MQJMS") || type.equals("WLJMS") || type.equals("GJMS") || type.equals("TOPICJMS") )
		{
			JMSTransportProperties tspProps = new JMSTransportProperties();
			// A flow name is applied only when non-empty. Otherwise it is left to init.
			if (!YFCCommon.isVoid(flowName)) {
				tspProps.setFlowName(flowName);
			}
			tspProps.init(uiLink);
			return tspProps;
		}
		else if (type.equals("SWLJMS") || type.equals("SMQJMS") ||type.equals("SGJMS") ) {
			JMSTransportProperties tspProps = new JMSTransportProperties();
			// These request-response JMS variants differ from the plain ones only by this flag,
			// which is set before init.
			tspProps.setIsReqResp(true);
			if (!YFCCommon.isVoid(flowName)) {
				tspProps.setFlowName(flowName);
			}
			tspProps.init(uiLink);
			return tspProps;
		}

		else if ( type.equals("DB") || type.equals("DBINFC") )
		{
			// DB basically need to initialize through init;
			DBTransportProperties tspProps = new DBTransportProperties();
			tspProps.init(uiLink);
			return tspProps;
		}


		else if ( type.equals("MSMQ") )
		{
			MSMQTransportProperties tspProps = new MSMQTransportProperties();
			if (!YFCCommon.isVoid(flowName)) {
				tspProps.setFlowName(flowName);
			}
			tspProps.init(uiLink);
			return tspProps;
		}
		else if (type.equals("FTP") )
		{
			// FTP and FILE configs are built without the flow name and are split into receiver or
			// sender classes here, which ConfigurationDescriptorFactory later relies on.
			FTPConfigurationDescriptor.FTPBaseConfig tspProps = null;

			// Any receiver value that Utils.isTrue does not accept produces a sender config.
			if ( Utils.isTrue(uiLink.getIsReceiver()))
			{
				tspProps = new FTPConfigurationDescriptor.ReceiverConfig();
			}
			else
			{
				tspProps = new FTPConfigurationDescriptor.SenderConfig();
			}
			tspProps.init(uiLink);

			return tspProps;
		}

		else if (type.equals("FILE") )
		{
			FFConfigurationDescriptor.FFConfigBase tspProps = null;

			if ( Utils.isTrue(uiLink.getIsReceiver()))
			{
				tspProps = new FFConfigurationDescriptor.ReceiverConfig();
			}
			else
			{
				tspProps = new FFConfigurationDescriptor.SenderConfig();
			}
			tspProps.init(uiLink);

			return tspProps;
		}
		else if (type.equals("CUSTOM_TRANSPORT") )
		{
			CustomTransportProperties tspProps = new CustomTransportProperties();
			if (!YFCCommon.isVoid(flowName)) {
				tspProps.setFlowName(flowName);
			}
			tspProps.init(uiLink);
			return tspProps;
		}
		else
		{
			// Every unrecognised type, including an empty one, ends here.
			throw new InvalidConfigurationException ("Invalid NodeType specified: " + type + "in getTxnProps");
		}
	}
}
