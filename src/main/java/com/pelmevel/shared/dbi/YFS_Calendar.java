package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_CalendarBase;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDate;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract calendar entity over YFS_CalendarBase. The business-hour methods each come in long and
 * double forms. An int or long argument binds to the long overload, so fractional hours must be
 * passed as a double. The boolean third argument of the two adding forms means different things:
 * carry_over_days in one, isPromiseCalnd in the other.
 */
public abstract class YFS_Calendar extends YFS_CalendarBase {

    public YFS_Calendar() {
        super();
    }

    /** Determine if the specified date is a working day.
     * @param yDate
     * @return boolean
     */
    public abstract boolean isDayWorking(YDate yDate);


    /** Determines if the current date/time is working according to this Calendar.
     * @return boolean
     */
    public abstract boolean isTodayWorking();


    /** Return the last working time of day for the specified date.
     * @param cal_day
     * @return YTime
     */
    public abstract YTime getLastWorkingTime(YDate cal_day);


    /** Return the first working time of day for the specified date.
     * @param cal_day
     * @return YTime
     */
    public abstract YTime getFirstWorkingTime(YDate cal_day);

    /** Return the first working time for the specified day, at or after the specified (input) time of day.
     *
     * @param inTimeStamp
     * @param atCurrentTime
     * @return YTimestamp
     */
    public abstract YTimestamp getNextWorkingTS(YTimestamp inTimeStamp, boolean atCurrentTime);


    /** Return the last working timestamp for the specified day, at or before the specified (input) time of day.
     *
     * @param inTimeStamp
     * @param atCurrentTime
     * @return YTimestamp
     */
    public abstract YTimestamp getPrevWorkingTS(YTimestamp inTimeStamp, boolean atCurrentTime);


    /** Return the next working day for the specified day.
     * @param inDate
     * @return YDate
     */
    public abstract YDate getNextWorkingDay(YDate inDate);


    /** Create dates for the weeks specified and store date information in the
     * YFS_Calendar_Date_Details table.
     * @param run_date
     * @param end_date
     */
    public abstract void buildAndAddCalendarDateDetails(YDate run_date, YDate end_date);


    /** Return the YFS_Calendar_Date_Details for the weeks specified.
     *
     * @param document_ref
     * @param calendar_details
     * @return YFCElement
     */
    public abstract YFCElement getCalendarDateDetailsXML(YFCDocument document_ref, YFCElement calendar_details);


    /** Return the validity of days for which are in a week for this calendar.
     * @param run_date
     * @param date_multiplier
     * @return Map
     */
    public abstract Map getDayValidity(YDate run_date, YDate date_multiplier);

    /** Return the total working hours in a day for this calendar.
     * @param calDay
     * @return int
     */
    public abstract int getTotalWorkingHoursInADay(YDate calDay);

    /** Return the timestamp that add the business day hours to the start timestamp.
     *
     * @param inTS
     * @param cmp_hours
     * @param carry_over_days
     * @return YTimestamp
     */
    public abstract YTimestamp getTSAddingBusinessHours(YTimestamp inTS, long cmp_hours, boolean carry_over_days);

    /** Return the timestamp that subtract the business day hours from the start timestamp.
     * @param inTS
     * @param cmp_hours
     * @return YTimestamp
     */
    public abstract YTimestamp getTSSubtractingBusinessHours(YTimestamp inTS, long cmp_hours);

    /** Return the timestamp that add the business day hours to the start timestamp.
     *
     * @param inTS
     * @param bdHours
     * @param isPromiseCalnd
     * @return YTimestamp
     */
    public abstract YTimestamp getTSAddingBusinessHours(YTimestamp inTS, double bdHours, boolean isPromiseCalnd);

    /** Return the timestamp that subtract the business day hours from the start timestamp.
     * @param inTS
     * @param hours
     * @return YTimestamp
     */
    public abstract YTimestamp getTSSubtractingBusinessHours(YTimestamp inTS, double hours);

    /** Set which loops through the calendar shifts and creates a pair of start and
     *  end times for every shift.
     *
     * @param yfs_calendar_shift
     * @param uniqueShiftTimesSet
     */
    public abstract void getUniqueShiftTimes(Set yfs_calendar_shift, Set uniqueShiftTimesSet);

    /** Filter and process the calendar day exception, for each day in the weeks based
     * on the effective date.
     *
     * @param calendarExceptionList
     * @param weekOfYear
     * @param yearId
     */
    public abstract void processExceptionData(List calendarExceptionList, List weekOfYear, List yearId);

    /**
     * Takes the day and the time of day as separate values. The YTimestamp overload below takes
     * both in one value.
     */
    public abstract boolean isDateTimeWorking(YDate calDay, YTime cmpTime);

    public abstract int getNoOfWorkingDays();

    /**
     * The range forms take YFCDate rather than the YDate used by the day-level queries above.
     */
    public abstract int getNoOfWorkingDays(YFCDate dealsFromDate, YFCDate dealsToDate);

    /**
     * Same YFCDate range as getNoOfWorkingDays, counting the working days already elapsed between
     * the two dates.
     */
    public abstract int getNoOfWorkingDaysElapsed(YFCDate dealsFromDate, YFCDate dealsToDate);

    public abstract boolean isInheritedCalendar();

    /**
     * Returns a YFS_Calendar, which may itself be inherited. Walking the chain means checking
     * isInheritedCalendar on each result.
     */
    public abstract YFS_Calendar getInheritFromCalendar();

    public abstract List getColChildCalendars();

    public abstract boolean isShiftOverrideAllowed();

    public abstract YFS_Calendar_Shift_Eff_Perd getEffectivePeriod(YDate calDay);

    public abstract boolean hasCalendarDayException(YDate calDay);

    public abstract boolean containsEffectivePeriod(YFS_Calendar_Shift_Eff_Perd pCalendarShiftEffPerd);

    /**
     * Range overload of getEffectivePeriod; the single-date form above looks up one day.
     */
    public abstract YFS_Calendar_Shift_Eff_Perd getEffectivePeriod(YDate startDate, YDate endDate);

    public abstract boolean isDateTimeWorking(YTimestamp targetTS);

    /**
     * Returns a typed list, unlike the raw Lists elsewhere in this class. The parameter name
     * expects a date with no time part.
     */
    public abstract List<YFS_Calendar_Shift> getExceptionShiftsForDate(YDate dateWithoutTime);

    public abstract void resetDayMap();

}
