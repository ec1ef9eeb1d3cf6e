/*
 * Adapts SLF4J logging calls onto a YFCLogCategory, so code written against the SLF4J Logger API
 * writes through the YFC log category. Each trace/debug/info/warn/error method uses a fixed
 * YFCLogLevel (trace becomes VERBOSE) and calls cat.log with this class's name as the caller
 * class. The two location-aware log methods instead take the level as an SLF4J int and the caller
 * class from their own caller. Placeholder variants check that the level is enabled before running
 * MessageFormatter, so disabled messages are never formatted. Markers are accepted and dropped,
 * and the is*Enabled queries answer from the same category.
 */
package com.obbenor.woodstock.util.frame.log.slf4j;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogLevel;

import java.io.Serializable;

import org.apache.log4j.Level;
import org.slf4j.Marker;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.LocationAwareLogger;

public class YFCLogCategoryAdapter extends MarkerIgnoringBase implements LocationAwareLogger, Serializable {

    private static final long serialVersionUID = 43370947774409697L;

    /**
     * Passed to cat.log as the caller class name, so the log4j-style backend can skip this
     * adapter's frames when it works out the call site.
     */
    private final static String FQCN = YFCLogCategoryAdapter.class.getName();

    /**
     * The category that every method delegates to. It is transient, so it is not written when the
     * adapter is serialized.
     */
    private final transient YFCLogCategory cat;

    public YFCLogCategoryAdapter(final YFCLogCategory cat) {
        super();
        this.cat = cat;
    }

