package com.ibm.sterling.afc.services.remoteadapter.common.time.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.time.DateResolver;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.util.Date;

/**
 * Description: Retrieves the Date from the Database
 */
public class DBDateResolver implements DateResolver {

	/**
	 * The DB Connection
	 */
	private final YFCDBContext context;
	
	/**
	 * Creates a new DBDateResolver
	 * @param context The DB Connection
	 */
	public DBDateResolver(YFCDBContext context) {
		this.context = context;
	}
	
	@Override
	public Date getNow() {
		return getContext().getDBDate();
	}

	@Override
	public String toString() {
		return "Database Date Resolver";
	}
	
	/**
	 * @return The Database Connection
	 */
	protected YFCDBContext getContext() {
		return context;
	}
	
}
