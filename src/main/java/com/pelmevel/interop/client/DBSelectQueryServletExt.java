/*
 * Runs a database query text sent by HTTP POST and either forwards the result to the query client
 * JSP or, when "isExport" is Y, writes it out as a CSV download. doPost sets the request encoding
 * and calls processRequest. processRequest decides authorization and then calls
 * handleDBQueryRequest. That method builds a YCPContext, reduces the submitted text to one
 * statement and runs it through DBQueryClient as a select or a describe. It then passes every
 * result to the page or to doPost's CSV writer as request attributes. The resource id used for
 * permission checks comes from a servlet context parameter read in init.
 */
package com.pelmevel.interop.client;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.ibm.sterling.afc.services.provider.dbquery.DBQueryClient;
import com.ibm.sterling.afc.services.provider.dbquery.struct.Query;
import com.ibm.sterling.afc.services.provider.dbquery.struct.Result;
import com.pelmevel.interop.services.security.LoginSystemException;
import com.pelmevel.interop.services.security.SCIServletAuthenticator;
import com.pelmevel.interop.services.security.ServletRequestParams;
import com.pelmevel.interop.services.security.ServletRequestParamsNVP;
import com.pelmevel.shared.dbclasses.YFS_Resource_PermissionDBHome;
import com.pelmevel.shared.dbclasses.YFS_UserDBHome;
import com.pelmevel.shared.dbclasses.YFS_User_Group_ListDBHome;
import com.pelmevel.shared.dbi.YFS_Resource_Permission;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group_List;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.ui.backend.YCPBackendUtils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.ui.backend.servlets.BaseServlet;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for DB Queries.
 */
public class DBSelectQueryServletExt extends BaseServlet {
	private static final YFCLogCategory cat = YFCLogCategory.instance(DBSelectQueryServletExt.class);
	/**
	 * Read once when the class loads, defaulting to true; when false, isSecurityEnabled reports
	 * security off without asking the authenticator.
	 */
	private static final boolean enableSecurity = YFCConfigurator.getInstance().getBooleanProperty(
			"interop.dbselectqueryservlet.security.enabled", true);
	private static final String DBSELECTQUERY_SERVLET_RESOURCEID_CONTEXT_PARAM = "dbselectquery-servlet-resourceid";
	/**
	 * Default resource id, replaced in init only when the context parameter is non-blank; it is
	 * used both for permission lookups and on the query context.
	 */
	private String dbselectqueryServletResourceId = "YFSSYS00004O91";
	private static final String REDIRECTPATH = "/yfshttpdbi/sterlingdbqueryclient.jsp";

	/**
	 * Delegates to the shared authenticator under the "interopservlet" name, which may throw
	 * LoginSystemException; processRequest turns that into a 503.
	 */
	protected boolean isAuthenticated(HttpServletRequest req, ServletRequestParams params) throws
			LoginSystemException {
		boolean isAuthenticated = SCIServletAuthenticator.getInstance().authenticate(
				"interopservlet", req, params);
		cat.debug("isAuthenticated: " + isAuthenticated);
		return isAuthenticated;
	}

	/**
	 * Security counts as enabled only when both this servlet's property and the "interopservlet"
	 * authenticator switch are on. If the property is off, the authenticator is never consulted.
	 */
	protected boolean isSecurityEnabled() {
		cat.debug("Enter: isSecurityEnabled");
		cat.debug("SecurityEnabled for dbselectqueryservlet: " + enableSecurity);
		if (!enableSecurity) {
			cat.debug("SecurityEnabled: " + enableSecurity);
			return enableSecurity;
		}
		boolean interopSecurity = SCIServletAuthenticator.getInstance().isEnabled("interopservlet");
		cat.debug("SecurityEnabled for interopservlet: " + interopSecurity);
		cat.debug("isSecurityEnabled: " + interopSecurity);
		return interopSecurity;
	}

