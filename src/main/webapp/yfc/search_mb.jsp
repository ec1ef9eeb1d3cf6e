<%@ page import="com.obbenor.security.csrf.SCUIcsrfHelper,com.pelmevel.yfc.dom.YFCElement,com.pelmevel.yfc.ui.backend.util.HTMLEncode,com.pelmevel.yfc.ui.backend.util.View" %>
<%-- The search pane: the user's saved searches, and the current search view's page inside a form that lists what it finds
     (its action carries the session's csrf token when the csrf filter is on). --%>
<%
	View view = (View) request.getAttribute("YFC_CURRENT_SEARCH_VIEW");
	String action = view.getEntity() + ".list";
	String viewPage = view.getJSP();
	YFCElement saved = (YFCElement) request.getAttribute("SavedSearchList");
%>
<h3><%=HTMLEncode.htmlEscape(view.getName())%></h3>
<% if (saved != null) { %><div>Saved searches:<% for (YFCElement s : saved.getChildren()) { %> <span><%=HTMLEncode.htmlEscape(s.getAttribute("SearchName"))%> (<%=HTMLEncode.htmlEscape(s.getAttribute("SearchContext"))%>)</span><% } %></div><% } %>
<form method="post" action="<%=HTMLEncode.htmlEscape(SCUIcsrfHelper.isSecurityEnabled(request) ? SCUIcsrfHelper.appendCsrfParam(request, response, action) : action)%>">
<input type="hidden" name="CurrentSearchView" value="<%=HTMLEncode.htmlEscape(view.getID())%>"/>
<jsp:include page="<%=viewPage%>"/>
<input type="submit" value="Search"/>
</form>