    /**
     * Translates an SLF4J level int into the matching YFC level. For example, TRACE_INT gives
     * VERBOSE and WARN_INT gives WARN. Any int that is not one of the five constants also falls
     * back to VERBOSE, the most detailed level.
     */
    private static Level getLog4jLevel(final int slf4jLevel) {
        switch (slf4jLevel) {
        case LocationAwareLogger.TRACE_INT:
            return YFCLogLevel.VERBOSE;
        case LocationAwareLogger.DEBUG_INT:
            return YFCLogLevel.DEBUG;
        case LocationAwareLogger.INFO_INT:
            return YFCLogLevel.INFO;
        case LocationAwareLogger.WARN_INT:
            return YFCLogLevel.WARN;
        case LocationAwareLogger.ERROR_INT:
            return YFCLogLevel.ERROR;
        default:
            return YFCLogLevel.VERBOSE;
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.spi.LocationAwareLogger#log(org.slf4j.Marker, java.lang.String, int, java.lang.String, java.lang.Throwable)
     */
    @Deprecated
    public void log(final Marker marker, final String fqcn, final int level, final String message, final Throwable t) {
        // The marker is ignored, and the caller-supplied fqcn is passed through so the location
        // reflects the facade that wrapped this logger. The message is forwarded as-is, without
        // placeholder substitution.
        this.cat.log(fqcn, YFCLogCategoryAdapter.getLog4jLevel(level), message, t);
    }

    /* (non-Javadoc)
     * @see org.slf4j.spi.LocationAwareLogger#log(org.slf4j.Marker, java.lang.String, int, java.lang.String, java.lang.Object[], java.lang.Throwable)
     */
    public void log(final Marker marker, final String fqcn, final int level, final String message, final Object[] argArray,
            final Throwable t) {
        // arrayFormat replaces each {} with the next array element. For example, "id {} of {}"
        // with ["7", "9"] gives "id 7 of 9". No enabled check is made here, so the text is
        // formatted even when the category drops it.
        this.cat.log(fqcn, YFCLogCategoryAdapter.getLog4jLevel(level), MessageFormatter.arrayFormat(message, argArray).getMessage(), t);
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#debug(java.lang.String)
     */
    @Override
    public void debug(final String msg) {
        // There is no guard on this call. The category applies its own threshold, and there is
        // nothing to format first.
        this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.DEBUG, msg, null);
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Object)
     */
    @Override
    public void debug(final String msg, final Object arg) {
        // The guard skips MessageFormatter entirely when debug is off. Only the formatted text is
        // used, and the throwable slot is null.
        if (cat.isDebugEnabled()) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.DEBUG, MessageFormatter.format(msg, arg).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Object[])
     */
    @Override
    public void debug(final String msg, final Object... argArray) {
        if (cat.isDebugEnabled()) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.DEBUG, MessageFormatter.arrayFormat(msg, argArray).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Throwable)
     */
    @Override
    public void debug(final String msg, final Throwable t) {
        // The throwable goes to the category as its own argument, not merged into the message
        // text.
        this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.DEBUG, msg, t);
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void debug(final String msg, final Object arg1, final Object arg2) {
        if (cat.isDebugEnabled()) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.DEBUG, MessageFormatter.format(msg, arg1, arg2).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#error(java.lang.String)
     */
    @Override
    public void error(final String msg) {
        this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.ERROR, msg, null);
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#error(java.lang.String, java.lang.Object)
     */
    @Override
    public void error(final String msg, final Object arg) {
        // The error, warn and info guards use the same category test that the matching is*Enabled
        // method below returns.
        if (this.cat.isEnabledFor(YFCLogLevel.ERROR)) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.ERROR, MessageFormatter.format(msg, arg).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#error(java.lang.String, java.lang.Object[])
     */
    @Override
    public void error(final String msg, final Object... argArray) {
        if (this.cat.isEnabledFor(YFCLogLevel.ERROR)) {
            // The varargs array goes to arrayFormat, which consumes elements one per {} in order.
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.ERROR, MessageFormatter.arrayFormat(msg, argArray).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#error(java.lang.String, java.lang.Throwable)
     */
    @Override
    public void error(final String msg, final Throwable t) {
        this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.ERROR, msg, t);
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#error(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void error(final String msg, final Object arg1, final Object arg2) {
        if (this.cat.isEnabledFor(YFCLogLevel.ERROR)) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.ERROR, MessageFormatter.format(msg, arg1, arg2).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#info(java.lang.String)
     */
    @Override
    public void info(final String msg) {
        this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.INFO, msg, null);
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#info(java.lang.String, java.lang.Object)
     */
    @Override
    public void info(final String msg, final Object arg) {
        if (this.cat.isInfoEnabled()) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.INFO, MessageFormatter.format(msg, arg).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#info(java.lang.String, java.lang.Object[])
     */
    @Override
    public void info(final String msg, final Object... argArray) {
        if (this.cat.isInfoEnabled()) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.INFO, MessageFormatter.arrayFormat(msg, argArray).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#info(java.lang.String, java.lang.Throwable)
     */
    @Override
    public void info(final String msg, final Throwable t) {
        this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.INFO, msg, t);
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#info(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void info(final String msg, final Object arg1, final Object arg2) {
        if (this.cat.isInfoEnabled()) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.INFO, MessageFormatter.format(msg, arg1, arg2).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#isDebugEnabled()
     */
    @Override
    public boolean isDebugEnabled() {
        return this.cat.isDebugEnabled();
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#isErrorEnabled()
     */
    @Override
    public boolean isErrorEnabled() {
        // Reports error as enabled exactly when the category is enabled for the ERROR level.
        return this.cat.isEnabledFor(YFCLogLevel.ERROR);
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#isInfoEnabled()
     */
    @Override
    public boolean isInfoEnabled() {
        return this.cat.isInfoEnabled();
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#isTraceEnabled()
     */
    @Override
    public boolean isTraceEnabled() {
        // Trace maps to VERBOSE here, matching getLog4jLevel and every trace method below.
        return this.cat.isVerboseEnabled();
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#isWarnEnabled()
     */
    @Override
    public boolean isWarnEnabled() {
        return this.cat.isEnabledFor(YFCLogLevel.WARN);
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#trace(java.lang.String)
     */
    @Override
    public void trace(final String msg) {
        // Unlike the other levels, every trace variant checks the level first, including this
        // plain-string one and the throwable one.
        if (this.cat.isVerboseEnabled()) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.VERBOSE, msg, null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Object)
     */
    @Override
    public void trace(final String msg, final Object arg) {
        if (this.cat.isVerboseEnabled()) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.VERBOSE, MessageFormatter.format(msg, arg).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Object[])
     */
    @Override
    public void trace(final String msg, final Object... argArray) {
        if (this.cat.isVerboseEnabled()) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.VERBOSE, MessageFormatter.arrayFormat(msg, argArray).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Throwable)
     */
    @Override
    public void trace(final String msg, final Throwable t) {
        if (this.cat.isVerboseEnabled()) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.VERBOSE, msg, t);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void trace(final String msg, final Object arg1, final Object arg2) {
        if (this.cat.isVerboseEnabled()) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.VERBOSE, MessageFormatter.format(msg, arg1, arg2).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#warn(java.lang.String)
     */
    @Override
    public void warn(final String msg) {
        this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.WARN, msg, null);
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Object)
     */
    @Override
    public void warn(final String msg, final Object arg) {
        if (this.cat.isEnabledFor(YFCLogLevel.WARN)) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.WARN, MessageFormatter.format(msg, arg).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Object[])
     */
    @Override
    public void warn(final String msg, final Object... argArray) {
        if (this.cat.isEnabledFor(YFCLogLevel.WARN)) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.WARN, MessageFormatter.arrayFormat(msg, argArray).getMessage(), null);
        }
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Throwable)
     */
    @Override
    public void warn(final String msg, final Throwable t) {
        this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.WARN, msg, t);
    }

    /* (non-Javadoc)
     * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Object, java.lang.Object)
     */
    @Override
    public void warn(final String msg, final Object arg1, final Object arg2) {
        if (this.cat.isEnabledFor(YFCLogLevel.WARN)) {
            this.cat.log(YFCLogCategoryAdapter.FQCN, YFCLogLevel.WARN, MessageFormatter.format(msg, arg1, arg2).getMessage(), null);
        }
    }

    @Override
    public String toString() {
        // Gives the adapter's class name followed by the category name in parentheses, for example
        // "...YFCLogCategoryAdapter(orders)".
        return this.getClass().getName() + "(" + this.cat.getName() + ")";
    }
}
