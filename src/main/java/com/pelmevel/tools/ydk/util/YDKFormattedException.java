/*
 * Abstract YFCException base whose subclasses each supply a separate message for display.
 */
package com.pelmevel.tools.ydk.util;

import com.pelmevel.yfc.util.YFCException;

public abstract class YDKFormattedException extends YFCException {

	protected YDKFormattedException(String msg) {
		super(msg);
	}
	
	public abstract String getMessageForDisplay();

}
