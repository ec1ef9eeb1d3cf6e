/*
 * Converts dates between a user's time zone and the installation's zone, and formats zone offsets
 * as strings like "+05:30" or "-08:00". Each instance holds an offset string with signed hour and
 * minute parts, filled from a calendar by updateYFCTimeZone, and optionally the TimeZone it came
 * from. Conversion into the default locale's zone uses that TimeZone when present, so daylight
 * saving is honoured; otherwise it parses the fixed offset string. The installation zone comes
 * from the system locale and is rebuilt at the current moment on every lookup, with no caching.
 */
package com.pelmevel.yfc.util;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.Date;

public class YFCTimeZone {
 
	/**
	 * Offset as a sign, two-digit hours and optional ":mm" minutes, or "Z" for zero. Parsing reads
	 * hours from characters 1-2 and minutes from index 4 on, so a signed value needs at least
	 * three characters, as in "+05".
	 */
	private String timeZoneStr = null;
	/**
	 * Signed offset parts; for a negative zone both are negative, so -05:30 is stored as -5 and
	 * -30.
	 */
	private int hrs = 0;
	private int mins = 0;


	/**
	 * Set only by the TimeZone and locale constructors; when non-null, adjustFromTimeZone uses it
	 * instead of the fixed offset string.
	 */
	private TimeZone usrTimeZone;
	
	protected YFCTimeZone (){
		
	}
	public YFCTimeZone (String s){
		timeZoneStr = s;
	}
	/**
	 * The offset is taken at the current moment, so it reflects whichever daylight-saving state is
	 * in effect now.
	 */
	public YFCTimeZone (TimeZone aTz) {
		
		usrTimeZone = aTz;
		updateYFCTimeZone(this,Calendar.getInstance(aTz));
				
	}
	/**
	 * The offset is read after the wrapper's calendar is given oDate, so it follows the zone's
	 * rules at that date rather than now.
	 */
	public YFCTimeZone (TimeZone aTz,Date oDate) {
		
		usrTimeZone = aTz;
		
		YFCCalendarWrapper calWrapper = YFCCalendarWrapper.newCalendar(aTz);
		calWrapper.setDateAsPerCalendarTimeZone(oDate);

		updateYFCTimeZone(this,calWrapper.getCalendar());
				
	}
	public YFCTimeZone (YFCLocale aLcl){
		
		TimeZone tz = TimeZone.getTimeZone(aLcl.getTimezone()); 
		usrTimeZone = tz;
		updateYFCTimeZone(this,Calendar.getInstance(tz));
		
	}
	public YFCTimeZone (YFCLocale aLcl,Date oDate){
		
		TimeZone tz = TimeZone.getTimeZone(aLcl.getTimezone());
		usrTimeZone = tz;
		YFCCalendarWrapper calWrapper = YFCCalendarWrapper.newCalendar(tz);
		calWrapper.setDateAsPerCalendarTimeZone(oDate);
		updateYFCTimeZone(this,calWrapper.getCalendar());
		
	}
	

	// Converts a date in this time zone to the default locale's time zone
	public void adjustFromTimeZone (YFCDate aDate)	{
		convertUserDateToDBDate(getTimeZone(YFCLocale.getDefaultLocale()),aDate);
	}
	
