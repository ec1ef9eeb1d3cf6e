/*
 * Wraps a java.sql.Timestamp so that dates can be parsed from and formatted to the framework's
 * string formats, and compared, shifted or truncated to the day. Parsing runs through a fresh
 * SimpleDateFormat from getSimpleDateFormat, always non-lenient first, and ends in setTime on the
 * inherited millisecond value. Instances are mutable: setDate, changeDate, applyTimeZone,
 * setBeginOfDay and setEndOfDay change the object itself, while getNewDate returns a new one. A
 * single static flag, bcmode, is shared by every instance and switches the default output format
 * and whether locale time zones are applied.
 */
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class is to provide a standard date format across the entire
 * framework.All the other classes will use this class and formats of the
 * DateTime will directly be decided upon by this class
 * 
 */

public class YFCDate extends Timestamp implements YFCKeyedObject {

    public static String APP_FORMAT = "yyyyMMddHHmmss";
    public static String XML_DATE_FORMAT  = "yyyyMMdd'T'HH:mm:ss";	
    public static String SMALL_XML_DATE_FORMAT  = "yyyyMMdd";	
    public static String ISO_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static String OLD_ISO_DATETIME_FORMAT  = "yyyyMMdd'T'HHmmss";
    private static String ISO_DATE_FORMAT = "yyyy-MM-dd"; 
	
	/**
	 * APP_FORMAT must be declared above these two, because static fields initialise in textual
	 * order and the constructor reads APP_FORMAT. Both strings are read as wall-clock time in the
	 * JVM default zone.
	 */
	public static YFCDate LOW_DATE = new YFCDate("19000101000000");	
    public static YFCDate HIGH_DATE = new YFCDate("25000101000000");	
	
	
    public YFCDate() {
        super(System.currentTimeMillis());
    }

    /**
     * Takes the current time and, when ignoreTime is true, truncates it to midnight of today in
     * the default zone.
     */
    public YFCDate(boolean ignoreTime) {
        this();
        if (ignoreTime) {
            removeTimeComponent();
        }
    }

    public YFCDate(String aStrDate, YFCLocale aLocale) {
        this(aStrDate, aLocale, false);
    }

    /**
     * Tries three locale patterns in turn (full timestamp, date with hours and minutes, then date
     * only) and takes the first that parses. Throws YFC0004, carrying the input and the tried
     * patterns, when none match.
     */
    public YFCDate(String aStrDate, YFCLocale aLocale,boolean ignoreTime) {
        this();

        String timestampFormat = null;
        String timestampNoSecondsFormat = null;
        String dateFormat = null;
        timestampFormat = aLocale.getTimestampFormat();
                
        Locale oLcl = aLocale.getLocale();
        
        Date oDate = parseStringIntoDate(aStrDate, timestampFormat, oLcl);
        
        if(oDate == null)
        {
        	timestampNoSecondsFormat = aLocale.getDateHourMinuteFormat();
        	oDate = parseStringIntoDate(aStrDate, timestampNoSecondsFormat, oLcl);
        	if(oDate == null)
        	{
        		dateFormat = aLocale.getDateFormat();
                oDate = parseStringIntoDate(aStrDate, dateFormat, oLcl);
        	}
        }
        if (oDate == null) {
           YFCException yex = new YFCException("YFC0004");
            yex.setAttribute("StringPassed", aStrDate);
            yex.setAttribute("DateFormat", dateFormat);
            yex.setAttribute("DateTimeFormat", timestampFormat);
            yex.setAttribute("DateTimeNoSecondsFormat", timestampNoSecondsFormat);

            throw yex;

        }
        // With ignoreTime the value becomes midnight in the default zone, and the time-zone step
        // below is skipped.
        if (ignoreTime) {
            // remove time component if needed.
            setTime(getMillisWithoutTime(oDate));
        }
        else
        {
            setTime(oDate.getTime());
        }
        // The locale's time zone is applied only to values that keep their time, and only while
        // bcmode is off.
        if (!ignoreTime && !bcmode) {
            //applying timezone
            YFCTimeZone oTz = new YFCTimeZone(aLocale, oDate);
            oTz.adjustFromTimeZone(this);
        }

    }

