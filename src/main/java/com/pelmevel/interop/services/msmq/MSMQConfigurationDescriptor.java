/*
 * Holds the MSMQ transport's settings: a free-form description, a fixed service name naming the
 * context factory class, and the transport properties added one at a time through
 * addTransportProperties.
 */
package com.pelmevel.interop.services.msmq;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.InvalidConfigurationException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Configuration of the MSMQ transport: its transport properties, null until the first is added.
 */
public class MSMQConfigurationDescriptor extends ConfigurationDescriptor {

    private static final String factoryID = "com.pelmevel.interop.services.msmq.MSMQContextFactory";
    private String description;
    /**
     * Created on the first addTransportProperties call, so getTransportProperties returns null,
     * not an empty collection, for a descriptor with no properties yet.
     */
    private Collection transportProperties;

    public void setDescription(String xmlDescription) throws InvalidConfigurationException {
        description = xmlDescription;
    }

    public String getDescription() { return description; }
    public String getServiceName() { return factoryID; }
    public String getType() { return "MSMQ"; }
    public Collection getTransportProperties() { return transportProperties; }

    public void addTransportProperties(MSMQTransportProperties props) {
        if (transportProperties == null)
            transportProperties = new ArrayList();
        transportProperties.add(props);
    }
}
