/*
 * Holds a custom transport's configuration: the XML description is stored as given and never
 * parsed, and the transport properties that drive consumer creation are added one by one. The
 * service name is the same ID that CustomContextFactory registers under.
 */
package com.pelmevel.interop.services.custom;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.InvalidConfigurationException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Configuration for a custom transport.
 */
public class CustomConfigurationDescriptor extends ConfigurationDescriptor {
  /**
   * Null until the first addTransportProperties call, so a configuration with none added returns
   * null rather than an empty collection.
   */
  private Collection<CustomTransportProperties> transportProperties = null;
  private String xmlConfiguration;
  private static String factoryID = "com.pelmevel.interop.services.custom.CustomContextFactory";

  @Override
  public void setDescription(final String xmlDescription) throws InvalidConfigurationException
  {
    this.xmlConfiguration = xmlDescription;
    // Don't really process the xml description for a custom transport context
  }

  @Override
  public String getDescription()
  {
    return xmlConfiguration;
  }

  @Override
  public String getServiceName()
  {
    return factoryID;
  }

  @Override
  public String getType()
  {
    return "CUSTOM_TRANSPORT";
  }

  public Collection<CustomTransportProperties> getTransportProperties()
  {
    return transportProperties;
  }

  public void addTransportProperties(CustomTransportProperties properties)
  {
    if (null == transportProperties)
      transportProperties = new ArrayList<CustomTransportProperties>();
    // Duplicates are kept and insertion order is preserved.
    transportProperties.add(properties);
  }
}
