/*
 * An unchecked form of a validation refusal. It carries the user message key, the log message, the
 * context, the input name and the formatters. Because it extends RuntimeException, it can leave
 * methods that declare no checked exceptions, such as the servlet wrapper getters.
 */
package com.obbenor.security.dv.web;

/**
 * A refused request input, thrown out of the request handling (or kept on the request when exceptions are
 * suppressed, see {@link SCUIWebValidationUtils#handleValidationException}).
 */
public class SCUIRequestValidationException extends RuntimeException {

    private final String userMessage;
    private final String logMessage;
    private final String context;
    private String inputName;
    private String[] userMessageFormatters;

    /**
     * The log message also becomes the exception's message, and the cause is chained. The input
     * name and the formatters stay null until their setters run.
     */
    public SCUIRequestValidationException(String userMessage, String logMessage, Throwable cause, String context) {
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

    public String getInputName() {
        return inputName;
    }

    public void setInputName(String inputName) {
        this.inputName = inputName;
    }

    public String[] getUserMessageForammters() {
        return userMessageFormatters;
    }

    public void setUserMessageForammters(String[] formatters) {
        this.userMessageFormatters = formatters;
    }
}
