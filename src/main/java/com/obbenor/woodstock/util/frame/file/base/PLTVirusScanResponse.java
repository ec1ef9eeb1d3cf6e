package com.obbenor.woodstock.util.frame.file.base;

/**
 * Outcome of a virus scan: status code "success" (the scanned copy is the handler's scanned
 * file), "skip" (not scanned, use the original) or "failure", and a message.
 */
public class PLTVirusScanResponse {

	private final String statusCode;
	private final String statusMessage;

	public PLTVirusScanResponse(String statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
