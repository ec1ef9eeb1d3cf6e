<%@ page import="java.net.URLEncoder,java.util.Iterator,com.pelmevel.yfc.dom.YFCDocument,com.pelmevel.yfc.dom.YFCElement,com.pelmevel.yfc.ui.backend.util.HTMLEncode" %>
<%-- The organizations found, each linked to its detail by its key (EntityKey). --%>
<% YFCElement list = (YFCElement) request.getAttribute("OrganizationList"); %>
<table border="1">
<tr><th>Organization Code</th><th>Organization Name</th><th>Parent</th><th>Locale</th></tr>
<% for (Iterator i = list == null ? null : list.getChildren(); i != null && i.hasNext();) {
	YFCElement org = (YFCElement) i.next();
	YFCElement key = YFCDocument.createDocument("Organization").getDocumentElement();
	key.setAttribute("OrganizationCode", org.getAttribute("OrganizationCode")); %>
<tr><td><a href="organization.detail?EntityKey=<%=URLEncoder.encode(key.getString(false), "UTF-8")%>"><%=HTMLEncode.htmlEscape(org.getAttribute("OrganizationCode"))%></a></td>
<td><%=HTMLEncode.htmlEscape(org.getAttribute("OrganizationName"))%></td><td><%=HTMLEncode.htmlEscape(org.getAttribute("ParentOrganizationCode"))%></td>
<td><%=HTMLEncode.htmlEscape(org.getAttribute("LocaleCode"))%></td></tr>
<% } %>
</table>
