package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit judging a password change; a rejection is returned as UserAuth with Status false and
 * an ErrorDescription.
 */
public interface YCPValidateChangedPasswordUE {

	/**
	 * Method that should be implemented to validate changed password
	 * @param Input: 
	 *				<User LoginID="XXX" NewPassword="YYY" OldPassword="ZZZ" />
	 * @param Output:
	 *				<UserAuth ErrorDescription="*" LoginID="XXX" Password="ZZZ" Status="false" />
	 */
	public Document validateChangedPassword(YFSEnvironment env,Document inXml) throws YFSUserExitException;
	
}
