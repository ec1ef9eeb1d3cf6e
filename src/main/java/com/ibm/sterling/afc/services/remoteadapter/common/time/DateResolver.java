package com.ibm.sterling.afc.services.remoteadapter.common.time;

import java.util.Date;

/**
 * Description: Resolves possible sources of Dates for checks for expiration of
 * various entities
 */
public interface DateResolver {
	
	/**
	 * @return "Now!"
	 */
	public Date getNow();

}