    /**
     * @param aStrDate
     *            date string in APP FORMAT
     * @throws YFCException(YFC0004)
     *             date format not matching
     */
    public YFCDate(String aStrDate) {
        this(aStrDate, APP_FORMAT, false);
    }

    /**
     * Parsing itself uses the default zone. For ISO_DATETIME_FORMAT, which covers exactly 19
     * characters, any text after index 19 is taken as a zone suffix and handed to YFCTimeZone to
     * correct the value. parse with a ParsePosition does not require the whole string to be
     * consumed, so that suffix does not make the parse fail.
     */
    public YFCDate(String aStrDate, String inFormat, boolean ignoreTime) {
        this();
        setDate(aStrDate, inFormat, ignoreTime);
        if (ISO_DATETIME_FORMAT.equals(inFormat)) {
            // applying timezone
            if (aStrDate.length() > 19) {
                String timeZoneStr = aStrDate.substring(19);
                YFCTimeZone oTz = new YFCTimeZone(timeZoneStr);
                oTz.adjustFromTimeZone(this);
            }
        }
    }

    public YFCDate(Date aDate) {
        this(aDate.getTime(), false);
    }

    public YFCDate(long aMillis) {
        this(aMillis, false);
    }

    public YFCDate(long aMillis, boolean ignoreTime) {
        super(aMillis);
        if (ignoreTime) {
            // remove time component if needed.
            setTime(getMillisWithoutTime(aMillis));
        }
    }

    public YFCDate(Date aDate, boolean ignoreTime) {
        this(aDate.getTime(), ignoreTime);
    }

    private Date parseStringIntoDate(String aStrDate, String format, Locale oLcl)
    {
    	 // parse with a ParsePosition returns null instead of throwing, which lets the caller fall
    	 // through to the next pattern.
    	 SimpleDateFormat formatter = getSimpleDateFormat(format, oLcl);
         // fail when values are like 99/99/2099
    	 formatter.setLenient(false);
         ParsePosition pos = new ParsePosition(0);
         return formatter.parse(aStrDate, pos);
    }
    /**
     * This method provides a Simple Date Format instance for initialization.
     * This method can be overriden. Note : Each instance of SimpleDateFormat
     * must be used by a single thread.Subclasses must guarantee this
     */
    protected SimpleDateFormat getSimpleDateFormat(String format, Locale l) {
        // A new formatter on every call keeps instances out of shared use across threads. A null
        // locale falls back to the default-locale constructor.
        return (l == null)? new SimpleDateFormat(format): new SimpleDateFormat(format, l);
    }

    public void setDate(String aStrDate, String inFormat, boolean ignoreTime) {

        SimpleDateFormat formatter = getSimpleDateFormat(inFormat, null);
        // fail when values are like 99/99/2099
        formatter.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date oDate = formatter.parse(aStrDate, pos);
       
        // The strict parse failed, so the string is parsed again leniently, and that result is
        // kept only if the rule below holds.
        if (oDate == null) {
           // accept a lenient parse only when the date falls into a daylight saving transition
           formatter.setLenient(true);
           ParsePosition ppos = new ParsePosition(0);
           oDate = formatter.parse(aStrDate, ppos);
           if (oDate != null) {
              Calendar cal = Calendar.getInstance();
              cal.setTime(oDate);
              TimeZone tz   = cal.getTimeZone();
              boolean dateInDaylight = tz.inDaylightTime(cal.getTime());

              cal.add(Calendar.DATE, -1);
              tz = cal.getTimeZone();
              
              boolean oneHrEarlierInDaylight = tz.inDaylightTime(cal.getTime());
              // The lenient result is kept only if the parsed instant is in daylight time in the
              // default zone and the instant one calendar day earlier is not. Otherwise it is
              // discarded and YFC0004 is thrown.
              if ((!dateInDaylight) || (oneHrEarlierInDaylight)) {
                  oDate = null;
              }
           }
        }
        if (oDate == null) {
           
            throw new YFCException("YFC0004");

        }
        if (ignoreTime) {
            setTime(getMillisWithoutTime(oDate));
        } else {
            setTime(oDate.getTime());
        }
    }

    public void setDate(YFCDate aDate) {
        setTime(aDate.getTime());
    }

