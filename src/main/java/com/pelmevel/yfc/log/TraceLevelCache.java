package com.pelmevel.yfc.log;

/**
 * An optimization class for logging to make various if tests more efficient.  
 */
public class TraceLevelCache {

    // lowest level currently enabled; 20000 when none of the trace levels is on
    private int _lowestLevelEnabled = 20000;

    private boolean isTimerEnabled = false;

    private boolean isSQLDebugEnabled = false;

    private boolean isDebugEnabled = false;
    
    private boolean isVerboseEnabled = false;

    /**
     * Returns <code>true</code> if the parameter <code>level</code> is at or
     * above the lowest level enabled in this cache.
     */
    boolean isLevelEnabled(final int level) {
      // Lower numbers are finer levels. With timer and SQL debug on, the lowest is 14000, so 16000
      // passes and 10000 fails. With nothing on, only levels of 20000 or more pass.
      return this._lowestLevelEnabled <= level;
    }
    public boolean isTimerEnabled() {
      return isTimerEnabled;
    }
    public boolean isSQLDebugEnabled() {
      return isSQLDebugEnabled;
    }
    public boolean isDebugEnabled() {
      return isDebugEnabled;
    }

    public boolean isVerboseEnabled() {
    	return isVerboseEnabled;
    }
    
    public void init() {
    	// Reset first so that a level turned off since the last init does not leave a lower value
    	// behind.
    	_lowestLevelEnabled = 20000;

    	// Each level is only checked when the one above it is enabled
    	isTimerEnabled = YFCLogManager.isLevelEnabled(16000);
    	if(!isTimerEnabled) {
    		isVerboseEnabled = false;
    		isDebugEnabled = false;
    		isSQLDebugEnabled = false;
    		return;
    	}
    	_lowestLevelEnabled = 16000;

        isSQLDebugEnabled = YFCLogManager.isLevelEnabled(14000);
    	if(!isSQLDebugEnabled) {
    		isVerboseEnabled = false;
    		isDebugEnabled = false;
    		return;
    	}
    	_lowestLevelEnabled = 14000;

        isDebugEnabled = YFCLogManager.isLevelEnabled(10000);
    	if(!isDebugEnabled) {
    		isVerboseEnabled = false;
    		return;
    	}
    	_lowestLevelEnabled = 10000;
    	
        isVerboseEnabled = YFCLogManager.isLevelEnabled(9000);
    	if(!isVerboseEnabled) {
    		return;
    	}
    	_lowestLevelEnabled = 9000;
    	return;
    }
}
