/*
 * Resolves the current moment from the JVM's own clock.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.time.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.time.DateResolver;

import java.util.Date;

/**
 * Description: Retrieves the Date from the System 
 */
public class SystemDateResolver implements DateResolver {

	@Override
	public Date getNow() {
		// A fresh Date on each call, so results move forward between calls.
		return new Date();
	}
	
	@Override
	public String toString() {
		return "System Date Resolver";
	}

}
