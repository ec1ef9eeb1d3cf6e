package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Calendar_Excp_ShiftDBHome;
import com.pelmevel.shared.dbi.YFS_Calendar;
import com.pelmevel.shared.dbi.YFS_Calendar_Excp_Shift;
import com.pelmevel.shared.dbi.YFS_Calendar_Shift;
import com.pelmevel.shared.dbi.YFS_Calendar_Shift_Eff_Perd;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sorts shifts by start time, then by end time, and logs through cat.
 */
public class YFS_Calendar_ShiftImpl extends YFS_Calendar_Shift implements	PLTErrorCodes, Comparable  {

	private YFCLogCategory cat = YFCLogCategory
			.instance(YFS_Calendar_ShiftImpl.class);
	
	/**
	 * True only when all seven day flags are void; a single "N" makes it false.
	 */
	public boolean noDayValidValues() {
		if (YFCUtils.isVoid(this.getMonday_Valid())
				&& YFCUtils.isVoid(this.getTuesday_Valid())
				&& YFCUtils.isVoid(this.getWednesday_Valid())
				&& YFCUtils.isVoid(this.getThursday_Valid())
				&& YFCUtils.isVoid(this.getFriday_Valid())
				&& YFCUtils.isVoid(this.getSaturday_Valid())
				&& YFCUtils.isVoid(this.getSunday_Valid()))
			return true;
		else
			return false;
	}

	// =====================================================================================
	/**
	 * <b> For internal use only.</b>
	 * 
	 * Checks Valid_Days attribute corresponds to the day of week Calendar.DAY_OF_WEEK passed in.
	 */
	//=====================================================================================
	public boolean isValidForDay(int iDayOfWeek)
	{
		// iDayOfWeek uses java.util.Calendar numbering, Sunday = 1 through Saturday = 7. Only "Y",
		// in any case, marks a valid day.
		if ((  "Y".equalsIgnoreCase(this.getMonday_Valid()) && iDayOfWeek == 2)
				|| ("Y".equalsIgnoreCase(this.getTuesday_Valid()) && iDayOfWeek == 3)
				|| ("Y".equalsIgnoreCase(this.getWednesday_Valid()) && iDayOfWeek == 4)
				|| ("Y".equalsIgnoreCase(this.getThursday_Valid()) && iDayOfWeek == 5)
				|| ("Y".equalsIgnoreCase(this.getFriday_Valid()) && iDayOfWeek == 6)
				|| ("Y".equalsIgnoreCase(this.getSaturday_Valid()) && iDayOfWeek == 7)
				|| ("Y".equalsIgnoreCase(this.getSunday_Valid()) && iDayOfWeek == 1)) {
			return true;
		} else {
			return false;
		}
	}

	
	public void update(){
		
		// Validation comes first, so no child calendar is changed from a shift that then fails.
		validateShifts();
		
		// Must run before super.update(), because the matching reads the pending old values
		// through hasAttributeChanged and getOldValue.
		updateChildCalendarShiftsIfNeeded(this.getCalendar_Shift_Eff_Perd().getCalendar(), this);
		
		super.update();
	}
	
	public void insertNoKeyGen(){
		
		validateShifts();
		super.insertNoKeyGen();
	}
	
	private void validateShifts(){
		// Start and end times are both required; YFS10518 is thrown if either is void.
		if( YFCCommon.isVoid(getShift_Start_Time()) || YFCCommon.isVoid(getShift_End_Time()) ){
			YFCException ex = new YFCException("YFS10518");
			throw ex;
		}
	}
	
	
	// =====================================================================================
	/**
	 * <b>Internal Method, should not be used/overriden. </b>
	 * 
	 * If any attribute of this object has changed, and this object belongs to
	 * a parent calendar, then it will update the shifts attached to any of the child
	 * calendars, if their attribute is identical to the parents original value.
	 * e.g.
	 * 
	 * Parent_Cal has Shift A (start = 8AM, end = 5PM)
	 * Child_Cal has shift A as well (start = 8AM, end = 5PM)
	 * If the user changes the end time of the shift in the Parent_Cal to 7PM, then 
	 * the child_cal's shift end time should also be changed to 7PM, since initially 
	 * the end times of these shifts were the same.
	 * 
	 * But if the user updated the child cal's shift to 6PM from 5PM, then
	 * parent cal's shift end time will not change.
	 * 
	 * If a shift is removed from the parent calendar, it will be removed from the
	 * child calendars as well (which are identical).
	 * 
	 * @param oParentCalendar.  Can not be void
	 * @param oParentShift. Can not be void
	 */
	//=====================================================================================
	private void updateChildCalendarShiftsIfNeeded(YFS_Calendar oParentCalendar, YFS_Calendar_Shift oParentShift){
		List colChildCalendar = oParentCalendar.getColChildCalendars() ;
		if( colChildCalendar == null || colChildCalendar.size() == 0 ){
			return;
		}
		
		// Only a removal or a change to the start or end time is pushed to children.
		if ( !(YFCCommon.equals(oParentShift.getAction(), "REMOVE" ))  &&
				!(oParentShift.hasAttributeChanged("", "ShiftStartTime" )) &&
				!(oParentShift.hasAttributeChanged("", "ShiftEndTime" ))) {
					return;
		}
		
		Iterator i = colChildCalendar.iterator();
		while(i.hasNext()){
			YFS_Calendar oCalendar = (YFS_Calendar)i.next();
			updateShiftsBasedOnParentCal(oCalendar, oParentShift);
		}
	}

