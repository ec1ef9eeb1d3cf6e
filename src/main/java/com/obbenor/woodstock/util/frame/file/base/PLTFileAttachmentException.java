package com.obbenor.woodstock.util.frame.file.base;

/**
 * A failure of a file upload or download, with its error code and, when it has one, the exception
 * it wraps.
 */
public class PLTFileAttachmentException extends Exception {

	private final String errorCode;
	private final String errorMessage;
	private final Exception wrappedException;

	public PLTFileAttachmentException(String errorCode, String errorMessage) {
		this(errorCode, errorMessage, null);
	}

	public PLTFileAttachmentException(String errorCode, String errorMessage, Exception wrappedException) {
		super(errorCode + ": " + errorMessage, wrappedException);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.wrappedException = wrappedException;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Exception getWrappedException() {
		return wrappedException;
	}
}
