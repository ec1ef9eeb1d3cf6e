<%@ page import="com.pelmevel.yfc.dom.YFCElement,com.pelmevel.yfc.ui.backend.util.HTMLEncode,com.pelmevel.yfc.ui.backend.util.View" %>
<%-- The search pane: the user's saved searches, and the current search view's page inside a form that lists what it finds. --%>
<%
	View view = (View) request.getAttribute("YFC_CURRENT_SEARCH_VIEW");
	String viewPage = view.getJSP();
	YFCElement saved = (YFCElement) request.getAttribute("SavedSearchList");
%>
<h3><%=HTMLEncode.htmlEscape(view.getName())%></h3>
<% if (saved != null) { %><div>Saved searches:<% for (YFCElement s : saved.getChildren()) { %> <span><%=HTMLEncode.htmlEscape(s.getAttribute("SearchName"))%> (<%=HTMLEncode.htmlEscape(s.getAttribute("SearchContext"))%>)</span><% } %></div><% } %>
<form method="post" action="<%=HTMLEncode.htmlEscape(view.getEntity())%>.list">
<input type="hidden" name="CurrentSearchView" value="<%=HTMLEncode.htmlEscape(view.getID())%>"/>
<jsp:include page="<%=viewPage%>"/>
<input type="submit" value="Search"/>
</form>
