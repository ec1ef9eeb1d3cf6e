package com.pelmevel.yfs.ui.backend;

import com.pelmevel.yfc.ui.backend.YFCFilter;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The YFC filter of the web application (context parameter yfc-filter): a request passes when its
 * session holds a logged-in user (CurrentUser) that the login manager's checkUser accepts, or when
 * it is the login of a desktop client (YFC-MethodName "login"). Any other request goes to the login
 * manager's timeout: a desktop client's post is answered YFC-LoginTimeout, a page is sent to the
 * login page.
 */
public class YFSUILoginFilter implements YFCFilter {

	public boolean processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		try {
			if (session != null && session.getAttribute(YFSSessionUserInfo.CURRENT_USER) != null)
				return YFSUILoginManager.getInstance().checkUser(request, response);
			if ("login".equals(request.getHeader("YFC-MethodName")))
				return true;
			return YFSUILoginManager.getInstance().timeout(request, response);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