	/**
	 * @see javax.servlet.Servlet#init(ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		cat.verbose("Servlet init begin");
		// A blank or absent context parameter keeps the default resource id.
		if (!YFCCommon.isStringVoid(config.getServletContext().getInitParameter(
				DBSELECTQUERY_SERVLET_RESOURCEID_CONTEXT_PARAM))) {
			dbselectqueryServletResourceId = config.getServletContext().getInitParameter(
					DBSELECTQUERY_SERVLET_RESOURCEID_CONTEXT_PARAM);
		}
		cat.verbose("Servlet init end");
	}

	protected String getDBSelectQueryServletResourceId() {
		return dbselectqueryServletResourceId;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
		// Only POST is served; a GET fails with an unchecked exception instead of a response.
		throw new UnsupportedOperationException("doGet not supported !!!!!");
	}

	@Override
	public void destroy() {
		cat.debug("In destroy method.");
	}

	/**
	 * Process the HTTP Post request
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		cat.debug("Enter: doPost()");

		try {
			// A failure to set the encoding is ignored, so parameters are then decoded with the
			// container's default.
			req.setCharacterEncoding(APIManager.getInstance().getDefaultEncoding());
		} catch (Exception e) {
			YFCCommon.noop();
		}
		// The timing covers both query processing and the CSV export. It is recorded in the
		// finally block even when processRequest throws.
		long startTime = System.currentTimeMillis();
		try {
			cat.verbose("Inside do post. Invoke processRequest");
			processRequest(req, res);
			cat.verbose("Completed do post. Completed processRequest");
			// The export runs after processRequest whatever it did, reading the "csv" attribute
			// that handleDBQueryRequest leaves on the request.
			String isExport = InteropHttpServlet.getParameter(req, "isExport");
			if ("Y".equalsIgnoreCase(isExport)) {
				formCSVResponseForExport(req, res);
			}
		} finally {
			YFCStatisticsContext ctx = YFCStatisticsContextFactory.getTypedContext("HTTPDBQuery", "DBQueryRequest");
			long endTime = System.currentTimeMillis();
			ctx.addToStatistic("Invocations", (endTime - startTime));
			ctx.notifyCollector();
		}
		cat.debug("Exit: doPost()");
	}

	private void formCSVResponseForExport(HttpServletRequest req, HttpServletResponse res) {
		cat.debug("Enter: formCSVResponseForExport()");
		// The content type and attachment header are set here because handleDBQueryRequest skips
		// its HTML headers and the JSP forward on export.
		res.setContentType("text/csv");
		res.setHeader("Content-Disposition", "attachment; filename=\"queryResult.csv\"");
		try {
		OutputStream outputStream = res.getOutputStream();
		// If the attribute was never set, getBytes throws. That exception, like any write failure,
		// is only logged at debug level, and the response stays without a body.
		String outputResult = (String)req.getAttribute("csv");				
		outputStream.write(outputResult.getBytes());
		outputStream.flush();
		outputStream.close();
		} catch (Exception e) {
			cat.debug("Exception while creating CSV Response file: "+ e);
		}
		cat.debug("Exit: formCSVResponseForExport()");
	}

	/**
	 * Process the request.
	 *
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 */
	@Override
	protected void processRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		cat.debug("Enter: processRequest");
		// Shadows the static field with the combined result of both security switches.
		boolean authorized = false;
		boolean enableSecurity = isSecurityEnabled();

		ServletRequestParams params = new ServletRequestParamsNVP(req);

		try {
			// When security is off, the authentication call is skipped and only the info message
			// is logged. The query still runs below, because of the !enableSecurity check.
			if (enableSecurity && isAuthenticated(req, params)) {
				HttpSession session = req.getSession(false);
				String resourceId = getDBSelectQueryServletResourceId();
				// Java binds && before ||, so the test reads (session present with a CurrentUser)
				// or (no interop permission). hasInteropPermission is called only when there is no
				// session user. hasPermission decides access whenever either side holds. Only an
				// authenticated request with no session user and an interop permission is
				// authorized without hasPermission.
				if (session != null && session.getAttribute("CurrentUser") != null
						|| hasInteropPermission(req, params, resourceId) == false) {
					if (hasPermission(req, resourceId)) {
						cat.debug("hasPermission. Set authorized to true");
						authorized = true;
					}
				} else {
					cat.debug("No Session info found.. But hasResourcePermission. Set authorized to true");
					authorized = true;
				}
			} else {
				cat.info("Either Security disabled or not Authenticated");
			}
		} catch (LoginSystemException e) {
			// Login system failures end the request with 503 and never reach the query.
			res.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return;
		}

