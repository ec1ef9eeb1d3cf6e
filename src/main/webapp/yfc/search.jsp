<%-- The console page when sc.console.mode is none: the same page. --%><%@ include file="search_mb.jsp" %>
