package com.pelmevel.interop;

import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;

/**
 * Generic Exception Class that is used for exceptions thrown within interop.
 * The structure of this class is the same as YFCException.
 */
public class InteropException extends YFCException {

	public InteropException() {
		super();
	}

	public InteropException(String pErrorCode) {
		super(pErrorCode);
	}

	public InteropException(Exception ex) {
		super(ex);
	}

	public InteropException(Exception ex, String errCode) {
		super(ex, errCode);
	}
	
	public InteropException(String oErrCode, String pMsg) {
		super(oErrCode, pMsg);
	}

	public InteropException(YFCErrorDetails details) {
		super(details);
	}
	
	/**
	 * Exposes the inherited containedException field; the constructors only delegate to
	 * YFCException and add no state of their own.
	 */
	public Exception getContainedException() {
		return containedException;
		
	}

}
