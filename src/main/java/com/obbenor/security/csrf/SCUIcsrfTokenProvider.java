/*
 * Supplies the token parameter name "securetoken" and a token value, taken from ESAPI's CSRF token
 * when it is non-empty.
 */
package com.obbenor.security.csrf;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.esapi.ESAPI;

public class SCUIcsrfTokenProvider implements ISCUIcsrfTokenProvider {
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	@Override
	public String genetareSecureTokenValue(HttpServletRequest req, HttpServletResponse res) {
		// Otherwise the value is a random non-negative number below 2^130 in base 32, so at most
		// 26 digits.
		String csrf=ESAPI.httpUtilities().getCSRFToken();
		// fall back to a random token when ESAPI provides none
		return (csrf!=null && csrf.length()>0)?csrf:new BigInteger(130, RANDOM).toString(32);
	}

	@Override
	public String getSecureTokenName(HttpServletRequest req, HttpServletResponse res) {		
		return "securetoken";
	}
	
	@Override
	public void init(ServletContext ctx){}
}
