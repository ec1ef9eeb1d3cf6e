package com.pelmevel.yfc.ui.backend.activity;

import com.pelmevel.yfc.util.YFCException;

/**
 * A fault in the activity tracking configuration; the error code names it
 * (e.g. activity_config_not_found) and the attributes tell which id.
 */
public class PLTActivityTrackingConfigException extends YFCException {
	private static final long serialVersionUID = 1L;

	public PLTActivityTrackingConfigException(String errorCode) {
		super(errorCode);
	}
}
