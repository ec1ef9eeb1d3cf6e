package com.pelmevel.yfs.ui.backend;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Named by yfs.authentication.type.class: decides per request whether the console login page is
 * needed even though single sign-on is on.
 */
public interface IYFSAuthenticateType {
	boolean isPlatformLoginNeeded(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
