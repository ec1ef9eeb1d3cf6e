package com.pelmevel.yfc.util;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;

import java.text.ParsePosition;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pools ICU date formats by pattern, locale and leniency, since a format may serve only one
 * thread at a time. A null locale means the default locale.
 */
public class DateFormatCache {

	private static final int POOL_SIZE = 10;
	private static final Map<String, FormatPool> pools = new ConcurrentHashMap<String, FormatPool>();

	public static class DateFormatRef {
		private final SimpleDateFormat format;
		private final FormatPool pool;

		DateFormatRef(SimpleDateFormat format, FormatPool pool) {
			this.format = format;
			this.pool = pool;
		}

		public SimpleDateFormat getFormat() {
			return format;
		}
	}

	static class FormatPool extends YFCSimplePool<SimpleDateFormat> {
		private final String pattern;
		private final ULocale locale;
		private final boolean lenient;

		FormatPool(String pattern, ULocale locale, boolean lenient) {
			super(POOL_SIZE);
			this.pattern = pattern;
			this.locale = locale;
			this.lenient = lenient;
		}

		protected SimpleDateFormat newObj() {
			SimpleDateFormat f = locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
			f.setLenient(lenient);
			return f;
		}
	}

	public static DateFormatRef borrow(String pattern, ULocale locale, boolean lenient) {
		String key = pattern + '\u0000' + locale + '\u0000' + lenient;
		FormatPool pool = pools.get(key);
		if (pool == null) {
			// a pattern the formatter rejects throws IllegalArgumentException here, before caching
			pool = new FormatPool(pattern, locale, lenient);
			pool.release(pool.newObj());
			pools.put(key, pool);
		}
		return new DateFormatRef(pool.reserve(), pool);
	}

	public static void release(DateFormatRef ref) {
		if (ref != null) ref.pool.release(ref.format);
	}

	/** Strict parse; null when the text does not match. */
	public static Date parse(String pattern, ULocale locale, String text, ParsePosition pos) {
		DateFormatRef ref = borrow(pattern, locale, false);
		try {
			return ref.getFormat().parse(text, pos);
		} finally {
			release(ref);
		}
	}

	public static String format(String pattern, ULocale locale, boolean lenient, Date d) {
		DateFormatRef ref = borrow(pattern, locale, lenient);
		try {
			return YFCDateUtils.format(ref.getFormat(), d);
		} finally {
			release(ref);
		}
	}
}
