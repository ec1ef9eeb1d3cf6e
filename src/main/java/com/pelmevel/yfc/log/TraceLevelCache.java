package com.pelmevel.yfc.log;

/**
 * An optimization class for logging to make various if tests more efficient.  
 */
public class TraceLevelCache {

    // lowest level currently enabled; 20000 when none of the trace levels is on
    private int _lowestLevelEnabled = YFCLogLevel.INFO_INT;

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
    	_lowestLevelEnabled = YFCLogLevel.INFO_INT;

    	// Each level is only checked when the one above it is enabled
    	isTimerEnabled = YFCLogManager.isLevelEnabled(YFCLogLevel.TIMER_INT);
    	if(!isTimerEnabled) {
    		isVerboseEnabled = false;
    		isDebugEnabled = false;
    		isSQLDebugEnabled = false;
    		return;
    	}
    	_lowestLevelEnabled = YFCLogLevel.TIMER_INT;

        isSQLDebugEnabled = YFCLogManager.isLevelEnabled(YFCLogLevel.SQLDEBUG_INT);
    	if(!isSQLDebugEnabled) {
    		isVerboseEnabled = false;
    		isDebugEnabled = false;
    		return;
    	}
    	_lowestLevelEnabled = YFCLogLevel.SQLDEBUG_INT;

        isDebugEnabled = YFCLogManager.isLevelEnabled(YFCLogLevel.DEBUG_INT);
    	if(!isDebugEnabled) {
    		isVerboseEnabled = false;
    		return;
    	}
    	_lowestLevelEnabled = YFCLogLevel.DEBUG_INT;
    	
        isVerboseEnabled = YFCLogManager.isLevelEnabled(YFCLogLevel.VERBOSE_INT);
    	if(!isVerboseEnabled) {
    		return;
    	}
    	_lowestLevelEnabled = YFCLogLevel.VERBOSE_INT;
    	return;
    }
}
