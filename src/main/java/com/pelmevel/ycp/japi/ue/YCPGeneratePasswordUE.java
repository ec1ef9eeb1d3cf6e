package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit producing a new password for a login ID and user group, returned as User NewPassword.
 */
public interface YCPGeneratePasswordUE {

	/**
	 * Method that should be implemented to generate new password.
	 * @param Input: 
	 *				<GeneratePassword Encrypt="No" LoginID="XXX" UserGroupID="YYY" />
	 * @param Output: 
	 *				<User NewPassword="ZZZ" />
	 */
	public Document generatePassword(YFSEnvironment env, Document inXml) throws YFSUserExitException;
	
}
