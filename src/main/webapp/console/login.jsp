<%@ page contentType="text/html; charset=UTF-8" import="com.obbenor.security.csrf.SCUIcsrfHelper,com.pelmevel.yfs.ui.backend.YFSUILoginManager,com.pelmevel.yfc.ui.backend.util.HTMLEncode,com.pelmevel.yfc.util.YFCConfigurator,com.ibm.sterling.afc.auth.ibmid.IBMIDBlueIdImpl" %>
<%-- The console's login. A post of UserId and Password logs in (YFSUILoginManager.Login) and goes on to the console's
     home (or to the page Redirect names); with yfs.ibmid.authentication.enabled, the user the OIDC identity of the
     request names is logged in. Otherwise the form (its action carries the session's csrf token when the csrf filter is
     on), with the error a failed login came back with. --%>
<%
	YFSUILoginManager loginManager = YFSUILoginManager.getInstance();
	if (YFCConfigurator.getInstance().getBooleanProperty("yfs.ibmid.authentication.enabled", false)) {
		String loginid = loginManager.validateOIDCUniqueID(new IBMIDBlueIdImpl().getUniqueID(request, response), request.getSession());
		if (loginid != null) {
			loginManager.OIDCLogin(loginid, request, response);
			return;
		}
	}
	if ("POST".equals(request.getMethod())) {
		loginManager.Login(request, response);
		return;
	}
	String error = request.getParameter("ErrorMsg");
%>
<html><head><title>Login</title></head>
<body>
<h3>Login</h3>
<% if (error != null) { %><p style="color:red"><%=HTMLEncode.htmlEscape(error)%></p><% } %>
<form method="post" action="<%=HTMLEncode.htmlEscape(SCUIcsrfHelper.isSecurityEnabled(request) ? SCUIcsrfHelper.appendCsrfParam(request, response, "login.jsp") : "login.jsp")%>">
User ID <input name="UserId"/> Password <input type="password" name="Password"/>
<input type="submit" value="Login"/>
</form>
</body></html>