	/**
	 * Formats the default locale zone's offset at instant t. The floating division keeps the
	 * fraction that the integer division truncates toward zero: 19800000 ms gives hourMin 5.5 and
	 * hour 5, so min is 30 and the result is "+05:30".
	 */
	public static String getInstallationTimeZone(YTimestamp t){

		YFCCalendarWrapper defaultCalWrapper = YFCCalendarWrapper.newCalendar(getTimeZone(YFCLocale.getDefaultLocale()));
		defaultCalWrapper.setDateAsPerCalendarTimeZone(t);
		Calendar aCal = defaultCalWrapper.getCalendar();

		// Total offset from GMT including DST, in hours
		double hourMin = (aCal.get(Calendar.ZONE_OFFSET) + aCal.get(Calendar.DST_OFFSET))/3.6E06;
		int hour = (aCal.get(Calendar.ZONE_OFFSET) + aCal.get(Calendar.DST_OFFSET))/3600000;
		Double dbl = new Double(60 * (hourMin-hour));
		int min = dbl.intValue();

		// formatHourMin writes the sign from hour, so a negative minute part is made positive; for
		// -5.5 hours min is -30 and becomes 30, giving "-05:30".
		min  = hour>0?min:-1*min;
		return formatHourMin(hour,min);
	}
	/**
	 * Writes the sign, a zero-padded hour, a colon and a zero-padded minute, so (-8, 0) gives
	 * "-08:00".
	 */
	private static String formatHourMin(int hour, int min) {
		StringBuilder buff = new StringBuilder(6);

		if(hour >= 0)
			buff.append('+');
		else {
			buff.append('-');
			hour = -hour;
		}

		if(hour < 10)
			buff.append('0');
		buff.append(hour);

		buff.append(':');
		
		if(min < 10)
			buff.append('0');
		buff.append(min);

		return buff.toString();
	}
	/**
	 * Shifts aDate by the gap between this offset string and the installation offset. With
	 * "+05:30" here and an installation at -08:00, the date moves forward 13 hours 30 minutes.
	 */
	public void adjustToTimeZone (YFCDate aDate){
		
		int hours  = getZoneHours();
		int minutes = getZoneMinutes();
				
		YFCDateUtils.addHours(aDate,hours);
		YFCDateUtils.addMinutes(aDate,minutes);
		
	}
	
	public void adjustToTimeZone (TimeZone tz , YFCDate aDate)	{
		convertDBDateToUserDate(tz,aDate);
	}
	
	
	/**
	 * Reads aDate as a time in the default locale's zone, puts that same instant into a calendar
	 * for tz, and writes back the millis that calendar reports for its own zone.
	 */
	private void convertDBDateToUserDate (TimeZone tz , YFCDate aDate)	{	
		
		YFCCalendarWrapper installTzCalWrapper = YFCCalendarWrapper.newCalendar(getTimeZone(YFCLocale.getDefaultLocale()));
		installTzCalWrapper.setDateAsPerCalendarTimeZone(aDate);
		YFCCalendarWrapper userTzCalWrapper = YFCCalendarWrapper.newCalendar(tz);
		userTzCalWrapper.getCalendar().setTime(installTzCalWrapper.getCalendar().getTime());
		
		//This replaces aDate with UTC time as per user's time zone
		aDate.setTime(userTzCalWrapper.getTimeInMillisAsPerCalendarTimeZone());
	}
	
	/**
	 * Parses timeZoneStr into {hours, minutes}, both carrying the string's sign: "-05:30" gives
	 * {-5, -30}, "+05" gives {5, 0} and "Z" gives {0, 0}. A null string or an unknown first
	 * character throws YFCException.
	 */
	private int[] getOffsetFromGMT(){
		
		if(timeZoneStr == null)
		{	
			throw new YFCException("YFC0004");
		}
		
		String sign = timeZoneStr.substring(0,1);
		
		int hourOffsetFromGMT = 0;
		int minuteOffsetFromGMT = 0;
		
		if("Z".equals(sign)){
			
			//Intentionally left blank
			
		}else if("+".equals(sign) || "-".equals(sign))
		{
			int iSign = 1;
			if("-".equals(sign)){
				iSign = -1;
			}
			
			String sHours = timeZoneStr.substring(1,3);
			
			try
			{
				int hr = Integer.valueOf(sHours).intValue();
				hourOffsetFromGMT = iSign* hr;
				
			}catch (NumberFormatException ex){
				YFCException yex = new YFCException("YFC0004");
				yex.setAttribute("Invalid Zone Hour", sHours);
				throw yex;
			}
			
			if (timeZoneStr.length()>3){
				// we have minutes in timezone as well 
				String minutes = timeZoneStr.substring(4);
				try
				{
					int mn = Integer.valueOf(minutes).intValue();
					minuteOffsetFromGMT = iSign * mn;
				}catch (NumberFormatException ex){
					YFCException yex = new YFCException("YFC0004");
					yex.setAttribute("Invalid Zone minutes", minutes);
					throw ex;
				}
			}
			
		}else{
			
			YFCException ex = new YFCException("YFC0004");
			ex.setAttribute("Sign" , sign);
			throw ex;
		}
		
		
		
		return new int[]{hourOffsetFromGMT,minuteOffsetFromGMT};
	}
	
