/*
 * Builds an error configuration descriptor for a server. The descriptor carries the given name as
 * its description and the sub flow name of each sub flow that starts at a receiving transport.
 * readConfiguration must run before getConfigurationDescriptor returns anything but null.
 */
package com.pelmevel.integration.configurator;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.reprocess.ErrorConfigurationDescriptor;

import java.util.Collection;
import java.util.Iterator;

/**
 * Configures the error context of a server, which records the messages its sub flows fail on.
 */
public class ErrorConfigurationHelper {

	private final String name;
	private final int configType;
	private ErrorConfigurationDescriptor descriptor;
	private final Collection subFlowTrees;

	public ErrorConfigurationHelper(Collection subFlowTrees, String name, int configType, String serverType) {
		this.name = name;
		this.configType = configType;
		this.subFlowTrees = subFlowTrees;
	}

	public void readConfiguration() throws InvalidConfigurationException {
		// configType is fixed at construction, so a helper built for any other type throws on
		// every call and its descriptor stays null.
		if (configType != ConfigurationFactory.SERVERCONFIG) {
			throw new InvalidConfigurationException("Error configuration is read for a server only");
		}
		descriptor = new ErrorConfigurationDescriptor();
		descriptor.setDescription(name);
		for (Iterator i = subFlowTrees.iterator(); i.hasNext();) {
			SubFlowTree tree = (SubFlowTree) i.next();
			// SubFlowTree gives null properties when the start node is not a receiving transport,
			// so those sub flows add no name.
			if (tree.getTransportProperties() != null) {
				descriptor.getSubFlowNames().add(tree.getTransportProperties().getSubFlowName());
			}
		}
	}

	/** Null until readConfiguration has run. */
	public ConfigurationDescriptor getConfigurationDescriptor() {
		return descriptor;
	}
}
