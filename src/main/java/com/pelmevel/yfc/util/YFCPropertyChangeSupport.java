package com.pelmevel.yfc.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

/**
 * PropertyChangeSupport that can tell whether a listener is already registered.
 */
public class YFCPropertyChangeSupport extends PropertyChangeSupport {

	public YFCPropertyChangeSupport(Object sourceBean) {
		super(sourceBean);
	}

	public boolean hasPropertyChangeListener(PropertyChangeListener listener) {
		return Arrays.asList(getPropertyChangeListeners()).contains(listener);
	}
}
