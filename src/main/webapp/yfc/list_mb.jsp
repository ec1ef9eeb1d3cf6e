<%@ page import="com.pelmevel.yfc.ui.backend.util.HTMLEncode,com.pelmevel.yfc.ui.backend.util.View" %>
<%-- The list pane: the current list view's page. --%>
<%
	View view = (View) request.getAttribute("YFC_CURRENT_LIST_VIEW");
	String viewPage = view.getJSP();
%>
<h3><%=HTMLEncode.htmlEscape(view.getName())%></h3>
<jsp:include page="<%=viewPage%>"/>
