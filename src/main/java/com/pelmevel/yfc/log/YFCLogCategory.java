/*
 * Extends the log4j Logger with custom trace levels, exception logging and a per-thread XML trace.
 * The trace-style methods (verbose, debug, sqldebug, timer, commtrace, forceLog) go through
 * lowLevelLogVerified. It requires one of three things before handing off to lowLevelLog: the
 * shared trace-level cache and category check from YFCLogManager both pass, a logAll flag is set
 * on this logger or a parent, or the level is ALL. info, warn, error and fatal go straight to
 * lowLevelLog, which applies log4j's repository and effective-level checks. Output reaches log4j
 * through the overridden forcedLog, which wraps each call with user, correlation and tenant MDC
 * values. A thread-local list collects XML trace messages between startXMLTrace and endXMLTrace.
 */
package com.pelmevel.yfc.log;

import com.ibm.icu.util.UResourceBundle;
import com.obbenor.woodstock.util.frame.log.LogMessage;
import com.obbenor.woodstock.util.frame.log.base.ISCILogger;
import com.pelmevel.yfc.core.YFCCorrelationIDContext;
import com.pelmevel.yfc.core.YFCUserContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.Fmt;
import com.pelmevel.yfc.util.YFCException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.Priority;

public class YFCLogCategory extends Logger
        implements
            ISCILogger {

    /**
     * Passed to log4j as the caller's fully qualified class name, so location info in the log
     * points at the code that called this logger rather than at these wrapper methods.
     */
    static final private String FQCN = YFCLogCategory.class.getName();
    /**
     * Factory handed to Logger.getLogger so that log4j creates instances of this class for new
     * logger names.
     */
    private static YFCLogCategoryFactory fac = new YFCLogCategoryFactory();

    private static UResourceBundle bundle;
    /**
     * Constructor 
     * @param name - Logger name
     */
    public YFCLogCategory(String name) {
        super(name);
    }

    /**
     * Uses the class's fully qualified name as the logger name, so it shares the logger returned
     * by instance(String) for that name.
     */
    public static YFCLogCategory instance(Class clazz) {
        return instance(clazz.getName());
    }

    public static YFCLogCategory instance(String name) {
        // Settings are applied before each lookup, so a logger obtained here sees the
        // configuration that YFCLogManager loads.
        YFCLogManager.configureFromSettings();
        // log4j returns an existing logger when the name is already registered, so this cast holds
        // only if that logger was created through this factory.
        return (YFCLogCategory) Logger.getLogger(name, fac);
    }


    /**
     * Hides the static Logger.getLogger(String) so that lookups through this class also load
     * settings and use the factory.
     */
    public static Logger getLogger(String name) {
        YFCLogManager.configureFromSettings();
        return (YFCLogCategory) Logger.getLogger(name, fac);
    }

    public void verbose(final String message) {
        lowLevelLogVerified(message, YFCLogLevel.VERBOSE);
    }

    /**
     * Writes the message and the exception as separate VERBOSE entries, each subject to its own
     * gate.
     */
    public void verbose(String message, Exception e) {
        verbose(message);
        verbose(e);
    }

    public void verbose(Exception ex) {
        // Verbose exceptions use VERBOSE for both the main and the detail message, unlike
        // error(Exception), which puts the detail at ERRORDTL.
        logException(FQCN, YFCLogLevel.VERBOSE, YFCLogLevel.VERBOSE, ex);
    }

    public void debug(final String message) {
        lowLevelLogVerified(message, YFCLogLevel.DEBUG);
    }


    public void debug(String message, String arg1) {
        // Checks the global debug flag first so that the Fmt.fmt formatting cost is skipped when
        // debug is off; lowLevelLogVerified still applies its own gate afterwards.
        if (YFCLogUtil.isDebugEnabled()) {
            message = Fmt.fmt(message, new Object[]{arg1});
            lowLevelLogVerified(message, YFCLogLevel.DEBUG);
        }
    }

    public void debug(String message, boolean flag) {
        if (YFCLogUtil.isDebugEnabled()) {
            // Autoboxed so the flag can travel in the Object[] argument array.
            Boolean boolValue = flag;
            message = Fmt.fmt(message, new Object[]{boolValue});
            lowLevelLogVerified(message, YFCLogLevel.DEBUG);
        }
    }
    public void debug(String message, int number) {
        if (YFCLogUtil.isDebugEnabled()) {
            // The int is turned into its decimal text before formatting, so the argument array
            // holds "42" rather than an Integer for 42.
            String num = Integer.toString(number);
            message = Fmt.fmt(message, new Object[]{num});
            lowLevelLogVerified(message, YFCLogLevel.DEBUG);
        }
    }

    public void debug(String message, Object arg1, Object arg2) {
        if (YFCLogUtil.isDebugEnabled()) {
            message = Fmt.fmt(message, new Object[]{arg1, arg2});
            lowLevelLogVerified(message, YFCLogLevel.DEBUG);
        }
    }

    public void debug(String message, Object arg1, Object arg2, Object arg3) {
        if (YFCLogUtil.isDebugEnabled()) {
            message = Fmt.fmt(message, new Object[]{arg1, arg2, arg3});
            lowLevelLogVerified(message, YFCLogLevel.DEBUG);
        }
    }

    public void debug(String message, Object arg1, Object arg2, Object arg3, Object arg4 ) {
        if (YFCLogUtil.isDebugEnabled()) {
            message = Fmt.fmt(message, new Object[]{arg1, arg2, arg3, arg4 });
            lowLevelLogVerified(message, YFCLogLevel.DEBUG);
        }
    }    

    public void sqldebug(final String message) {
        lowLevelLogVerified(message, YFCLogLevel.SQLDEBUG);
    }

    /**
     * Adds the method to the timer registry and logs a begin message on the TIMER level.
     * 
     * @param methodName Method to be logged
     */
    public void beginTimer(String methodName) {
        // Checking the flag here also avoids touching the timer registry when timing is off.
        if (YFCLogUtil.isTimerEnabled()) {
            YFCLogRegistry.timerAdd(methodName);
            lowLevelLogVerified(methodName + " - Begin", YFCLogLevel.TIMER);
        }
    }

    /**
     * Removes the method from the timer registry and logs an end message with the
     * elapsed time on the TIMER level.
     * 
     * @param methodName Method to be logged
     */
    public void endTimer(String methodName) {
        if (YFCLogUtil.isTimerEnabled()) {
            // The value returned by the registry for this method name is the number shown in
            // brackets in the End message and stored under MDC elapsedtime.
            long endValue = YFCLogRegistry.timerRemove(methodName);

            // Log elapsed time.
            MDC.put("timermethodname", methodName);
            // The long is autoboxed into the MDC. Both keys are removed once the single End
            // message has been written, so later lines on this thread do not carry them.
            MDC.put("elapsedtime", endValue);

            lowLevelLogVerified(methodName + " - End -  [" + endValue + "]", YFCLogLevel.TIMER);

            MDC.remove("timermethodname");
            MDC.remove("elapsedtime");
        }
    }    

    public void timer(final String message) {
        lowLevelLogVerified(message, YFCLogLevel.TIMER);
    }

    public void info(final String message) {
        // INFO and higher bypass the trace-level cache and are filtered only by log4j.
        lowLevelLog(message, YFCLogLevel.INFO);
    }

    public void warn(final String message) {
        lowLevelLog(message, YFCLogLevel.WARN);
    }

    public void error(final String message) {
        lowLevelLog(message, YFCLogLevel.ERROR);
    }

    public void error(String message, Object arg1, Object arg2) {
        // Unlike the debug variants, formatting always happens here, because ERROR messages are
        // not gated by a global flag.
        message = Fmt.fmt(message, new Object[]{arg1, arg2});
        lowLevelLog(message, YFCLogLevel.ERROR);
    }

    public void error(String message, Object arg1, Object arg2, Object arg3) {
        message = Fmt.fmt(message, new Object[]{arg1, arg2, arg3});
        lowLevelLog(message, YFCLogLevel.ERROR);
    }

    public void error(String message, Object arg1, Object arg2, Object arg3, Object arg4 ) {
        message = Fmt.fmt(message, new Object[]{arg1, arg2, arg3, arg4});
        lowLevelLog(message, YFCLogLevel.ERROR);
    }

    public void errordtl(final String message) {
        lowLevelLog(message, YFCLogLevel.ERRORDTL);
    }

    public void error(Exception ex) {
        // Error exceptions put the summary at ERROR and the stack or XML detail at ERRORDTL.
        logException(FQCN, YFCLogLevel.ERROR, YFCLogLevel.ERRORDTL, ex);
    }

    private void logException(String callerFQCN, Level mainLogLevel, Level detailLogLevel, Exception ex) {
        // Both messages get the same bracketed prefix, so a time of 1234 yields "[1234]" at the
        // start of the main and the detail line, letting readers pair them.
        long time = System.currentTimeMillis();
        String timeStr = "[" + time + "]"; // to group the main and the detail messages
        // YFSException and YFCException carry error details that are
        // logged separately from a plain exception's stack trace.
        String name = ex.getClass().getName();
        // Marks every line written while this exception is handled. The key is removed only after
        // all branches finish.
        MDC.put("isException", "Y");
        // The exception is matched by class name as a string, not by instanceof, so a subclass of
        // that class takes the plain-exception branch.
        if ("com.pelmevel.yfs.japi.YFSException".equals(name)) {
            handleYFSException(callerFQCN, mainLogLevel, detailLogLevel, ex, timeStr);
        } else if (ex instanceof YFCException) {
            // For a YFCException, the main line is its ErrorDescription attribute and the detail
            // line is its XML error buffer. The XML object is exposed as MDC xmlObj for the detail
            // line only.
            String errorCode = ((YFCException) ex).getAttribute("ErrorCode");
            MDC.put("YantraErrorCode", errorCode);
            MDC.put("TenantId", YFCLogRegistry.getTenantId());
            lowLevelLogEx(callerFQCN, timeStr + ((YFCException) ex).getAttribute("ErrorDescription"),
                    mainLogLevel);

            MDC.put("xmlObj", ((YFCException) ex).getXML());

            lowLevelLogEx(callerFQCN, timeStr + ((YFCException) ex).getXMLErrorBuf(), detailLogLevel);
            MDC.remove("TenantId");
            MDC.remove("YantraErrorCode");
            MDC.remove("xmlObj");
        } else {
            // Plain exceptions log getMessage() as the main line and the printed stack trace as
            // the detail line. No Throwable is passed to log4j, so the stack appears only as
            // message text.
            lowLevelLogEx(callerFQCN, timeStr + " " + ex.getMessage(), mainLogLevel);
            StringWriter sw = new StringWriter();

            // printStackTrace writes into the StringWriter, whose buffer is then logged as one
            // message.
            ex.printStackTrace(new PrintWriter(sw));
            lowLevelLogEx(callerFQCN, timeStr + sw.toString(), detailLogLevel);
        }
        MDC.remove("isException");

    }

    /**
     * Reads ErrorCode and ErrorDescription from the Error child of the message's root element. A
     * message with no Error child gets a generic main line, and a message that fails to parse
     * lands in the catch branch.
     */
    private void handleYFSException(String callerFQCN, Level mainLogLevel, Level detailLogLevel, Exception ex, String timeStr) {
        try {
            // The exception message is parsed as XML to read the Error element
            YFCDocument aDoc = YFCDocument.getDocumentFor(ex.getMessage());
            // The Error element is looked up only as a direct child of the root element.
            YFCElement aElm = aDoc.getDocumentElement().getChildElement("Error");
            if (aElm != null) {
                String errorCode = aElm.getAttribute("ErrorCode");
                MDC.put("YantraErrorCode", errorCode);
                MDC.put("TenantId", YFCLogRegistry.getTenantId());

                String sErrorMessage = aElm.getAttribute("ErrorDescription");
                // When the description attribute equals this placeholder text, the error code is
                // logged as the main message instead.
                if ("Error description not available".equals(sErrorMessage))
                    sErrorMessage = aElm.getAttribute("ErrorCode");
                lowLevelLogEx(callerFQCN, timeStr + " " + sErrorMessage, mainLogLevel);
            } else {
                lowLevelLogEx(callerFQCN, timeStr + " YFS Exception", mainLogLevel);
            }
            // Set only after the main line, so the parsed document is attached to the detail line,
            // which carries the raw message text.
            MDC.put("xmlObj", aDoc);

            lowLevelLogEx(callerFQCN, timeStr + ex.getMessage(), detailLogLevel);
        } catch (Exception aEx) {
            // The message could not be handled as error XML, so log it as is
            lowLevelLogEx(callerFQCN, timeStr + "  YFS Exception", mainLogLevel);
            // Same pair of lines as the success path but without the error-code MDC values, since
            // the parse failed before they were set.
            lowLevelLogEx(callerFQCN, timeStr + ex.getMessage(), detailLogLevel);
        } finally {
            // If an exception occurs, then we would not have called the log
            // function and hence the MDC would not be cleared out.
            MDC.remove("TenantId");
            MDC.remove("YantraErrorCode");
            MDC.remove("xmlObj");
        }
    }

    private void lowLevelLogEx(String callerFQCN, String msg, Level logLevel) {
        // Routes by level: INFO and above are filtered only by log4j, while lower levels, such as
        // ERRORDTL when it ranks below INFO, must also pass the trace-level cache and category
        // check.
        if (logLevel.isGreaterOrEqual(YFCLogLevel.INFO))
            lowLevelLog(callerFQCN, msg, logLevel); //Log the events that user need to see
        else
            lowLevelLogVerified(callerFQCN, msg, logLevel);
    }

    private void lowLevelLogVerified(Object message, Level level) {
        lowLevelLogVerified(FQCN, message, level);
    }

    private void lowLevelLogVerified(String callerFQCN, Object message, Level level) {
        lowLevelLogVerified(callerFQCN, message, level, null);
    }

    private void lowLevelLogVerified(String callerFQCN, Object message, Level level, Throwable t) {

        // A message passes the gate in any of three cases: logAll is set on this logger or an
        // ancestor, the shared trace cache enables the level and YFCLogManager enables this
        // category, or the level is ALL. It must still pass lowLevelLog's log4j checks afterwards,
        // unless the level is ALL.
        if (logAll() || (YFCLogManager.getTraceLevelCache().isLevelEnabled(level.toInt())
                && YFCLogManager.isCategoryEnabled(this))
                || level == YFCLogLevel.ALL
        ) {
            // Logging all, both the trace level and the category are
            // enabled, or the level is ALL, so log it

            String trc = YFCLogManager.getCurrentTraceable();
            // The current traceable component and tenant are added only on this verified path, so
            // INFO and higher messages sent straight to lowLevelLog do not carry YantraComponent.
            MDC.put("YantraComponent", trc);
            MDC.put("TenantId", YFCLogRegistry.getTenantId());

            lowLevelLog(callerFQCN, message, level, t);
            // forcedLog already removes TenantId after it writes, so this remove runs after that
            // key has been cleared.
            MDC.remove("TenantId");
            MDC.remove("YantraComponent");

        }

    }

    private void lowLevelLog(Object message, Level level) {
        lowLevelLog(FQCN, message, level);
    }

    private void lowLevelLog(String callerFQCN, Object message, Level level) {
        lowLevelLog(callerFQCN, message, level, null);
    }

    private void lowLevelLog(String callerFQCN, Object message, Level level, Throwable t) {
        // A repository-wide threshold disables the level before the logger's own level is
        // considered.
        if (getLoggerRepository().isDisabled(level.toInt())) {
            return;
        }

        // ALL is written regardless of the logger's effective level. Every other level must be at
        // or above it.
        if (level.isGreaterOrEqual(getEffectiveLevel()) || level == YFCLogLevel.ALL) {
            forcedLog(callerFQCN, level, message, t);
        }
    }

    /**
     * Overrides the log4j hook through which every accepted event is written, so the MDC values
     * set here apply to lines reaching log4j by any path in this class.
     */
    protected void forcedLog(String fqcn, Priority level, Object message, Throwable t) {
        // The throwable t is passed on to log4j. Exceptions handled by logException reach the log
        // as the separate messages that it writes.
        String userid = YFCUserContext.getInstance().getUserId();
        // With no user in the current context, lines are attributed to "system".
        if (userid == null) { userid = "system"; }
        String transactionId = YFCCorrelationIDContext.getInstance().getCorrelationId();
        MDC.put("AppUserId", userid);
        MDC.put("TransactionId", transactionId);
        // Flags lines that passed through this class, so layouts or appenders can tell them apart
        // from other loggers' output.
        MDC.put("YFCLogCat", Boolean.TRUE);
        // The value is read fresh for each line, and removing it afterwards also clears any
        // TenantId a caller had put before calling.
        MDC.put("TenantId", YFCLogRegistry.getTenantId());
        super.forcedLog(fqcn, level, message, t);
        MDC.remove("TenantId");
        MDC.remove("YFCLogCat");
        MDC.remove("TransactionId");
        MDC.remove("AppUserId");

    }

    /**
     * Overrides log4j's generic log entry. An Exception throwable is split into a plain message
     * plus logException output. Anything else is remapped to the matching custom level and routed
     * by the same INFO cutoff used elsewhere.
     */
    public void log(String callerFQCN, Priority level, Object message, Throwable t) {
        // We have to take into account the case when the Throwable is null
        if ((t != null) && (t instanceof Exception)) {
            // Unlike lowLevelLogVerified, this gate does not consult
            // YFCLogManager.isCategoryEnabled.
            if (logAll() ||
                    YFCLogManager.getTraceLevelCache().isLevelEnabled(level.toInt()) || level == YFCLogLevel.ALL || level.isGreaterOrEqual(YFCLogLevel.INFO)) {
                // The throwable is withheld here because logException writes it as its own main
                // and detail lines.
                super.log(callerFQCN, level, message, null);
                if (Level.ERROR.equals(level)) {
                    logException(callerFQCN, YFCLogLevel.ERROR, YFCLogLevel.ERRORDTL, (Exception) t);
                } else {// map the level to the matching YFCLogLevel
                    // Non-error levels are mapped by their integer value to a custom level, which
                    // is then used for both halves of the exception output.
                    Level ylevel = YFCLogLevel.toLevel(level.toInt());
                    logException(callerFQCN, ylevel, ylevel, (Exception) t);
                }
            }
        } else {
            if (level.isGreaterOrEqual(YFCLogLevel.INFO)) {
                lowLevelLog(callerFQCN, message, YFCLogLevel.toLevel(level.toInt()), t);
            } else {
                lowLevelLogVerified(callerFQCN, message, YFCLogLevel.toLevel(level.toInt()), t);
            }
        }
    }

    public void fatal(Object message, Throwable t) {
        // A String message with an Exception becomes an ERROR line plus logException output, so
        // this fatal variant writes at ERROR rather than FATAL. Other combinations go to log4j's
        // error.
        if (message instanceof String && t instanceof Exception) {
            error(message);
            error((Exception) t);
        } else {
            super.error(message, t);
        }

    }

    public void debug(Object message, Throwable t) {
        if (message instanceof String && t instanceof Exception) {
            // The message is logged at DEBUG, but the exception always goes through
            // error(Exception) and so appears at ERROR and ERRORDTL.
            debug(message);
            error((Exception) t);
        } else {
            super.debug(message, t);
        }
    }

    public void error(Object message, Throwable t) {
        // LogMessage objects are also accepted here, so errorLogMessage(message, t) gets the split
        // treatment.
        if ((message instanceof String || message instanceof LogMessage) && t instanceof Exception) {
            error(message);
            error((Exception) t);
        } else {
            super.error(message, t);
        }

    }

    /**
     * Logs only the exception's ErrorDescription at WARN. The transaction id and error code are
     * available as MDC values for that one line and removed afterwards.
     */
    public void warn(String tranId, YFCException ex) {
        MDC.put("YantraTranId", tranId);

        String errorCode = ex.getAttribute("ErrorCode");
        String sErrorMessage = ex.getAttribute("ErrorDescription");
        MDC.put("YantraErrorCode", errorCode);

        MDC.put("TenantId", YFCLogRegistry.getTenantId());
        lowLevelLog(sErrorMessage, YFCLogLevel.WARN);
        MDC.remove("TenantId");

        MDC.remove("YantraErrorCode");
        MDC.remove("YantraTranId");

    }    

    public void warn(Object message, Throwable t) {
        if (message instanceof String && t instanceof Exception) {
            warn(message);
            error((Exception) t);
        } else {
            super.warn(message, t);
        }
    }


    public void info(Object message, Throwable t) {
        if (message instanceof String && t instanceof Exception) {
            info(message);
            error((Exception) t);
        } else {
            super.info(message, t);
        }

    }

    public void commtrace(String msg) {
        lowLevelLogVerified(msg, YFCLogLevel.COMMTRACE);
    }

    public void forceLog(String msg) {
        lowLevelLogVerified(msg, YFCLogLevel.ALL);
    }

    public void log(String errorCode, Throwable t) {
        // Uses log4j's localized logging, where errorCode is a key looked up in the logger's
        // resource bundle and the key text itself is logged if it is not found.
        super.l7dlog(Level.ERROR, errorCode, t);
    }

    public void assertLog(boolean assertion, String msg) {
        super.assertLog(assertion, msg);
    }

    public String getCurrentLevel() {
        return Logger.getRootLogger().getLevel().toString();
    }

    /**
     * Per-logger switch. When set, it also applies to every descendant logger reached through
     * logAll().
     */
    private boolean logAll = false;

    public void setLogAll(boolean b) {
        logAll = b;
    }

    /**
     * Walks up the parent chain and returns true as soon as any YFCLogCategory ancestor has logAll
     * set. The walk stops at the first parent that is not of this class.
     */
    protected boolean logAll() {
        if (logAll) {return true;}
        Category parent = getParent();
        if (parent != null && parent instanceof YFCLogCategory) {
            return ((YFCLogCategory) parent).logAll();
        }
        return false;
    }

    public boolean isVerboseEnabled() {
        // Both log4j's level and the global verbose flag must allow VERBOSE. logAll removes only
        // the second requirement.
        if (isEnabledFor(YFCLogLevel.VERBOSE)) {
            if (logAll()) { return true; }
            return YFCLogUtil.isVerboseEnabled();
        } 
        return false;
    }

    public boolean isDebugEnabled() {
        // Same two-step rule as isVerboseEnabled, using log4j's own DEBUG check as the first step.
        if (super.isDebugEnabled()) {
            if (logAll()) { return true; }
            return YFCLogUtil.isDebugEnabled();
        } 
        return false;
    }

    public boolean isSqldebugEnabled() {
        if (isEnabledFor(YFCLogLevel.SQLDEBUG)) {
            if (logAll()) { return true; }
            return YFCLogUtil.isSqldebugEnabled();
        } 
        return false;
    }

    public boolean isTimerEnabled() {
        if (isEnabledFor(YFCLogLevel.TIMER)) {
            if (logAll()) { return true; }
            return YFCLogUtil.isTimerEnabled();
        } 
        return false;
    }


    /**
     * Sets the resource bundle of this logger.
     * @param bundle the resource bundle
     */
    public void setResourceBundle(UResourceBundle bundle) {
        super.setResourceBundle(bundle);
    }

    //
    // Per-thread list of XML trace messages. startXMLTrace begins the
    // trace, xmltrace and xmlTraceDetail add to it, getTraceXML builds
    // the trace element and endXMLTrace stops it.
    //
    private static ThreadLocal trace = new ThreadLocal();

    public static void startXMLTrace() {
        List traceList = (List) trace.get();
        // Calling start again keeps the existing list and its messages rather than clearing them.
        if (traceList == null) {
            traceList = new ArrayList();
            trace.set(traceList);
        }
    }

    public static void endXMLTrace() {
        trace.set(null);
    }

    //
    // Return a <Trace> element with a LogMessage child for every
    // traced message, or null when no trace was started.
    //
    public static YFCElement getTraceXML() {
        List traceList = (List) trace.get();
        YFCElement traceDoc = null;
        YFCTraceMessageHolder infoMessageHolder = null;
        YFCTraceMessageHolder childMessageHolder = null;
        YFCElement logMessageElem = null;
        YFCDocument messageDoc = null;
        YFCElement messageElem = null;
        YFCElement detailMessageElem = null;

        // Without a started trace the result is null, not an empty Trace element.
        if (traceList != null) {
            traceDoc = YFCDocument.createDocument("Trace").getDocumentElement();
            int numMessages = traceList.size();

            for (int i = 0; i < numMessages; i++) {
                infoMessageHolder = (YFCTraceMessageHolder) traceList.get(i);
                logMessageElem = traceDoc.createChild("LogMessage");
                // A message with details is stored as the text of a nested LogMessage element. For
                // example, xmltrace("A") followed by xmlTraceDetail("k","v") gives Message set to
                // a LogMessage element with Message="A" and a LogMessageDetail child with Key="k"
                // and Value="v", plus ReferenceType TraceXML.
                if (infoMessageHolder.hasDetailMessages()) {
                    messageDoc = YFCDocument.createDocument("LogMessage");
                    messageElem = messageDoc.getDocumentElement();
                    List childMessages = infoMessageHolder.getDetailMessages();
                    Iterator iter = childMessages.iterator();
                    // Iterate over the detailMessages, setting attributes
                    while (iter.hasNext()) {
                        childMessageHolder = (YFCTraceMessageHolder) iter.next();
                        detailMessageElem = messageElem.createChild("LogMessageDetail");
                        detailMessageElem.setAttribute("Key", childMessageHolder.getMessageIdentifier());
                        detailMessageElem.setAttribute("Value", childMessageHolder.getMessageString());
                    }
                    // Now add the main message
                    messageElem.setAttribute("Message", infoMessageHolder.getMessageString());
                    logMessageElem.setAttribute("Message", messageElem.toString());
                    logMessageElem.setAttribute("ReferenceType", "TraceXML");
                } else { // just use regular text reference flag
                    logMessageElem.setAttribute("Message", infoMessageHolder.getMessageString());
                    logMessageElem.setAttribute("ReferenceType", "TEXT");
                }
            }
            // Now clear out the buffer and setup again
            endXMLTrace();
            // Ending and restarting leaves an empty list, so each call returns only the messages
            // added since the previous call and tracing stays active.
            startXMLTrace();
        }

        return traceDoc;
    }

    //
    // Adds the message to the XML trace of the current thread.
    // Nothing is recorded unless startXMLTrace was called first.
    //
    public void xmltrace(String message) {
        List traceList = (List) trace.get();
        if (traceList != null) {
            traceList.add(new YFCTraceMessageHolder(message));
        }
    }

    public void xmlTraceDetail(String key, String value) {
        List traceList = (List) trace.get();
        if (traceList != null) {
            int numMessages = traceList.size();
            YFCTraceMessageHolder previousMessageHolder = null;
            if (numMessages > 0) {
                // Details attach to the most recent top-level message on this thread.
                previousMessageHolder = (YFCTraceMessageHolder) traceList.get(numMessages - 1);
                previousMessageHolder.addDetailInformation(key, value);
            } else {
                // With no earlier message, the detail becomes a top-level message of its own; key
                // "k" and value "v" give the text "k|v".
                xmltrace(key + "|" + value);
            }
        }
    }    

    /**
     * Inner, non-static class, so each holder is tied to the logger that created it. Top-level
     * holders have a null identifier, while detail holders use the key as identifier and the value
     * as message.
     */
    private class YFCTraceMessageHolder {

        private String messageIdentifier = null;
        private String messageString = null;
        private YFCTraceMessageHolder parentMessage = null;
        private List detailMessages = null;

        public YFCTraceMessageHolder(String message) {
            this(null, message);
        }

        public YFCTraceMessageHolder(String identifier, String message) {
            messageIdentifier = identifier;
            messageString = message;
        }

        public String getMessageIdentifier() {
            return messageIdentifier;
        }

        public String getMessageString() {
            return messageString;
        }

        public YFCTraceMessageHolder getParentMessage() {

            return parentMessage;
        }

        public boolean isParentMessage() {
            return getParentMessage() == null;
        }

        public List getDetailMessages() {
            return detailMessages;
        }

        public boolean hasDetailMessages() {
            // An empty list counts as no details, so such a message is written with ReferenceType
            // TEXT.
            return detailMessages != null && detailMessages.size() > 0;
        }

        public void addDetailInformation(String identifier, String message) {
            if (detailMessages == null) {
                detailMessages = new ArrayList();
            }
            detailMessages.add(new YFCTraceMessageHolder(identifier, message));
        }
    }


    public void debug(Object message){
        // The Object overloads follow the same routes as the String versions above, so a
        // LogMessage passed here is gated in the same way.
        lowLevelLogVerified(message, YFCLogLevel.DEBUG);
    }
    
    public void error(Object message){        
        lowLevelLog(message, YFCLogLevel.ERROR);
    }
    
    public void fatal(Object message){        
        lowLevelLog(message, YFCLogLevel.FATAL);
    }
 
    public void warn(Object message){        
        lowLevelLog(message, YFCLogLevel.WARN);
    }
    
    public void timer(Object message){
        lowLevelLogVerified(message, YFCLogLevel.TIMER);
    }

    public void commTrace(Object message){
        lowLevelLogVerified(message, YFCLogLevel.COMMTRACE);
    }

    public void forceLog(Object message){
        lowLevelLogVerified(message, YFCLogLevel.ALL);
    }

    public void info(Object message){        
        lowLevelLog(message, YFCLogLevel.INFO);
    }
    
    public void errorLogMessage(LogMessage message) {
        // Resolves to error(Object), which logs at ERROR through lowLevelLog.
        error(message);
    }
    
    public void errorLogMessage(LogMessage message, Throwable t) {
        // Resolves to error(Object, Throwable), where a LogMessage with an Exception is split into
        // an ERROR line and logException output.
        error(message,t);
    }
    
    public void fatalLogMessage(LogMessage message) {
        fatal(message);
    }
    
    public void timerLogMessage(LogMessage message) {
        timer(message);
    }
    
    public void debugLogMessage(LogMessage message) {
        debug(message);
    }

    public void warnLogMessage(LogMessage message) {
        warn(message);
    }
    
    public void commTraceLogMessage(LogMessage message) {
        commTrace(message);
    }
    
    public void infoLogMessage(LogMessage message) {
        info(message);
    }
    
    public void forceLogMessage(LogMessage message) {
        // Logs at ALL, so the message bypasses both the trace-level gate and the logger's
        // effective level, stopping only if the repository disables it.
        forceLog(message);
    }
}
