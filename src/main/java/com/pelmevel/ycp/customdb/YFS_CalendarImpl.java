package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_CalendarDBHome;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.dbi.YFS_Calendar_Day_Excp;
import com.pelmevel.shared.dbi.YFS_Calendar_Excp_Shift;
import com.pelmevel.shared.dbi.YFS_Calendar_Shift;
import com.pelmevel.shared.dbi.YFS_Calendar_Shift_Eff_Perd;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A calendar resolves each day to its working shifts: a day exception of the calendar (or of the
 * calendar it inherits from) decides first, type "1" making the day working with the exception's
 * shifts and any other type making it a holiday; otherwise the narrowest effective period that
 * covers the day gives its shifts valid for the weekday. Resolved days are kept in a day map, which
 * also holds the days built for getCalendarDayDetails, until resetDayMap.
 * <p>
 * Working time is the union of the shift intervals; a crossover shift runs into the next day.
 * Searches for working time stop after MAX_DAYS days and then return null.
 */
public class YFS_CalendarImpl extends YFS_Calendar {

	static final int MAX_DAYS = 3660;
	private static final int CHUNK_DAYS = 7;
	private static final long HOUR_MILLIS = 3600000L;

	/** A resolved day; shifts are sorted by start time and empty on a non-working day. */
	static final class Day {
		final YDate date;
		final boolean working;
		final List<YFS_Calendar_Shift> shifts;
		final YFS_Calendar_Day_Excp exception;

		Day(YDate date, boolean working, List<YFS_Calendar_Shift> shifts, YFS_Calendar_Day_Excp exception) {
			this.date = date;
			this.working = working;
			this.shifts = shifts;
			this.exception = exception;
		}
	}

	private static final Comparator<YFS_Calendar_Shift> BY_START = Comparator
			.comparingLong((YFS_Calendar_Shift s) -> s.getShift_Start_Time().getSecondsPastMidNight())
			.thenComparingLong(s -> s.getShift_End_Time().getSecondsPastMidNight());

	private final TreeMap<Long, Day> dayMap = new TreeMap<Long, Day>();
	private Map<Long, YFS_Calendar_Day_Excp> exceptionIndex = null;

	public void resetDayMap() {
		dayMap.clear();
		exceptionIndex = null;
	}

	// ---------------------------------------------------------------- inheritance and periods

	public boolean isInheritedCalendar() {
		return !YFCObject.isVoid(getParent_Calendar_Key());
	}

	public YFS_Calendar getInheritFromCalendar() {
		return isInheritedCalendar() ? getParentCalendar() : null;
	}

	public boolean isShiftOverrideAllowed() {
		return "Y".equalsIgnoreCase(getShift_Override_Allowed());
	}

	/** Calendars that inherit from this one, read anew on each call. */
	public List getColChildCalendars() {
		if (YFCObject.isVoid(getCalendar_Key()))
			return new ArrayList();
		PLTQueryBuilder qb = PLTQueryBuilderHelper.createPLTQueryBuilder();
		qb.appendString(getTableCode() + ".PARENT_CALENDAR_KEY", "=", getCalendar_Key());
		return new ArrayList(YFS_CalendarDBHome.getInstance().listWithWhere(getDBContext(), qb, Integer.MAX_VALUE));
	}

	public boolean containsEffectivePeriod(YFS_Calendar_Shift_Eff_Perd pCalendarShiftEffPerd) {
		for (Iterator i = getEffectivePeriodList().iterator(); i.hasNext();) {
			if (((YFS_Calendar_Shift_Eff_Perd) i.next()).sameAs(pCalendarShiftEffPerd))
				return true;
		}
		return false;
	}

	public YFS_Calendar_Shift_Eff_Perd getEffectivePeriod(YDate calDay) {
		return getEffectivePeriod(calDay, calDay);
	}

	/**
	 * The narrowest period covering startDate through endDate, so an override period wins over a
	 * low-to-high date period; the calendars inherited from are searched when this one has none.
	 */
	public YFS_Calendar_Shift_Eff_Perd getEffectivePeriod(YDate startDate, YDate endDate) {
		Set<String> seen = new HashSet<String>();
		for (YFS_Calendar c = this; c != null && seen.add(c.getCalendar_Key()); c = c.getInheritFromCalendar()) {
			YFS_Calendar_Shift_Eff_Perd best = null;
			for (Iterator i = c.getEffectivePeriodList().iterator(); i.hasNext();) {
				YFS_Calendar_Shift_Eff_Perd p = (YFS_Calendar_Shift_Eff_Perd) i.next();
				if (p.getEffective_From_Date() == null || p.getEffective_To_Date() == null
						|| !p.getEffective_From_Date().lte(startDate, true) || !p.getEffective_To_Date().gte(endDate, true))
					continue;
				if (best == null || span(p) < span(best))
					best = p;
			}
			if (best != null)
				return best;
		}
		return null;
	}

