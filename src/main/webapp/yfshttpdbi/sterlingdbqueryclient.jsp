<%@ page contentType="text/html; charset=UTF-8" import="com.ibm.sterling.afc.services.provider.dbquery.struct.Query" %><%!
	/** The value as HTML text or attribute; null as "". */
	static String h(Object value) {
		if (value == null)
			return "";
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
%><%--
	The DB query client: the query form, posted to DBSelectQueryServletExt, which forwards its result back here
	(request attributes currentQuery, resultTable, query, resultCount, timeToExecute, hasNextPage, hasPrevPage,
	exception, exceptionAction, sqlErrorCode). The DB query servlet's "Edit Query" posts SQLQuery, Paginate and
	RowLimit here. The user id and password are checked by the JAAS entry interopservlet; later posts of the same
	session need no password.
--%><%
	Object currentQuery = request.getAttribute("currentQuery");
	String sql = currentQuery != null ? String.valueOf(currentQuery) : request.getParameter("SQLQuery");
	Query query = (Query) request.getAttribute("query");
	String userId = request.getAttribute("envUserId") != null ? (String) request.getAttribute("envUserId")
			: request.getParameter("YFSEnvironment.userId");
	boolean paginate = Boolean.TRUE.equals(request.getAttribute("enablePagination")) || "true".equals(request.getParameter("Paginate"));
	String rowLimit = query != null && query.getRowLimit() > 0 ? String.valueOf(query.getRowLimit()) : request.getParameter("RowLimit");
%><html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>DB Query Client</title></head>
<body>
<h2>DB Query Client</h2>
<form action="<%= request.getContextPath() %>/yfshttpdbi/DBSelectQueryServletExt" method="POST" id="frmDBQuery">
	<input type="hidden" name="YFSEnvironment.progId" value="SterlingDBQueryClient">
	<table>
		<tr><td>User ID</td><td><input name="YFSEnvironment.userId" value="<%= h(userId) %>"></td></tr>
		<tr><td>Password</td><td><input type="password" name="YFSEnvironment.password"></td></tr>
		<tr><td>SQL Query</td><td><textarea name="SQLQuery" rows="6" cols="80"><%= h(sql) %></textarea></td></tr>
		<tr><td>Paginate</td><td><input type="checkbox" name="EnablePagination" value="true"<%= paginate ? " checked" : "" %>>
			rows per page <input name="SQLStatement.maxRows" size="5" value="<%= h(rowLimit) %>"></td></tr>
	</table>
	<input type="submit" value="Run">
	<input type="submit" name="isExport" value="Y" title="Export the result as CSV">
</form>
<%	if (query != null && query.isPaginated()) { %>
<form action="<%= request.getContextPath() %>/yfshttpdbi/DBSelectQueryServletExt" method="POST" id="frmDBQueryPage">
	<input type="hidden" name="YFSEnvironment.progId" value="SterlingDBQueryClient">
	<input type="hidden" name="YFSEnvironment.userId" value="<%= h(userId) %>">
	<input type="hidden" name="SQLQuery" value="<%= h(sql) %>">
	<input type="hidden" name="EnablePagination" value="true">
	<input type="hidden" name="SQLStatement.maxRows" value="<%= query.getRowLimit() %>">
	<input type="hidden" name="hasRun" value="YES">
	<input type="hidden" name="IsMultiTable" value="<%= query.isMultiTable() %>">
	<input type="hidden" name="ExecutableQuery" value="<%= h(query.getExecutableQuery()) %>">
	<input type="hidden" name="QueryAddendum" value="<%= h(query.getExecutableQueryAddendum()) %>">
	<input type="hidden" name="MaxRow" value="<%= query.getMaxRow() %>">
	<input type="hidden" name="RowLimit" value="<%= query.getRowLimit() %>">
	<input type="hidden" name="PKName" value="<%= h(query.getPkName()) %>">
	<input type="hidden" name="MaxPK" value="<%= h(query.getMaxPkValue()) %>">
	<input type="hidden" name="PrevPKs" value="<%= h(query.getPrevPks()) %>">
<%		if (Boolean.TRUE.equals(request.getAttribute("hasPrevPage"))) { %>
	<button type="submit" name="PaginationAction" value="previous">Previous</button>
<%		}
		if (Boolean.TRUE.equals(request.getAttribute("hasNextPage"))) { %>
	<button type="submit" name="PaginationAction" value="next">Next</button>
<%		} %>
</form>
<%	} %>
<%	if (Boolean.TRUE.equals(request.getAttribute("exception"))) { %>
<p class="error"><%= h(request.getAttribute("exceptionAction")) %> <%= h(request.getAttribute("sqlErrorCode")) %></p>
<%	} else if (request.getAttribute("resultTable") != null) { %>
<p><%= h(request.getAttribute("resultCount")) %> rows <%= h(request.getAttribute("currentStartCount")) %> - <%= h(request.getAttribute("currentEndCount")) %>,
	<%= h(request.getAttribute("timeToExecute")) %> ms</p>
<%= request.getAttribute("resultTable") %>
<%	} %>
</body>
</html>
