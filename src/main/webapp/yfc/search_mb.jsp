<%@ page import="com.pelmevel.yfc.ui.backend.util.HTMLEncode,com.pelmevel.yfc.ui.backend.util.View" %>
<%-- The search pane: the current search view's page inside a form that lists what it finds. --%>
<%
	View view = (View) request.getAttribute("YFC_CURRENT_SEARCH_VIEW");
	String viewPage = view.getJSP();
%>
<h3><%=HTMLEncode.htmlEscape(view.getName())%></h3>
<form method="post" action="<%=HTMLEncode.htmlEscape(view.getEntity())%>.list">
<input type="hidden" name="CurrentSearchView" value="<%=HTMLEncode.htmlEscape(view.getID())%>"/>
<jsp:include page="<%=viewPage%>"/>
<input type="submit" value="Search"/>
</form>