	private static long span(YFS_Calendar_Shift_Eff_Perd p) {
		return p.getEffective_To_Date().getTime() - p.getEffective_From_Date().getTime();
	}

	// ---------------------------------------------------------------- exceptions

	YFS_Calendar_Day_Excp getOwnException(YDate day) {
		if (exceptionIndex == null) {
			exceptionIndex = new HashMap<Long, YFS_Calendar_Day_Excp>();
			for (Iterator i = getCalendarDayExcpList().iterator(); i.hasNext();) {
				YFS_Calendar_Day_Excp e = (YFS_Calendar_Day_Excp) i.next();
				if (e.getDate() != null)
					exceptionIndex.put(key(e.getDate()), e);
			}
		}
		return exceptionIndex.get(key(day));
	}

	/** This calendar's exception for the day, else that of the calendars it inherits from. */
	private YFS_Calendar_Day_Excp getDayException(YDate day) {
		Set<String> seen = new HashSet<String>();
		for (YFS_Calendar c = this; c != null && seen.add(c.getCalendar_Key()); c = c.getInheritFromCalendar()) {
			if (c instanceof YFS_CalendarImpl) {
				YFS_Calendar_Day_Excp e = ((YFS_CalendarImpl) c).getOwnException(day);
				if (e != null)
					return e;
			}
		}
		return null;
	}

	public boolean hasCalendarDayException(YDate calDay) {
		return getDayException(calDay) != null;
	}

	public List<YFS_Calendar_Shift> getExceptionShiftsForDate(YDate dateWithoutTime) {
		YFS_Calendar_Day_Excp e = getDayException(dateWithoutTime);
		return e == null ? new ArrayList<YFS_Calendar_Shift>() : exceptionShifts(e);
	}

	/** The shifts named by the exception's exception shifts; also handed to the exception itself. */
	private static List<YFS_Calendar_Shift> exceptionShifts(YFS_Calendar_Day_Excp e) {
		List<YFS_Calendar_Shift> l = new ArrayList<YFS_Calendar_Shift>();
		for (Iterator i = e.getExcpShiftList().iterator(); i.hasNext();) {
			YFS_Calendar_Shift s = ((YFS_Calendar_Excp_Shift) i.next()).getCalendar_Shift();
			if (s != null)
				l.add(s);
		}
		if (e instanceof YFS_Calendar_Day_ExcpImpl)
			((YFS_Calendar_Day_ExcpImpl) e).setShiftList(l);
		return l;
	}

	/**
	 * Applies the exceptions dated in one of the given weeks (weekOfYear.get(i) of yearId.get(i))
	 * to the day map over what the periods gave; with no weeks given, all of them.
	 */
	public void processExceptionData(List calendarExceptionList, List weekOfYear, List yearId) {
		if (calendarExceptionList == null)
			return;
		for (Iterator i = calendarExceptionList.iterator(); i.hasNext();) {
			YFS_Calendar_Day_Excp e = (YFS_Calendar_Day_Excp) i.next();
			if (e.getDate() == null || !inWeeks(e.getDate(), weekOfYear, yearId))
				continue;
			YDate d = YDate.newDate(e.getDate().getTime());
			dayMap.put(key(d), exceptionDay(d, e));
		}
	}

