/*
 * A date value on top of YFCDate. Static factories pick a mutable (YDateMutableImpl) or immutable
 * (YDateImmutableImpl) subclass and offer shared sentinel dates. Day-offset factories first
 * compute millis in offsetlong with a pooled ICU Calendar and then wrap the result. The string
 * constructors parse through DateFormatCache with a default hyphenated or compact pattern and
 * truncate to midnight. Equality and hashing depend only on getTime, so mutable and immutable
 * instances with the same millis compare equal.
 */
package com.pelmevel.yfc.date;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;
import com.obbenor.baseutil.HasGetString;
import com.pelmevel.yfc.util.DateFormatCache;
import com.pelmevel.yfc.util.YFCCalendarPool;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.sql.Date;
import java.text.ParsePosition;
import java.util.Locale;

public class YDate extends YFCDate implements HasGetString{

    private static String OLD_SMALL_XML_DATE_FORMAT = "yyyyMMdd";
    private static String SMALL_XML_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Each sentinel is built once when the class loads and is shared by every caller.
     */
    private static YDate _highDate = new YDateImmutableImpl ("2500-01-01");
    private static YDate _alternateLowDate = new YDateImmutableImpl (YFCDateUtils.ALTERNATE_LOW_TIME.getTime());
    private static YDate _lowDate = new YDateImmutableImpl (YFCDateUtils.LOW_TIME.getTime());
    private static YDate _nullDate = new YDateImmutableImpl ("2400-01-01");

    public boolean isMutable() {
        return false;
    }

    public static YDate newMutableDate() {
        return newMutableDate( System.currentTimeMillis() );
    }

    public static YDate newDate() {
        return newDate( System.currentTimeMillis() );
    }

    /**
     * A null date means the offset is taken from the current time. Time of day is kept, because
     * offsetlong adds whole days to a Calendar.
     */
    public static YDate newMutableDate( YDate aDate1, int aInt_NumofDays) {
        long aLong = 0;
        if ( aDate1 == null) {
            aLong = YDate.offsetlong(YDate.newDate(), aInt_NumofDays);
        } else {
            aLong = YDate.offsetlong(aDate1, aInt_NumofDays);
        }
        return newMutableDate (aLong);
    }

    public static YDate newDate( YDate aDate1, int aInt_NumofDays) {
        long aLong = 0;
        // With a zero offset an immutable input is returned as is, because it cannot change. A
        // mutable input is still copied into a new immutable instance.
        if (aInt_NumofDays == 0 ) {
            if (
                    ( ( aDate1 != null ) && ( aDate1 instanceof YDateImmutableImpl ) )
            ) {
                return aDate1;
            }
        }
        if ( aDate1 == null) {
            aLong = YDate.offsetlong(YDate.newDate(), aInt_NumofDays);
        } else {
            aLong = YDate.offsetlong(aDate1, aInt_NumofDays);
        }
        return newDate ( aLong );
    }

    public static YDate newMutableDate(long aLong1) {
        return new YDateMutableImpl (aLong1);
    }

    public static YDate newDate(long aLong1) {
        return new YDateImmutableImpl (aLong1);
    }

    public static YDate newMutableDate(String sDateStr) {
        return new YDateMutableImpl (sDateStr);
    }

    public static YDate newDate(String sDateStr) {
        return new YDateImmutableImpl (sDateStr);
    }

    /**
     * A null Date gives null, not the current time.
     */
    public static YDate newDate(Date oDate) {
        if (oDate == null ) {
            return null;
        }
        return newDate (oDate.getTime());
    }

    public static YDate newMutableDate(Date oDate) {
        if (oDate == null ) {
            return null;
        }
        return newMutableDate (oDate.getTime());
    }

    public static YDate getHighDate() {

        return _highDate;
    }

    /**
     * The property is read on every call. Its default of false returns _lowDate.
     */
    public static YDate getLowDate() {
        if ( YFCConfigurator.getInstance().getBooleanProperty("yfs.use.icu4j.date", false) ) {
            return getAlternateLowDate();
        } else {
            return _lowDate;
        }
    }

    public static YDate getAlternateLowDate() {
        return _alternateLowDate;
    }

    public static YDate getNullDate() {
        return _nullDate;
    }

    /**
     * Both lte and gte fall back to equals, which compares millis only, so two instances with the
     * same getTime satisfy both.
     */
    public boolean lte( YDate aDate ){
        if( this.before( aDate ) ) {
            return true;
        }
        if( this.equals( aDate ) ) {
            return true;
        }
        return false;
    }

    public boolean gte( YDate aDate ){
        if( this.after( aDate ) ) {
            return true;
        }
        if( this.equals( aDate ) ) {
            return true;
        }
        return false;
    }


    //====================================
    // CONSTRUCTOR
    protected YDate(){
        this(System.currentTimeMillis());
    }

    protected YDate(java.util.Date aDate){
        this(aDate.getTime());
    }

    /**
     * Passes true as YFCDate's ignoreTime flag, the parameter name used by the public (long,
     * boolean) overload.
     */
    protected YDate(long aMillis){
        super( aMillis, true );
    }

    protected YDate(String sDateStr) {
        this(sDateStr, (String ) null);
        setBeginOfDay();
    }

    /**
     * this() first sets the current time, and updateDate then overwrites it. A parse failure
     * throws YFCException YFC0004.
     */
    protected YDate(String sDateStr, String format){
        this();
        updateDate(sDateStr, format, null);
    }

