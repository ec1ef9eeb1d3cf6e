<%@ page contentType="text/html; charset=UTF-8" import="com.pelmevel.yfc.ui.backend.util.APIManager,com.pelmevel.yfc.ui.backend.util.HTMLEncode,com.pelmevel.yfc.ui.backend.util.Util,com.pelmevel.yfc.ui.backend.util.YFCUISessionCache,com.pelmevel.yfc.util.YFCException" %>
<%-- The error a console request ended in, kept in the session cache under the ErrorId the console redirects with,
     without its stack traces. --%>
<%
	Object ex = YFCUISessionCache.getInstance().getAttribute(request, request.getParameter("ErrorId"));
%>
<html><head><title>Error</title></head>
<body>
<h3>Error</h3>
<pre><%=ex instanceof YFCException ? HTMLEncode.htmlEscape(Util.getInstance().getSecureException(request,
		new APIManager.XMLExceptionWrapper(((YFCException) ex).getXML().getDocumentElement())).getString()) : "No error of that id."%></pre>
<a href="<%=request.getContextPath()%>/console/home.detail">Home</a>
</body></html>
