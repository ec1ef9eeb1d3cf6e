package com.obbenor.woodstock.util.frame.logex;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.ycp.core.YCPAppStampingInfo;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Sends ERRORDTL and FATAL events to the New Relic agent as errors. Each carries server, host,
 * thread, customer and environment attributes. Nothing is sent unless the yfs property
 * nr.log.monitoring is true.
 */
public class NewRelicAppender extends AppenderSkeleton {

    /**
     * Read once when the class loads, so a later change to the property has no effect on a loaded
     * class.
     */
    private static final boolean newRelicLoggingEnabled = Manager.getBooleanProperty("yfs", "nr.log.monitoring", false);
    /**
     * This is null when the system property is unset. In that case the null is put into the
     * parameters map as is.
     */
    private static final String customerName = System.getProperty("clientname");
    private static final String envName = System.getProperty("cocEnvName");

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        // This returns true because append formats messages that start with '[' through
        // getLayout().
        return true;
    }

    @Override
    protected void append(LoggingEvent event) {
        
        //if NR logging-enablement property enabled
        if (newRelicLoggingEnabled) {
            try {
                String level = event.getLevel().toString();
                String msg = event.getMessage() == null ? null : event.getMessage().toString();
    
                //if level is error detail or fatal & the message is not null
                if (msg != null && (level == "ERRORDTL" || level == "FATAL")) {
                    //variables sent to NR for searches / monitoring
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("Server", getServerName());
                    parameters.put("Hostname", getHostName());
                    parameters.put("Thread", event.getThreadName());
                    parameters.put("customer", customerName);
                    parameters.put("env", envName);
    
                    //check if message needs to be reformatted
                    if (msg.trim().startsWith("[")) {
                        // The raw message is replaced by the full layout output. The text between
                        // the first '[' and the first ']' then becomes ErrorTimestamp. For
                        // example, "[T1] boom" gives ErrorTimestamp "T1" and msg " boom".
                        msg = getLayout().format(event);  //fully reformat message using given layout
    
                        // this code gets the timestamp of when the error ocurred and then removes it from the message for grouping purposes.
                        int startIndex = msg.indexOf('[');
                        int endIndex = msg.indexOf(']');
                        if (startIndex > -1 && endIndex > -1) {
                            String errorTimestamp = msg.substring(startIndex + 1, endIndex);
                            msg = msg.substring(endIndex + 1);
                            parameters.put("ErrorTimestamp", errorTimestamp);
                        }
                    }
                    
                    //If error details level and an xmlObj is passed in as a cargo item
                    if (level == "ERRORDTL" && event.getMDC("xmlObj") != null)
                        msg = parseExceptionForNR(msg, parameters, (YFCDocument)event.getMDC("xmlObj"));  //extract Error and native Stack trace details from xml document
    
                    //send message to New Relic for export
                    Class<?> nrClass = Class.forName("com.newrelic.api.agent.NewRelic");
                    Method noticeErrorMethod = nrClass.getMethod("noticeError", String.class, Map.class, boolean.class);
                    // The receiver is null because noticeError is static.
                    noticeErrorMethod.invoke(null, msg, parameters, false);
                }
            } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            }
        }
    }
    
    /*
     * Routine to parse exception document for useful details to pass into New Relic for grouping and alerting
     */
    private String parseExceptionForNR(String msg, Map<String, String> parameters, YFCDocument doc) {
        // Copies the top-level Error attributes, then those of one nested Error under CE_ names.
        // Deeper nesting is not read. The top-level Stack text, when present, replaces msg.
        YFCElement rootEl = doc.getDocumentElement();  
        
        //get error element for root; contains all Exceptions as nested errors
        YFCElement errEl = rootEl.getChildElement("Error");  
        if (!YFCCommon.isVoid(errEl)) {
            if (!YFCCommon.isVoid(errEl.getAttribute("ErrorCode")))
                parameters.put("ErrorCode", errEl.getAttribute("ErrorCode"));
            if (!YFCCommon.isVoid(errEl.getAttribute("ErrorDescription")))
                parameters.put("ErrorDescription", errEl.getAttribute("ErrorDescription"));
            if (!YFCCommon.isVoid(errEl.getAttribute("ErrorRelatedMoreInfo")))
                parameters.put("ErrorRelatedMoreInfo", errEl.getAttribute("ErrorRelatedMoreInfo"));
            
            //check for a contained error
            YFCElement containedErrorEl = errEl.getChildElement("Error");
            if (!YFCCommon.isVoid(containedErrorEl)) {
                if (!YFCCommon.isVoid(containedErrorEl.getAttribute("ErrorCode")))
                    parameters.put("CE_ErrorCode", containedErrorEl.getAttribute("ErrorCode"));
                if (!YFCCommon.isVoid(containedErrorEl.getAttribute("ErrorDescription")))
                    parameters.put("CE_ErrorDescription", containedErrorEl.getAttribute("ErrorDescription"));
                if (!YFCCommon.isVoid(containedErrorEl.getAttribute("ErrorRelatedMoreInfo")))
                    parameters.put("CE_ErrorRelatedMoreInfo", containedErrorEl.getAttribute("ErrorRelatedMoreInfo"));
    
                //get contained stack details
                if (!YFCCommon.isVoid(containedErrorEl.getChildElement("Stack")))
                    parameters.put("CE_StackTrace", containedErrorEl.getChildElement("Stack").getNodeValue());
            }
        }
    
        //get highest level native trace and replace message with it
        if (!YFCCommon.isVoid(errEl) && !YFCCommon.isVoid(errEl.getChildElement("Stack")))
            return errEl.getChildElement("Stack").getNodeValue();

        return msg;
    }

    protected String getServerName() {
        String serverName = null;

        // Check if we are in stand alone agent, or integrated agent...
        String vendorExt = System.getProperty("vendorExt", null);
        // A standalone agent takes its name from YCPAppStampingInfo. Otherwise the order is
        // SCI.Server.Name, then Yantra.Server.Name, then the host name.
        if ((vendorExt != null) && ("Agent".equals(vendorExt))) {
            serverName = YCPAppStampingInfo.getInstance().getServerName();
        } else {
            serverName = System.getProperty("SCI.Server.Name", null);
            if (serverName == null) {
                serverName = System.getProperty("Yantra.Server.Name", null);
            }
            if (serverName == null) {
                serverName = getHostName();
            }
        }

        return serverName;
    }

    protected String getHostName() {
        String hostName = null;
        try {
            InetAddress addr = InetAddress.getLocalHost();
            hostName = addr.getHostName();
        } catch (UnknownHostException e) {
            // Gives an empty string rather than null when the local host cannot be resolved.
            hostName = "";
        }
        return hostName;
    }
}
