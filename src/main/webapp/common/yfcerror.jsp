<%-- The error page when sc.console.mode is none: the same page. --%><%@ include file="yfcerror_mb.jsp" %>
