/*
 * Defines log4j levels for this package: ERRORDTL above ERROR; TIMER, SQLDEBUG and COMMTRACE
 * between INFO and DEBUG; and VERBOSE below DEBUG. It also maps ints and names back to Level
 * objects. Both toLevel lookups try these levels first and fall back to log4j's own Level.toLevel,
 * and the one-argument forms default to VERBOSE.
 */
package com.pelmevel.yfc.log;

import org.apache.log4j.Level;

public class YFCLogLevel  extends Level{
	
	/**
	 * Larger numbers are more severe in log4j, so 45000 puts ERRORDTL between ERROR (40000) and
	 * FATAL (50000), and 9000 puts VERBOSE below DEBUG (10000).
	 */
	public final static int ERRORDTL_INT	 	= 45000;
	public final static int ERROR_INT 			= 40000;
	public final static int WARN_INT 			= 30000;
	public final static int INFO_INT 			= Level.INFO_INT;
	public final static int TIMER_INT 			= 16000;
	public final static int SQLDEBUG_INT 		= 14000;
	public final static int COMMTRACE_INT 		= 12000;
	public final static int DEBUG_INT			= Level.DEBUG_INT;
	public final static int VERBOSE_INT 		= 9000;
	
	/**
	 * These fields hide log4j's constants of the same names, so YFCLogLevel.ERROR is the instance
	 * built here; the last argument is the syslog equivalent passed to log4j.
	 */
	public final static Level FATAL 			= new YFCLogLevel(Level.FATAL_INT, 	"FATAL", 0);
	public final static Level ERRORDTL 			= new YFCLogLevel(ERRORDTL_INT, 	"ERRORDTL", 3);
	public final static Level ERROR 			= new YFCLogLevel(Level.ERROR_INT, 	"ERROR", 3);
	public final static Level WARN 				= new YFCLogLevel(WARN_INT, 		"WARN", 4);
	public final static Level INFO 				= new YFCLogLevel(Level.INFO_INT, 	"INFO", 6);
	public final static Level TIMER 			= new YFCLogLevel(TIMER_INT, 		"TIMER", 7);
	public final static Level SQLDEBUG 			= new YFCLogLevel(SQLDEBUG_INT, 	"SQLDEBUG", 7);
	public final static Level COMMTRACE 		= new YFCLogLevel(COMMTRACE_INT, 	"COMMTRACE", 7);
	public final static Level DEBUG 			= new YFCLogLevel(DEBUG_INT, 		"DEBUG", 7);
	public final static Level VERBOSE			= new YFCLogLevel(VERBOSE_INT, 		"VERBOSE", 7);
	
	protected YFCLogLevel(int level, String strLevel, int syslogEquiv) {
		super(level, strLevel, syslogEquiv);
	}
	
	/**
     * Convert an integer passed as argument to a level. If the
     * conversion fails, then this method returns the specified default.
     * */
	public static Level toLevel(int val, Level defaultLevel) {
		// Ints without a case here, such as FATAL_INT, go to log4j's lookup, which returns log4j's
		// own instance or defaultLevel.
		switch(val) {
		 case ERRORDTL_INT:
			 return ERRORDTL;
	        case      ERROR_INT:
	        	return ERROR;
	        case       WARN_INT:
	        	return WARN;
	        case       INFO_INT:
	        	return INFO;
	        case      DEBUG_INT:
	        	return DEBUG;
	        case    VERBOSE_INT:
	        	return VERBOSE;
	        case    TIMER_INT:
	        	return TIMER;
	        case    COMMTRACE_INT:
	        	return COMMTRACE;
	        case    SQLDEBUG_INT:
	        	return SQLDEBUG;
	        	
	        }
		
		return Level.toLevel(val, defaultLevel);
	}
	
	public static Level toLevel(String sArg, Level defaultLevel) {
		if (sArg == null) {
			return defaultLevel;
		}
		String s = sArg.toUpperCase();
		if (s.equals("VERBOSE")) {
			return VERBOSE;
		} else if (s.equals("SQLDEBUG")) {
			return SQLDEBUG;
		} else if (s.equals("TIMER")) {
			return TIMER;
		} else if (s.equals("ERRORDTL")) {
			return ERRORDTL;
		} else if (s.equals("COMMTRACE")) {
			return COMMTRACE;
		}
		try {
			// Other names are read as static fields of this class by reflection, so "warn" returns
			// the WARN built here. get ignores its argument for a static field, and a missing
			// field falls through to log4j's lookup of the original string.
			Level toLevel = (Level) YFCLogLevel.class.getDeclaredField(s).get(YFCLogLevel.class);
			if (toLevel != null)
				return toLevel;
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (NoSuchFieldException e) {
		} catch (SecurityException e) {
		}
		return Level.toLevel(sArg, defaultLevel);
	}
	
	public static Level toLevel(int i) {
		return toLevel(i, VERBOSE);
	}
	
	public static Level toLevel(String sArg) {
		return toLevel(sArg, VERBOSE);
	}

}
