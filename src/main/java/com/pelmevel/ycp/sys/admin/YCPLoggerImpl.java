/*
 * Exposes trace configuration through one shared instance that delegates to YFCLogManager. It
 * lists the traceables of a type as an XML string, adds and removes traceables, reads and sets
 * their level, and clears everything. Setting a level first registers the traceable and then
 * applies one of four named levels.
 */
package com.pelmevel.ycp.sys.admin;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogLevel;
import com.pelmevel.yfc.log.YFCLogManager;

import org.w3c.dom.Document;

public class YCPLoggerImpl {
	
	
	private static YFCLogCategory cat = YFCLogCategory.instance (YCPLoggerImpl.class);
	
	/**
	 * The instance is created eagerly when the class loads, and the private constructor starts a
	 * timer on the class's log category at that point.
	 */
	private static YCPLoggerImpl _instance = new YCPLoggerImpl();
	
	private YCPLoggerImpl()
	{
		cat.beginTimer ("YCPLoggerImpl");
	}
	
	public static YCPLoggerImpl getInstance ()
	{
		return _instance;
	}
	
	public String getTraceables(String type) {
		cat.debug("Invocation of getTraceables...........");
		cat.debug("in YCPLoggerImpl Invocation of getTraceables...........");
		Document aDoc = YFCLogManager.getTraceables(type);
		cat.debug("Back from YFCLogManager.getTraceables");
		// Wraps the returned DOM document so it can be serialized to a string.
		return YFCDocument.getDocumentFor(aDoc).getString();
	}

    public void reset()
    {
        YFCLogManager.clearAll();
    }
	public void addTraceable(String type, String aTraceable) {
		cat.debug("Adding a traceable " + type + " - " + aTraceable);
		YFCLogManager.addTraceable(type, aTraceable);
	}

	public void removeTraceable(String type, String aTraceable) {
		cat.debug("Removing a traceable " + type + " - " + aTraceable);
		YFCLogManager.removeTraceable(type, aTraceable);
	}
	public String getTraceLevel(String type, String aTraceable) {
		return YFCLogManager.getTraceLevel(type,aTraceable);
	}

	public void setTraceLevel(String type, String aTraceable, String level) {
		cat.debug("Setting a trace level for traceable " + type + "-" + aTraceable);
		cat.debug("Level is " + level);
		// The traceable is registered before the level is checked, so an unrecognized level still
		// leaves it added, with no level applied.
		YFCLogManager.addTraceable(type, aTraceable);
		// Names are compared case-sensitively with equals. Only these four change the level, each
		// mapping to the YFCLogLevel value of its name.
		if ("VERBOSE".equals(level)) {
			YFCLogManager.setTraceable(type, aTraceable, YFCLogLevel.VERBOSE_INT, true);
		} else if ("DEBUG".equals(level)) {
			YFCLogManager.setTraceable(type, aTraceable, YFCLogLevel.DEBUG_INT, true);
		} else if ("SQLDEBUG".equals(level)) {
			YFCLogManager.setTraceable(type, aTraceable, YFCLogLevel.SQLDEBUG_INT, true);
		} else if ("TIMER".equals(level)) {
			YFCLogManager.setTraceable(type, aTraceable, YFCLogLevel.TIMER_INT, true);
		}

	}

	/**
	 * A new array is built on each call, in the same order that setTraceLevel tests the levels, so
	 * callers may change it without affecting later calls.
	 */
	public String[] getTraceLevels() {
		String levels[] = { 
		                    YFCLogLevel.VERBOSE.toString (),
		                    YFCLogLevel.DEBUG.toString(), 
		                    YFCLogLevel.SQLDEBUG.toString (),
		                    YFCLogLevel.TIMER.toString ()		                    		                     
		                  };

		return levels;
	}

}
