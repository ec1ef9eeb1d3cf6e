package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Calendar_Day_Excp;
import com.pelmevel.shared.dbi.YFS_Calendar_Shift;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Iterator;
import java.util.List;

public class YFS_Calendar_Day_ExcpImpl extends YFS_Calendar_Day_Excp {

	/**
	 * Stays null until setShiftList is called; every lookup below iterates it without a null
	 * check, so it must be set first.
	 */
	List shiftList = null; 

	public List getShiftList() {
		return shiftList;
	}

	public void setShiftList(List list) {
		shiftList = list;
	}

	/**
	 * A working day only when the exception type is "1"; the date argument is not read.
	 */
	public boolean isWorkingDay(YDate date) {
		if (YFCCommon.equals(this.getException_Type(), "1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the next working time of this day for the passed in time.
	 * <br>
	 * If endOfShift is true, the earliest end time of the shifts that have not ended before
	 * the passed in time is returned.<br>
	 * Otherwise the earliest start time of those shifts is returned; if that start time is
	 * before the passed in time, the passed in time is returned instead.<br>
	 * A null time considers all shifts.
	 *
	 * @param time
	 * @return TimeOfDay
	 */
	public YTime getNextWorkingTime(YTime time,boolean endOfShift) {

		YTime returnTime = null;
		YFS_Calendar_Shift shift = null;
		for (Iterator i=shiftList.iterator(); i.hasNext();  ) {

			shift = (YFS_Calendar_Shift)i.next();

			// Skips shifts that ended before time, but keeps a crossover shift, since its end
			// falls on the next day. For 22:00-06:00 and time 23:00, the 06:00 end is earlier, yet
			// the shift is kept.
			if ( time!=null && (!shift.getShift_End_Time().gte(time)) && (!(shift.isCrossOverShift() && shift.getShift_End_Time().lt(time)))){
				continue;
			}

			if (endOfShift){
				// taking into consideration only end shift times
				if (returnTime!=null && !shift.getShift_End_Time().before(returnTime))
					continue;
				returnTime = shift.getShift_End_Time();
			}else{
				// taking into consideration only begin shift times
				if (returnTime!=null && !shift.getShift_Start_Time().before(returnTime))
					continue;
				returnTime = shift.getShift_Start_Time();
			}

		}

		// A shift already under way starts "now". For 08:00-17:00 and time 10:00, 10:00 is
		// returned.
		if (time!=null && returnTime != null && !endOfShift && returnTime.before(time)) {
			returnTime = time;
		}

		return returnTime;
	}

	/**
	 * Returns the previous working time of this day for the passed in time as a timestamp on
	 * the passed in date, moved to the next day when the result lies past a crossover.
	 * <br>
	 * If endOfShift is false and the passed in time falls inside a shift, the passed in time
	 * is returned; otherwise the latest end time of the qualifying shifts is returned.
	 * Returns null if no shift qualifies.
	 */
	public YTimestamp getPrevWorkingTime(YDate date, YTime time, boolean crossOver, boolean endOfShift) {

		YTime returnTime = null;
		boolean returnTimeCrossedOver = false;
		YFS_Calendar_Shift shift = null;
		for (Iterator i=shiftList.iterator(); i.hasNext();  ) {

			shift = (YFS_Calendar_Shift)i.next();

			// skip shifts starting after the time, not yet ended when end of shift is required, or not ending after the current result
			if (!shift.shiftStartLTE(time, crossOver) || (endOfShift && !shift.shiftEndLTE(time, crossOver)) || !shift.shiftEndGT(returnTime, returnTimeCrossedOver))
				continue;

			// With a null time this branch never runs, so the result is always a shift end.
			if (!endOfShift && time!=null && shift.shiftEndGT(time, crossOver)) {
				// the time falls inside this shift
				returnTime = time;
				returnTimeCrossedOver = crossOver;
			} else {
				returnTime = shift.getShift_End_Time();
				if (shift.isCrossOverShift())
					returnTimeCrossedOver = true;
			}
		}

		if (returnTime == null)
			return null;

		YTimestamp rts = YTimestamp.newTimestamp(date, returnTime);
		// 86400 seconds is one day; the crossed-over end belongs to the following date.
		if (returnTimeCrossedOver)
			rts = YTimestamp.newTimestamp(rts, 86400);  // move to the next day
		return rts;
	}

	/**
	 * Returns the earliest shift end time that is after the passed in time.
	 * A null time considers all shifts.
	 *
	 * @param time
	 * @return TimeOfDay
	 */
	public YTime getEndShiftTimeAfterPassedTime(YTime time) {

		YTime returnTime = null;
		YFS_Calendar_Shift shift = null;
		for (Iterator i=shiftList.iterator(); i.hasNext();  ) {

			shift = (YFS_Calendar_Shift)i.next();

			// Keeps the smallest end strictly after time; ties with the current result keep the
			// first shift found.
			if ((time!=null && !shift.getShift_End_Time().after(time)) || (returnTime!=null && !shift.getShift_End_Time().before(returnTime)))
				continue;

			returnTime = shift.getShift_End_Time();
		}

		return returnTime;
	}

	/**
	 * Returns the latest shift end time that is before the passed in time.
	 * A null time considers all shifts.
	 *
	 * @param time
	 * @return TimeOfDay
	 */
	public YTime getEndShiftTimeBeforePassedTime(YTime time) {

		YTime returnTime = null;
		YFS_Calendar_Shift shift = null;
		for (Iterator i=shiftList.iterator(); i.hasNext();  ) {

			shift = (YFS_Calendar_Shift)i.next();
			// Keeps the largest end strictly before time; ties keep the first shift found.
			if ((time!=null && !shift.getShift_End_Time().before(time)) || (returnTime!=null && !shift.getShift_End_Time().after(returnTime)))
				continue;

			returnTime = shift.getShift_End_Time();
		}

		return returnTime;
	}

	public YTime getLastWorkingTime(){
		// A null time lets every shift qualify, so this is the latest shift end, with the date
		// dropped.
		YTimestamp oLastWorkingTime = getPrevWorkingTime(getDate(), null, false, true);
		return ( (oLastWorkingTime == null) ? null : oLastWorkingTime.getYTime());
	}

}
