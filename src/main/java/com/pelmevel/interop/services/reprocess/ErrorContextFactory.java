/*
 * Maps an error configuration to its ErrorContext. The static block registers one shared instance
 * with the ServiceContextFactory singleton when the class is loaded, so a lookup under this id can
 * find it only after that has happened.
 */
package com.pelmevel.interop.services.reprocess;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceContextFactory;
import com.pelmevel.interop.services.ServiceException;

/**
 * Builds the error context for an {@link ErrorConfigurationDescriptor}; registers itself under the
 * descriptor's service name when loaded.
 */
public class ErrorContextFactory extends ServiceContextFactory {

    /**
     * Same string that ErrorConfigurationDescriptor.getServiceName returns.
     */
    private static final String factoryID = "com.pelmevel.interop.services.reprocess.ErrorContextFactory";

    static {
        ServiceContextFactory.instance().addFactory(factoryID, new ErrorContextFactory());
    }

    public synchronized ServiceContext createContext(ConfigurationDescriptor cfg) throws ServiceException {
        if (!(cfg instanceof ErrorConfigurationDescriptor))
            throw new InvalidConfigurationException("ErrorCode");
        return new ErrorContext((ErrorConfigurationDescriptor) cfg);
    }
}
