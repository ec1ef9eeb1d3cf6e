/*
 * Represents a time of day as a java.sql.Time whose constructors and setTime both pass the value
 * through timeOfDay, which keeps the clock fields and moves the date to 1970-01-01 in the default
 * time zone. Parsing and formatting share one non-lenient SimpleDateFormat helper, with HH:mm:ss
 * as the default pattern and the locale's time format used when one is given.
 */
package com.pelmevel.yfc.date;

import com.obbenor.baseutil.HasGetString;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.sql.Time;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A time of day. The value always lies on 1970-01-01 in the default time zone, so two times
 * compare by their time of day alone.
 */
public class YTime extends Time implements HasGetString {

	private static final String XML_TIME_FORMAT = "HH:mm:ss";
	private static final String SHORT_TIME_FORMAT = "HH:mm";

	protected YTime(long aMillis) {
		super(timeOfDay(aMillis));
	}

	public static YTime newTime(long aMillis) {
		return new YTime(aMillis);
	}

	public static YTime newTime(Date aDate) {
		return aDate == null ? null : new YTime(aDate.getTime());
	}

	public static YTime newMutableTime(Date aDate) {
		return newTime(aDate);
	}

	/** Parses HH:mm:ss or HH:mm. */
	public static YTime getYTime(String aStr) {
		return getYTime(aStr, (YFCLocale) null);
	}

	/** Parses in the locale's time format; without a locale or format, as getYTime(String). */
	public static YTime getYTime(String aStr, YFCLocale aLocale) {
		String format = aLocale == null ? null : aLocale.getTimeFormat();
		Locale lcl = aLocale == null ? null : aLocale.getLocale();
		if (format == null || format.trim().length() == 0)
			format = aStr != null && aStr.trim().length() == SHORT_TIME_FORMAT.length() ? SHORT_TIME_FORMAT : XML_TIME_FORMAT;
		Date d = null;
		if (aStr != null) {
			ParsePosition pos = new ParsePosition(0);
			d = formatter(format, lcl).parse(aStr.trim(), pos);
			// parse with a ParsePosition stops at the first character it cannot use instead of
			// throwing, so this check turns partial matches such as "09:30:15x" (stopping at 8 of
			// 9) into a failure.
			if (pos.getIndex() != aStr.trim().length())
				d = null;
		}
		// A null string and a failed parse both end here with YFC0004 carrying the raw input.
		if (d == null)
			throw new YFCException("YFC0004", aStr);
		return new YTime(d.getTime());
	}

	public YTimestamp getYTimestamp() {
		return YTimestamp.newTimestamp(getTime());
	}

	public void setTime(long time) {
		// Normalizing here as well keeps the 1970-01-01 rule after a change, so lt and gte still
		// compare time of day alone.
		super.setTime(timeOfDay(time));
	}

	public String getString() {
		return getString(XML_TIME_FORMAT);
	}

	public String getString(String aFormat) {
		return formatter(aFormat, null).format(this);
	}

	public String getString(YFCLocale aLocale) {
		// A locale without a time format falls back to HH:mm:ss.
		if (aLocale == null || aLocale.getTimeFormat() == null)
			return getString();
		return formatter(aLocale.getTimeFormat(), aLocale.getLocale()).format(this);
	}

	public String toString() {
		return getString();
	}

	public boolean lt(YTime aTime) {
		return getTime() < aTime.getTime();
	}

	public boolean gte(YTime aTime) {
		return getTime() >= aTime.getTime();
	}

	/** The seconds from midnight to this time of day. */
	public long getSecondsPastMidNight() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getTime());
		// For 13:05:20 this gives 13*3600 + 5*60 + 20 = 47120.
		return c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
	}

	private static SimpleDateFormat formatter(String format, Locale lcl) {
		SimpleDateFormat f = lcl == null ? new SimpleDateFormat(format) : new SimpleDateFormat(format, lcl);
		// Non-lenient, so "25:00" is rejected rather than rolled into the next day.
		f.setLenient(false);
		return f;
	}

	private static long timeOfDay(long aMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(aMillis);
		// Calendar.set with year, month and day leaves hour, minute, second and millisecond
		// untouched.
		c.set(1970, Calendar.JANUARY, 1);
		return c.getTimeInMillis();
	}
}
