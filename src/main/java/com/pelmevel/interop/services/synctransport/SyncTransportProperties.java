package com.pelmevel.interop.services.synctransport;

import com.pelmevel.interop.services.TransportProperties;

/**
 * Base of the properties of synchronous transports; these get no configuration descriptor of
 * their own (see ConfigurationDescriptorFactory).
 */
public abstract class SyncTransportProperties extends TransportProperties {
}
