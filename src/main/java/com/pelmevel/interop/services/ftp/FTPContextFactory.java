/*
 * Builds an FTPContext for each FTP configuration it is given and rejects any other configuration
 * type.
 */
package com.pelmevel.interop.services.ftp;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceContextFactory;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;

/**
 * FTP transport factory for {@link FTPContext} instances; registers itself under the name
 * FTPConfigurationDescriptor.getServiceName gives when loaded.
 */
public class FTPContextFactory extends ServiceContextFactory {

	/**
	 * The same string that FTPConfigurationDescriptor.getServiceName returns.
	 */
	private static final String factoryID = "com.pelmevel.interop.services.ftp.FTPContextFactory";

	static {
		// Runs once, when the class is loaded, and registers a single shared factory instance.
		ServiceContextFactory.instance().addFactory(factoryID, new FTPContextFactory());
	}

	/**
	 * Each call creates a new context that keeps the given descriptor.
	 */
	public synchronized ServiceContext createContext(ConfigurationDescriptor cfg) throws ServiceException {
		if (!(cfg instanceof FTPConfigurationDescriptor))
			throw new InvalidConfigurationException("ErrorCode");
		return new FTPContext((FTPConfigurationDescriptor) cfg);
	}
}