	/**
	 * Moves aDate from this zone into tz. The first branch works through usrTimeZone; the second
	 * subtracts the parsed fixed offset and then reads the result as GMT before converting.
	 */
	private void convertUserDateToDBDate(TimeZone tz , YFCDate aDate){
		
		if(usrTimeZone!=null)//Uses the user's TimeZone object, which handles DST changes. 
		{
			YFCCalendarWrapper userCalWrapper = YFCCalendarWrapper.newCalendar(usrTimeZone);
			userCalWrapper.setDateAsPerCalendarTimeZone(aDate);
			YFCCalendarWrapper myCalWrapper = YFCCalendarWrapper.newCalendar(tz);
			myCalWrapper.getCalendar().setTime(userCalWrapper.getCalendar().getTime());
			//This replaces aDate with corresponding UTC value
			aDate.setTime(myCalWrapper.getTimeInMillisAsPerCalendarTimeZone());
		}
		else//Fixed-offset implementation, which does not handle DST changes. 
		{
			int[] offsetArray = getOffsetFromGMT();

			// Subtracting the offset turns local time into GMT: 10:00 at "+05:30" becomes 04:30.
			YFCDateUtils.addHours_Explicit(aDate,-offsetArray[0]);
			YFCDateUtils.addMinutes(aDate,-offsetArray[1]);
			//Consider aDate as GMT Date
			YFCCalendarWrapper gmtCalWrapper = YFCCalendarWrapper.newCalendar(TimeZone.getTimeZone("GMT"));
			gmtCalWrapper.setDateAsPerCalendarTimeZone(aDate);
			YFCCalendarWrapper myCalWrapper = YFCCalendarWrapper.newCalendar(tz);
			myCalWrapper.getCalendar().setTime(gmtCalWrapper.getCalendar().getTime());
			//This replaces aDate with corresponding UTC value
			aDate.setTime(myCalWrapper.getTimeInMillisAsPerCalendarTimeZone());
		}
		
	}
	
	
    /**
     * Two-pass shift by the difference between timeZoneStr's offset and tz's offset. The first
     * call uses tz's offset now, shifts aDate and recurses. The second reads tz's offset at that
     * shifted instant, applies the difference to oDate and copies the result into aDate, so oDate
     * must still hold the unshifted original.
     */
    private void adjustDateToTimeZone(TimeZone tz , YFCDate aDate,YFCDate oDate,boolean isFirstInvoke){
	
		Calendar aCal = (Calendar)Calendar.getInstance(tz).clone();
		if(!isFirstInvoke)
			aCal.setTime(aDate); 
		
		// Total offset from GMT including DST, in hours
		double hourMin = (aCal.get(Calendar.ZONE_OFFSET) + aCal.get(Calendar.DST_OFFSET))/3.6E06;
		int hour = (aCal.get(Calendar.ZONE_OFFSET) + aCal.get(Calendar.DST_OFFSET))/3600000;
		Double dbl = new Double(60 * (hourMin-hour));
		int min = dbl.intValue();
		// These locals shadow the fields. They start as tz's offset and become timeZoneStr's
		// offset minus it, so "+05:30" against -08:00 gives 13 and 30.
		int hrs = hour;
		int mins = min;
		min  = hour>0?min:-1*min;
		formatHourMin(hour,min); 
		
		if(timeZoneStr == null)
        {	
                throw new YFCException("YFC0004");
        }

		
		String sign = timeZoneStr.substring(0,1);
		
		if("Z".equals(sign)){
			
			//Intentionally left blank
			
		}else if("+".equals(sign) || "-".equals(sign))
		{
			
			String sHours = timeZoneStr.substring(1,3);
			
			
			try
			{
				int iSign = 1;
				if("-".equals(sign)){
					iSign = -1;
				}
				int hr = Integer.valueOf(sHours).intValue();
				hrs = (iSign * hr) - hrs;
				
			}catch (NumberFormatException ex){
				YFCException yex = new YFCException("YFC0004");
				yex.setAttribute("Invalid Zone Hour", sHours);
				throw ex;
			}
			
			if (timeZoneStr.length()<=3){
				// there are no minutes in the time zone
				mins = 0;
			}else{
				// we have minutes in timezone as well 
				String minutes = null;
				minutes = timeZoneStr.substring(4);
				
				try
				{
					int iSign = 1;
					if("-".equals(sign)){
						iSign = -1;
					}
					int mn = Integer.valueOf(minutes).intValue();
					mins = (iSign * mn) - mins;
				}catch (NumberFormatException ex){
					YFCException yex = new YFCException("YFC0004");
					yex.setAttribute("Invalid Zone minutes", minutes);
					throw ex;
				}
			}
			
		}else{
			
			YFCException ex = new YFCException("YFC0004");
			ex.setAttribute("Sign" , sign);
			throw ex;
		}
		
		
		if(!isFirstInvoke)
		{	
			//Converting to GMT Time
  		YFCDateUtils.addHours(oDate,-1 * hrs);
  		YFCDateUtils.addMinutes(oDate,-1 * mins);
  		aDate.setTime(oDate.getTime());
		}else{
			//Converting to GMT Time
	  		YFCDateUtils.addHours(aDate,-1 * hrs);
	  		YFCDateUtils.addMinutes(aDate,-1 * mins);
			adjustDateToTimeZone(tz,aDate,oDate,false);
		}
		
	}

