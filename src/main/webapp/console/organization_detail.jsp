<%@ page import="java.util.Iterator,java.util.Map,com.pelmevel.yfc.dom.YFCElement,com.pelmevel.yfc.ui.backend.util.HTMLEncode" %>
<%-- The attributes of the organization the detail view read. --%>
<%
	YFCElement list = (YFCElement) request.getAttribute("OrganizationList");
	YFCElement org = list == null ? null : list.getChildElement("Organization");
	if (org == null) {
%><p>No such organization.</p><%
	} else {
%><table>
<% for (Iterator i = org.getAttributes().entrySet().iterator(); i.hasNext();) { Map.Entry e = (Map.Entry) i.next(); %>
<tr><td><%=HTMLEncode.htmlEscape((String) e.getKey())%></td><td><%=HTMLEncode.htmlEscape((String) e.getValue())%></td></tr>
<% } %>
</table><% } %>
