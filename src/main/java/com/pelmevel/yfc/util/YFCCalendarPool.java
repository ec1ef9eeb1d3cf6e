/*
 * Holds one shared pool of ICU calendars, sized from configuration with a default of 25.
 */
package com.pelmevel.yfc.util;

import com.ibm.icu.util.Calendar;

public class YFCCalendarPool extends YFCSimplePool<Calendar> {

	private static final int POOL_SIZE = YFCConfigurator.getInstance().getIntProperty("calendar.pool.size", 25);
	
	/**
	 * Declared after POOL_SIZE so the size is already read when the constructor runs; swapping the
	 * two would pass zero.
	 */
	private final static YFCCalendarPool instance = new YFCCalendarPool();
	
	public static YFCCalendarPool getInstance() {
		return instance;
	}
	
	private YFCCalendarPool() {
		super(POOL_SIZE);
	}
	
	@Override
	protected Calendar newObj() {
		return Calendar.getInstance();
	}
}