	private static boolean inWeeks(YDate d, List weekOfYear, List yearId) {
		if (weekOfYear == null || weekOfYear.isEmpty())
			return true;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		String week = String.valueOf(c.get(Calendar.WEEK_OF_YEAR));
		String year = String.valueOf(c.getWeekYear());
		for (int i = 0; i < weekOfYear.size(); i++) {
			if (week.equals(String.valueOf(weekOfYear.get(i)))
					&& (yearId == null || i >= yearId.size() || year.equals(String.valueOf(yearId.get(i)))))
				return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- day resolution

	private static Long key(YFCDate d) {
		return Long.valueOf(YDate.newDate(d.getTime()).getTime());
	}

	Day day(YDate date) {
		Long k = key(date);
		Day d = dayMap.get(k);
		if (d == null) {
			YDate day = YDate.newDate(k.longValue());
			YFS_Calendar_Day_Excp e = getDayException(day);
			d = (e != null) ? exceptionDay(day, e) : periodDay(day);
			dayMap.put(k, d);
		}
		return d;
	}

	private Day periodDay(YDate day) {
		List<YFS_Calendar_Shift> l = periodShifts(getEffectivePeriod(day), day.getDayOfWeek());
		return new Day(day, !l.isEmpty(), l, null);
	}

	/** A working exception without shifts of its own works all shifts of the day's period. */
	private Day exceptionDay(YDate day, YFS_Calendar_Day_Excp e) {
		if (!"1".equals(e.getException_Type()))
			return new Day(day, false, Collections.<YFS_Calendar_Shift>emptyList(), e);
		List<YFS_Calendar_Shift> l = exceptionShifts(e);
		if (l.isEmpty())
			l = periodShifts(getEffectivePeriod(day), 0);
		Collections.sort(l, BY_START);
		return new Day(day, true, l, e);
	}

	/** The period's shifts valid on the weekday (java.util.Calendar numbering), or all for 0. */
	private static List<YFS_Calendar_Shift> periodShifts(YFS_Calendar_Shift_Eff_Perd p, int dayOfWeek) {
		List<YFS_Calendar_Shift> l = new ArrayList<YFS_Calendar_Shift>();
		if (p == null)
			return l;
		for (Iterator i = p.getShiftList().iterator(); i.hasNext();) {
			YFS_Calendar_Shift s = (YFS_Calendar_Shift) i.next();
			if (s.getShift_Start_Time() != null && s.getShift_End_Time() != null
					&& (dayOfWeek == 0 || s.isValidForDay(dayOfWeek)))
				l.add(s);
		}
		Collections.sort(l, BY_START);
		return l;
	}

	/** The merged working intervals, in millis, of the shifts of days from - 1 through to. */
	List<long[]> workIntervals(YDate from, YDate to) {
		List<long[]> l = new ArrayList<long[]>();
		for (YDate d = YDate.newDate(from, -1); d.getTime() <= to.getTime(); d = YDate.newDate(d, 1)) {
			for (YFS_Calendar_Shift s : day(d).shifts)
				l.add(interval(d, s));
		}
		return merge(l);
	}

	private static long[] interval(YDate d, YFS_Calendar_Shift s) {
		long start = YTimestamp.newTimestamp(d, s.getShift_Start_Time()).getTime();
		YDate endDay = s.isCrossOverShift() ? YDate.newDate(d, 1) : d;
		return new long[] { start, YTimestamp.newTimestamp(endDay, s.getShift_End_Time()).getTime() };
	}

	private static List<long[]> merge(List<long[]> l) {
		Collections.sort(l, Comparator.comparingLong((long[] a) -> a[0]));
		List<long[]> out = new ArrayList<long[]>();
		for (long[] iv : l) {
			long[] last = out.isEmpty() ? null : out.get(out.size() - 1);
			if (last != null && iv[0] <= last[1])
				last[1] = Math.max(last[1], iv[1]);
			else
				out.add(new long[] { iv[0], iv[1] });
		}
		return out;
	}

	/**
	 * Moves forward from t through working time for millis; zero lands on the next working moment.
	 * With lastDay set, work after that day's shifts is not used and the end of its work is
	 * returned when millis is not used up.
	 */
	private YTimestamp walkForward(long t, long millis, YDate lastDay) {
		YDate d = YDate.newDate(t);
		for (int n = 0; n < MAX_DAYS; n += CHUNK_DAYS) {
			YDate b = YDate.newDate(d, n + CHUNK_DAYS - 1);
			if (lastDay != null && b.getTime() > lastDay.getTime())
				b = lastDay;
			for (long[] iv : workIntervals(YDate.newDate(d, n), b)) {
				if (iv[1] <= t)
					continue;
				long from = Math.max(iv[0], t);
				if (millis <= iv[1] - from)
					return YTimestamp.newTimestamp(from + millis);
				millis -= iv[1] - from;
				t = iv[1];
			}
			if (lastDay != null && b.getTime() == lastDay.getTime())
				return YTimestamp.newTimestamp(t);
		}
		return null;
	}

	/** Moves back from t through working time for millis; zero gives the last working moment. */
	private YTimestamp walkBack(long t, long millis) {
		YDate d = YDate.newDate(t);
		for (int n = 0; n < MAX_DAYS; n += CHUNK_DAYS) {
			List<long[]> l = workIntervals(YDate.newDate(d, -n - CHUNK_DAYS + 1), YDate.newDate(d, -n));
			for (int i = l.size() - 1; i >= 0; i--) {
				long[] iv = l.get(i);
				if (iv[0] >= t)
					continue;
				long to = Math.min(iv[1], t);
				if (millis <= to - iv[0])
					return YTimestamp.newTimestamp(to - millis);
				millis -= to - iv[0];
				t = iv[0];
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- day queries

	public boolean isDayWorking(YDate yDate) {
		return day(yDate).working;
	}

	public boolean isTodayWorking() {
		return isDayWorking(YDate.newDate());
	}

	public boolean isDateTimeWorking(YDate calDay, YTime cmpTime) {
		return isDateTimeWorking(YTimestamp.newTimestamp(calDay, cmpTime));
	}

	/** True when the moment lies in a shift, from its start up to but not including its end. */
	public boolean isDateTimeWorking(YTimestamp targetTS) {
		YDate d = targetTS.getYDate();
		long t = targetTS.getTime();
		for (long[] iv : workIntervals(d, d)) {
			if (iv[0] <= t && t < iv[1])
				return true;
		}
		return false;
	}

	public YTime getFirstWorkingTime(YDate cal_day) {
		List<YFS_Calendar_Shift> l = day(cal_day).shifts;
		return l.isEmpty() ? null : l.get(0).getShift_Start_Time();
	}

	/** The latest shift end of the day, a crossover end counting as the next day's. */
	public YTime getLastWorkingTime(YDate cal_day) {
		long last = Long.MIN_VALUE;
		for (YFS_Calendar_Shift s : day(cal_day).shifts)
			last = Math.max(last, interval(cal_day, s)[1]);
		return last == Long.MIN_VALUE ? null : YTimestamp.newTimestamp(last).getYTime();
	}

	/**
	 * With atCurrentTime, the input itself when it is working, else the next working moment;
	 * without, the first working moment of the input's day or after.
	 */
	public YTimestamp getNextWorkingTS(YTimestamp inTimeStamp, boolean atCurrentTime) {
		long t = atCurrentTime ? inTimeStamp.getTime() : inTimeStamp.getYDate().getTime();
		return walkForward(t, 0, null);
	}

	/**
	 * With atCurrentTime, the input itself when it is working, else the end of the working time
	 * before it; without, the last working moment of the input's day or before.
	 */
	public YTimestamp getPrevWorkingTS(YTimestamp inTimeStamp, boolean atCurrentTime) {
		long t = atCurrentTime ? inTimeStamp.getTime() : YDate.newDate(inTimeStamp.getYDate(), 1).getTime();
		return walkBack(t, 0);
	}

	public YDate getNextWorkingDay(YDate inDate) {
		for (int n = 1; n <= MAX_DAYS; n++) {
			YDate d = YDate.newDate(inDate, n);
			if (isDayWorking(d))
				return day(d).date;
		}
		return null;
	}

	/** Whole hours of the day's own shifts, overlaps counted once. */
	public int getTotalWorkingHoursInADay(YDate calDay) {
		List<long[]> l = new ArrayList<long[]>();
		for (YFS_Calendar_Shift s : day(calDay).shifts)
			l.add(interval(calDay, s));
		long total = 0;
		for (long[] iv : merge(l))
			total += iv[1] - iv[0];
		return (int) (total / HOUR_MILLIS);
	}

	/** Working flags of the days from run_date through date_multiplier, or of a week from run_date. */
	public Map getDayValidity(YDate run_date, YDate date_multiplier) {
		Map<YDate, Boolean> m = new LinkedHashMap<YDate, Boolean>();
		YDate end = date_multiplier != null ? date_multiplier : YDate.newDate(run_date, 6);
		for (YDate d = day(run_date).date; d.getTime() <= end.getTime(); d = YDate.newDate(d, 1))
			m.put(d, Boolean.valueOf(isDayWorking(d)));
		return m;
	}

	/** Adds a [start, end] list per shift to uniqueShiftTimesSet, so equal times appear once. */
	public void getUniqueShiftTimes(Set yfs_calendar_shift, Set uniqueShiftTimesSet) {
		for (Iterator i = yfs_calendar_shift.iterator(); i.hasNext();) {
			YFS_Calendar_Shift s = (YFS_Calendar_Shift) i.next();
			uniqueShiftTimesSet.add(Arrays.asList(s.getShift_Start_Time(), s.getShift_End_Time()));
		}
	}

	// ---------------------------------------------------------------- business hours

	/**
	 * Without carry_over_days the hours are taken from the start day's shifts only, and the end of
	 * that day's work is returned when they are not enough. Zero hours give the next working time.
	 */
	public YTimestamp getTSAddingBusinessHours(YTimestamp inTS, long cmp_hours, boolean carry_over_days) {
		if (cmp_hours < 0)
			return getTSSubtractingBusinessHours(inTS, -cmp_hours);
		return walkForward(inTS.getTime(), cmp_hours * HOUR_MILLIS, carry_over_days ? null : inTS.getYDate());
	}

	public YTimestamp getTSSubtractingBusinessHours(YTimestamp inTS, long cmp_hours) {
		return getTSSubtractingBusinessHours(inTS, (double) cmp_hours);
	}

	/**
	 * Hours always carry over days. Zero hours return inTS unchanged, except for a promise calendar,
	 * where the result must lie in working time and so moves to the next working moment.
	 */
	public YTimestamp getTSAddingBusinessHours(YTimestamp inTS, double bdHours, boolean isPromiseCalnd) {
		if (bdHours < 0)
			return getTSSubtractingBusinessHours(inTS, -bdHours);
		if (bdHours == 0 && !isPromiseCalnd)
			return inTS;
		return walkForward(inTS.getTime(), Math.round(bdHours * HOUR_MILLIS), null);
	}

	public YTimestamp getTSSubtractingBusinessHours(YTimestamp inTS, double hours) {
		if (hours < 0)
			return getTSAddingBusinessHours(inTS, -hours, true);
		return walkBack(inTS.getTime(), Math.round(hours * HOUR_MILLIS));
	}

	// ---------------------------------------------------------------- counts

	/** Weekdays on which the period in force today has a shift. */
	public int getNoOfWorkingDays() {
		YFS_Calendar_Shift_Eff_Perd p = getEffectivePeriod(YDate.newDate());
		int n = 0;
		for (int dow = Calendar.SUNDAY; dow <= Calendar.SATURDAY; dow++) {
			if (!periodShifts(p, dow).isEmpty())
				n++;
		}
		return n;
	}

	/** Working days from dealsFromDate through dealsToDate, both included. */
	public int getNoOfWorkingDays(YFCDate dealsFromDate, YFCDate dealsToDate) {
		if (dealsFromDate == null || dealsToDate == null)
			return 0;
		return countWorkingDays(dealsFromDate.getYDate(), dealsToDate.getYDate());
	}

	/** Working days from dealsFromDate through dealsToDate that are over, that is before today. */
	public int getNoOfWorkingDaysElapsed(YFCDate dealsFromDate, YFCDate dealsToDate) {
		if (dealsFromDate == null || dealsToDate == null)
			return 0;
		YDate yesterday = YDate.newDate(YDate.newDate(), -1);
		YDate to = dealsToDate.getYDate();
		return countWorkingDays(dealsFromDate.getYDate(), to.getTime() < yesterday.getTime() ? to : yesterday);
	}

	private int countWorkingDays(YDate from, YDate to) {
		int n = 0;
		for (YDate d = from; d.getTime() <= to.getTime(); d = YDate.newDate(d, 1)) {
			if (isDayWorking(d))
				n++;
		}
		return n;
	}

	// ---------------------------------------------------------------- day details

	public void buildAndAddCalendarDateDetails(YDate run_date, YDate end_date) {
		if (run_date == null || end_date == null)
			return;
		for (YDate d = run_date; d.getTime() <= end_date.getTime(); d = YDate.newDate(d, 1))
			day(d);
	}

	/**
	 * The calendar's attributes as the template asks, with Dates/Date for each day in the day map:
	 * Date, Type ("1" working, "0" not), IsException, and Shifts/Shift with the shift times.
	 */
	public YFCElement getCalendarDateDetailsXML(YFCDocument document_ref, YFCElement calendar_details) {
		YFCElement cal = getXML(document_ref, calendar_details, "Calendar");
		if (calendar_details != null && calendar_details.getChildElement("Dates") == null)
			return cal;
		YFCElement dates = cal.createChild("Dates");
		for (Day d : dayMap.values()) {
			YFCElement e = dates.createChild("Date");
			e.setAttribute("Date", d.date);
			e.setAttribute("Type", d.working ? "1" : "0");
			e.setAttribute("IsException", d.exception != null ? "Y" : "N");
			YFCElement shifts = e.createChild("Shifts");
			for (YFS_Calendar_Shift s : d.shifts) {
				YFCElement se = shifts.createChild("Shift");
				se.setAttribute("ShiftKey", s.getShift_Key());
				se.setAttribute("ShiftStartTime", s.getShift_Start_Time());
				se.setAttribute("ShiftEndTime", s.getShift_End_Time());
			}
		}
		return cal;
	}
}