	// =====================================================================================
	/**
	 * <b>Internal Method, should not be used/overriden. </b>
	 * 
	 * This method will be called to update any child calendars' shift if any changed 
	 * happens to the parent cal's shift.
	 * 
	 * @param oCalendar Can NOT be void
	 * @param oParentShift Can NOT be void
	 */
	//=====================================================================================	
	private void updateShiftsBasedOnParentCal(YFS_Calendar oCalendar, YFS_Calendar_Shift oParentShift){
		List colToBeDeleted = null;
		for( Iterator i = oCalendar.getEffectivePeriodList().iterator(); i.hasNext(); ){
			YFS_Calendar_Shift_Eff_Perd oEffPeriod = (YFS_Calendar_Shift_Eff_Perd)i.next();
			// Deletions are collected and removed after the inner loop, because removing inside it
			// would modify the list being iterated.
			colToBeDeleted = new ArrayList();
			
			// With overrides allowed, only the child period that is sameAs the parent's period is
			// touched; otherwise every period is checked.
			if ( oCalendar.isShiftOverrideAllowed() ){
				if ( !oEffPeriod.sameAs(oParentShift.getCalendar_Shift_Eff_Perd()) ) {
					cat.verbose("not changing the shift as the eff perd "+oEffPeriod.getShift_Effective_Period_Key()+" , is different.");
					continue;
				}
			}
			
			for( Iterator j = oEffPeriod.getShiftList().iterator(); j.hasNext(); ){
				YFS_Calendar_Shift oShift = (YFS_Calendar_Shift)j.next();
				// A child shift matches only if it still has the parent's original times: the old
				// value where one changed, the current value otherwise. Child shifts already
				// edited away from the parent are left alone.
				if( ((  oParentShift.hasAttributeChanged("", "ShiftStartTime") ) ? !oShift.getShift_Start_Time().equals( (YTime)oParentShift.getOldValue("","ShiftStartTime") ) 
						: 	!oShift.getShift_Start_Time().equals(  oParentShift.getShift_Start_Time() )
					) 
					|| ( ( oParentShift.hasAttributeChanged("", "ShiftEndTime") ) ? !oShift.getShift_End_Time().equals( (YTime)oParentShift.getOldValue("","ShiftEndTime") )
							:	!oShift.getShift_End_Time().equals( oParentShift.getShift_End_Time() )
						) ){
					continue;
				}
				
				if( YFCCommon.equals(oParentShift.getAction(), "REMOVE") ){
					oShift.delete();
					colToBeDeleted.add(oShift);
				} else {
					oShift.setShift_Start_Time( oParentShift.getShift_Start_Time() );
					oShift.setShift_End_Time( oParentShift.getShift_End_Time() );
					oShift.update();
				}
			}
			oEffPeriod.getShiftList().removeAll(colToBeDeleted);
		}
		
	}
	
	
	
	public void delete(){
		if( YFCCommon.isVoid(this.getShift_Key()) ){
			this.validateShifts();
		}
		
		// REMOVE must be set before propagation so that matching child shifts are deleted rather
		// than updated.
		setAction("REMOVE");
		updateChildCalendarShiftsIfNeeded(this.getCalendar_Shift_Eff_Perd().getCalendar(), this);

		// Exception shifts that reference this key are deleted before the shift row itself.
		deleteExcpShiftIfAny();
		
		super.delete();
	}
	
