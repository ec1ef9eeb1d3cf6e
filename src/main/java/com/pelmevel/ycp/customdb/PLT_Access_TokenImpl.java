package com.pelmevel.ycp.customdb;

import com.pelmevel.interop.services.security.util.AccessTokenHelper;
import com.pelmevel.shared.dbi.PLT_Access_Token;
import com.pelmevel.shared.ycp.YFSContext;

/**
 * An access token record; persistence comes from PLT_Access_Token. A token is made for the user it
 * names: when a class is set for the user exit ycp.ue.generateAccessToken.class, the exit's token
 * for the record's UserId is the one stored.
 */
public class PLT_Access_TokenImpl extends PLT_Access_Token {

	public void beforeInsert() {
		String token = AccessTokenHelper.createUserExitToken((YFSContext) getDBContext(), getUser_Id());
		if (token != null)
			setToken_Value(token);
	}
}
