/*
 * Checked exception that carries a message, an error code and an error description for web service
 * callers. It can be built from a YFSException, from explicit values, or from a message string
 * that is parsed as XML to find an Error child element. getMessage and toString both return the
 * stored message.
 */
package com.pelmevel.interop.services.webservices.rpc.ejb;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.YFSException;

public class YIFWebServiceException extends Exception {
	public static final String ERROR_CODE = "ErrorCode";
	public static final String ERROR_DESCRIPTION = "ErrorDescription";

	/**
	 * Defaults to an empty string and keeps it unless a constructor or setter replaces it.
	 */
	private String _sErrorCode = "";

	private String _sErrorDescription = "";

	private String _message;

	/**
	 * super is not called here, so Throwable's own detail message stays null. getMessage is
	 * overridden to return _message instead.
	 */
	public YIFWebServiceException(YFSException e) {
		_message = e.getMessage();
		_sErrorCode = e.getErrorCode();
		_sErrorDescription = e.getErrorDescription();
	}

	public YIFWebServiceException(String message, String errorCode,
			String errorDesc) {
		_message = message;
		setErrorCode(errorCode);
		setErrorDescription(errorDesc);
	}

	public YIFWebServiceException() {
	}

	/**
	 * Tries to read the message as XML. Given a root holding <Error ErrorCode="E1"
	 * ErrorDescription="Bad"/>, the code becomes E1 and the description becomes Bad. An absent or
	 * empty attribute keeps the "" default. Any parse failure is swallowed, so plain-text messages
	 * still work.
	 */
	public YIFWebServiceException(String message) {
		super(message);
		_message = message;
		try {
			YFCDocument oMessageDoc = YFCDocument.getDocumentFor(message);
			if (!YFCCommon.isVoid(oMessageDoc)
					&& !YFCCommon.isVoid(oMessageDoc.getDocumentElement())) {
				YFCElement oElemt = oMessageDoc.getDocumentElement();
				YFCElement oChildElement = oElemt.getChildElement("Error");
				if (!YFCCommon.isVoid(oChildElement)) {
					if (!YFCCommon.isVoid(oChildElement
							.getAttribute(ERROR_CODE)))
						setErrorCode(oChildElement.getAttribute(ERROR_CODE));
					if (!YFCCommon.isVoid(oChildElement
							.getAttribute(ERROR_DESCRIPTION)))
						setErrorDescription(oChildElement
								.getAttribute(ERROR_DESCRIPTION));
				}
			}
		} catch (Exception e) {
		}
	}

	public String getErrorCode() {
		return _sErrorCode;
	}

	public String getErrorDescription() {
		return _sErrorDescription;
	}

	public void setErrorCode(String sErrorCode) {
		_sErrorCode = sErrorCode;
	}

	public void setErrorDescription(String sErrorDescription) {
		_sErrorDescription = sErrorDescription;
	}

	public String getMessage() {
		return _message;
	}

	public String toString() {
		return _message;
	}
}
