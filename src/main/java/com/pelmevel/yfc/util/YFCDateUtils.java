package com.pelmevel.yfc.util;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.sterling.Utils;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class YFCDateUtils {
    /**
     * Read once at class load, so a later change to the property has no effect until the class is
     * reloaded.
     */
    public static final boolean doNotUseCalendarPool = YFCConfigurator
            .getInstance().getBooleanProperty("calendarpool.donotuse", false);

    /**
     * getDate borrows a pooled Calendar unless either property is true; turning off the general
     * pool also turns it off here.
     */
    private static final boolean doNotUseCalendarPoolForDate = doNotUseCalendarPool
            || YFCConfigurator
                    .getInstance()
                    .getBooleanProperty("calendarpool.donotuse.yfcdateutils",
                            false);

    public static final Date LOW_TIME;
    public static final Date ALTERNATE_LOW_TIME;

    private static final boolean hasAlternateLowTime;

    private static String APP_FORMAT;
    static {
        // ICU's default time zone type is switched unless the ICU property is already set and
        // sci.allowTimeZoneTypeOverride is true. An absent property or a failed lookup both lead
        // to the switch.
        Exception tzSetException = null;
        boolean setOverride = false;
        try {
            String override = System
                    .getProperty("com.ibm.icu.util.TimeZone.DefaultTimeZoneType");
            if (override != null) {
                if (Utils.isTrue(System
                        .getProperty("sci.allowTimeZoneTypeOverride"))) {
                    setOverride = false;
                } else {
                    setOverride = true;
                }
            } else {
                setOverride = true;
            }
        } catch (Exception e) {
            setOverride = true;
        }

        // Switches the ICU TimeZone default type to TIMEZONE_JDK, so that ICU
        // resolves time zone IDs the way java.util does.
        if (setOverride) {
            try {
                Method m = TimeZone.class.getMethod("setDefaultTimeZoneType",
                        new Class[] { Integer.TYPE });
                int val = TimeZone.class.getField("TIMEZONE_JDK").getInt(null);
                m.invoke(null, new Object[] { Integer.valueOf(val) });
            } catch (Exception e) {
                tzSetException = e;
                System.err
                        .println("Unable to set the default timezone type: "
                                + e.getMessage());
            }
        }

        try {
            // LOW_TIME is parsed with the JDK formatter and ALTERNATE_LOW_TIME
            // with the ICU formatter; the two may differ depending on the
            // time zone setup.
            LOW_TIME = new SimpleDateFormat("yyyy-MM-dd").parse("1900-01-01");
            ALTERNATE_LOW_TIME = new com.ibm.icu.text.SimpleDateFormat("yyyy-MM-dd")
                    .parse("1900-01-01");
            // True when the JDK and ICU parsers give different instants for the same text, so low
            // dates must be matched against both values.
            hasAlternateLowTime = LOW_TIME.compareTo(ALTERNATE_LOW_TIME) != 0;

            if (hasAlternateLowTime) {
                System.out
                        .println("Validate low date, TIMEZONE load has a Alternate Low Time calculated");
            }

            // A failed time zone switch alone only logs; class loading fails only when it also
            // leaves the two low times apart.
            if (hasAlternateLowTime && tzSetException != null) {
                throw tzSetException; // fails the initializer when the low
                                      // times differ and the time zone type
                                      // could not be set
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }

        // Pattern used by the String overloads of getEndOfWeekDate and getEndOfMonthDate.
        APP_FORMAT = "yyyyMMddHHmmss";
    }

    public static int diffDays(YFCDate startDate, YFCDate endDate) {
        long tm1 = getDate(startDate);
        long tm2 = getDate(endDate);
        // One hour is added before the truncating division so a day shortened by a daylight saving
        // change still counts as a full day: midnight to midnight over 23 hours is 82,800,000 +
        // 3,600,000 = 86,400,000 ms, which gives 1.
        return (int) Math.floorDiv(tm2 - tm1 + 3600000, 24L * 60 * 60 * 1000);

    }

    public static int diffInHours(YFCDate startDate, YFCDate endDate) {
        long tm1 = startDate.getTime();
        long tm2 = endDate.getTime();
        // Integer division drops any partial hour, so 119 minutes gives 1.
        return (int) ((tm2 - tm1) / (60 * 60 * 1000));
    }

    public static long diffInMinutes(YFCDate startDate, YFCDate endDate) {
        long tm1 = startDate.getTime();
        long tm2 = endDate.getTime();
        return (tm2 - tm1) / (60 * 1000);
    }

    /**
     * Returns a new object and leaves t1 unchanged; changeDate does the same shift in place.
     */
    public static YFCDate getNewDate(YFCDate t1, int iDays) {
        Calendar c = getCalendar();
        c.setTime(t1);
        c.add(Calendar.DAY_OF_YEAR, iDays);
        return new YFCDate(c.getTime().getTime());
    }

    public static void addHours(YFCDate t1, int iHours) {
        Calendar c = getCalendar();
        c.setTime(t1);
        c.add(Calendar.HOUR_OF_DAY, iHours);
        t1.setTime(c.getTime().getTime());
    }

    /**
     * To use this method when DST spring forward time frame needs to be
     * calculated if previous hour is 23 and iHours field is 1(next hour) then
     * the calculated time should be 00:00.
     **/
    public static void addHours_Explicit(YFCDate t1, int iHours) {
        Calendar c = getCalendar();
        c.setTime(t1);
        int prevHours = c.get(Calendar.HOUR_OF_DAY);
        if (prevHours + iHours > 23) {
            c.set(Calendar.HOUR_OF_DAY, prevHours + iHours - 24);
            c.add(Calendar.DAY_OF_YEAR, 1);
        } else if (prevHours + iHours < 0) {
            // For example, hour 0 with iHours -1 gives 24 + 0 - 1 = 23 on the previous day.
            c.set(Calendar.HOUR_OF_DAY, 24 + prevHours + iHours);
            c.add(Calendar.DAY_OF_YEAR, -1);
        } else {
            c.set(Calendar.HOUR_OF_DAY, prevHours + iHours);
        }
        t1.setTime(c.getTime().getTime());
    }

    @SuppressWarnings("static-access")
    public static void addMinutes(Timestamp t1, int iMin) {
        Calendar c = getCalendar();
        c.setTime(t1);
        c.add(c.MINUTE, iMin);
        t1.setTime(c.getTime().getTime());
    }

    @SuppressWarnings("static-access")
    public static void addSeconds(YFCDate t1, int iSec) {
        Calendar c = getCalendar();
        c.setTime(t1);
        c.add(c.SECOND, iSec);
        t1.setTime(c.getTime().getTime());
    }

    public static void changeDate(YFCDate t1, int iDays) {
        Calendar c = getCalendar();
        c.setTime(t1);
        c.add(Calendar.DAY_OF_YEAR, iDays);
        t1.setTime(c.getTime().getTime());
    }

    /**
     * Across GTE, LTE, LT, GT and EQ, null ranks below every date and two nulls are equal; the
     * order of the null checks decides the both-null result. Without considerTime, dates compare
     * by local midnight in the default zone.
     */
    public static boolean GTE(YFCDate t1, YFCDate t2, boolean considerTime) {
        if (t2 == null)
            return true;
        if (t1 == null)
            return false;

        if (considerTime)
            return t1.getTime() >= t2.getTime();
        else
            return getDate(t1) >= getDate(t2);
    }

    public static boolean LTE(YFCDate t1, YFCDate t2, boolean considerTime) {
        if (t1 == null)
            return true;
        if (t2 == null)
            return false;

        if (considerTime)
            return t1.getTime() <= t2.getTime();
        else
            return getDate(t1) <= getDate(t2);
    }

    public static boolean LT(YFCDate t1, YFCDate t2, boolean considerTime) {
        if (t2 == null)
            return false;
        if (t1 == null)
            return true;

        if (considerTime)
            return t1.getTime() < t2.getTime();
        else
            return getDate(t1) < getDate(t2);
    }

    public static boolean GT(YFCDate t1, YFCDate t2, boolean considerTime) {
        if (t1 == null)
            return false;
        if (t2 == null)
            return true;

        if (considerTime)
            return t1.getTime() > t2.getTime();
        else
            return getDate(t1) > getDate(t2);
    }

    public static boolean EQ(YFCDate t1, YFCDate t2, boolean considerTime) {
        if (t1 == null || t2 == null) {
            if (t1 == null && t2 == null)
                return true;
            return false;
        }
        if (considerTime)
            return t1.getTime() == t2.getTime();
        else
            return getDate(t1) == getDate(t2);
    }

    /**
     * Returns a new YFCDate holding the input date with the time component
     * stripped.
     *
     * @param t
     * @return new YFCDate
     */
    public static YFCDate stripTime(Date t) {
        return new YFCDate(getDate(t));
    }

    @SuppressWarnings("static-access")
    public static void stripSeconds(YFCDate t) {
        // Only whole seconds are removed; milliseconds stay.
        int seconds = t.getSeconds();
        Calendar c = getCalendar();
        c.setTime(t);
        c.add(c.SECOND, seconds * (-1));
        t.setTime(c.getTime().getTime());
    }

    /**
     * Returns a YFCDate with the current system time, or with the current
     * date at midnight when considerTime is false.
     *
     * @param considerTime
     * @return
     */
    public static YFCDate getCurrentDate(boolean considerTime) {
        if (considerTime)
            return new YFCDate(System.currentTimeMillis());
        else
            return new YFCDate(getDate(new Date()));
    }

    /**
     * Returns a new Calendar instance.
     *
     * @return
     */
    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Changes the argument in place, unlike stripTime, which returns a new object.
     */
    public void removeTimeComponent(YFCDate t) {
        t.setTime(getDate(t));
    }

    /**
     * Returns the last day of the week containing the given date as a YDate
     * object.
     *
     * @param t
     * @return
     */
    @SuppressWarnings("static-access")
    public static YDate getEndOfWeekDate(YFCDate t) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7 regardless of the first day of the
        // week, so the result is always Saturday with the time of day kept. For example, Wednesday
        // (4) is moved forward by 3.
        int dayOfWeek = c.get(c.DAY_OF_WEEK);
        int rollForward = 7 - dayOfWeek;
        c.add(c.DAY_OF_WEEK, rollForward);
        return YDate.newDate(c.getTime().getTime());
    }

    /**
     * Returns the last day of the week containing the given date as a YDate
     * object. The date is expected in yyyyMMddHHmmss format.
     *
     * @param sDate
     * @return
     */
    public static YDate getEndOfWeekDate(String sDate) {
        YFCDate t = YFCCommon.StringToTimestamp(APP_FORMAT, sDate);
        return getEndOfWeekDate(t);
    }

    /**
     * Returns the last day of the month containing the given date as a YDate
     * object.
     *
     * @param t
     * @return
     */
    @SuppressWarnings("static-access")
    public static YDate getEndOfMonthDate(YFCDate t) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        // For example, the 10th of February in a leap year moves by 29 - 10 = 19 days; the time of
        // day is kept.
        int diff = c.getActualMaximum(c.DATE) - c.get(c.DATE);
        c.add(c.DATE, diff);
        return YDate.newDate(c.getTime().getTime());
    }

    /**
     * Returns the last day of the month containing the given date as a YDate
     * object. The date is expected in yyyyMMddHHmmss format.
     *
     * @param sDate
     * @return
     */
    public static YDate getEndOfMonthDate(String sDate) {
        YFCDate t = YFCCommon.StringToTimestamp(APP_FORMAT, sDate);
        return getEndOfMonthDate(t);
    }

    /**
     * Returns midnight of t's day in the default time zone as milliseconds.
     */
    @SuppressWarnings("static-access")
    private static long getDate(Date t) {
        Calendar c = null;
        if (!doNotUseCalendarPoolForDate) {
            c = YFCCalendarPool.getInstance().reserve();
        } else {
            c = getCalendar();
        }
        try {
            c.setTime(t);
            c.set(c.HOUR_OF_DAY, 0);
            c.set(c.MINUTE, 0);
            c.set(c.SECOND, 0);
            c.set(c.MILLISECOND, 0);
            return c.getTime().getTime();
        } finally {
            if (!doNotUseCalendarPoolForDate && c != null)
                YFCCalendarPool.getInstance().release(c);
        }
    }

    @SuppressWarnings("static-access")
    public static YTimestamp decrementSeconds(YFCDate sDate,
            double secondsToDecrement) throws YFCException {
        return incrementSeconds(sDate, -secondsToDecrement);
    }

    @SuppressWarnings("static-access")
    public static YTimestamp decrementSeconds(YFCDate sDate,
            int secondsToDecrement) throws YFCException {
        return incrementSeconds(sDate, -secondsToDecrement);
    }

    @SuppressWarnings("static-access")
    public static YTimestamp incrementSeconds(YFCDate sDate,
            double secondsToIncrement) throws YFCException {
        // The cast truncates toward zero, so 1.9 becomes 1 and -1.9 becomes -1.
        return incrementSeconds(sDate, (int) secondsToIncrement);
    }

    @SuppressWarnings("static-access")
    public static YTimestamp incrementSeconds(YFCDate sDate,
            int secondsToIncrement) throws YFCException {
        if (sDate == null)
            return null;
        Calendar c = Calendar.getInstance();
        c.setTime(sDate);
        c.add(c.SECOND, secondsToIncrement);
        return YTimestamp.newTimestamp(c.getTime().getTime());

    }

    @SuppressWarnings("static-access")
    public static YTimestamp getDateUptoBeginOfHour(YTimestamp t) {
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        // Milliseconds are not cleared.
        c.set(c.MINUTE, 0);
        c.set(c.SECOND, 0);
        return YTimestamp.newTimestamp(c.getTime().getTime());
    }

    /**
     * Returns formatted date Time, specific for the given locale code.
     *
     */
    public static String getFormattedDateTime(String locale, String dateTime) {
        YFCLocale yfcLocale = YFCLocale.getYFCLocale(locale);
        // An unknown locale code fails with YCP0085 instead of falling back to a default.
        if (YFCCommon.isVoid(yfcLocale)) {
            throw new YFCException("YCP0085",
                    "INVALID LOCALE CODE-THE LOCALE DOES NOT EXIST");
        }
        YFCDate newDate = new YFCDate(dateTime, yfcLocale);
        return newDate.getString();
    }

    /**
     * Returns formatted date specific for the given locale code.
     *
     */
    public static String getFormattedDate(String locale, String dateTime) {
        YFCLocale yfcLocale = YFCLocale.getYFCLocale(locale);
        if (YFCCommon.isVoid(yfcLocale)) {
            throw new YFCException("YCP0085",
                    "INVALID LOCALE CODE-THE LOCALE DOES NOT EXIST");
        }
        YFCDate newDate = new YFCDate(dateTime, yfcLocale, true);
        return newDate.getString();
    }

    /**
     * Returns formatted time specific for the given locale code.
     *
     */
    public static String getFormattedTime(String locale, String dateTime) {
        YFCLocale yfcLocale = YFCLocale.getYFCLocale(locale);
        if (YFCCommon.isVoid(yfcLocale)) {
            throw new YFCException("YCP0085",
                    "INVALID LOCALE CODE-THE LOCALE DOES NOT EXIST");
        }
        YFCDate newDate = new YFCDate(dateTime, yfcLocale, false);
        return newDate.getString(yfcLocale.getTimeFormat(), yfcLocale);
    }

    /**
     * Method to check if the date passed is a low date or not.
     * @param date
     * @return true if it is low date, else false
     */
    public static boolean isLowDate(Date date) {
        // Exact millisecond match only; a low date with any time of day is not recognised.
        if(hasAlternateLowTime) {
            return date.getTime() == LOW_TIME.getTime() || date.getTime() == ALTERNATE_LOW_TIME.getTime();
        }
        return date.getTime() == LOW_TIME.getTime();
    }

    /**
     * Returns LOW_TIME in milliseconds from epoch if the alternate low time
     * is passed, otherwise the input unchanged.
     *
     * @param ms The time in milliseconds from epoch.
     * @return in millisecond from epoch
     */
    public static long adjustForLowDate(long ms) {
        // Maps the ICU-parsed low date to the JDK one; when the two are equal, every input comes
        // back unchanged.
        if(ms == ALTERNATE_LOW_TIME.getTime()) {
            return LOW_TIME.getTime();
        }
        return ms;
    }

    /**
     * Formats the date, using ALTERNATE_LOW_TIME in place of a low date.
     * @param fmt
     * @param d
     * @return
     */
    public static String format(com.ibm.icu.text.SimpleDateFormat fmt, Date d) {
        // Either low date is printed through ALTERNATE_LOW_TIME, which an ICU parser produced from
        // "1900-01-01". An ICU formatter in the same zone therefore prints that day even where
        // LOW_TIME would shift.
        if(isLowDate(d)) {
            return fmt.format(ALTERNATE_LOW_TIME);
        }
        return fmt.format(d);
    }
}
