<%@ page import="java.util.Iterator,com.pelmevel.yfc.ui.backend.util.DetailView,com.pelmevel.yfc.ui.backend.util.HTMLEncode,com.pelmevel.yfc.ui.backend.util.InnerPanel" %>
<%-- The detail pane: the pages of the current detail view's inner panels, one after the other. --%>
<%
	DetailView view = (DetailView) request.getAttribute("YFC_CURRENT_DETAIL_VIEW");
%>
<h3><%=HTMLEncode.htmlEscape(view.getName())%></h3>
<% for (Iterator i = view.getInnerPanels(); i.hasNext();) {
	InnerPanel panel = (InnerPanel) i.next();
	String panelPage = panel.getJSP(); %>
<fieldset><legend><%=HTMLEncode.htmlEscape(panel.getName())%></legend><jsp:include page="<%=panelPage%>"/></fieldset>
<% } %>
