/*
 * Identifies a custom service by its transport properties. equals and hashCode both delegate to
 * them, so descriptors built separately for the same properties compare equal, such as those
 * returned by each CustomConsumer thread sharing one properties object.
 */
package com.pelmevel.interop.services.custom;

import com.pelmevel.interop.services.ServiceDescriptor;

/**
 * Represents the custom service as an interface to child classes.
 */
public class CustomServiceDescriptor implements ServiceDescriptor {

  CustomTransportProperties transportProperties;

  public CustomServiceDescriptor(CustomTransportProperties props)
  {
    this.transportProperties = props;
  }

  public String getTransactionName()
  {
    // Same value that CustomConsumer.getServiceId returns.
    return transportProperties.getSubFlowName();
  }

  public CustomTransportProperties getTransportProperties()
  {
    return this.transportProperties;
  }

  @Override
  public boolean equals(Object o)
  {
    // Because the check uses instanceof, instances of subclasses pass it too.
    if (!(o instanceof CustomServiceDescriptor)) {
      return false;
    }
    CustomServiceDescriptor ksd = (CustomServiceDescriptor) o;
    return getTransportProperties().equals(ksd.getTransportProperties());
  }

  @Override
  public int hashCode() {
    return getTransportProperties().hashCode();
  }
}
