package com.pelmevel.yfc.util;

import com.ibm.icu.util.Calendar;
import java.util.Date;
import java.util.Locale;
import com.ibm.icu.util.TimeZone;

/**
 * YFCCalendarWrapper is a wrapper around the Calendar class
 * to get the Date as per the TimeZone of the calendar passed instead of the system Timezone.
 * The getTime & setTime methods of Calendar class work with instants, which print in the
 * system timezone; this class enables getting/setting of the time as per the calendar TimeZone.
 */
public class YFCCalendarWrapper {

	private static final long serialVersionUID = 1L;
	
	private Calendar cal = null;

	private YFCCalendarWrapper(Calendar cal) {
		this.cal = cal;
	}

	public static YFCCalendarWrapper newCalendar(TimeZone tz, Locale loc) {
		// The wrapper owns a private calendar, so changes through it do not reach other calendars.
		return new YFCCalendarWrapper((Calendar) Calendar.getInstance(tz, loc).clone());
	}

	public static YFCCalendarWrapper newCalendar(TimeZone tz) {
		return newCalendar(tz, Locale.getDefault());
	}

	public static YFCCalendarWrapper newCalendar(Locale loc) {
		return newCalendar(TimeZone.getDefault(), loc);
	}

	public static YFCCalendarWrapper newCalendar() {
		return newCalendar(TimeZone.getDefault(), Locale.getDefault());
	}

	/*
	 * Returns a Date whose fields in the system timezone equal the
	 * fields (date and time of day) of the wrapped calendar in its own timezone.
	 */
	public Date getDateAsPerCalendarTimeZone() {
		return new Date(getTimeInMillisAsPerCalendarTimeZone());
	}
	
	/*
	 * Sets the fields (date and time of day) of the wrapped calendar to the
	 * fields the given date has in the system timezone.
	 */
	public void setDateAsPerCalendarTimeZone(Date date) {
		setTimeInMillisAsPerCalendarTimeZone(date.getTime());
	}
	
	public long getTimeInMillisAsPerCalendarTimeZone() {
		// Copies the wrapped calendar's fields into a calendar in the system zone. For example,
		// 14:00 in the wrapped zone gives the instant that reads 14:00 in the system zone. A local
		// time skipped by a daylight-saving change in the system zone is shifted by the lenient
		// calendar.
		Calendar systemCalendar = (Calendar) Calendar.getInstance().clone();
		systemCalendar.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		systemCalendar.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		systemCalendar.set(Calendar.DATE, cal.get(Calendar.DATE));
		systemCalendar.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
		systemCalendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
		systemCalendar.set(Calendar.SECOND, cal.get(Calendar.SECOND));
		systemCalendar.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
		return systemCalendar.getTimeInMillis();
	}
	
	public void setTimeInMillisAsPerCalendarTimeZone(long milliSeconds) {
		// Reverse of the getter: the instant's fields in the system zone become the wrapped
		// calendar's fields in its own zone, so its instant changes.
		Calendar systemCalendar = (Calendar) Calendar.getInstance().clone();
		systemCalendar.setTimeInMillis(milliSeconds);
		cal.set(Calendar.YEAR, systemCalendar.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, systemCalendar.get(Calendar.MONTH));
		cal.set(Calendar.DATE, systemCalendar.get(Calendar.DATE));
		cal.set(Calendar.HOUR_OF_DAY, systemCalendar.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, systemCalendar.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, systemCalendar.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, systemCalendar.get(Calendar.MILLISECOND));
	}
	
	public Calendar getCalendar(){
		return this.cal;
	}

	
	
}
