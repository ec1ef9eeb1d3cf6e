package com.pelmevel.interop.services.custom;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceContextFactory;
import com.pelmevel.interop.services.ServiceException;

/**
 * Custom transport factory for {@link CustomContext} instances.
 */
public class CustomContextFactory extends ServiceContextFactory {
  /**
   * Must equal CustomConfigurationDescriptor.getServiceName so descriptors resolve to this
   * factory.
   */
  private static String factoryID = "com.pelmevel.interop.services.custom.CustomContextFactory";

  /*
   * Register this factory with the parent factory.
   */
  static {
    // Registration happens only when this class is loaded, so the factory is unavailable until
    // something loads it.
    ServiceContextFactory.instance().addFactory(factoryID, new CustomContextFactory());
  }

  /**
   * Creates a new context based on a configuration.
   */
  @Override
  public synchronized ServiceContext createContext(ConfigurationDescriptor cfg) throws ServiceException
  {
    // Any descriptor of another type is rejected.
    if (!(cfg instanceof CustomConfigurationDescriptor))
      throw new InvalidConfigurationException("ErrorCode");

    return new CustomContext((CustomConfigurationDescriptor) cfg);
  }

}
