/*
 * Mutable holder for one email's protocol, host, port, sender, TO, CC and BCC lists, subject, body
 * and content type, the same values the string-address YFCEmailer.sendMail takes. The YFCDataBuf
 * setters flatten their argument with getValuesAsString, and the body setters also fix the content
 * type.
 */
package com.pelmevel.util;

import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;

public class YFCEmailMessage implements YFCConsts, YFCErrors {
	String sProtocol;
	String sHost;
	int iPort;
	String sFrom;
	String sTO;
	String sCC;
	String sBCC;
	String sSubject;
	String sBody;
	String sContentType;

	public String getProtocol() {
		return sProtocol;
	}

	public String getHost() {
		return sHost;
	}

	public int getPort() {
		return iPort;
	}

	public String getFromAddresses() {
		return sFrom;
	}

	public String getTOAddresses() {
		return sTO;
	}

	public String getCCAddresses() {
		return sCC;

	}

	public String getBCCAddresses() {
		return sBCC;
	}

	public String getSubject() {
		return sSubject;
	}

	public String getBody() {
		return sBody;
	}

	public String getContentType() {
		return sContentType;
	}

	public void setProtocol(String protocol) {
		sProtocol = protocol;
	}

	public void setHost(String host) {
		sHost = host;
	}

	public void setPort(int port) {
		iPort = port;
	}

	public void setFromAddresses(String addresses) {
		sFrom = addresses;
	}

	public void setFromAddresses(YFCDataBuf addresses) {
		sFrom = addresses.getValuesAsString();
	}

	public void setTOAddresses(String addresses) {
		sTO = addresses;
	}

	public void setTOAddresses(YFCDataBuf addresses) {
		sTO = addresses.getValuesAsString();
	}

	public void setCCAddresses(String addresses) {
		sCC = addresses;
	}

	public void setCCAddresses(YFCDataBuf addresses) {
		sCC = addresses.getValuesAsString();
	}

	public void setBCCAddresses(String addresses) {
		sBCC = addresses;
	}

	public void setBCCAddresses(YFCDataBuf addresses) {
		sBCC = addresses.getValuesAsString();
	}

	public void setSubject(String subject) {
		sSubject = subject;
	}

	/**
	 * Always resets the content type to text/plain, so calling it after setBody(body, html) turns
	 * the message back to plain text.
	 */
	public void setBody(String body) {
		sBody = body;
		sContentType = YFCJ_CONTENT_TYPE_TEXT;
	}

	public void setBody(String body, String contentType) {
		// A void type falls back to text/plain; otherwise only an exact, case-sensitive match of
		// text/plain or text/html is kept, and any other type throws YFCException YFCJ10018 with
		// body and type left unchanged.
		if (YFCUtils.isVoid(contentType)) {
			sBody = body;
			sContentType = YFCJ_CONTENT_TYPE_TEXT;
		} else {
			if (contentType.equals(YFCJ_CONTENT_TYPE_TEXT)
				|| contentType.equals(YFCJ_CONTENT_TYPE_HTML)) {
				sBody = body;
				sContentType = contentType;
			} else {
				throw new YFCException("YFCJ10018");
			}
		}
	}

	/**
	 * Fields are joined as name=value pairs with '&' and no escaping; an unset string field prints
	 * as "null".
	 */
	public String toString() {
		return "Protocol="
			+ sProtocol
			+ "&Host="
			+ sHost
			+ "&Port="
			+ String.valueOf(iPort)
			+ "&From="
			+ sFrom
			+ "&TO="
			+ sTO
			+ "&CC="
			+ sCC
			+ "&BCC="
			+ sBCC
			+ "&Subject="
			+ sSubject
			+ "&ContentType="
			+ sContentType
			+ "&Body="
			+ sBody;
	}
}
