/*
 * Contract through which monitoring code reads one monitored record: dates for a given calendar,
 * milestones, status and hold dates, field values, and condition or status checks.
 */
package com.pelmevel.ycp.monitor;

import com.pelmevel.shared.dbi.YFS_Monitor_Rule;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.Map;

/**
 * Extending the calendar constants lets implementations use the calendar codes without qualifying
 * them.
 */
public interface YCPMonitorDataProvider extends YCPMonitorCalendarConsts {
	public YTimestamp getDate( YFSContext ctx , String sDateType , String sCalendarKey);
 	
	public YTimestamp getMilestone( YFSContext ctx , String sMilestone );
 	
	public YTimestamp getLastStatusDate( YFSContext ctx , String sStatus );
 	
	public boolean conditionMatch( YFSContext ctx , String sCondition , YFS_Monitor_Rule oRule);
 	
	/**
	 * The consolidation handler calls this once per key field of the monitor type and appends each
	 * result to the consolidation key to form the alert ID.
	 */
	public String getValue( YFSContext ctx , String sField );
 	
	public boolean isStatusMatched( YFSContext ctx , String statusList);
 	
	public Map getHeaderKeyData( YFSContext ctx );
	
	public String getCalendarKey(String calendarType);
	
    public boolean isHoldTypeStatusMatched( String sHoldType, String sStatus);
    
    public YTimestamp getLastHoldTypeDate();
    
    public boolean ifMonitoringSubAlive();
}
