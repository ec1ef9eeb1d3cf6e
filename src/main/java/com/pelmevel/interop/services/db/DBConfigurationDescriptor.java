/*
 * Holds the DB transport configuration of a server: a free-form description, the fixed factory
 * name that getServiceName reports, and the list of DBTransportProperties, which DBContext walks
 * in configure and increaseThreadCount.
 */
package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.InvalidConfigurationException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Configuration of the DB transport: the DB transport properties of a server. Null until the
 * first properties are added.
 */
public class DBConfigurationDescriptor extends ConfigurationDescriptor {

	/**
	 * Kept equal to the factoryID that DBContextFactory registers under.
	 */
	private static final String factoryID = "com.pelmevel.interop.services.db.DBContextFactory";
	private Collection transportProperties = null;
	private String description;

	public void setDescription(String xmlDescription) throws InvalidConfigurationException {
		description = xmlDescription;
	}

	public String getDescription() {
		return description;
	}

	public String getServiceName() {
		return factoryID;
	}

	public String getType() {
		return "DB";
	}

	public Collection getTransportProperties() {
		return transportProperties;
	}

	/**
	 * The list is made on first add, so at least one entry must be added before
	 * DBContext.configure iterates it; adding the same properties twice keeps both.
	 */
	public void addTransportProperties(DBTransportProperties props) {
		if (null == transportProperties)
			transportProperties = new ArrayList();
		transportProperties.add(props);
	}
}
