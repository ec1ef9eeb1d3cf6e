/*
 * Builds calendars in memory from shifts, one effective period covering the year and a list of day
 * exceptions, with no database involved. It checks which days and times count as working and the
 * arithmetic of business hours. The helpers fill the Impl objects only through setters.
 */
package com.pelmevel.ycp.customdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbi.YFS_Calendar_Day_Excp;
import com.pelmevel.shared.dbi.YFS_Calendar_Excp_Shift;
import com.pelmevel.shared.dbi.YFS_Calendar_Shift;
import com.pelmevel.shared.dbi.YFS_Calendar_Shift_Eff_Perd;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Day resolution and working-time arithmetic of a calendar held in memory (2024-06-03 is a Monday). */
class YFS_CalendarImplTest {

	/**
	 * Times are given as HH:mm. weekdays sets the Monday-to-Friday flags and weekend the Saturday
	 * and Sunday flags, each to Y or N.
	 */
	private static YFS_Calendar_Shift shift(String start, String end, boolean weekdays, boolean weekend) {
		YFS_Calendar_Shift s = new YFS_Calendar_ShiftImpl();
		s.setShift_Start_Time(YTime.getYTime(start));
		s.setShift_End_Time(YTime.getYTime(end));
		String wd = weekdays ? "Y" : "N", we = weekend ? "Y" : "N";
		s.setMonday_Valid(wd); s.setTuesday_Valid(wd); s.setWednesday_Valid(wd);
		s.setThursday_Valid(wd); s.setFriday_Valid(wd);
		s.setSaturday_Valid(we); s.setSunday_Valid(we);
		return s;
	}

	/**
	 * One effective period spans the whole year. The day-exception list starts empty and can be
	 * changed, so tests can add exceptions later.
	 */
	private static YFS_CalendarImpl calendar(YFS_Calendar_Shift... shifts) {
		YFS_Calendar_Shift_Eff_Perd p = new YFS_Calendar_Shift_Eff_PerdImpl();
		p.setEffective_From_Date(YDate.newDate("20240101"));
		p.setEffective_To_Date(YDate.newDate("20241231"));
		p.setShiftList(new ArrayList(Arrays.asList(shifts)));
		YFS_CalendarImpl cal = new YFS_CalendarImpl();
		cal.setEffectivePeriodList(new ArrayList(Arrays.asList(p)));
		cal.setCalendarDayExcpList(new ArrayList());
		return cal;
	}

	/**
	 * Wraps each shift given in an exception shift for that date. In the tests below, type 0 with
	 * no shifts turns a weekday off, and type 1 with a shift turns a Saturday on.
	 */
	private static YFS_Calendar_Day_Excp exception(String date, String type, YFS_Calendar_Shift... shifts) {
		YFS_Calendar_Day_Excp e = new YFS_Calendar_Day_ExcpImpl();
		e.setDate(YDate.newDate(date));
		e.setException_Type(type);
		List l = new ArrayList();
		for (YFS_Calendar_Shift s : shifts) {
			YFS_Calendar_Excp_Shift es = new YFS_Calendar_Excp_ShiftImpl();
			es.setCalendar_Shift(s);
			l.add(es);
		}
		e.setExcpShiftList(l);
		return e;
	}

	@Test
	void exceptionsOverrideThePeriodUntilTheDayMapIsReset() {
		YFS_CalendarImpl cal = calendar(shift("08:00", "17:00", true, false));
		assertTrue(cal.isDayWorking(YDate.newDate("20240605")));
		assertFalse(cal.isDayWorking(YDate.newDate("20240608")));

		// Exceptions added after the first lookups do not count yet, because day results stay in
		// the day map until resetDayMap.
		cal.getCalendarDayExcpList().add(exception("20240605", "0"));
		cal.getCalendarDayExcpList().add(exception("20240608", "1", shift("10:00", "12:00", false, false)));
		assertTrue(cal.isDayWorking(YDate.newDate("20240605")), "cached until resetDayMap");
		cal.resetDayMap();
		assertFalse(cal.isDayWorking(YDate.newDate("20240605")));
		assertTrue(cal.isDayWorking(YDate.newDate("20240608")));
		// After the reset, Saturday has only its 10:00 to 12:00 shift, so it starts at 10:00 and
		// totals 2 hours.
		assertEquals("10:00:00", cal.getFirstWorkingTime(YDate.newDate("20240608")).getString());
		assertEquals(2, cal.getTotalWorkingHoursInADay(YDate.newDate("20240608")));
		// Monday to Sunday: five weekdays, minus the Wednesday now off, plus the Saturday now on,
		// gives 5.
		assertEquals(5, cal.getNoOfWorkingDays(YDate.newDate("20240603"), YDate.newDate("20240609")));
	}

	@Test
	void businessHoursSkipNightsAndWeekends() {
		YFS_CalendarImpl cal = calendar(shift("08:00", "17:00", true, false));
		// Adding 4 hours from Friday 15:00 with 08:00 to 17:00 shifts uses 2 hours on Friday,
		// skips the weekend and takes 2 more from Monday 08:00, ending at Monday 10:00. With false
		// as the third argument the result stops at Friday's 17:00 instead.
		YTimestamp fri = YTimestamp.newTimestamp("20240607T15:00:00");
		assertEquals("2024-06-10T10:00:00", cal.getTSAddingBusinessHours(fri, 4L, true).getString());
		assertEquals("2024-06-07T17:00:00", cal.getTSAddingBusinessHours(fri, 4L, false).getString());
		// Subtracting 4 hours from Monday 10:00 walks the same way back to Friday 15:00.
		assertEquals("2024-06-07T15:00:00", cal.getTSSubtractingBusinessHours(
				YTimestamp.newTimestamp("20240610T10:00:00"), 4.0).getString());
		// Saturday 09:00 has no shift, so the next working time is Monday's 08:00 start.
		assertEquals("2024-06-10T08:00:00", cal.getNextWorkingTS(
				YTimestamp.newTimestamp("20240608T09:00:00"), true).getString());
	}

	@Test
	void crossOverShiftWorksIntoTheNextDay() {
		// A 22:00 to 06:00 shift crosses midnight: Tuesday 02:00 falls inside it and 07:00 does
		// not. Monday's last working time is 06:00, and the day counts 8 hours, from 22:00 to
		// 06:00.
		YFS_CalendarImpl cal = calendar(shift("22:00", "06:00", true, false));
		assertTrue(cal.isDateTimeWorking(YTimestamp.newTimestamp("20240604T02:00:00")));
		assertFalse(cal.isDateTimeWorking(YTimestamp.newTimestamp("20240604T07:00:00")));
		assertEquals("06:00:00", cal.getLastWorkingTime(YDate.newDate("20240603")).getString());
		assertEquals(8, cal.getTotalWorkingHoursInADay(YDate.newDate("20240603")));
	}

	@Test
	void crossOverShiftEndsAfterASameDayTime() {
		YFS_Calendar_ShiftImpl night = (YFS_Calendar_ShiftImpl) shift("22:00", "06:00", true, false);
		// A shift ending at 06:00 the next day counts as ending after a 23:00 on its start day,
		// under both the strict and the inclusive comparison.
		assertTrue(night.shiftEndGT(YTime.getYTime("23:00"), false));
		assertTrue(night.shiftEndGTE(YTime.getYTime("23:00"), false));
	}
}
