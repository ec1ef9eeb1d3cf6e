<%@ page import="com.pelmevel.yfc.dom.YFCElement,com.pelmevel.yfc.ui.backend.util.HTMLEncode" %>
<%-- The organization search: its criteria, filled with the ones last searched. --%>
<%
	YFCElement c = (YFCElement) request.getAttribute("Organization");
	String code = c == null ? null : c.getAttribute("OrganizationCode");
	String name = c == null ? null : c.getAttribute("OrganizationName");
%>
<table>
<tr><td>Organization Code</td><td><input name="xml:/Organization/@OrganizationCode" value="<%=code == null ? "" : HTMLEncode.htmlEscape(code)%>"/></td></tr>
<tr><td>Organization Name</td><td><input name="xml:/Organization/@OrganizationName" value="<%=name == null ? "" : HTMLEncode.htmlEscape(name)%>"/></td></tr>
</table>
