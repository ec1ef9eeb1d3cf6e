/*
 * Turns a DBConfigurationDescriptor into a new DBContext on each call, under a lock on the shared
 * factory; the context starts nothing until configure is called on it.
 */
package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceContextFactory;
import com.pelmevel.interop.services.ServiceException;

/**
 * DB transport factory for {@link DBContext} instances; registers itself under the name
 * DBConfigurationDescriptor.getServiceName gives when loaded.
 */
public class DBContextFactory extends ServiceContextFactory {

	/**
	 * Must equal the string DBConfigurationDescriptor.getServiceName returns.
	 */
	private static final String factoryID = "com.pelmevel.interop.services.db.DBContextFactory";

	static {
		ServiceContextFactory.instance().addFactory(factoryID, new DBContextFactory());
	}

	public synchronized ServiceContext createContext(ConfigurationDescriptor cfg) throws ServiceException {
		// Any other descriptor type, and null, is rejected before a context is built.
		if (!(cfg instanceof DBConfigurationDescriptor))
			throw new InvalidConfigurationException("ErrorCode");
		return new DBContext((DBConfigurationDescriptor) cfg);
	}
}
