package com.obbenor.security.dv;

/**
 * Thrown by a rule that refuses an input. The user message is a message key (its formatters fill its
 * placeholders); the log message tells what was refused.
 */
public class SCValidationException extends Exception {

    private final String userMessage;
    private final String logMessage;
    private final String context;
    private String[] userMessageFormatters;

    public SCValidationException(String userMessage, String logMessage, String context) {
        this(userMessage, logMessage, null, context);
    }

    public SCValidationException(String userMessage, String logMessage, Throwable cause, String context) {
        super(logMessage, cause);
        this.userMessage = userMessage;
        this.logMessage = logMessage;
        this.context = context;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public String getContext() {
        return context;
    }

    public String[] getUserMessageForammters() {
        return userMessageFormatters;
    }

    public void setUserMessageForammters(String[] formatters) {
        this.userMessageFormatters = formatters;
    }
}