	// =====================================================================================
	/**
	 * Deletes the calendar exception shifts referencing this shift.
	 */
	//=====================================================================================	
	private void deleteExcpShiftIfAny(){
		
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper
				.createPLTQueryBuilder();
		pltQryBuilder.appendString(YFS_Calendar_Excp_Shift.getTableCode()+".CALENDAR_SHIFT_KEY","=",this.getShift_Key());
				
		List colTempList = YFS_Calendar_Excp_ShiftDBHome.getInstance()
				.listWithWhere(this.getDBContext(), pltQryBuilder,Integer.MAX_VALUE);
		
		for (Iterator i = colTempList.iterator(); i.hasNext();) {
			YFS_Calendar_Excp_ShiftDBHome.getInstance().delete(
					this.getDBContext(), (YFS_Calendar_Excp_Shift) i.next());
		}
	}

	
	
	/**
	 * Returns the duration of this shift in hours.
	 */
	public int getDurationInHour(){
		// Whole hours only; minutes are ignored, so 08:30-17:15 gives 9.
		return (this.getShift_End_Time().getHours() - this.getShift_Start_Time().getHours() + (this.isCrossOverShift() ? 24 : 0) );
	}

	public int compareTo(Object o) {
		// Any other object compares as greater than this shift.
		if( !(o instanceof YFS_Calendar_Shift) ){
			return -1;
		}
		YFS_Calendar_Shift shift = (YFS_Calendar_Shift)o;
		if ( shift.getShift_Start_Time().before(this.getShift_Start_Time()) ){
			return 1;
		} else if( shift.getShift_Start_Time().after(this.getShift_Start_Time()) ){
			return -1;
		}
		// With equal starts, the longer shift sorts first: the later end, or a crossover shift
		// ahead of a same-day one.
		boolean shiftXOvers = shift.getShift_End_Time().before(shift.getShift_Start_Time());
		boolean thisXOvers = this.getShift_End_Time().before(this.getShift_Start_Time() );
		if((shiftXOvers && thisXOvers) || (!shiftXOvers && !thisXOvers)){
			if( shift.getShift_End_Time().before(this.getShift_End_Time())){
				return -1;
			} else if( shift.getShift_End_Time().after(this.getShift_End_Time())){
				return 1;
			}
			return 0;
		} else if( shiftXOvers){
			return 1;
		} else {
			return -1;
		}
	}

	public boolean isCrossOverShift(){
		// An end equal to the start counts as crossover, i.e. a 24-hour shift. 08:00-08:00 totals
		// 86400 seconds.
		if ( this.getShift_End_Time().after(this.getShift_Start_Time()) ){
			return false;
		} else {
			return true;
		}
	}

	public long getRemainingSeconds(YTime startTime, boolean crossOveredTime){
		
		long seconds = getTotalShiftSeconds();
		
		if ( startTime != null ){
			long startTimeSeconds = startTime.getSecondsPastMidNight();
			
			if ( crossOveredTime ){
				// A crossed-over time lies on the next day, so one day is added to measure it from
				// this shift's start. For 22:00-06:00 and 02:00 crossed, (7200+86400)-79200 =
				// 14400 elapsed, leaving 28800-14400 = 14400.
				startTimeSeconds += 3600 * 24;  // we need relative value to shift start time
			}
			
			long deltaSeconds = startTimeSeconds - this.getShift_Start_Time().getSecondsPastMidNight(); 
			// A time before the start leaves the full shift; a time past the end drives it
			// negative, and it is clamped to 0 below.
			if( deltaSeconds > 0 ){
				seconds -= deltaSeconds;
			}
		}
		
		if( seconds > 0){
			return seconds;
		} else {
			return 0;
		}
		
	}
	
	public long getCompletedSeconds(YTime startTime, boolean crossOveredTime){
		// Gives 0 before the shift starts and the full length once it has ended.
		return getTotalShiftSeconds() - getRemainingSeconds(startTime,crossOveredTime);
	}
	
	private long getTotalShiftSeconds(){
		long seconds = 0;
		if (this.isCrossOverShift()){
			// Seconds to midnight plus seconds after it. For 22:00-06:00, (86400-79200)+21600 =
			// 28800.
			seconds = ((3600 * 24) -  this.getShift_Start_Time().getSecondsPastMidNight()) +  this.getShift_End_Time().getSecondsPastMidNight();
		} else {
			seconds = this.getShift_End_Time().getSecondsPastMidNight() - this.getShift_Start_Time().getSecondsPastMidNight();
		}
		return seconds;
	}
	
