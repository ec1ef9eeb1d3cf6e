package com.pelmevel.yfs.ui.backend;

import javax.servlet.http.HttpServletRequest;

/**
 * Extra check run after a console login, named by the context parameter PostAuthenticationClass;
 * false logs the user out again.
 */
public interface IYFSPostAuthentication {
	boolean doPostAuthentication(HttpServletRequest request) throws Exception;
}
