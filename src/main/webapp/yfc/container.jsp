<%-- The console page when sc.console.mode is none: the same page. --%><%@ include file="container_mb.jsp" %>
