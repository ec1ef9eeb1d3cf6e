package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit covering a third-party token's lifecycle: createToken issues it from credentials,
 * validateToken maps a session ID back to a user name, and invalidateToken ends it.
 */
public interface YCPTokenAuthenticationUE {

	/**
	 * Method that should be implemented to create a third party token
	 * @param InXML: UserId, Password, Timeout
	 * @param OutXML: SessionId, Timeout
	 */
	public Document createToken(YFSEnvironment env, Document inXml) throws YFSUserExitException;
	
	/**
	 * Method that should be implemented to validate a third party token
	 * @param Input: YantraSessionId
	 * @param OutXML: UserName
	 */
	public Document validateToken(YFSEnvironment env, Document inXml) throws YFSUserExitException;
	
	/**
	 * Method that should be implemented to invalidate a third party token
	 * @param Input: YantraSessionId
	 */
	public void invalidateToken(YFSEnvironment env, Document inXml) throws YFSUserExitException;
	
}
