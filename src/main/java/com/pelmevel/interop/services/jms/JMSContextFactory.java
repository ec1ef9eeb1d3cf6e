/*
 * Creates JMS service contexts: loading the class runs the static block, which registers one
 * shared instance with ServiceContextFactory under factoryID, and createContext turns each JMS
 * configuration descriptor into a new JMSContext.
 */
package com.pelmevel.interop.services.jms;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceContextFactory;
import com.pelmevel.interop.services.ServiceException;

/**
 * JMS transport factory for {@link JMSContext} instances; registers itself under the name
 * JMSConfigurationDescriptor.getServiceName gives when loaded.
 */
public class JMSContextFactory extends ServiceContextFactory {

	private static final String factoryID = "com.pelmevel.interop.services.jms.JMSContextFactory";

	static {
		// Runs once, when the class loads; until then no factory is known under factoryID.
		ServiceContextFactory.instance().addFactory(factoryID, new JMSContextFactory());
	}

	public synchronized ServiceContext createContext(ConfigurationDescriptor cfg) throws ServiceException {
		if (!(cfg instanceof JMSConfigurationDescriptor))
			throw new InvalidConfigurationException("ErrorCode");
		return new JMSContext((JMSConfigurationDescriptor) cfg);
	}
}
