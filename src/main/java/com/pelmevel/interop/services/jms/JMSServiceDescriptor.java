/*
 * Keys a JMS consumer or producer by its transport properties: equals and hashCode both defer to
 * JMSTransportProperties, so two descriptors match exactly when their properties do, and the
 * transaction name is the subflow name.
 */
package com.pelmevel.interop.services.jms;

import com.pelmevel.interop.services.ServiceDescriptor;

/**
 * Names a JMS service (consumer or producer) by its transport properties.
 */
public class JMSServiceDescriptor implements ServiceDescriptor {

	private final JMSTransportProperties transportProperties;

	public JMSServiceDescriptor(JMSTransportProperties props) {
		this.transportProperties = props;
	}

	public String getTransactionName() {
		return transportProperties.getSubFlowName();
	}

	public JMSTransportProperties getTransportProperties() {
		return transportProperties;
	}

	public boolean equals(Object o) {
		return o instanceof JMSServiceDescriptor
				&& transportProperties.equals(((JMSServiceDescriptor) o).transportProperties);
	}

	public int hashCode() {
		return transportProperties.hashCode();
	}
}