	/**
	 * Null means the JVM default zone. Matching rules with the system locale's zone decide first;
	 * otherwise the argument must equal the installation offset string at the current moment, such
	 * as "+05:30".
	 */
	public static boolean isInstallTimeZone(String timeZone){
		
		//	compares the system timezone with current Time Zone 
		TimeZone systz = getTimeZone(YFCLocale.getSysYFCLocale());
		TimeZone tz;
		if(timeZone == null)
		{
			tz = TimeZone.getDefault();
			 
		}else{
			tz = TimeZone.getTimeZone(timeZone);
			
		}
		
		if(tz.hasSameRules(systz))
			return true;

		return YFCCommon.equals(timeZone , getInstallTimeZoneString());
	}
	public static String getInstallTimeZoneString(){
		YFCTimeZone oInstallationTimeZone = getInstallYFCTimeZone();
		return oInstallationTimeZone==null?null:oInstallationTimeZone.toString();
	}
	
	/**
	 * Built with the no-argument constructor, so usrTimeZone stays null and this instance converts
	 * only by fixed offset.
	 */
	public static YFCTimeZone initInstallationTimeZone(){
		
		Calendar aCal = getInstallationCalendar();
		if(aCal==null){
			return null;
		}
		
		YFCTimeZone installTimeZone = new YFCTimeZone();

		updateYFCTimeZone(installTimeZone,aCal);

		return installTimeZone;
	}
	
	private void setHours(int hr){this.hrs = hr;}
	private int getHours(){return this.hrs;}
	private int getMinutes(){return this.mins;}
	private void setMinutes(int mn){this.mins = mn;}
	private void setTimeZoneStr(String s){timeZoneStr = s;}
	/**
	 * This zone's signed hours minus the installation's; "Z" gives just the negated installation
	 * hours.
	 */
	private int getZoneHours(){
		
		int installHours = (getInstallYFCTimeZone()).getHours();
		
		if("Z".equals(getZoneSign())){
			return -installHours;
		}
		
		String signStr = getZoneSign();
		
		String hour = timeZoneStr.substring(1,3);
		
		try
		{
			int sign = 1;
			if("-".equals(signStr)){
				sign = -1;
			}
			int hr = Integer.valueOf(hour).intValue();
			return (sign * hr) - installHours;
			
		}catch (NumberFormatException ex){
			YFCException yex = new YFCException("YFC0004");
			yex.setAttribute("Invalid Zone Hour", hour);
			throw yex;
		}
	}
	/**
	 * Minutes follow the same rule; a string of three characters or fewer has no minutes of its
	 * own.
	 */
	private int getZoneMinutes(){
		
		int installMin = (getInstallYFCTimeZone()).getMinutes();
		
		if("Z".equals(getZoneSign())){
			return -installMin;
		}
		         
		
		// no minutes in the time zone string
		if (timeZoneStr.length()<=3){
			return -installMin;
		}
		
		String signStr = getZoneSign();
		
		String minutes = null;
		minutes = timeZoneStr.substring(4);
		
		try
		{
			int sign = 1;
			if("-".equals(signStr)){
				sign = -1;
			}
			int mn = Integer.valueOf(minutes).intValue();
			return (sign * mn) - installMin;
		}catch (NumberFormatException ex){
			YFCException yex = new YFCException("YFC0004");
			yex.setAttribute("Invalid Zone minutes", minutes);
			throw ex;
		}
		
	}
	private String getZoneSign(){
		
		if(timeZoneStr == null)
		{	
			throw new YFCException("YFC0004");
		}
		
		String sign = timeZoneStr.substring(0,1);
		
		if("Z".equals(sign) || "+".equals(sign) || "-".equals(sign))
		{
			//Intentionally left blank
		}else
		{
			YFCException ex = new YFCException("YFC0004");
			ex.setAttribute("Sign" , sign);
			throw ex;
		}
		return sign;
		
	}
	
