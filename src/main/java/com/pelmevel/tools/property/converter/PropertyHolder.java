package com.pelmevel.tools.property.converter;

import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Holds the property whose definition block (PROPERTY_START .. PROPERTY_END) is being read. A
 * PROPERTY_START before the open block has ended is an error: it fails the run when failOnException
 * is set and otherwise is logged and the open block is dropped.
 */
class PropertyHolder {

	private static final YFCLogCategory cat = YFCLogCategory.instance(PropertyHolder.class);
	private static final PropertyHolder instance = new PropertyHolder();

	private Property currentProp;
	private boolean failOnException;

	static PropertyHolder getInstance() {
		return instance;
	}

	void setFailOnException(boolean b) {
		failOnException = b;
	}

	void initializeProperty() {
		if (currentProp != null) {
			String msg = "PROPERTY_START found before PROPERTY_END of property " + currentProp.getBasePropertyName();
			if (failOnException)
				throw new IllegalStateException(msg);
			cat.error(msg);
		}
		currentProp = new Property();
	}

	/** Null outside a definition block. */
	Property getCurrentProp() {
		return currentProp;
	}

	void terminateProperty() {
		if (currentProp != null)
			currentProp.setHasEnded(true);
		currentProp = null;
	}
}
