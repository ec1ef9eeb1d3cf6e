package com.pelmevel.interop.services;

/**
 * The configuration of one transport framework: its XML description, the class name of the
 * context factory that serves it (see ServiceContextFactory) and its transport type.
 */
public abstract class ConfigurationDescriptor {

    public abstract void setDescription(String xmlDescription) throws InvalidConfigurationException;

    public abstract String getDescription();

    public abstract String getServiceName();

    public abstract String getType();
}
