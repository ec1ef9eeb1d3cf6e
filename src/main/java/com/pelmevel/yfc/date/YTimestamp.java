/*
 * Provides a timestamp on top of YFCDate, with static factories that return immutable or mutable
 * subclass instances: newTimestamp variants build YTimestampImmutableImpl and newMutableTimestamp
 * variants build YTimestampMutableImpl. To parse a string, the code picks a pattern from the
 * string's shape, tries a strict parse, and retries leniently only in one daylight-saving case. An
 * ISO string with a trailing offset is then shifted through YFCTimeZone. Output depends on
 * YFCDate.isBCMode: BC mode uses the compact XML pattern, and otherwise the ISO pattern is used,
 * with the installation time zone appended when no locale is given. Date and time parts are cached
 * and refreshed through setTime. Shared immutable sentinel high, low and null timestamps are
 * handed out by static getters.
 */
package com.pelmevel.yfc.date;

import com.obbenor.baseutil.HasGetString;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfc.util.YFCTimeZone;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class YTimestamp extends YFCDate implements HasGetString {
    
    private static String XML_DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss";

    private static String SMALL_XML_DATE_FORMAT = "yyyy-MM-dd";
    private static String OLD_SMALL_XML_DATE_FORMAT = "yyyyMMdd";
    private static String ISO_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static String OLD_ISO_DATETIME_FORMAT = "yyyyMMdd'T'HHmmss";

    /**
     * Built once and returned as the same shared instances, so callers can compare them by value
     * through equals.
     */
    private static YTimestamp _highDate  = new YTimestampImmutableImpl("25000101T000000");
    private static YTimestamp _lowDate   = new YTimestampImmutableImpl("19000101T000000");
    private static YTimestamp _nullDate  = new YTimestampImmutableImpl("24000101T000000"); 
    
    private YDate    oDate        = null;
    private YTime    oTime        = null;

    public boolean isMutable() {
        return true;
    }

    public static YTimestamp newMutableTimestamp() {
        return YTimestamp.newMutableTimestamp(System.currentTimeMillis());
    }

    public static YTimestamp newTimestamp() {
        return YTimestamp.newTimestamp(System.currentTimeMillis());
    }

    /**
     * A null base means the current time. The offset is in seconds and is scaled to milliseconds,
     * so an offset of 90 adds 90000 ms.
     */
    public static YTimestamp newMutableTimestamp(YTimestamp o,long offsetSeconds) {
      long timeoffset=0;
      if(o==null)
      {
        timeoffset = System.currentTimeMillis()+offsetSeconds*1000L;
      }
      else
      {
          timeoffset = o.getTime()+offsetSeconds*1000L;
      }
        return YTimestamp.newMutableTimestamp(timeoffset);	

    }

    public static YTimestamp newMutableTimestamp(YTimestamp o, int offsetSeconds) {
        return YTimestamp.newMutableTimestamp(o, (long)offsetSeconds);
    }

    public static YTimestamp newTimestamp(YTimestamp o,long offsetSeconds) {
      long timeoffset=0;
      // An immutable base with no offset cannot change, so the same object is returned instead of
      // a copy. In every other case a new immutable instance is built.
      if(offsetSeconds == 0 && o!=null && o instanceof YTimestampImmutableImpl)
      {
          return o;
      }
      if(o==null)
      {
        timeoffset = System.currentTimeMillis()+offsetSeconds*1000L;
      }
      else
      {
          timeoffset = o.getTime()+offsetSeconds*1000L;
      }
        return YTimestamp.newTimestamp(timeoffset);	

    }

    public static YTimestamp newTimestamp(YTimestamp o, int offsetSeconds) {
        return YTimestamp.newTimestamp(o, (long)offsetSeconds);
    }
 
    /**
     * Default method to return immutable instance
     */
    public static YTimestamp newTimestamp(long timeOffset) {
        return new YTimestampImmutableImpl(timeOffset);
    }
    
    public static YTimestamp newMutableTimestamp(long timeOffset) {
        return new YTimestampMutableImpl(timeOffset);
    }
    
    public static YTimestamp newTimestamp(String aTimestampStr) {
        return new YTimestampImmutableImpl(aTimestampStr);
    }
    
    public static YTimestamp newMutableTimestamp(String aTimestampStr) {
        return new YTimestampMutableImpl(aTimestampStr);
    }
    
    public static YTimestamp newTimestamp(Timestamp oDate) {
        if (oDate == null)
            return null;
        else
            return newTimestamp(oDate.getTime());
    }
    
    public static YTimestamp newMutableTimestamp(Timestamp oDate) {
        if (oDate == null)
            return null;
        else
            return newMutableTimestamp(oDate.getTime());
    }
    
    public static YTimestamp newTimestamp(YDate aDate, YTime aTime) {
    	// Builds a mutable value first so the time fields can be set, then copies its millis into
    	// an immutable result.
    	return newTimestamp(newMutableTimestamp(aDate, aTime).getTime());       
    }

    public static YTimestamp newMutableTimestamp(YDate aDate, YTime aTime) {
    	// Starts from the date's instant and overwrites hour, minute and second with those of the
    	// YTime.
    	YTimestamp aTimestamp = newMutableTimestamp(aDate.getTime());       
    	aTimestamp.setHours(aTime.getHours());
    	aTimestamp.setMinutes(aTime.getMinutes());
    	aTimestamp.setSeconds(aTime.getSeconds());
    	return aTimestamp;
    }
    
    public static YTimestamp newTimestamp(int offsetDays) {
    	// Calendar uses the default time zone, so adding days moves by calendar days. For example,
    	// -1 gives the same wall-clock time on the previous day.
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(newTimestamp());
    	calendar.add(Calendar.DAY_OF_YEAR, offsetDays);
    	return newTimestamp(calendar.getTime().getTime());
    }

    public static YTimestamp getHighTimestamp() {
        return _highDate;
    }

    public static YTimestamp getLowTimestamp() {
        return _lowDate;
    }
    
    public static YTimestamp getNullTimestamp() {
        return _nullDate;
    }

    protected YTimestamp() {
        this(System.currentTimeMillis());
    }
    
    protected YTimestamp(Date aDate) {
        this(aDate.getTime());
    }

    protected YTimestamp(long aMillis) {
        super(aMillis);
    }

     protected YTimestamp(String sTimestamp) {
        this(sTimestamp, (String)null);
    }
   
    protected YTimestamp(String sTimestamp, String format) {
        // Sets the current time first; the parse then overwrites it or throws YFC0004.
        this();
        setTimestamp(sTimestamp, format, null);
    }

    public final String getTimestampString(YFCLocale aLocale) {
        // With no locale, BC mode gives the XML pattern. Otherwise the output is the ISO pattern
        // followed by the installation time-zone text.
        if (aLocale == null) {
            if(YFCDate.isBCMode())
                return getString();
            else
                return getString(ISO_DATETIME_FORMAT) + (YFCTimeZone.getInstallationTimeZone(this));
        }

        String anOutFormat = aLocale.getTimestampFormat();
        
        //outside BC mode, shift a copy of the value from the default locale's time zone
        //to the time zone of the given locale
        YTimestamp shown = this;
        if(!YFCDate.isBCMode()) {
            // The result of adjustToTimeZone is not used, so the call changes the timestamp it is
            // given. Working on a fresh mutable copy leaves this unchanged, even when this is
            // immutable.
            shown = newMutableTimestamp(getTime());
            YFCTimeZone tz = new YFCTimeZone(YFCLocale.getDefaultLocale(), this);
            tz.adjustToTimeZone(com.ibm.icu.util.TimeZone.getTimeZone(aLocale.getTimezone()), shown);
        }

        
        return shown.getString(anOutFormat, aLocale.getLocale());
    }

    
    public String getString() {
        if(YFCDate.isBCMode()) {
            return getString(XML_DATE_FORMAT, (Locale)null);
        } else {
            return getString(ISO_DATETIME_FORMAT, (Locale)null);
        }
    }

        
    public String getString(String format) {
          return getString(format, (Locale)null);
    }

    public String getString(String aOutFormat, Locale aLcl) {
        try {
            SimpleDateFormat formatter = null;
            formatter = getSimpleDateFormat(aOutFormat, aLcl);
            // A bad pattern raises IllegalArgumentException, which is reported as YFC0004 carrying
            // the pattern text.
            formatter.setLenient(false);
            return formatter.format(this);
        } catch (IllegalArgumentException ex) {
            throw  new YFCException("YFC0004", aOutFormat);
        }
    }
    
    public YDate getYDate() {
    	// Built lazily and cached. setTime discards it so it is rebuilt from the new millis.
    	if (oDate == null) {
    		oDate = YDate.newDate(getTime());    		
    	}
        return oDate;
    }
    
    public YTime getYTime() {
    	if (oTime == null) {
    		oTime = YTime.newTime(getTime());
    	}
        return oTime;
    }
    
    public void setTime(long time) {    	
    	// The time part is rebuilt at once, while the date part is only cleared and waits for the
    	// next getYDate call.
    	super.setTime(time);
    	oTime = YTime.newTime(getTime());
    	oDate = null;
    }

    private void setTimestamp(String aStrDate, String inFormat, Locale lcl) {
        if(inFormat == null) {
            // A null format is inferred from the string's shape; see getTimestampFormat.
            inFormat = getTimestampFormat(aStrDate);
        }
        SimpleDateFormat formatter = getSimpleDateFormat(inFormat, lcl);
        

        formatter.setLenient(false);

        // Parse the date
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition form returns null on failure instead of throwing, which lets the
        // lenient retry below run.
        Date oDate = formatter.parse(aStrDate, pos);

        if (oDate == null) {
            formatter.setLenient(true);

            ParsePosition ppos = new ParsePosition(0);
            oDate = formatter.parse(aStrDate, ppos);
            // A leniently parsed date is only accepted when it falls in
            // daylight saving time and the time one hour earlier does not; otherwise
            // the value is rejected.

            if (oDate != null) {
                // Uses the default Calendar time zone. A wall time inside the hour skipped at the
                // start of daylight time parses leniently to a daylight instant whose previous
                // hour is standard time, so it is kept. Other strings refused by the strict parse
                // are rejected unless they also land in that first daylight hour.
                Calendar cal = Calendar.getInstance();
                cal.setTime(oDate);
                TimeZone tz = cal.getTimeZone();
                boolean dateInDaylight = tz.inDaylightTime(cal.getTime());
                cal.add(Calendar.HOUR_OF_DAY, -1);
                tz = cal.getTimeZone();
                boolean oneHrEarlierInDaylight = tz.inDaylightTime(cal.getTime());

                if (dateInDaylight && !oneHrEarlierInDaylight) {
                    // keep the leniently parsed date
                } else {
                    oDate = null;
                }
            }
        }
         if (oDate !=null)
        {
            setTime(oDate.getTime());
            // Only the ISO pattern is checked for an offset. With text such as "…T10:00:00+05:30",
            // the offset "+05:30" is passed to YFCTimeZone and applied through adjustFromTimeZone.
            if(YTimestamp.ISO_DATETIME_FORMAT.equals(inFormat))
            {
                String timeZoneStr = getTimeZoneStr(inFormat, aStrDate);
                if(timeZoneStr !=null)
                {
                    YFCTimeZone oTz = new YFCTimeZone(timeZoneStr);
                    oTz.adjustFromTimeZone(this);
                }
            }
        }
        else
        {
            throw new YFCException("YFC0004");
        }
    }
    
    private String getTimeZoneStr(String inFormat, String aStrDate)
    {
        // Searches only the text after the first T, then returns everything from the first '-'
        // (or, if there is none, the first '+') to the end. For example, "…T10:00:00-04:00" yields
        // "-04:00". With neither sign present it returns null and no adjustment is made.
        int indexOfT = aStrDate.indexOf("T");
        
        String strAfterT = aStrDate.substring(indexOfT+1);
        if(strAfterT.indexOf("-") ==-1 && strAfterT.indexOf("+") ==-1)
        {
            return null;
        }
        int index = strAfterT.indexOf("-");
        if(index==-1)
        {
            index = strAfterT.indexOf("+");
        }
        return strAfterT.substring(index);
    }
    
    /**
     * A string without T maps to yyyyMMdd, or to yyyy-MM-dd when it has a dash. A string with T
     * and a colon but no dash maps to the XML pattern. A string with a colon and a dash before the
     * T maps to the ISO pattern. Anything else maps to the compact ISO pattern, including a colon
     * time whose only dash is an offset after the T.
     */
    private static String getTimestampFormat(String aStr)
    {
        
        if(aStr == null) {
         return null;
        }
        if(aStr.indexOf("T") ==-1)
        {
            if(aStr.indexOf("-") ==-1) return YTimestamp.OLD_SMALL_XML_DATE_FORMAT;
                else return YTimestamp.SMALL_XML_DATE_FORMAT;
            
        }
        
        if(aStr.indexOf(":") !=-1 && aStr.indexOf("-") ==-1)
        {
            return YTimestamp.XML_DATE_FORMAT;  
        }
        
        int indexOfT = aStr.indexOf("T");
        String datePortion = aStr.substring(0,indexOfT);
        if(aStr.indexOf(":") !=-1 && datePortion.indexOf("-")!=-1)
        {
            return YTimestamp.ISO_DATETIME_FORMAT;    
        }
        else
        {
            return YTimestamp.OLD_ISO_DATETIME_FORMAT;   
        }
        
        
    }

    //Check to see if "this" is less than or equal to date.
    public boolean lte(YTimestamp d) {
        // before and after compare millis, so together with equals these four methods order
        // timestamps by instant alone.
        if (before(d) == true || equals(d) == true)
            return true;
        else
            return false;
    }

    //Check to see if "this" is greater than or equal to date.
    public boolean gte(YTimestamp d) {
        if (after(d) == true || equals(d) == true)
            return true;
        else
            return false;
    }

    //Check to see if "this" is less than date.
    public final boolean lt(YTimestamp d) {
        if (before(d) == true)
            return true;
        else
            return false;
    }

    //Check to see if "this" is greater than date.
    public final boolean gt(YTimestamp d) {
        if (after(d) == true)
            return true;
        else
            return false;
    }

    //Check to see if the 2 dates are equal.
    public boolean equals(YTimestamp other) {
		// Compares millis only, so a mutable and an immutable instance of the same instant are
		// equal. hashCode folds the same millis, so equal values hash alike.
		return other == null ? false : this.getTime() == other.getTime();
    }


    public boolean equals(Object other) {
        // Anything that is not a YTimestamp is left to YFCDate's equals.
        if (other instanceof YTimestamp)
            return equals((YTimestamp) other);
        else
            return super.equals(other);
    }

    public int hashCode() {
        return (int) (this.getTime() ^ (this.getTime() >>> 32));
    }

    public void addHours(int iHours)
    {
        // Immutable instances reject every change with UnsupportedOperationException.
        if (this instanceof YTimestampImmutableImpl)
		throw new UnsupportedOperationException();    	
        Calendar c = Calendar.getInstance();
        c.setTime(this);
        c.add(Calendar.HOUR_OF_DAY, iHours);
        this.setTime(c.getTime().getTime());
    }

    //Method: To add number of hours of Decimal value to a given YTimestamp
    public void addHours(double dHours)
    {
        if (this instanceof YTimestampImmutableImpl)
		throw new UnsupportedOperationException();    	
        Calendar c = Calendar.getInstance();
        c.setTime(this);

        // whole hours and the signed fractional remainder
        int iHours = (int) dHours;
        // The fraction keeps the sign of the input and is rounded to whole minutes. For example,
        // 1.75 adds 1 hour and 45 minutes, -1.5 subtracts 1 hour and 30 minutes, and 0.01 adds 1
        // minute because 0.6 rounds up.
        double iMin = dHours - iHours;

        c.add(Calendar.HOUR_OF_DAY,iHours);
        c.add(Calendar.MINUTE,(int)(Math.round(iMin*60)));
        this.setTime(c.getTime().getTime());
    }
    public YTimestamp(boolean ignoreTime) {
        super(ignoreTime);
    }

    public YTimestamp(String aStrDate, YFCLocale aLocale) {
        super(aStrDate, aLocale);
    }

    public YTimestamp(String aStrDate, YFCLocale aLocale, boolean ignoreTime) {
        super(aStrDate, aLocale, ignoreTime);
    }

    public YTimestamp(String aStrDate, String inFormat,
            boolean ignoreTime) {
        super(aStrDate, inFormat, ignoreTime);
    }

    public YTimestamp(long aMillis, boolean ignoreTime) {
        super(aMillis, ignoreTime);
    }

    public YTimestamp(java.sql.Date aDate, boolean ignoreTime) {
        super(aDate, ignoreTime);
    }
    
    /**
     * For Test
     */
    public static void main(String[] args) throws  Exception{
        // Prints a YFCDate string and a YTimestamp string produced by the same two-argument
        // getString call, so the two can be compared by eye.
        String  lastPrintDateTime             =  new YFCDate().getString(null, true);
        System.out.println("HH");
        System.out.println(lastPrintDateTime);
        lastPrintDateTime             =  YTimestamp.newTimestamp().getString(null, true);
        System.out.println("H1");
        System.out.println(lastPrintDateTime);
    }
}