    /**
     * The calendar comes from the pool unless doNotUseCalendarPool is set. The finally block
     * releases it only when the pool was used and a calendar was actually obtained. DAY_OF_YEAR
     * addition carries into later fields, so an offset past the month's end lands in the next
     * month, and negative offsets move back.
     */
    private static long offsetlong(YDate aDate, int aInt_NumofDays) {
        Calendar aCalendar = null;
        try {
            if (! YFCDateUtils.doNotUseCalendarPool ) {

                aCalendar = YFCCalendarPool.getInstance().reserve();

            } else {
                aCalendar = Calendar.getInstance();
            }
            aCalendar.setTime(aDate); 
            aCalendar.add(Calendar.DAY_OF_YEAR, aInt_NumofDays);
            return aCalendar.getTime().getTime();
        } finally {
            if (
                    ( ! YFCDateUtils.doNotUseCalendarPool )
                    && ( aCalendar != null ) 
            ) {

                YFCCalendarPool.getInstance().release(aCalendar);  

            }
        }
    }

    /**
     * aStrDate must not be null when no format is given, since it is searched for a hyphen. With a
     * hyphen it is parsed as yyyy-MM-dd, and without one as yyyyMMdd. A null result from parsing
     * becomes YFC0004.
     */
    private void updateDate(String aStrDate, String inFormat,
            ULocale lcl) {

        if ( inFormat == null ) {
            inFormat = SMALL_XML_DATE_FORMAT;
            if ( aStrDate.indexOf( "-" ) == -1 )
                inFormat = OLD_SMALL_XML_DATE_FORMAT;
        }

        java.util.Date oDate = DateFormatCache.parse(inFormat, lcl, aStrDate, new ParsePosition(0));

        if ( oDate == null ) {
            throw new YFCException("YFC0004");
        } else {

            setTime( getMillisWithoutTime( oDate ) );  

        }

    }

    /**
     * Always uses the pool, whatever doNotUseCalendarPool says. Clearing milliseconds, seconds,
     * minutes and hour gives midnight in the pooled calendar's zone.
     */
    private long getMillisWithoutTime(java.util.Date aDate){
        Calendar calendar = YFCCalendarPool.getInstance().reserve(); 
        try {
            calendar.setTime(aDate); 
            calendar.set( Calendar.MILLISECOND, 0 );
            calendar.set( Calendar.SECOND, 0 );
            calendar.set( Calendar.MINUTE, 0 );
            calendar.set( Calendar.HOUR_OF_DAY, 0 );
            return calendar.getTime().getTime();
        } finally {
            YFCCalendarPool.getInstance().release(calendar);
        }
    } 

    @Override
    public String getString() {
        if ( YFCDate.isBCMode() ) {
            return getString( "yyyyMMdd'T'HH:mm:ss", (ULocale) null);  
        } else 
            return getString( SMALL_XML_DATE_FORMAT, (ULocale) null);  
    }

    @Override
    public String getString(String format) {
        return getString( format, (ULocale) null);  
    }

    /**
     * An IllegalArgumentException from formatting, for example a bad pattern, becomes YFCException
     * YFC0004 carrying the pattern.
     */
    public String getString(String aOutFormat, ULocale aLcl){
        try {
            return DateFormatCache.format(aOutFormat, aLcl, false, this );
        } catch ( IllegalArgumentException ex ) {
            throw new YFCException("YFC0004",aOutFormat);
        }
    }  

    /**
     * Converts the JDK Locale to an ICU ULocale so formatting follows a single path.
     */
    public String getString(String aOutFormat, Locale aLcl) {
        return getString( aOutFormat, ULocale.forLocale( aLcl ) ); 
    }


    /**
     * Compares millis only, so the subclass and mutability are ignored. A null argument gives
     * false.
     */
    public boolean equals( YDate other ){
        if( other == null ){
            return false;
        } else {
            return ( this.getTime() == other.getTime() );
        }
    }

    /**
     * Objects that are not YDate are left to the superclass's equality.
     */
    public boolean equals(Object other){
        if( other instanceof YDate ){
            return equals( ( YDate )other );
        }
        return super.equals( other );
    }

    /**
     * Shifts this instance in place by aDays through a fresh Calendar, not the pool, and keeps the
     * time of day. A negative aDays moves the date back.
     */
    public void changeDate(int aDays) {
        Calendar cal = Calendar.getInstance();  
        java.util.Date dt = cal.getTime(); 
        cal.setTime(this); 
        cal.add( Calendar.DAY_OF_YEAR, aDays);  
        long time = cal.getTime().getTime();
        setTime( time );
        cal.setTime(dt); 
    }

    /**
     * Folds the 64-bit millis into 32 bits by XOR of the high and low halves, so hashing agrees
     * with equals on getTime.
     */
    public int hashCode(){
        return (int)(getTime() ^ (getTime() >>> 32));
    }

    /**
     * These public constructors pass straight to YFCDate and skip updateDate and the default
     * string patterns used by the protected ones.
     */
    public YDate( boolean ignoreTime ) {
        super( ignoreTime );  
    }

    public YDate( String aStrDate, YFCLocale aLocale ) {
        super( aStrDate, aLocale );  
    }

    public YDate( String aStrDate, YFCLocale aLocale, boolean ignoreTime ) {
        super( aStrDate, aLocale, ignoreTime );  
    }

    public  YDate(String aStrDate, String inFormat, boolean ignoreTime) {
        super( aStrDate, inFormat, ignoreTime ); 
    }

    public  YDate(long aMillis, boolean ignoreTime ) {
        super( aMillis, ignoreTime );
    }

    public YDate( Date aDate, boolean ignoreTime ) {
        super( aDate, ignoreTime );
    }

}
