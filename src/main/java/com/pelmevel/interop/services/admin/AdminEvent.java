package com.pelmevel.interop.services.admin;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.Serializable;

import org.w3c.dom.Document;

/**
 * This class manages all the necessary logistics of constructing an event. The
 * event data is a <code>Document</code>
 */

public class AdminEvent implements Serializable {

	private YFCLogCategory cat = YFCLogCategory.instance(AdminEvent.class);

	private Document eventData;

	public AdminEvent() {
	}

	public AdminEvent(Document eventData) throws AdminException {
		String errAdmin = "Cannot construct an admin event with null document";
		// Null is rejected with AdminException, so this constructor never leaves eventData null.
		// validateEvent runs before the field is assigned, so a failing check leaves it unset.
		cat.assertLog(null != eventData, errAdmin);
		if (null == eventData) {
			throw new AdminException(errAdmin);
		}
		validateEvent(eventData);
		this.eventData = eventData;
	}

	/**
	 * Hook for subclasses. Throwing here aborts the constructor before eventData is stored.
	 */
	public void validateEvent(Document event) throws AdminException {
		//nothing to do	
	}
}
