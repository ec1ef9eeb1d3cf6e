/*
 * Creates file transport contexts. The static block adds one shared instance to the
 * ServiceContextFactory registry when the class is initialized. createContext turns an
 * FFConfigurationDescriptor into a new FFContext and rejects any other descriptor type.
 */
package com.pelmevel.interop.services.ff;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceContextFactory;
import com.pelmevel.interop.services.ServiceException;

/**
 * File transport factory for {@link FFContext} instances; registers itself under the name
 * FFConfigurationDescriptor.getServiceName gives when loaded.
 */
public class FFContextFactory extends ServiceContextFactory {

	/**
	 * Must match FFConfigurationDescriptor.factoryID.
	 */
	private static final String factoryID = "com.pelmevel.interop.services.ff.FFContextFactory";

	static {
		ServiceContextFactory.instance().addFactory(factoryID, new FFContextFactory());
	}

	/**
	 * The context comes back unconfigured, because the constructor does not call configure. The
	 * lock is on the shared registered instance.
	 */
	public synchronized ServiceContext createContext(ConfigurationDescriptor cfg) throws ServiceException {
		if (!(cfg instanceof FFConfigurationDescriptor))
			throw new InvalidConfigurationException("ErrorCode");
		return new FFContext((FFConfigurationDescriptor) cfg);
	}
}
