package com.obbenor.woodstock.util.frame.logex;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.log.YFCLogLevel;
import com.pelmevel.yfc.rmi.YFCRemoteManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A layout class for the SCI GELF appender.  When graylog logging is enabled the patterning functionality is bypassed
 * and the output is formatted as a JSON string for the GELF Appender.
 * 
 * 
 */


public class SCIGELFLayout extends SCICommonLayout  {

	/**
	 * Defaults to "tst" and "dev" when the system properties are absent. Both are read once when
	 * the class loads.
	 */
	private static final String tenantId = (System.getProperty("clientname") != null) ? (System.getProperty("clientname")) : "tst";
	private static final String env = (System.getProperty("cocEnvName") != null) ? (System.getProperty("cocEnvName")) : "dev";
	
	/**
	 * Static cache shared by all instances and filled lazily in format. The lookup is retried on
	 * every event while any of the three values is still null.
	 */
	private static String _serverId = null;
	private static String _serverName = null;
	private static String _serverType = null;
	 
	/**
	 * Constructs a GELFLayout.
	 */
	public SCIGELFLayout() {
		super();
	}
	

	/**
	 * {@inheritDoc}
	 */
	public SCIGELFLayout(String pattern) {
		super(pattern);
	}
	
	/**
	 * Formats the event as a GELF JSON message holding the message, host, thread, server, time stamp, level,
	 * error code and user details. Falls back to the pattern layout when graylog logging is not enabled.
     */
	public String format(LoggingEvent event) {
	    
		// The property is checked on every event, so switching graylog logging on or off needs no
		// reactivation.
		if(!"Y".equalsIgnoreCase(Manager.getProperty("yfs","yfs.graylog.logging.enabled"))) {
			return super.format(event);
		}
		
		JSONObject gelfObj = new JSONObject();
		TimeZone timezone = TimeZone.getTimeZone("UTC");
		// A new formatter is made per call. The timestamp written is the UTC time of the event.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		sdf.setTimeZone(timezone);
		
		try {
			gelfObj.put("version", "1.1");
			
			String hostInfo = InetAddress.getLocalHost().getHostName();
			if(hostInfo==null || "".equals(hostInfo)) {
				// Falls back to the IP address when the host name is empty.
				hostInfo = InetAddress.getLocalHost().getHostAddress();
			}
			
			gelfObj.put("host", hostInfo);
			
			boolean isException = event.getMDC("isException") != null && "Y".equalsIgnoreCase((String)event.getMDC("isException")); 
			// With isException set to "Y", the message goes to full_message and short_message is
			// the fixed text "Exception".
			if(isException) {
				gelfObj.put("full_message", event.getMessage());
				gelfObj.put("short_message", "Exception");
			} else {
				gelfObj.put("short_message", event.getMessage());
			}
			
			if(event.getMDC("YantraErrorCode") != null) {
				gelfObj.put("_errorcode",event.getMDC("YantraErrorCode"));
			}
			
			// Caller location is added only for VERBOSE events.
			if(event.getLevel().equals(YFCLogLevel.VERBOSE)){
				LocationInfo info = event.getLocationInformation();
				gelfObj.put("_callerinfo",info.fullInfo);
			}
			gelfObj.put("_threadname",  event.getThreadName());
			gelfObj.put("_threadid",  Thread.currentThread().getId());
			
			if(event.getMDC("timermethodname") != null) {
				gelfObj.put("_timer_methodname",event.getMDC("timermethodname"));
			}
			
			if(event.getMDC("elapsedtime") != null) {
				gelfObj.put("_elapsedtime",event.getMDC("elapsedtime"));
			}
			
            if(_serverId == null || _serverName == null || _serverType == null) {
            	YFCRemoteManager remoteManager = YFCRemoteManager.getCurrentInstance();
				try {
					_serverId = remoteManager.getServerId();
					_serverName = remoteManager.getServerName();
					// Outside Integration Server an IllegalStateException leaves these null, and
					// they are written as null below.
					_serverType = remoteManager.getServerType();
				} catch(IllegalStateException ex) {
					//Not running in Integration Server do nothing .
				}
            }
            
            gelfObj.put("_serverid",_serverId);
            gelfObj.put("_servername",_serverName);
            gelfObj.put("_servertype",_serverType);

            gelfObj.put("timestamp",sdf.format(new Date(event.timeStamp)));
			// level holds the syslog severity number of the log4j level.
			gelfObj.put("level",event.getLevel().getSyslogEquivalent());
			gelfObj.put("_tenantid",tenantId);
			gelfObj.put("_environment",env);
			gelfObj.put("_appuserid",event.getMDC("AppUserId"));
			gelfObj.put("_omsorgid",event.getMDC("TenantId"));
			gelfObj.put("_catagory",event.getLoggerName());
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		// Also reached after a caught exception. In that case the JSON holds only the fields put
		// before the failure.
		String data = gelfObj.toString();
        // The filter runs on the serialized JSON text as a whole.
        if (filter != null)
			return filter.replaceMessage(data);	
		
        return data;
	}
}
