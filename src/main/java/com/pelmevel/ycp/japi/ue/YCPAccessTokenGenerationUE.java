package com.pelmevel.ycp.japi.ue;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/**
 * User exit that creates a third-party access token for the user name given.
 */
public interface YCPAccessTokenGenerationUE {

	/**
	 * Method that should be implemented to create a third party token
	 * @param Input: UserName
	 * @param Output: GeneratedToken
	 */
	public Document createAccessToken(YFSEnvironment env, Document inXml) throws YFSUserExitException;
	
}
