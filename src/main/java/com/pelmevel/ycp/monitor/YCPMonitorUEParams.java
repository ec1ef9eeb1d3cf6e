package com.pelmevel.ycp.monitor;

import com.pelmevel.yfc.date.YTimestamp;

/**
 * Parameters passed into a user exit. 
 * This transfer object allows the user exit to return back Raise Alert flag to indicate
 * whether alert is to be generated or not and the next time to monitor the condition.
 */
public class YCPMonitorUEParams {

	/**
	 * A user exit that sets nothing leaves raiseAlert false and nextAlertTs null.
	 */
	private boolean raiseAlert = false;
	private YTimestamp nextAlertTs = null;
	
	public void setNextAlertTs( YTimestamp oNextAlertTime ){
		this.nextAlertTs = oNextAlertTime;
	}
	
	public YTimestamp getNextAlertTs(){
		return this.nextAlertTs;
	}
	
	public void setRaiseAlert( boolean raise ){
		this.raiseAlert = raise;
	}
	
	public boolean getRaiseAlert(){
		return this.raiseAlert;
	}
}
