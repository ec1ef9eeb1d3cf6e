/*
 * Contract for sending one email: the two sendMail overloads differ only in taking recipients as
 * javax.mail Address arrays or as address strings.
 */
package com.pelmevel.util;

import javax.mail.Address;

public interface YFCEmailer {

	void sendMail(
		String sProtocol,
		String sHost,
		int iPort,
		String sFromAddress,
		Address[] arrTOAddresses,
		Address[] arrCCAddresses,
		Address[] arrBCCAddresses,
		String sSubjectLine,
		String sBodyText,
		String sContentType)
		throws Exception;

	void sendMail(
		String sProtocol,
		String sHost,
		int iPort,
		String sFromAddress,
		String sTOAddresses,
		String sCCAddresses,
		String sBCCAddresses,
		String sSubjectLine,
		String sBodyText,
		String sContentType)
		throws Exception;

}
