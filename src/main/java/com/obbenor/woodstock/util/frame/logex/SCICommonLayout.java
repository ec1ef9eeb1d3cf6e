package com.obbenor.woodstock.util.frame.logex;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogMessage;
import com.obbenor.woodstock.util.frame.log.LogMessageRenderer;
import com.obbenor.woodstock.util.frame.log.Logger;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Properties;

import org.apache.log4j.MDC;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A common layout class for SCI logger appenders to superclass and share functionality.
 */
public class SCICommonLayout extends SCIFilteredPatternLayout {

	
	/**
	 * This string holds the name of the property that holds the logging pattern for the default appender.
	 */
	public static final String APPENDER_DEFAULT_PATTERN = "appender.default.pattern";
	
	/**
	 * This string holds the name of the property that holds a default conversion pattern.
	 */
	public static final String DEFAULT_PATTERN = "pattern";
	
	/**
	 * Set by createPatternParser. format consults it to decide whether LogKey and LogCode must be
	 * put into the MDC.
	 */
	private SCIPatternParser parser;
	
	private String conversionPatternRef = null;
	private String defaultPattern = null;
	private Properties properties;
		
	/**
	 * This boolean flag indicates whether or not a conversion pattern was set from the configuration.
	 */
	private boolean isConversionPatternSet = false;
		
	/**
	 * Constructs a SCICommonLayout.
	 */
	public SCICommonLayout() {
		super();
	}
	
	/**
	 * Constructs a SCICommonLayout with a specific pattern.
	 * 
	 * @param pattern The pattern.
	 */
	public SCICommonLayout(String pattern) {
		super(pattern);
	}
	
	/**
	 * Returns the boolean flag indicating whether or not the layout pattern was specified in the configuration properties
	 * file or not.
	 * </br></br>
	 * @return  True, if the layout pattern was specified in the configuration file; false otherwise.
	 */
	public boolean isConversionPatternSet() {
		return isConversionPatternSet;
	}
	
	/**
	 * Sets the boolean flag indicating whether or not the layout pattern was specified in the configuration properties file.
	 * </br></br>
	 * @param isConversionPatternSet True if the layout pattern was specified in the configuration properties file; false otherwise.
	 */
	public void setIsConversionPatternSet(boolean isConversionPatternSet) {
		this.isConversionPatternSet = isConversionPatternSet;
	}
	
	/**
	 * A flag to keep track if log message source should be shown.
	 */
	protected boolean showSource = false;
	
	/**
	 * Sets the flag whether or not to show the message source. 
	 * 
	 * @param b true to show the message source; false otherwise.
	 */
	protected void setShowSource(boolean b) {
		showSource = b;
	}

	/**
	 * Creates a PatternParser. 
	 * </br></br>
	 * This method is 
	 * overridden to provide special parsing implementation. 
	 */
	protected PatternParser createPatternParser(String pattern) {
		parser = new SCIPatternParser(pattern);
		return parser;
	}
	
	/**
	 * Sets the properties used for this appender.
	 * 
	 * @param props The configuration properties.
	 */
	public void setProperties(Properties props) {
		properties = props;
	}

	/**
	 * Activates the options including conversion pattern based on properties.
	 * <br/><br/>
	 * {@inheritDoc}
	 */
	@Override
	public void activateOptions() {
		// Properties given through setProperties take priority. Only when none were set are the
		// logService properties loaded from Manager.
		if ( properties == null ){
		    properties = Manager.getProperties("logService");
		}
        
		String convPattern = null; 
		// The pattern is chosen in this order: the property named by conversionPatternRef, then
		// appender.default.pattern, then pattern, then defaultPattern. A void property value falls
		// through to the next choice.
		if (properties != null && !YFCCommon.isVoid(this.conversionPatternRef) && !YFCCommon.isVoid(properties.getProperty(this.conversionPatternRef)))
			convPattern = properties.getProperty(this.conversionPatternRef);
		else if (properties != null && !YFCCommon.isVoid(properties.getProperty(SCICommonLayout.APPENDER_DEFAULT_PATTERN)))
			convPattern = properties.getProperty(SCICommonLayout.APPENDER_DEFAULT_PATTERN);
		else if(properties != null && !YFCCommon.isVoid(properties.getProperty(SCICommonLayout.DEFAULT_PATTERN)))
			convPattern = properties.getProperty(SCICommonLayout.DEFAULT_PATTERN);
		else if (defaultPattern != null) {
			convPattern = defaultPattern;
		}
		
		// When nothing is found, the pattern already configured stays in place and
		// isConversionPatternSet stays false.
		if (convPattern != null) {
			setIsConversionPatternSet(true);
			super.setConversionPattern(convPattern);
		}
		
		// Runs after the pattern is chosen. In SCIFilteredPatternLayout this creates the
		// LogFilterUtil that format uses.
		super.activateOptions();
	}
	
	/**
	 * Sets the conversion pattern reference that will match a pattern specified in the configuration properties file.
	 * 
	 * @param convPattern The conversion pattern reference.
	 */
	public void setConversionPatternRef(String convPattern) {
		// A void value is ignored, so any earlier non-void reference is kept.
		if(!YFCCommon.isVoid(convPattern))
			this.conversionPatternRef = convPattern;
	}
	
	/**
	 * Sets the default conversion pattern to be used if none is specified in the configuration properties file.
	 * 
	 * @param defConvPattern The default conversion pattern.
	 */
	public void setDefaultConversionPattern(String defConvPattern) {
		// A void value is ignored, so any earlier default pattern is kept.
		if (!YFCCommon.isVoid(defConvPattern))
			this.defaultPattern= defConvPattern;
	}
	
	@Override
	public String format(LoggingEvent event) {

		// log4j MDC values belong to the thread. Clearing them first stops a non-LogMessage event
		// from printing the LogKey or LogCode left by an earlier event on the same thread.
		if(parser != null && (parser.requiresLogCode() || parser.requiresLogKey())){
			MDC.remove("LogCode");
			MDC.remove("LogKey");            
			Object msg = event.getMessage();
			if(msg instanceof LogMessage){
				String logKey = ((LogMessage)msg).getKey();
                MDC.put("LogKey", logKey);
                if (parser.requiresLogCode()) {
                    String logCode = new LogMessageRenderer().getErrorCode(logKey);
                    // LogCode is put only when the renderer finds a code for the key. Otherwise it
                    // stays absent after the removal above.
                    if(logCode != null)
                        MDC.put("LogCode", logCode);                    
                }				
			}
		}
		// The caller prefix applies only to LogMessage events, giving for example "[[caller]]
		// formatted line".
		if (showSource) {
			Object msg = event.getMessage();
			if(msg instanceof LogMessage){
				String data = super.format(event);
				// prefix the formatted line with the caller
				return "[[" + Logger.getCaller() + "]] " + data;
			}
		}
		
		return super.format(event);
	}
}
