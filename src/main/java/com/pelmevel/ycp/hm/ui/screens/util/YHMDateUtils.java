package com.pelmevel.ycp.hm.ui.screens.util;

import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.util.YFCLocale;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This class is a set of basic utilities for use related to dates.
 * All of its methods are static.
 * 
 *
 */
public class YHMDateUtils {
		
	private static String TIME_FORMAT= "HH:mm";
	
	/**
	 * Four hours in milliseconds: 4 * 60 * 60 * 1000 = 14,400,000. This fits in int before
	 * widening to long.
	 */
	public static final long MONITORABLE_WINDOW = 4 * 60 * 60 * 1000;
	
	/**
	 * This private constructor guarantees that this object cannot be 
	 * built -- only utilized statically.
	 *
	 */
	private YHMDateUtils() {
		//intentially left blank
	}
	
	
	
	/** Manual check of stepping minute by minute between two dates.
	 * @param args 
	 */
	public static void main(String args[]){
		
		// Steps a calendar from 150 minutes ago up to now, one minute at a time. The point 60
		// minutes ago matches after 90 steps, reported at position 89, and the final count is 150.
		Calendar cal = new GregorianCalendar();
		Date d = cal.getTime();
		YCPUISystem.trace("Date from Calendar: "+d);
		Date e = new Date(d.getTime()-(1000 * 60 * 150));
		Calendar calE = new GregorianCalendar();
		calE.setTime(e);
		YCPUISystem.trace("End Date: "+e);
		int count = 0;
		Date f = new Date(d.getTime()-(1000 * 60 * 60));
		Calendar f1 = new GregorianCalendar();
		f1.setTime(f);
		
		YCPUISystem.trace("date d:"+d);
		YCPUISystem.trace("Date e: "+e);
		long timeDiffInMillis = Math.abs(d.getTime() - e.getTime());
		timeDiffInMillis = timeDiffInMillis / 1000;
		timeDiffInMillis = timeDiffInMillis / 60;
		YCPUISystem.trace("Diff: "+timeDiffInMillis);
		while (calE.before(cal)){
			calE.add(Calendar.MINUTE, 1);
			if (calE.equals(f1)){
				YCPUISystem.trace("Found a match -- "+YHMDateUtils.getTimeFromDate(calE.getTime()) +" -- and -- "+YHMDateUtils.getTimeFromDate(f1.getTime())+" at position: "+count);
			
			}
			count++;
			
		}
		YCPUISystem.trace("The number of minutes is: "+count);
		
	}
	
	/**
	 * Absolute difference truncated to whole minutes, so argument order does not matter. For
	 * example, 119,999 ms gives 1.
	 */
	public static long getIntervalInMinutes(Date aDate, Date secondDate){
		long startTime = aDate.getTime();
		long endTime = secondDate.getTime();
		
		long timeDiffInMillis = Math.abs(startTime - endTime);
		timeDiffInMillis = timeDiffInMillis / 1000;
		timeDiffInMillis = timeDiffInMillis / 60;
		
		return timeDiffInMillis;
	}
	/**
	 * This method will format and return the time portion of a Date 
	 * object as a String.  For the time to be formatted correctly, the
	 * C&C GUI must be configured appropriately.
	 * 
	 * @param aDate The date to be formatted
	 * @return The time portion of the date as a String in the format specified by the YCPFrame
	 */
	public static String getTimeFromDate(Date aDate) {
		// Falls back to HH:mm when there is no frame or the frame has no locale. A new formatter
		// per call avoids sharing a SimpleDateFormat. It formats in the JVM default time zone.
		YFCLocale userLocale = YHMScreenUtils.getFrame() == null ? null : YHMScreenUtils.getFrame().getYFCLocale();
		String timeFormatString = TIME_FORMAT;
		if (userLocale !=null) {
			timeFormatString = userLocale.getHourMinuteTimeFormat();
		}	
		SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatString);
		return timeFormat.format(aDate);
	
	}
	
	/** 
	 * Move the time magically forward by one minute in the user's timezone.
	 * 
	 * @param aDate
	 * @return The same Date object plus one minute
	 */
	public static Date incrementOneMinute(Date aDate) {
		// Unlike getTimeFromDate, this reads the locale's time zone without a null check. It
		// returns a new Date and leaves aDate unchanged.
		YFCLocale userLocale = YHMScreenUtils.getFrame().getYFCLocale();
		java.util.TimeZone userTimeZone = java.util.TimeZone.getTimeZone(userLocale.getTimezone());
		java.util.Calendar cal = java.util.Calendar.getInstance(userTimeZone,userLocale.getLocale());
		cal.setTime(aDate);
		cal.add(java.util.Calendar.MINUTE,1);
		return cal.getTime();
	}
	
	/** 
	 * Move the time magically backward by one minute in the user's timezone.
	 * 
	 * @param aDate
	 * @return The same Date object minus one minute
	 */
	public static Date decrementOneMinute(Date aDate) {
		YFCLocale userLocale = YHMScreenUtils.getFrame().getYFCLocale();
		java.util.TimeZone userTimeZone = java.util.TimeZone.getTimeZone(userLocale.getTimezone());
		java.util.Calendar cal = java.util.Calendar.getInstance(userTimeZone,userLocale.getLocale());
		cal.setTime(aDate);
		cal.add(java.util.Calendar.MINUTE,-1);
		return cal.getTime();
	}
	
	/**
	 * Subtracts ms from now. Passing MONITORABLE_WINDOW gives four hours earlier, and a negative
	 * value moves forward.
	 */
	public static Date getPastDate(Date now, long ms){
		return new Date(now.getTime()-ms);
	}
}
