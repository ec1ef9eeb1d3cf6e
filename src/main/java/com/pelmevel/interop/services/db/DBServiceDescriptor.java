/*
 * Lets services be compared by their transport properties: equality and hash both defer to the
 * wrapped properties object.
 */
package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.ServiceDescriptor;

/**
 * Names a DB service by the sub flow of its transport properties.
 */
public class DBServiceDescriptor implements ServiceDescriptor {

	private final DBTransportProperties props;

	public DBServiceDescriptor(DBTransportProperties props) {
		this.props = props;
	}

	public String getTransactionName() {
		return props.getSubFlowName();
	}

	public DBTransportProperties getTransportProperties() {
		return props;
	}

	/**
	 * DBConsumer builds a new descriptor on each call, so comparisons rest on this equality, not
	 * identity.
	 */
	public boolean equals(Object o) {
		return o instanceof DBServiceDescriptor && props.equals(((DBServiceDescriptor) o).props);
	}

	public int hashCode() {
		return props.hashCode();
	}
}