		cat.debug("authorized: " + authorized);
		// With security on but failed authentication or permission, the client gets 403.
		if (authorized || !enableSecurity) {
			handleDBQueryRequest(req, res);
		} else {
			res.sendError(HttpServletResponse.SC_FORBIDDEN);
		}

		cat.debug("Exit: processRequest");
	}

	/**
	 * Looks up the user by the login id from the request parameters and collects the keys of all
	 * the user's groups. It then selects a permission row for this resource among those groups.
	 * The result is true only when that row's rights value exceeds 2047. A missing user, group
	 * list or permission row gives false, as does any exception, which is logged. The context
	 * opened here is always closed in the finally block.
	 */
	private boolean hasInteropPermission(HttpServletRequest req, ServletRequestParams params,
			String dbselectqueryServletResourceId) {
		cat.debug("Enter: hasInteropPermission");
		String userId = params.getUserId();
		YCPContext ctx = null;
		try {
			ctx = new YCPContext(userId, "dbSelectQueryServlet");
			YFS_User user = YFS_UserDBHome.getInstance().selectWithLoginID(ctx, userId);

			if (user == null) {
				cat.debug("Exit: hasInteropPermission:false, since user is null");
				return false;
			}
			PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
			pltQryBuilder.appendString("USER_KEY", "=", user.getUser_Key());
			// The list is not capped, so every group membership of the user is read.
			List list = YFS_User_Group_ListDBHome.getInstance().listWithWhere(ctx, pltQryBuilder, Integer.MAX_VALUE);
			if (list == null) {
				cat.debug("Exit: hasInteropPermission:false, since user list is null");
				return false;
			}
			String[] uglKeys = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				YFS_User_Group_List ugl = (YFS_User_Group_List) list.get(i);
				uglKeys[i] = ugl.getUsergroup_Key();
			}
			// The condition is RESOURCE_KEY = id AND USERGROUP_KEY IN (all group keys), and
			// selectWithWhere returns one matching row.
			PLTQueryBuilder qb = new PLTQueryBuilder();	
			qb.appendString("RESOURCE_KEY", "=", dbselectqueryServletResourceId);
			qb.appendAND();
			qb.appendStringForIN("USERGROUP_KEY", uglKeys);

			YFS_Resource_Permission resourcePermission = YFS_Resource_PermissionDBHome.getInstance().selectWithWhere(
					ctx, qb);
			if (resourcePermission == null) {
				cat.debug("Exit: hasInteropPermission:false, since resourcePermission is null");
				return false;
			}
			// For example, rights of 2047 or less fall through to the final false, and 2048
			// returns true.
			long rights = resourcePermission.getRights();
			if (rights > 2047) { 
				return true;
			}

		} catch (Exception e) {
			cat.error(e);
		} finally {
			if (ctx != null) {
				ctx.close();
			}
		}
		cat.debug("Exit: hasInteropPermission, returning false");
		return false;
	}

	/**
	 * Reads the query information from the request, runs the query and
	 * forwards the result to the query client page.
	 */
	private void handleDBQueryRequest(HttpServletRequest req, HttpServletResponse res) throws IOException {
		cat.debug("Enter: handleDBQueryRequest");
		cat.assertLog(req.getContentLength() > 0, "Content length of servlet request must be positive");
		String resourceId = getDBSelectQueryServletResourceId();

		String envProgId = InteropHttpServlet.getParameter(req, "YFSEnvironment.progId");
		String envUserId = InteropHttpServlet.getParameter(req, "YFSEnvironment.userId");
		String localeCode = InteropHttpServlet.getParameter(req, "YFSEnvironment.locale");
		String isExport = InteropHttpServlet.getParameter(req, "isExport");
		// An absent or empty SQLQuery parameter falls back to QueryString.
		String sqlStmt = InteropHttpServlet.getParameter(req, "SQLQuery");
		if (sqlStmt == null || sqlStmt.equals("")) {
			sqlStmt = InteropHttpServlet.getParameter(req, "QueryString");
		}

		cat.debug("Sql to execute.. : " + sqlStmt);

		int stmtMaxRows = -1;
		String sStmtMaxRows = InteropHttpServlet.getParameter(req, "SQLStatement.maxRows");
		// A non-numeric value throws a YFCException with code PLT0001 before the try block. It
		// therefore leaves this method without reaching the error-page handling below.
		if (!YFCCommon.isVoid(sStmtMaxRows)) {
			try {
				stmtMaxRows = Integer.parseInt(sStmtMaxRows);
			} catch (NumberFormatException e) {
				YFCException ex = new YFCException("PLT0001");
				ex.setAttribute("Number of Rows", sStmtMaxRows);
				throw ex;
			}
		}

		String sEnablePagination = InteropHttpServlet.getParameter(req, "EnablePagination");
		boolean enablePagination = Utils.isTrue(sEnablePagination);
		// Row limits apply only with pagination. For example, maxRows "50" with EnablePagination
		// false becomes -1.
		if (!enablePagination) {
			stmtMaxRows = -1;
		}

		String paginationAction = InteropHttpServlet.getParameter(req, "PaginationAction");

		cat.debug("ProgId: " + envProgId + " ResourceId: " + resourceId + " UserId: " + envUserId);
		cat.debug("Processing SQL : " + sqlStmt);
		cat.debug("EnablePagination: " + enablePagination + " PaginationAction: " + paginationAction);
		cat.debug("StmtMaxRows: " + stmtMaxRows);
		YCPContext envStub = null;
		try {


			// The context uses the user and program ids sent in the request, not the authenticated
			// login. It is set rollback-only, and set as a system call when security is off,
			// before any query runs. The finally block closes it on every path.
			envStub = new YCPContext(envUserId, envProgId);
			envStub.setResourceId(resourceId);
			envStub.setLocaleCode(localeCode);
			setClientIP(envStub, req);
			envStub.setRollbackOnly(true);
			/*
			 * if security is disabled then invoke as system call
			 */
			envStub.setSystemCall(!isSecurityEnabled());

			BufferedReader reader = new BufferedReader(new StringReader(sqlStmt));
			String line = null;
			String queryStatement = null;
			StringBuffer queryBuffer = new StringBuffer();
			// Empty lines and lines starting with "--" are dropped. Every kept line is appended
			// with a trailing space, so line breaks become spaces.
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {

					if (!line.startsWith("--")) {

						queryBuffer.append(line).append(" ");
						if (line.lastIndexOf(";") != -1) {
							// Cuts at the last ";" seen so far, so text after the final semicolon
							// is dropped. For example, "select a;" then "select b;" gives "select
							// a; select b".
							queryStatement = queryBuffer.substring(0, queryBuffer.lastIndexOf(";"));
						}
					}
				}
			}
			// A statement without ";" is the whole text.
			sqlStmt = queryStatement != null ? queryStatement : queryBuffer.toString();
			
			DBQueryClient dbClient = DBQueryClient.getInstance();
			// The stored "currentQuery" always ends with exactly one ";" added here, because the
			// cut above removes the trailing one.
			sqlStmt = sqlStmt.trim();
			req.setAttribute("currentQuery", sqlStmt + ";");

			// The "DESC" test also matches every "DESCRIBE" text, so the describe branch is chosen
			// by that prefix alone, in any case. All other statements take the select branch.
			if (!sqlStmt.toUpperCase().startsWith("DESCRIBE") && !sqlStmt.toUpperCase().startsWith("DESC")) {
				Query query = new Query(sqlStmt, stmtMaxRows);
				query.setExportNumberAsText(InteropHttpServlet.getParameter(req, "exportNumberAsText"));
				query.setPagination(enablePagination);
				if (enablePagination) {
					// Any action other than "previous", including none, pages forward.
					query.setAction(!"previous".equalsIgnoreCase(paginationAction));

					String hasRun = InteropHttpServlet.getParameter(req, "hasRun");
					// On later pages, the state from the previous page is restored from request
					// parameters. A missing or non-numeric MaxRow or RowLimit makes parseInt
					// throw, and that is handled by the generic catch, which writes the message
					// instead of forwarding.
					if (hasRun != null && hasRun.equals("YES")) {
						query.setMultiTable(Utils.isTrue(InteropHttpServlet.getParameter(req, "IsMultiTable")));
						query.setExecutableQuery(InteropHttpServlet.getParameter(req, "ExecutableQuery"),
								InteropHttpServlet.getParameter(req, "QueryAddendum"));

						query.setMaxRow(Integer.parseInt(InteropHttpServlet.getParameter(req, "MaxRow")));
						query.setRowLimit(Integer.parseInt(InteropHttpServlet.getParameter(req, "RowLimit")));

						query.setPkName(InteropHttpServlet.getParameter(req, "PKName"));
						query.setMaxPkValue(InteropHttpServlet.getParameter(req, "MaxPK"));
						query.setPrevPks(InteropHttpServlet.getParameter(req, "PrevPKs"));

					}
				}

				long startTime = System.currentTimeMillis();
				Result resultTable = dbClient.getResults(envStub, query);
				long endTime = System.currentTimeMillis();

				String outputTableContent = resultTable.getHTMLTable();
				// On export, the HTML headers are left unset so formCSVResponseForExport can set
				// the CSV ones.
				if (!"Y".equalsIgnoreCase(isExport)) {
					res.setHeader("InteropSentData", "true");
					res.setContentType("text/html; charset=UTF-8");
				}
				req.setAttribute("timeToExecute", endTime - startTime);
				Query afterQuery = resultTable.getQueryObject();
				// Pagination controls are shown only when the result has at least one row.
				if(resultTable.getRowCount()> 0) {
					req.setAttribute("showPagination", true);	
				}
				else {
					req.setAttribute("showPagination", false);
				}
				req.setAttribute("query", afterQuery);
				req.setAttribute("envProgId", envProgId);
				req.setAttribute("resourceId", resourceId);
				req.setAttribute("envUserId", envUserId);
				req.setAttribute("localeCode", localeCode);
				req.setAttribute("resultTable", outputTableContent);
				req.setAttribute("enablePagination", enablePagination);
				req.setAttribute("resultCount", resultTable.getRowCount());

				req.setAttribute("currentStartCount", resultTable.getCurrentStartCount());
				req.setAttribute("currentEndCount", resultTable.getCurrentEndCount());
				req.setAttribute("hasNextPage", resultTable.hasNextPage());
				req.setAttribute("hasPrevPage", resultTable.hasPrevPage());

				// The CSV text is built only on export and is consumed by doPost after this method
				// returns.
				if ("Y".equalsIgnoreCase(isExport)) {
					req.setAttribute("csv", resultTable.getCsvString(afterQuery));
				}
				req.setAttribute("queryType", "select");
			} else {
				Query query = new Query(sqlStmt);
				query.setExportNumberAsText(InteropHttpServlet.getParameter(req, "exportNumberAsText"));
				long startTime = System.currentTimeMillis();
				// The extra true argument selects the describe call of DBQueryClient, so this
				// branch never paginates.
				Result describeRes = dbClient.getResults(envStub, query, true);
				long endTime = System.currentTimeMillis();
				req.setAttribute("resultTable", describeRes.getHTMLTable());
				req.setAttribute("showPagination", false);
				req.setAttribute("query", query);
				if ("Y".equalsIgnoreCase(isExport)) {
					req.setAttribute("csv", describeRes.getCsvString(query));
				}
				req.setAttribute("timeToExecute", endTime - startTime);
				req.setAttribute("queryType", "describe");
				// table name is the second word of "DESC <table>", the third of three-word forms or the fifth of longer describe forms
				String[] queryParts = sqlStmt.split(" ");
				String tableName = "";
				if (queryParts.length == 2) {
					tableName = queryParts[1];
				} else if (queryParts.length == 3) {
					tableName = sqlStmt.split(" ")[2];
				} else if (queryParts.length == 5) {
					tableName = sqlStmt.split(" ")[4];
				}
				req.setAttribute("tableName", tableName);
				req.setAttribute("enablePagination", false);
			}

			// On export, nothing is forwarded, so the response body comes only from the CSV
			// writer.
			if (!"Y".equalsIgnoreCase(isExport)) {
				RequestDispatcher dispatcher = req.getRequestDispatcher(REDIRECTPATH);
				dispatcher.forward(req, res);
			}
		} catch (YFSException e) {
			// The error page gets a null table, the exception flag and a generic action. If the
			// forward itself fails, the raw exception message is written to the response.
			cat.fatal(G11N.getString("resources/afc","YFS Exception while invoking SQL Query"), e);
			req.setAttribute("resultTable", null);
			req.setAttribute("exception", true);
			if (YFCLogUtil.isDebugEnabled()) {
				e.printStackTrace();
			}
			req.setAttribute("exceptionAction", "Exception while executing query. Please check the server logs.");
			RequestDispatcher dispatcher = req.getRequestDispatcher(REDIRECTPATH);
			try {
				dispatcher.forward(req, res);
			} catch (ServletException e1) {				
				cat.fatal(G11N.getString("resources/afc","Exception while invoking SQL Query"), e);
				res.getWriter().write(e.getMessage());
			}
		} catch (YFCException e) {
			cat.fatal(G11N.getString("resources/afc","YFC Exception while invoking SQL Query"), e);
			req.setAttribute("resultTable", null);
			req.setAttribute("exception", true);
			// The contained exception's message is used when it is non-empty, or when there is no
			// ErrorDescription to fall back on. For example, an empty message with
			// ErrorDescription "bad column" reports "bad column".
			if ((null != e.getContainedException().getMessage() && !e.getContainedException().getMessage().isEmpty())
					|| (null == e.getAttribute("ErrorDescription") || e.getAttribute("ErrorDescription").isEmpty())) {
				req.setAttribute("sqlErrorCode", e.getContainedException().getMessage());
			} else {
				req.setAttribute("sqlErrorCode", e.getAttribute("ErrorDescription"));
			}
			// Error code YFC0003 flags a connection failure for the page. Otherwise a non-empty
			// Action attribute is shown, and failing that a generic syntax hint.
			if ("YFC0003".equalsIgnoreCase(e.getAttribute("ErrorCode"))) {
				req.setAttribute("dbConnectError", "Y");
				req.setAttribute("exceptionAction", "Error connecting to database !!");
			} else if (e.getAttribute("Action") != null && !e.getAttribute("Action").isEmpty()) {
				req.setAttribute("exceptionAction", e.getAttribute("Action"));
			} else {
				req.setAttribute("exceptionAction",
						"Exception while executing query. Please check the query syntax/server logs.");
			}
			RequestDispatcher dispatcher = req.getRequestDispatcher(REDIRECTPATH);
			try {
				dispatcher.forward(req, res);
			} catch (ServletException e1) {
				cat.fatal(G11N.getString("resources/afc","Exception while invoking SQL Query"), e);
				res.getWriter().write(e.getMessage());
			}
		} catch (Exception e) {
			// Any other failure skips the JSP and writes only the HTML-escaped exception message
			// to the response.
			cat.fatal(G11N.getString("resources/afc","Exception while invoking SQL Query"), e);
			res.getWriter().write(DBSelectQueryServlet.escapeHtml(e.getMessage()));
		} finally {
			if (envStub != null) {
				envStub.close();
			}
		}

	}
	
	 /**
	  * Records the caller's IP address on the query context through the backend utility.
	  */
	 private void setClientIP(YCPContext envStub, HttpServletRequest req) {

	        YCPBackendUtils.setClientIPAddress(req, envStub);
	    }

}
