/*
 * Adds validation, cascading and shift lookups to a calendar's shift effective period, a date
 * range that owns a list of shifts. Before an insert or update, the period must have both dates
 * with from before to, and must not overlap another period of its calendar. An update also moves
 * matching periods of child calendars that allow shift override. A delete first removes the
 * calendar's day exceptions in the range and the matching child periods. The remaining public
 * methods scan the shifts valid on a date's weekday to answer working-day, next and previous
 * working time, nearest shift end and exact shift match questions.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Calendar_Day_ExcpDBHome;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.dbi.YFS_Calendar_Day_Excp;
import com.pelmevel.shared.dbi.YFS_Calendar_Shift;
import com.pelmevel.shared.dbi.YFS_Calendar_Shift_Eff_Perd;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YFS_Calendar_Shift_Eff_PerdImpl extends YFS_Calendar_Shift_Eff_Perd 
implements PLTErrorCodes
{
	private YFCLogCategory cat = YFCLogCategory.instance(YFS_Calendar_Shift_Eff_PerdImpl.class);		

	public void update() {
		// Validation runs before the child cascade and the parent update, so an invalid or
		// overlapping range is never copied to children.
		validateEffectivePeriod(this);
		validateEffectivePeriodsForOverlap();
		updateOverriddenChildCalendarEfectivePeriod();
		super.update();
	}

	private void updateOverriddenChildCalendarEfectivePeriod() {									
		List oChildCalendarList = getCalendar().getColChildCalendars();
		Iterator i = oChildCalendarList.iterator();
		while (i.hasNext()) {
			YFS_Calendar oChildCalendar = (YFS_Calendar)i.next();
			if (oChildCalendar.isShiftOverrideAllowed()) {
				updateEffectivePeriods(oChildCalendar);
			}
		}
	}

	private void updateEffectivePeriods(YFS_Calendar childCalendar) {
		Iterator i = childCalendar.getEffectivePeriodList().iterator();
		while (i.hasNext()) {
			YFS_Calendar_Shift_Eff_Perd oEffPerd = (YFS_Calendar_Shift_Eff_Perd)i.next();
			// A child period matches only when both its dates equal this period's dates as they
			// were before the change, using the current value for any date that did not change.
			// For example, if this period moves from A–B to C–B, only child periods running A–B
			// are set to C–B.
			if (!(hasAttributeChanged("", "EffectiveFromDate") ? 
					oEffPerd.getEffective_From_Date().equals(getOldValue("", "EffectiveFromDate")) : 
						oEffPerd.getEffective_From_Date().equals(getEffective_From_Date())) || 
						!(hasAttributeChanged("", "EffectiveToDate") ? 
								oEffPerd.getEffective_To_Date().equals(getOldValue("", "EffectiveToDate")) : 
									oEffPerd.getEffective_To_Date().equals(getEffective_To_Date()))) {
				continue;
			}		
			oEffPerd.setEffective_From_Date(getEffective_From_Date());
			oEffPerd.setEffective_To_Date(getEffective_To_Date());
			oEffPerd.update();
		}
	}

	public void insertNoKeyGen() {
		validateEffectivePeriod(this);
		validateEffectivePeriodsForOverlap();
		super.insertNoKeyGen();
	}

	private void validateEffectivePeriod(YFS_Calendar_Shift_Eff_Perd oEffPerd) {
		if (oEffPerd.getEffective_From_Date() == null || 
				oEffPerd.getEffective_To_Date() == null) {
			YFCException ex = new YFCException("YFS10521");
			throw ex;
		}
		// An inverted range, or one whose from equals its to, fails with YFS10522, carrying both
		// dates.
		if (oEffPerd.getEffective_From_Date().gt (oEffPerd.getEffective_To_Date(), true) ||
				oEffPerd.getEffective_From_Date().equals(oEffPerd.getEffective_To_Date())) {
			YFCException ex = new YFCException("YFS10522");
			ex.setAttribute("EffectiveFromDate", oEffPerd.getEffective_From_Date().getString());
			ex.setAttribute("EffectiveToDate", oEffPerd.getEffective_To_Date().getString());
			throw ex;
		}
	}

	private void validateEffectivePeriodsForOverlap() {
		// Any old CalendarKey value triggers the reload before the overlap check.
		if (getOldValue("CalendarKey") != null)
			loadcalendar();
		if (!isVoid(getCalendar())) {			
			// On a calendar that allows shift override, a period spanning the full low-to-high
			// range is exempt, both as this period here and as another period in the loop.
			if (getCalendar().isShiftOverrideAllowed() && 
					YFCObject.equals(YDate.getLowDate(), getEffective_From_Date()) && 
					YFCObject.equals(YDate.getHighDate(), getEffective_To_Date()))
				return;
			// A copy of the list is used so the calendar's own list keeps this period. Removing it
			// stops a stored period from overlapping itself.
			List oEffectivePeriodList = new ArrayList (getCalendar().getEffectivePeriodList());
			if (oEffectivePeriodList.contains(this)) {
				oEffectivePeriodList.remove(this);
			}
			Iterator i = oEffectivePeriodList.iterator();
			while (i.hasNext()) {
				YFS_Calendar_Shift_Eff_Perd oEffPeriod = (YFS_Calendar_Shift_Eff_Perd)i.next();
				
				if (getCalendar().isShiftOverrideAllowed() && 
						YFCObject.equals(YDate.getLowDate(), oEffPeriod.getEffective_From_Date()) && 
						YFCObject.equals(YDate.getHighDate(), oEffPeriod.getEffective_To_Date()))
					continue;
				
				// Each other period is also validated, so a stored period with missing or inverted
				// dates fails here before the overlap test.
				validateEffectivePeriod(oEffPeriod);
				if (isPeriodOverLap(oEffPeriod))	{							
					YFCException ex = new YFCException("YFS10511");
					ex.setAttribute("EffectiveFromDate", oEffPeriod.getEffective_From_Date().getString());
					ex.setAttribute("EffectiveToDate", oEffPeriod.getEffective_To_Date().getString());
					ex.setAttribute("CalendarKey", oEffPeriod.getCalendar_Key());
					throw ex;
				}								
			}				
		}
	}

	/** After CalendarKey changed, reads the calendar of the new key in place of the one loaded. */
	private void loadcalendar() {
		loadCalendar();
	}

	private boolean isPeriodOverLap(YFS_Calendar_Shift_Eff_Perd oPeriod) {

		// The other period overlaps when either of its ends lies within this range, or when it
		// encloses this range, and touching ends count because gte and lte are used. For example,
		// 1–10 against 10–20 overlaps on day 10.
		if (oPeriod.getEffective_From_Date().equals(getEffective_From_Date())
				&& oPeriod.getEffective_To_Date().equals(getEffective_To_Date()))
			return true;
		else if (oPeriod.getEffective_From_Date().gte(getEffective_From_Date(), true) &&
				oPeriod.getEffective_From_Date().lte(getEffective_To_Date(), true))
			return true;
		else if (oPeriod.getEffective_To_Date().gte(getEffective_From_Date(), true) &&
				oPeriod.getEffective_To_Date().lte(getEffective_To_Date(), true))
			return true;
		else if (oPeriod.getEffective_From_Date().lte(getEffective_From_Date(), true) &&
				oPeriod.getEffective_To_Date().gte(getEffective_To_Date(), true))
			return true; 
		return false;
	}

	public void delete() {	
		// Dependents are removed before the parent delete.
		deleteDayExcpIfAny();
		deleteChildCalendarEffectivePeriods();
		super.delete();
	}

	private void deleteChildCalendarEffectivePeriods() {
		List childCalendarList = getCalendar().getColChildCalendars();
		Iterator i = childCalendarList.iterator();
		while (i.hasNext()) {
			YFS_Calendar oChildCal = (YFS_Calendar) i.next();
			if (!oChildCal.isShiftOverrideAllowed())
				continue;
			Iterator j = oChildCal.getEffectivePeriodList().iterator();
			while (j.hasNext()) {
				YFS_Calendar_Shift_Eff_Perd oEffPerd  = (YFS_Calendar_Shift_Eff_Perd)j.next();				
				// Only child periods with exactly this period's from and to dates are deleted.
				if(sameAs(oEffPerd))
					oEffPerd.delete();
			}
		}
	}


	private void deleteDayExcpIfAny() {
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		// Selects this calendar's day exceptions dated within the period, with both ends included
		// and no row limit.
		pltQryBuilder.appendString(YFS_Calendar_Day_Excp.getTableCode() + ".CALENDAR_KEY", "=", getCalendar_Key());
		pltQryBuilder.appendAND();
		pltQryBuilder.appendOpenParenthesis().
		appendYDate(YFS_Calendar_Day_Excp.getTableCode() + ".EXCEPTION_DATE", ">=", getEffective_From_Date());
		pltQryBuilder.appendAND();
		pltQryBuilder.appendYDate(YFS_Calendar_Day_Excp.getTableCode() + ".EXCEPTION_DATE", "<=", getEffective_To_Date());
		pltQryBuilder.appendCloseParenthesis();

		List colTempList = YFS_Calendar_Day_ExcpDBHome.getInstance().listWithWhere(getDBContext(), pltQryBuilder, Integer.MAX_VALUE);
		Iterator i = colTempList.iterator();
		while (i.hasNext()) {
			((YFS_Calendar_Day_Excp) i.next()).delete();
		}				
	}


	public boolean isWorkingDay(YDate date) {
		// Only the weekday is checked; the date is not compared with the effective range.
		int iDayOfWeek = date.getDayOfWeek();		
		Iterator i = getShiftList().iterator();
		while (i.hasNext()) {
			YFS_Calendar_Shift shift = (YFS_Calendar_Shift)i.next();
			if (shift.isValidForDay(iDayOfWeek))
				return true;
		}
		return false;
	}

	public YTime getNextWorkingTime(
			YDate date, 
			YTime time, 
			boolean endOfShift) {
		// Among shifts valid on the weekday, and when time is given only those ending at or after
		// it or crossing midnight, returns the earliest end when endOfShift is set, else the
		// earliest start. A start before time is raised to time. For example, shifts 8–12 and
		// 13–17 at 10:00 give 10:00, or 12:00 for the end. It returns null when no shift
		// qualifies.
		int iDayOfWeek = date.getDayOfWeek();		
		YTime returnTime = null;
		Iterator i = getShiftList().iterator();
		while (i.hasNext()) {
			YFS_Calendar_Shift shift = (YFS_Calendar_Shift)i.next();
			if (!shift.isValidForDay(iDayOfWeek))
				continue;
			if (time != null) {
				if (shift.getShift_End_Time().gte(time)) {
					// This includes shifts that end at or after the given time on this day
				} else if (shift.isCrossOverShift() && shift.getShift_End_Time().lt(time)) {
					// This includes a shift that takes us beyond midnight
				} else {
					// All who already ended before the provided time are excluded
					continue;
				}
			}
			if (endOfShift) {
				if (returnTime == null || shift.getShift_End_Time().before(returnTime))
					returnTime = shift.getShift_End_Time();
			} else {
				if (returnTime == null || 
					shift.getShift_Start_Time().before(returnTime))
					returnTime = shift.getShift_Start_Time();
			}						
		}

		// If endOfShift is false and the earliest shift start is before the passed time, return the passed time
		if (time != null && returnTime != null && !endOfShift && returnTime.before(time))
			returnTime = time;

		return returnTime;
	}

	public YTimestamp getPrevWorkingTime(YDate date, YTime time, boolean crossOver,
		boolean endOfShift) {
		// Keeps, among shifts valid on the weekday that pass shiftStartLTE for time and crossOver,
		// the end that shiftEndGT ranks latest, with its crossover flag.
		int iDayOfWeek = date.getDayOfWeek();		
		YTime returnTime = null;
		boolean returnTimeCrossedOver = false;
		Iterator i = getShiftList().iterator();
		while (i.hasNext()) {
			YFS_Calendar_Shift shift = (YFS_Calendar_Shift)i.next();
			if (!shift.isValidForDay(iDayOfWeek))
				continue;
			if (!shift.shiftStartLTE(time, crossOver))
				continue;
			if (endOfShift) {
				// With endOfShift, a shift counts only once it passes shiftEndLTE for time.
				if (!shift.shiftEndLTE(time, crossOver))
					continue;
				if (!shift.shiftEndGT(returnTime, returnTimeCrossedOver))
					continue;
			} else {
				if (!shift.shiftEndGT(returnTime, returnTimeCrossedOver))
					continue;
				// Without endOfShift, a shift that shiftEndGT puts past time makes time itself the
				// candidate, flagged with crossOver.
				if (time != null && shift.shiftEndGT(time, crossOver)) {
					// the shift is still running at the passed time
					returnTime = time;
					returnTimeCrossedOver = crossOver;
					continue;
				}
			}
			returnTime = shift.getShift_End_Time();
			if (shift.isCrossOverShift())
				returnTimeCrossedOver = true;
		}
		if (returnTime == null)
			return null;
		YTimestamp rts = YTimestamp.newTimestamp(date, returnTime);
		// An end flagged as crossed over is shifted by newTimestamp(rts, 86400).
		if (returnTimeCrossedOver)
			rts = YTimestamp.newTimestamp(rts, 86400);
		return rts;
	}

	public YTime getEndShiftTimeAfterPassedTime(YDate date, YTime time) {
		int iDayOfWeek = date.getDayOfWeek();		
		YTime returnTime = null;
		Iterator i = getShiftList().iterator();
		while (i.hasNext()) {
			YFS_Calendar_Shift shift = (YFS_Calendar_Shift)i.next();
			if (!shift.isValidForDay(iDayOfWeek))
				continue;
			// A null time keeps every shift of the weekday, so the earliest end of the day is
			// returned.
			if (time != null && !shift.getShift_End_Time().after(time))
				continue;
			// Earliest end strictly after time, or null if none. For example, ends 12:00 and 17:00
			// with time 12:00 give 17:00.
			if (returnTime == null || shift.getShift_End_Time().before(returnTime)){				
				returnTime = shift.getShift_End_Time();
			}								
		}
		return returnTime;
	}	

	public YTime getEndShiftTimeBeforePassedTime(YDate date, YTime time) {				
		int iDayOfWeek = date.getDayOfWeek();		
		YTime returnTime = null;
		Iterator i = getShiftList().iterator();
		while (i.hasNext()) {
			YFS_Calendar_Shift shift = (YFS_Calendar_Shift)i.next();
			if (!shift.isValidForDay(iDayOfWeek))
				continue;
			if (time != null && !shift.getShift_End_Time().before(time))
				continue;
			// Latest end strictly before time. For example, ends 12:00 and 17:00 with time 17:00
			// give 12:00.
			if (returnTime == null || shift.getShift_End_Time().after(returnTime)){				
				returnTime = shift.getShift_End_Time();
			}
		}
		return returnTime;
	}

	public YTime getLastWorkingTime(YDate date) {
		// Asks for the latest shift end with no time and endOfShift set, and returns only the time
		// of day.
		YTimestamp oLastWorkingTime = getPrevWorkingTime(date, null, false, true);
		return (oLastWorkingTime == null)? null: oLastWorkingTime.getYTime();
	}

	public boolean hasShiftWithTime(YTime startTime, YTime endTime) {
		YFS_Calendar_Shift oShift = null;
		Iterator i = getShiftList().iterator();
		while (i.hasNext()) {
			oShift = (YFS_Calendar_Shift)i.next();
			// Both times must match exactly, and the weekday is not checked.
			if (oShift.getShift_Start_Time().equals(startTime) && 
					oShift.getShift_End_Time().equals(endTime)) 
				return true;		
		}
		return false;
	}

	public YFS_Calendar_Shift getShiftWithTime(YTime startTime, YTime endTime) {
		YFS_Calendar_Shift oShift = null;
		Iterator i = getShiftList().iterator();
		while (i.hasNext()) {
			oShift = (YFS_Calendar_Shift)i.next();
			// The first shift in list order that matches is returned.
			if (oShift.getShift_Start_Time().equals(startTime) && 
					oShift.getShift_End_Time().equals(endTime)) 
				return oShift;		
		}
		return null;
	}

	public boolean sameAs(YFS_Calendar_Shift_Eff_Perd other) {

		cat.verbose("this.getEffective_From_Date(): "+this.getEffective_From_Date());
		cat.verbose("other.getEffective_From_Date(): "+other.getEffective_From_Date());
		cat.verbose("this.getEffective_To_Date(): "+this.getEffective_To_Date());
		cat.verbose("other.getEffective_To_Date(): "+other.getEffective_To_Date());

		// Only the two dates are compared, not keys or calendars. That is why delete can match
		// periods of child calendars with it.
		return YFCObject.equals(this.getEffective_From_Date(), other.getEffective_From_Date()) && 
		YFCObject.equals(this.getEffective_To_Date(), other.getEffective_To_Date());
	}
}
