/*
 * Sends mail through JavaMail over SMTP. The string overload turns null lists into empty strings,
 * parses them with InternetAddress.parse and hands the arrays to the Address overload. That
 * overload checks protocol and addresses, builds session properties from host, port and an
 * optional configured SMTP class, and fills a MimeMessage whose subject and body use the
 * configured template encoding. Every exception inside either overload is rethrown wrapped in a
 * new YFCException.
 */
package com.pelmevel.util;

import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Date;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class YFCEmailerImpl implements YFCConsts, YFCErrors, YFCEmailer {
	private static com.pelmevel.yfc.log.YFCLogCategory cat =
		com.pelmevel.yfc.log.YFCLogCategory.instance(YFCEmailerImpl.class);
		/**
		 * Read once when the class loads; it is set as mail.smtp.class only when not void.
		 */
		private static final String mailClass = com.pelmevel.yfc.util.YFCConfigurator.
		getInstance().
		getProperty("yfs.email.smtp.class");

	/**
	 * For sending mails using given SMTP or Mail Server Name,
	 * using the address objects for peformance reason.
	 */
	public void sendMail(
		String sProtocol,
		String sHost,
		int iPort,
		String sFromAddress,
		Address[] arrTOAddresses,
		Address[] arrCCAddresses,
		Address[] arrBCCAddresses,
		String sSubjectLine,
		String sBodyText,
		String sContentType) {
		cat.beginTimer("sendMail");
		if (com.pelmevel.yfc.log.YFCLogManager.verboseEnabled)
			cat.verbose(
				"Parameters:"
					+ sProtocol
					+ ":"
					+ sHost
					+ ":"
					+ iPort
					+ ":"
					+ sFromAddress
					+ ":"
					+ com.pelmevel.yfc.log.YFCLogUtil.toString(arrTOAddresses)
					+ ":"
					+ com.pelmevel.yfc.log.YFCLogUtil.toString(arrCCAddresses)
					+ ":"
					+ com.pelmevel.yfc.log.YFCLogUtil.toString(arrBCCAddresses)
					+ ":"
					+ sSubjectLine
					+ ":"
					+ sBodyText
					+ ":"
					+ sContentType);

		try {
			// Checks run in order: a void protocol gives YFCJ10017, a protocol other than SMTP in
			// any case ("smtp" passes through toUpperCase) gives YFCJ10016 followed by the
			// protocol, and no TO address or a void sender gives YFCJ10015.
			if (YFCUtils.isVoid(sProtocol)) {
				throw new YFCException("YFCJ10017");
			}

			if (!sProtocol.toUpperCase().equals(YFC_DEF_MAIL_PROTOCOL)) {
				throw new YFCException("YFCJ10016" + sProtocol);
			}

			if (arrTOAddresses.length <= 0 || YFCUtils.isVoid(sFromAddress)) {
				throw new YFCException("YFCJ10015");
			}

			//Creating a java mail session
			java.util.Properties props = new java.util.Properties();

			props.put("mail.transport.protocol", "smtp"); //specifying that we are using the smtp protocol

			if (!com.pelmevel.yfc.util.YFCCommon.isVoid(mailClass)) {
				props.put("mail.smtp.class", mailClass);
			}

			// The host and, when positive, iPort go into the session properties for the
			// connection.
			props.put("mail.smtp.host", sHost);
			// A port of zero or less leaves mail.smtp.port unset, so the JavaMail default port
			// applies.
			if (iPort > 0) {
				props.put("mail.smtp.port", String.valueOf(iPort));
			}

			Session ss = Session.getInstance(props, null);
			ss.getTransport(ss.getProvider("smtp"));

			//Creating a new mail message
			MimeMessage msg = new MimeMessage(ss);

			//Loading property values
			msg.setFrom(new InternetAddress(sFromAddress));
			msg.setRecipients(Message.RecipientType.TO, arrTOAddresses);
			// CC and BCC headers are set only for non-empty arrays.
			if (arrCCAddresses.length > 0) {
				msg.setRecipients(Message.RecipientType.CC, arrCCAddresses);
			}
			if (arrBCCAddresses.length > 0) {
				msg.setRecipients(Message.RecipientType.BCC, arrBCCAddresses);
			}
			
			String emltencoding = null;
						
			emltencoding = YFSSystem.getProperty("yfs.email.template.encoding");
			
			// A null or void yfs.email.template.encoding property falls back to UTF-8; any other
			// value is used for both subject and body.
			if (emltencoding!=null)
			{
				if (YFCUtils.isVoid(emltencoding))
				{
					emltencoding = YFCJ_EMAIL_TEMPLATE_ENCODING;	
				}		
			}
			else
				emltencoding = YFCJ_EMAIL_TEMPLATE_ENCODING;	
						
			msg.setSubject(sSubjectLine, emltencoding);
			
			// Only an exact text/plain goes through setText; every other type is sent as HTML,
			// e.g. with content type "text/html; charset=UTF-8".
			if (sContentType.equals(YFCJ_CONTENT_TYPE_TEXT)) {
				msg.setText(sBodyText, emltencoding);
			} else {
				msg.setContent(sBodyText, YFCJ_CONTENT_TYPE_HTML + "; charset=" + emltencoding);
			}
			
			msg.setSentDate(new Date());

			Transport.send(msg);
		} catch (Exception ex) {
			throw new YFCException(ex);
		}

	}

	/**
	 * For sending mails using given SMTP or Mail Server Name,
	 * using the address strings. After parsing them, it calls
	 * sendMail method which send mail using the Java - javamail
	 */
	public void sendMail(
		String sProtocol,
		String sHost,
		int iPort,
		String sFromAddress,
		String sTOAddresses,
		String sCCAddresses,
		String sBCCAddresses,
		String sSubjectLine,
		String sBodyText,
		String sContentType) {
		cat.beginTimer("sendMail");
		if (com.pelmevel.yfc.log.YFCLogManager.verboseEnabled)
			cat.verbose(
				"Parameters:"
					+ sProtocol
					+ ":"
					+ sHost
					+ ":"
					+ iPort
					+ ":"
					+ sFromAddress
					+ ":"
					+ sTOAddresses
					+ ":"
					+ sCCAddresses
					+ ":"
					+ sBCCAddresses
					+ ":"
					+ sSubjectLine
					+ ":"
					+ sBodyText
					+ ":"
					+ sContentType);

		try {
			// Missing address lists are treated as empty
			if (sTOAddresses == null) {
				sTOAddresses = "";
			}
			if (sCCAddresses == null) {
				sCCAddresses = "";
			}
			if (sBCCAddresses == null) {
				sBCCAddresses = "";
			}

			// Each string is parsed as a comma-separated address list, and a malformed one throws
			// AddressException before anything is sent.
			InternetAddress[] arrTOAddresses =
				InternetAddress.parse(sTOAddresses);
			InternetAddress[] arrCCAddresses =
				InternetAddress.parse(sCCAddresses);
			InternetAddress[] arrBCCAddresses =
				InternetAddress.parse(sBCCAddresses);

			// Failures from the Address overload arrive already wrapped and are wrapped once more
			// by the catch below.
			sendMail(
				sProtocol,
				sHost,
				iPort,
				sFromAddress,
				arrTOAddresses,
				arrCCAddresses,
				arrBCCAddresses,
				sSubjectLine,
				sBodyText,
				sContentType);

		} catch (Exception ex) {
			throw new YFCException(ex);
		}
	}

}