	// =====================================================================================
	/**
	 * <b> For internal use only.</b>
	 * 
	 * Compares yCalTime with shift end time t to see if t > yCalTime, taking 
	 * into consideration the crossover case<br><br>
	 * 
	 * yCalTime |		<br>
	 * e		| 		<br>
	 * when crossOveredTime is false<br>
	 * return ( (yCalTime < e) || isCrossOverShift() )<br><br>
	 * 
	 * when crossOveredTime is true<br>
	 * return ( (yCalTime < e) && isCrossOverShift() )<br><br>
	 * 
	 * yCalTime may be null (which indicates infinity)<br><br>
	 */	
	// =====================================================================================
	public boolean shiftEndGT(YTime yCalTime, boolean crossOveredTime){
		//if yCalTime is null, just return true
		if( yCalTime == null ){
			return true;
		}
		
		if (! crossOveredTime ){
			// In same-day terms, a crossover shift's end is on the next day, so it is after any
			// time.
			if( yCalTime.before(this.getShift_End_Time()) || this.isCrossOverShift()){
				return true;
			} else {
				return false;
			}
		} else {
			// A crossed-over time is on the next day, so only a crossover shift can end after it.
			if( !( this.isCrossOverShift() && yCalTime.before(this.getShift_End_Time()))){
				return false;
			} else {
				return true;
			}
		}
	}

	// =====================================================================================
	/**
	 * <b> For internal use only.</b>
	 * 
	 * Compares yCalTime with shift end time t to see if t >= yCalTime, taking 
	 * into consideration the crossover case<br><br>
	 * 
	 * yCalTime |		<br>
	 * e		| 		<br>
	 * when crossOveredTime is false<br>
	 * return ( (yCalTime <= e) || isCrossOverShift() )<br><br>
	 * 
	 * when crossOveredTime is true<br>
	 * return ( (yCalTime <= e) && isCrossOverShift() )<br><br>
	 * 
	 * yCalTime may be null (which indicates infinity)<br><br>
	 */	
	// =====================================================================================
	public boolean shiftEndGTE(YTime yCalTime, boolean crossOveredTime){
		//if yCalTime is null, just return true
		if( yCalTime == null ){
			return true;
		}
		
		if (! crossOveredTime ){
			if( !(yCalTime.after(this.getShift_End_Time())) || this.isCrossOverShift()){
				return true;
			} else {
				return false;
			}
		} else {
			if( !( this.isCrossOverShift() )){
				return false;
			} else if( yCalTime.after(this.getShift_End_Time())){
				return false;
			} else {
				return true;
			}
		}
	}
	
	// =====================================================================================
	/**
	 * <b> For internal use only.</b>
	 * 
	 * Compares yCalTime with shift end time t to see if t <= yCalTime, taking 
	 * into consideration the crossover case<br><br>
	 * 
	 * yCalTime |		<br>
	 * e		| 		<br>
	 * when crossOveredTime is false<br>
	 * if isCrossOverShift<br>
	 * 	return false<br>
	 * else<br>
	 * 	return (e <= yCalTime)<br><br>
	 * 
	 * when crossOveredTime is true<br>
	 * if isCrossOverShift<br>
	 * 	return (e <= yCalTime)<br>
	 * else<br>
	 * 	return true<br><br>
	 *
	 * yCalTime may be null (which indicates infinity)<br><br>
	*/	
	// =====================================================================================
	public boolean shiftEndLTE(YTime yCalTime, boolean crossOveredTime){
		//if yCalTime is null, just return true
		if( yCalTime == null ){
			return true;
		}
		
		if (! crossOveredTime ){
			// A crossover shift ends on the next day, so never at or before a same-day time.
			if( this.isCrossOverShift()){
				return false;
			} else if(yCalTime.before(this.getShift_End_Time())){
				return false;
			} else {
				return true;
			}
		} else {
			if( !( this.isCrossOverShift() )){
				// A same-day shift ended on the previous day, before any crossed-over time.
				return true;
			} else if( yCalTime.before(this.getShift_End_Time())){
				return false;
			} else {
				return true;
			}
		}
	}
	
	// =====================================================================================
	/**
	 * <b> For internal use only.</b>
	 * 
	 * Compares yCalTime with shift start time s to see if s <= yCalTime.<br><br>
	 * Returns true when yCalTime is null or crossOveredTime is true.
	 */
	// =====================================================================================
	public boolean shiftStartLTE(YTime yCalTime, boolean crossOveredTime){
		//if yCalTime is null, just return true
		if( yCalTime == null || crossOveredTime ) {
			return true;
		}
		
		// if yCalTime < s then return false
		if ( yCalTime.before(this.getShift_Start_Time())){
			return false;
		}
		return true;
	}
	
	// =====================================================================================
	/**
	 * compares this to another calendar shift to see if they have the same start and end time
	 */
	// =====================================================================================
	public boolean sameAs(YFS_Calendar_Shift shift){
		// Compares only start and end times; keys, day flags and period are ignored.
		return YFCObject.equals(this.getShift_Start_Time(), shift.getShift_Start_Time()) && YFCObject.equals(this.getShift_End_Time(), shift.getShift_End_Time());
	}
	
}
