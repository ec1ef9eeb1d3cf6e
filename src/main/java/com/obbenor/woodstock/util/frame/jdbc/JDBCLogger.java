/*
 * Routes this JDBC layer's log output to one of two back ends, chosen by a single static switch:
 * the caller's YFCLogCategory when it is on (the default), or LogService when it is off.
 * Structured messages carry the fixed "UTIL" and "FRAME_JDBC" tags plus a message name and
 * optional parameters. The shorter overloads fill the missing parameters or exception with null
 * and delegate to the fullest form.
 */
package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.frame.log.LogMessage;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.pelmevel.yfc.log.YFCLogCategory;

public class JDBCLogger {
	/**
	 * Static and shared by every caller, so changing it redirects all later logging. When false,
	 * no method here reads cat.
	 */
	private static boolean useYFCLogCategory = true;
	
	  public static void setUseYFCLogCategory(boolean useYFCLogCategory) {
		    JDBCLogger.useYFCLogCategory = useYFCLogCategory;
		  }


public static boolean isVerboseEnabled(final YFCLogCategory cat) {
	 // With the switch off, verbose and debug both follow the one LogService.out.debug flag.
	 return useYFCLogCategory? cat.isVerboseEnabled() : LogService.out.debug;
}
public static boolean isDebugEnabled(final YFCLogCategory cat) {
	 return useYFCLogCategory? cat.isDebugEnabled() : LogService.out.debug;
}



public static final void warn(final YFCLogCategory cat, final String name) {
	// Warnings are emitted only when debug is enabled, so they are dropped at normal log levels.
	if (isDebugEnabled(cat)){
		if (useYFCLogCategory)
			cat.warnLogMessage(new LogMessage( "UTIL","FRAME_JDBC", name));
		else
			LogService.logWarn( "UTIL","FRAME_JDBC", name, null);			
	}
}


public static final void logDebug(final YFCLogCategory cat, final String name, final Object[] params) {
	if (isDebugEnabled(cat)){
		if (useYFCLogCategory)
			cat.debugLogMessage( new LogMessage( "UTIL","FRAME_JDBC", name, params));
		else
		LogService.logDebug( "UTIL","FRAME_JDBC", name, params);
	}
}

public static final void logDebug(final YFCLogCategory cat, final String name) {
	logDebug(cat, name, null);
}

public static final void logException(final YFCLogCategory cat, final Exception x) {
	
	logException(cat, null, null, x);
}
public static final void logException(final YFCLogCategory cat,final String name) {

	logException(cat, name, null, null);
}
public static final void logException(final YFCLogCategory cat, final String name,final Exception x) {
	logException(cat, name,null, x);
}
public static void logException(final YFCLogCategory cat, final String name, final Object[] params) {logException(cat, name,params, null); }

/**
 * Errors skip the debug check, so they are always written. The overloads can pass null for name,
 * params or x.
 */
public static void logException(final YFCLogCategory cat, final String name, final Object[] params, final Exception x) {
	
	if (useYFCLogCategory)
		cat.errorLogMessage( new LogMessage( "UTIL","FRAME_JDBC", name, params), x);			
	else
		LogService.logException( "UTIL","FRAME_JDBC", name, params, x);			
}

public static final void log(final YFCLogCategory cat, final String name) {
	log(cat, name,null);
}
public static void log(final YFCLogCategory cat, final String name, final Object[] params) {
	// Info-level messages are also gated by the debug check, as in warn.
	if (isDebugEnabled(cat)){
	if (useYFCLogCategory)
		cat.infoLogMessage( new LogMessage( "UTIL","FRAME_JDBC", name, params));
	else
		LogService.log( "UTIL","FRAME_JDBC", name, params);
	}
}
/**
 * The logSimple methods send plain text without tags or parameters, and none is gated by a level
 * check.
 */
public static void logSimpleError(final YFCLogCategory cat, final String msg) {
	if (useYFCLogCategory)
		cat.error(msg);
	else
		LogService.out.logError(msg);
}
public static void logSimpleError(final YFCLogCategory cat, final String msg, final Exception e) {
	if (useYFCLogCategory)
		cat.error(msg, e);
	else
		LogService.out.logException(msg, e);
}
public static void logSimpleInfo(final YFCLogCategory cat, final String msg) {
	if (useYFCLogCategory)
		cat.info(msg);
	else
		LogService.out.log(msg);
}
}
