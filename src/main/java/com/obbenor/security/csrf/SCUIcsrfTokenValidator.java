/*
 * Default validator built on the helper: init caches the include and bypass URI pairs for the
 * application. validate sends requests under the context path plus /RcpServlet to the RCP check
 * and all others to the general check. handleLogin issues fresh session tokens.
 */
package com.obbenor.security.csrf;

import com.pelmevel.yfc.log.YFCLogCategory;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SCUIcsrfTokenValidator implements ISCUIcsrfTokenValidator {

	private static final YFCLogCategory cat = YFCLogCategory
			.instance(SCUIcsrfTokenValidator.class);
	@Override
	public void init(ServletContext ctx) {
		SCUIcsrfHelper.cacheURIConfig(ctx);
	}
	
	@Override
	public SCUIcsrfValidationResponse validate(HttpServletRequest req,HttpServletResponse res) {
		SCUIcsrfValidationResponse _validate=null;
		if(SCUIcsrfHelper.isRCPRequest(req)){
			_validate=SCUIcsrfHelper.validatForRCP(req, res);
		}else{
			_validate= SCUIcsrfHelper._validate(req,res);
		}
		return _validate;

	}
	
	/**
	 * Registers new tokens for the session
	 */
	@Override
	public void handleLogin(HttpServletRequest req,HttpServletResponse res) {
		// Passing true replaces any token already in the session; nothing happens when security is
		// disabled.
		SCUIcsrfHelper.registerToken(req,res, true);		
	}

}