    /**
     * With ignoreTime, the other date's midnight in the default zone is copied rather than its
     * exact instant.
     */
    public void setDate(YFCDate aDate, boolean ignoreTime) {
        setTime(ignoreTime ? getMillisWithoutTime(aDate) : aDate.getTime());
    }

    /**
     * longValue is epoch milliseconds as decimal text. Non-numeric text makes Long.parseLong throw
     * NumberFormatException.
     */
    public void setDate(String longValue, boolean ignoreTime) {
        long millis = Long.parseLong(longValue);
        setTime(ignoreTime ? getMillisWithoutTime(millis) : millis);
    }

    public final void removeTimeComponent() {
        setTime(getMillisWithoutTime(this));
    }

    /**
     * Divides the signed millisecond gap (t2 minus this) by 86,400,000 and rounds. Example: +36
     * hours gives 1.5, which rounds to 2, while -36 hours gives -1.5, which Math.round turns into
     * -1.
     */
    public final int diffDays(YFCDate t2) {
        long millisecondDiff =  t2.getTime() - getTime();
        double millisecondsInDay = 24. * 60. * 60. * 1000;
        double diff = millisecondDiff / millisecondsInDay;
        return (int) Math.round(diff);
    }

    /**
     * Returns a shifted copy and leaves this object unchanged. Calendar.add carries over month and
     * year boundaries, and a negative aDays moves backwards.
     */
    public YFCDate getNewDate(int aDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        calendar.add(Calendar.DAY_OF_YEAR, aDays);
        return new YFCDate(calendar.getTime().getTime());
    }

    /**
     * This is to set a date offset to this object.
     * 
     * @param aDays
     */
    public void changeDate(int aDays) {
        // Same shift as getNewDate, but written back into this object.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        calendar.add(Calendar.DAY_OF_YEAR, aDays);
        setTime(calendar.getTime().getTime());
    }

