package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit reporting in PasswordMatchResponse Status whether NewPassword and ConfirmPassword of
 * the User input match.
 */
public interface YCPCheckPasswordsMatchUE {
	/**
	 * Method that should be implemented to check if newPassword and confirmPassword matches.
	 * @param Input: 
	 *				<User ConfirmPassword="XXX" Loginid="someuser" NewPassword="YYY" OldPassword="ZZZ"/>
	 * @param Output: <PasswordMatchResponse Status="true/false" />
	 */
	public Document checkPasswordsMatch(YFSEnvironment env, Document inXml) throws YFSUserExitException;
	
}
