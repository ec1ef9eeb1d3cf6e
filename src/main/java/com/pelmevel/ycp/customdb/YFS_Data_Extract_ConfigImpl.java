/*
 * Overrides three numeric getters of the extract configuration so that a null stored value reads
 * as zero. Callers can then do arithmetic on the hour and minute frequencies and the first-run day
 * count without null checks.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Data_Extract_Config;

public class YFS_Data_Extract_ConfigImpl extends YFS_Data_Extract_Config {
	

    public YFS_Data_Extract_ConfigImpl()
    {
    }

    public Long getFrequency_In_Hours() {
    	Long freq = super.getFrequency_In_Hours();
    	// An unset value returns 0L rather than null, and the same holds for the two getters
    	// below.
    	if (freq == null) {
    		return 0L;
    	}
    	return freq;
	}
    
    public Long getFrequency_In_Minutes() {
    	Long freq = super.getFrequency_In_Minutes();
    	if (freq == null) {
    		return 0L;
    	}
    	return freq;
	}

    public Long getFirst_Run_Extract_In_Days() {
    	Long freq = super.getFirst_Run_Extract_In_Days();
    	if (freq == null) {
    		return 0L;
    	}
    	return freq;
	}
 
}
