/*
 * Checks that a REST Response carries a 2xx status code. If it does not, the response is logged
 * and InvalidRestStatusCodeException is thrown with the status and any error text the
 * RestErrorReader extracts. When suppressErrorLogging is true, non-2xx responses instead pass
 * through silently.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.RestErrorReader;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.remoteadapter.common.strategy.Strategy;
import com.pelmevel.yfc.log.YFCLogCategory;

public class SuccessfulRestStatusValidator implements Strategy<Response, SuccessfulRestStatusValidator.InvalidRestStatusCodeException> {

	private static final YFCLogCategory _cat = YFCLogCategory.instance(SuccessfulRestStatusValidator.class);


	private final RestErrorReader errorReader;
	
	/**
	 * When true, failing statuses are neither logged nor rejected, not merely left unlogged.
	 */
	private boolean suppressErrorLogging = false;
	
	public SuccessfulRestStatusValidator(RestErrorReader errorReader, boolean suppressErrorLogging) {
		this.errorReader = errorReader;
		this.suppressErrorLogging = suppressErrorLogging;
	}
	
	public SuccessfulRestStatusValidator(RestErrorReader errorReader) {
		this.errorReader = errorReader;
	}

	/**
	 * @throws InvalidRestStatusCodeException if a status code other then 2XX is received and error logging is not suppressed
	 */
	@Override
	public void perform(Response input) {
		int status = input.getStatus();
		if(!isSuccessStatus(status)) {
			if(!suppressErrorLogging) {
				_cat.error("Received failure status code:" + status + " in response:" + input + " with body:" + (input!=null?input.getBody():null)); //$NON-NLS-1$ //$NON-NLS-2$
				// With no reader the error text is an empty string. A reader may still return
				// null, and the message then shows "null".
				String error = errorReader!=null?errorReader.getErrorMessage(input):"";
				// The message follows "Remote response: <status>: <error>". For example, a 404
				// with error "not found" gives "Remote response: 404: not found".
				throw new InvalidRestStatusCodeException("Remote response", status, error); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * An inclusive range from 200 to 299, so 204 passes while 199 and 301 fail. It is protected,
	 * so a subclass can change the range.
	 */
	protected boolean isSuccessStatus(int status) {
		return status >= 200 && status <= 299;
	}

	@Override
	public String toString() {
		return "Rest Response 2xx Status Validator"; //$NON-NLS-1$
	}

	public static class InvalidRestStatusCodeException extends RuntimeException {
		private final String remoteResponse;
		private final int remoteStatusCode;
		private static final long serialVersionUID = 1l;

		/**
		 * Uses -1 as the status and null as the remote response, so the message ends with ": -1:
		 * null".
		 */
		public InvalidRestStatusCodeException(String message) {
			this(message, -1, null);
		}

		public InvalidRestStatusCodeException(String message, int status, String remoteResponse) {
			super(message + ": " + status + ": " + remoteResponse); //$NON-NLS-1$ //$NON-NLS-2$
			this.remoteResponse = remoteResponse;
			this.remoteStatusCode = status;
		}

		public String getRemoteResponse() {
			return remoteResponse;
		}

		public int getRemoteStatusCode() {
			return remoteStatusCode;
		}
	}

}