    /**
     * Moves the wall-clock reading from one zone to another by adding the difference of the two
     * zones' total offsets. Returns without change when either zone is null or both are equal.
     */
    public final void applyTimeZone(TimeZone fromTz, TimeZone toTz) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        if ((fromTz == null || toTz == null)) {
            return;
        }
        if (fromTz.equals(toTz)) {
            return;
        }
        // Both offsets, daylight saving included, are those in effect at the instant this object
        // holds.
        int offset1 = 0;
        int offset2 = 0;
        if (fromTz != null) {
            Calendar fromCal = Calendar.getInstance(fromTz);
            fromCal.setTime(this);
            offset1 = fromCal.get(Calendar.ZONE_OFFSET) + fromCal.get(Calendar.DST_OFFSET);
        }
        if (toTz != null) {
            Calendar toCal = Calendar.getInstance(toTz);
            toCal.setTime(this);
            offset2 = toCal.get(Calendar.ZONE_OFFSET) + toCal.get(Calendar.DST_OFFSET);
        }
        // Example: going from a zone at +00:00 to one at +02:00 gives 7,200,000 - 0 = 7,200,000
        // ms, so 10:00 becomes 12:00.
        int offset = offset2 - offset1;
        setTime(calendar.getTime().getTime() + offset);
        return;
    }

    /**
     * With ignoreTime, both sides are first cut to midnight in the default zone, so any two
     * instants on the same local day compare as equal. The same holds for lte, lt and gt.
     */
    public final boolean gte(YFCDate t2, boolean ignoreTime) {
       if (!ignoreTime) {
            return getTime() >= t2.getTime();
        } else { 
            return getMillisWithoutTime(this)>=getMillisWithoutTime(t2);
        }
    }

    public final boolean lte(YFCDate t2, boolean ignoreTime) {
        if (!ignoreTime) {
            return getTime() <= t2.getTime();
        } else { 
            return getMillisWithoutTime(this)<=getMillisWithoutTime(t2);
        }
        
    }

    public final boolean lt(YFCDate t2, boolean ignoreTime) {
        if (!ignoreTime) {
            return getTime() < t2.getTime();
        } else { 
            return getMillisWithoutTime(this)<getMillisWithoutTime(t2);
        
        }
    }
    
    public final boolean gt(YFCDate t2, boolean ignoreTime) {
        if (!ignoreTime) {
            return getTime() > t2.getTime();
        } else { 
            return getMillisWithoutTime(this)>getMillisWithoutTime(t2);
        
        }
    }


    private long getMillisWithoutTime(long aMillis)
    {
    	return getMillisWithoutTime(new Date(aMillis));
    }

    /**
     * Zeroes hour, minute, second and millisecond in the default JVM zone, which yields local
     * midnight of the given instant.
     */
    private long getMillisWithoutTime(Date aDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(aDate);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTime().getTime();
    }

    /**
     * Shared by all instances. setOldXMLMode switches it on, and nothing shown switches it off.
     * When set, it selects XML_DATE_FORMAT output and skips time-zone adjustment in parsing and
     * formatting.
     */
    private static boolean bcmode = false;

    public final String getDateString(YFCLocale aLocale) {
        return getString(aLocale, false);
    }

    public final String getDateTimeString(YFCLocale aLocale) {
        if (bcmode) {
            return getString(aLocale, true);
        }
        return getString(aLocale, true);
    }

    /**
     * Outside bcmode the time-zone adjustment is applied to a copy, so this object keeps its
     * value. Only the formatted text reflects the locale's zone.
     */
    public String getString(String aOutFormat, YFCLocale aLocale) {
        
        YFCDate shown = this;
        if(!bcmode){
            //applying timezone to a copy
            shown = new YFCDate(getTime());
            YFCTimeZone tz = new YFCTimeZone(YFCLocale.getDefaultLocale(),this);
            tz.adjustToTimeZone(com.ibm.icu.util.TimeZone.getTimeZone(aLocale.getTimezone()),shown);           
        }
        return shown.getString(aOutFormat, aLocale.getLocale());

    }
    /**
     * Outputs carry no zone suffix: the XML format in bcmode, otherwise ISO date-time.
     */
    public String getString() {
        if(bcmode){
            return getString(XML_DATE_FORMAT);
        }
        return getString(ISO_DATETIME_FORMAT);
    }

    /**
     * A null locale selects the fixed ISO or XML patterns. Otherwise the locale's timestamp or
     * date pattern is used, and only the with-time path is shifted into the locale's zone.
     */
    public String getString(YFCLocale aLocale, boolean withTime) {
        if (aLocale == null) {
        	if(withTime){
        	    if(bcmode){
       	            return getString();
        	    } else {
        	        // Appends the default-zone offset in the form "+05:30" after the ISO
        	        // date-time.
        	        return getString(ISO_DATETIME_FORMAT) + getTimezoneString();
        	    }
        	} else {
        	    if (bcmode) {
        	        return getString();
        	    } else {
        	        return getString(ISO_DATE_FORMAT);
        	    }
        	}
        }

        String anOutFormat = ((withTime) ? aLocale.getTimestampFormat() : aLocale.getDateFormat());
        YFCDate shown = this;
        if(withTime && !bcmode){
            //applying timezone to a copy
            shown = new YFCDate(getTime());
            YFCTimeZone tz = new YFCTimeZone(YFCLocale.getDefaultLocale(),this);
            tz.adjustToTimeZone(com.ibm.icu.util.TimeZone.getTimeZone(aLocale.getTimezone()),shown);           
        }
        
        String formattedStr = shown.getString(anOutFormat, aLocale.getLocale());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        return formattedStr;
    }
    /**
     * Pattern "Z" gives text such as "+0530". Splitting two characters before the end (at position
     * 3 here) yields "+05" + ":" + "30".
     */
    protected String getTimezoneString() {
        String str = getString("Z");
        int pos = str.length() -2;
        return str.substring(0,pos) + ":" + str.substring(pos);        
    }

    public String getString(String aOutFormat) {
        return getString(aOutFormat, (Locale) null);
    }

    /**
     * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException,
     * which is rethrown as YFC0004 with the pattern attached.
     */
    public String getString(String aOutFormat, Locale aLcl) {
        try {

            SimpleDateFormat formatter = null;

            formatter = getSimpleDateFormat(aOutFormat, aLcl);

            // fail when values are like 99/99/2099
            formatter.setLenient(false);
           
            return formatter.format(this);
        } 
        catch (IllegalArgumentException ex) {
            throw new YFCException("YFC0004",aOutFormat);
        }
    }

    /**
     * Uses APP_FORMAT, so the text has second precision and drops milliseconds.
     */
    public String toString() {
        return getString(APP_FORMAT);
    }

    /**
     * Sets hour, minute and second but leaves the millisecond field as it was, unlike
     * removeTimeComponent, which also zeroes it.
     */
    public void setBeginOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        setTime(calendar.getTime().getTime());
    }

    /**
     * Moves to 23:59:59 of the same local day and keeps the current milliseconds.
     */
    public void setEndOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        setTime(calendar.getTime().getTime());
    }

    /**
     * Parses a date string into a YFC date, choosing the format from the
     * shape of the string.
     * @param aStr
     * @return <code>null</code> if aStr is <code>null</code>
     */
    public static YFCDate getYFCDate(String aStr) {
        // A "T" selects date-time parsing. Otherwise a "-" selects yyyy-MM-dd, and anything else
        // is read as yyyyMMdd; both of those give local midnight.
        if (aStr == null) {
            return null;
        }
        
        if (aStr.indexOf("T") != -1) {
            return getYFCDateFromString(aStr);
        }
        if (aStr.indexOf("-") != -1){
        	return new YFCDate(aStr, ISO_DATE_FORMAT, true);
        }
        return new YFCDate(aStr, SMALL_XML_DATE_FORMAT, true);
   }
    
    private static YFCDate getYFCDateFromString(String aStr) {
        String format = getDateFormat(aStr);
        return new YFCDate(aStr, format, false);
    }
    
    /**
     * A colon with no hyphen selects XML_DATE_FORMAT. No colon and a first hyphen past index 6
     * selects OLD_ISO_DATETIME_FORMAT. Everything else, for example a string whose first hyphen is
     * at index 4, selects ISO_DATETIME_FORMAT.
     */
    private static String getDateFormat(String aStr) {
        if ((aStr.indexOf(":") != -1) && (aStr.indexOf("-") == -1))
         {
            return XML_DATE_FORMAT;
         } 
       else {
		   if ((aStr.indexOf(":") == -1) && (aStr.indexOf("-") > 6))
		   {
			   return OLD_ISO_DATETIME_FORMAT;
		   }
		   else
		   {
			   return ISO_DATETIME_FORMAT; 
		   }
		}       
    }

    /**
     * Parses with Timestamp.valueOf and wraps the result through the Date constructor, so only its
     * millisecond value is kept.
     */
    public static Timestamp valueOf(String s) {
        return new YFCDate(Timestamp.valueOf(s));
    }
    
    /**
     * This is an overload, not an override. It is chosen only when the argument's static type is
     * YFCDate, and it compares millisecond values alone.
     */
    public boolean equals(YFCDate other){
        return other == null?false:getTime() == other.getTime();
    }
        
    public int getDayOfMonth(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        return calendar.get(Calendar.DATE);
    }
    /**
     * Calendar months are zero-based, so January returns 0. getDayOfWeek uses Calendar numbering,
     * where Sunday is 1. All four getters read fields in the default zone.
     */
    @Override
    public int getMonth(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        return calendar.get(Calendar.MONTH);
    }
    public int getFourDigitYear(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        return calendar.get(Calendar.YEAR);
    }
    public int getDayOfWeek(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
      
    
    
    public static void setOldXMLMode(){
       bcmode = true;
    }
    public static boolean isBCMode(){
       return bcmode;
    }
    
    /* (non-Javadoc)
     * @see com.pelmevel.yfc.util.YFCKeyedObject#getKey()
     */
    public Object getKey() {        
        // The key is the APP_FORMAT text, so two instants within the same second share a key.
        return toString();
    }
    
    public YDate getYDate(){
        return YDate.newDate(getTime());
    }
    
    public YTimestamp getYTimestamp(){
        return YTimestamp.newTimestamp(getTime());
    }
    
    /**
     * Fills a list with 100,000 instances holding the current time, prints the current millis, and
     * then requests garbage collection ten times.
     */
    public static void main(String[] args) throws Exception {
        List aList = new ArrayList();
        int count = 100000;
        System.gc();
        for (int i = 0; i < count; i++) {
            YFCDate aDate = new YFCDate();
          
            aList.add(i,aDate);
        }


        System.out.println(System.currentTimeMillis());
        for (int j = 0; j < 10; j++) {
            System.gc();
        }

    }
    

}
