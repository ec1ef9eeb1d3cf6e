<%@ page contentType="text/html; charset=UTF-8" import="com.pelmevel.yfc.dom.YFCElement,com.pelmevel.yfc.ui.backend.util.APIManager,com.pelmevel.yfc.ui.backend.util.HTMLEncode,com.pelmevel.yfc.ui.backend.util.Util" %>
<%-- The console page: a menu, the error of the request if any (without its stack traces), and the panes the console
     servlet names in Contents. --%>
<%
	YFCElement contents = (YFCElement) request.getAttribute("Contents");
	YFCElement left = contents.getChildElement("LeftPane");
	YFCElement center = contents.getChildElement("CenterPane");
	YFCElement error = (YFCElement) request.getAttribute("YFC_EXCEPTIONXML");
	if (error != null)
		error = Util.getInstance().getSecureException(request, new APIManager.XMLExceptionWrapper(error));
%>
<html>
<head><title><%=HTMLEncode.htmlEscape((String) request.getAttribute("EntityName"))%></title></head>
<body>
<div><a href="home.detail">Home</a> | <a href="organization.search">Organizations</a> | <a href="organization_report.jsp">Organization report (PDF)</a></div>
<% if (error != null) { %><pre style="color:red"><%=HTMLEncode.htmlEscape(error.getString())%></pre><% } %>
<table><tr>
<% if (left != null) { String leftPage = left.getAttribute("Page"); %><td valign="top"><jsp:include page="<%=leftPage%>"/></td><% } %>
<% if (center != null) { String centerPage = center.getAttribute("Page"); %><td valign="top"><jsp:include page="<%=centerPage%>"/></td><% } %>
</tr></table>
</body>
</html>