	private static YFCTimeZone getInstallYFCTimeZone(){
		return initInstallationTimeZone();
	}
	/**
	 * Writes the calendar's total offset, daylight saving included, into aTz as both string and
	 * signed parts; any failure is wrapped in YFCException.
	 */
	private static void updateYFCTimeZone(YFCTimeZone aTz, Calendar aCal){
		// Total offset from GMT including DST, in hours
		double hourMin = (aCal.get(Calendar.ZONE_OFFSET) + aCal.get(Calendar.DST_OFFSET))/3.6E06;
		int hour = (aCal.get(Calendar.ZONE_OFFSET) + aCal.get(Calendar.DST_OFFSET))/3600000;
		Double dbl = new Double(60 * (hourMin-hour));
		int min = dbl.intValue();
		int hrs = hour;
		int mins = min;
		min  = hour>0?min:-1*min;
		
		String timeDiff;
		
		try{
			timeDiff = formatHourMin(hour,min);
			
			aTz.setTimeZoneStr(timeDiff);
			aTz.setHours(hrs);
			aTz.setMinutes(mins);

		}catch (Exception ex){
			throw new YFCException(ex);
		}
		
	}
	
	
	private static Calendar getInstallationCalendar(){
		YFCLocale asysLcl = YFCLocale.getSysYFCLocale();
		TimeZone lTz = getTimeZone(asysLcl);
		
		return Calendar.getInstance(lTz);
	}
	
	private static TimeZone getTimeZone(YFCLocale aLocale){
		TimeZone lTz  = null;
		if(aLocale!=null){
			lTz = TimeZone.getTimeZone(aLocale.getTimezone());
		}
		
		if (lTz == null){
			lTz = TimeZone.getDefault();
		}
		
		return lTz;
	}
	
	@Override
	public String toString(){
		return timeZoneStr;
	}

	/**
	 * Reads aDate as a time in aTimezone, with that zone's offset taken at aDate, and converts it
	 * to the default locale's zone. The work is done on a timestamp built from aDate's millis, and
	 * null gives null.
	 */
	public static YTimestamp getInstallTimestamp(YTimestamp aDate , String aTimezone){
		
		if(aDate == null)
		{
			return null;
		}	
		
        YTimestamp oDt= YTimestamp.newTimestamp(aDate.getTime());
        
        YFCTimeZone oTz = new YFCTimeZone(TimeZone.getTimeZone(aTimezone),oDt);
        
        oTz.adjustFromTimeZone(oDt);
        
        return oDt;
	}
	/**
	 * The reverse direction: converts from the default locale's zone into aTimezone, again on a
	 * timestamp built from aDate's millis.
	 */
	public static YTimestamp getTimeZoneTimestamp(YTimestamp aDate, String aTimezone){
		if (aDate==null)
			return null;
        YTimestamp oDt= YTimestamp.newTimestamp(aDate.getTime());
		
        YFCTimeZone oTz = new YFCTimeZone(YFCLocale.getDefaultLocale(),oDt);

        oTz.adjustToTimeZone(TimeZone.getTimeZone(aTimezone),oDt);
         
        return oDt;

		
	}
	
	public static void main (String args[]){
		
		YTimestamp.newTimestamp();
		
	}


	
}
