package com.pelmevel.ycp.statistics;

import com.pelmevel.yfc.util.YFCCommon;

/**
 * A statistics or heartbeat interval as configured: a number with an optional unit, s, m or h
 * ("30s", "1m", "2h"); a plain number is in minutes. A void, unreadable or non-positive value gives
 * the default of 10 minutes.
 */
public class YCPStatProperty
{
	static final long DEFAULT_PERIOD = 10 * 60 * 1000L;

	private final long period;

	public YCPStatProperty(String value)
	{
		period = parse(value);
	}

	private static long parse(String value)
	{
		if (YFCCommon.isVoid(value))
			return DEFAULT_PERIOD;
		String s = value.trim().toLowerCase();
		long unit = 60 * 1000L;
		char last = s.charAt(s.length() - 1);
		if (last == 's' || last == 'm' || last == 'h')
		{
			unit = last == 's' ? 1000L : last == 'm' ? 60 * 1000L : 60 * 60 * 1000L;
			s = s.substring(0, s.length() - 1).trim();
		}
		try
		{
			long n = Long.parseLong(s);
			return n > 0 ? n * unit : DEFAULT_PERIOD;
		}
		catch (NumberFormatException e)
		{
			return DEFAULT_PERIOD;
		}
	}

	/** The interval in milliseconds. */
	public long getPeriod()
	{
		return period;
	}

	/**
	 * Milliseconds from now to the next wall-clock multiple of the period, so that periods start on
	 * round times (e.g. :00, :10, :20 for 10 minutes).
	 */
	public long getDelay()
	{
		return period - (System.currentTimeMillis() % period);
	}
}
