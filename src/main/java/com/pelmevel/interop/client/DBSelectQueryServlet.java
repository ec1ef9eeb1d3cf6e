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
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.ui.backend.servlets.BaseServlet;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DBSelectQueryServlet extends BaseServlet {

	// the logger object
	private static final YFCLogCategory cat = YFCLogCategory.instance(DBSelectQueryServlet.class);

	private static final boolean enableSecurity = YFCConfigurator.getInstance().getBooleanProperty(
			"interop.dbselectqueryservlet.security.enabled", true);

	private static final String DBSELECTQUERY_SERVLET_RESOURCEID_CONTEXT_PARAM = "dbselectquery-servlet-resourceid";

	private String dbselectqueryServletResourceId;

	protected boolean isAuthenticated(HttpServletRequest req, ServletRequestParams svrParam)
			throws LoginSystemException {
		boolean isAuthenticated = SCIServletAuthenticator.getInstance().authenticate("interopservlet", req, svrParam);
		cat.debug("isAuthenticated: " + isAuthenticated);
		return isAuthenticated;
	}

	protected boolean isSecurityEnabled() {
		cat.debug("SecurityEnabled: " + enableSecurity);
		boolean t = enableSecurity && SCIServletAuthenticator.getInstance().isEnabled("interopservlet");
		cat.debug("SecurityEnabled: " + t);
		return t;
	}

	/** Called by the servlet container to indicate to a servlet that the servlet is being placed into service. */
	public void init(ServletConfig config) throws ServletException {
		cat.verbose("Servlet init called");
		dbselectqueryServletResourceId = config.getServletContext().getInitParameter(
				DBSELECTQUERY_SERVLET_RESOURCEID_CONTEXT_PARAM);

		// if no servlet resourceid was found in servlet context params,
		// assign a default resource id
		if (YFCCommon.isStringVoid(dbselectqueryServletResourceId)) {
			dbselectqueryServletResourceId = "YFSSYS00004O91";
		}
	}

	/** default implemented here. Can be overridden by the child class */
	protected String getDBSelectQueryServletResourceId(HttpServletRequest request) {
		return dbselectqueryServletResourceId;
	}

	/**
	 * HTTP GET requests are not supported
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		throw new RuntimeException("GET method is not supported");
	}

	public void destroy() {
		cat.debug("In destroy method.");
	}

	/** Called by the server (via the service method) to allow a servlet to handle a POST request.*/
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		try {
			req.setCharacterEncoding(APIManager.getInstance().getDefaultEncoding());
		} catch (Exception ignoredException) {
			YFCCommon.noop();
		}

		long startTime = System.currentTimeMillis();
		try {
			cat.verbose("Inside do post");
			// process the request and send the response data back
			processRequest(req, res);
			cat.verbose("Completed do post");
		} finally {
			// Calculating the time taken for the request
			// and updating the http transaction statistics collector
			YFCStatisticsContext ctx = YFCStatisticsContextFactory.getTypedContext("HTTPDBQuery", "DBQueryRequest");
			long endTime = System.currentTimeMillis();
			ctx.addToStatistic("Invocations", (endTime - startTime));
			ctx.notifyCollector();
		}
	}

	/**  Override the applications BaseServlet.processRequest() method */
	protected void processRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		cat.debug("Entered process request");

		req.getContentType();
		boolean authorized = false;
		final boolean enableSecurity = isSecurityEnabled();
		boolean systemError = false;
		ServletRequestParams params = new ServletRequestParamsNVP(req);

		try {
			if (enableSecurity && isAuthenticated(req, params)) {
				/**
				 * Either this was a login request, or the user is already logged in for this session. If this was a
				 * login request, then the ServletAuthenticator has already created a session (which can later retrieved
				 * using req.getSession(false)). If the user already logged in for this session, then the session was
				 * created earlier with "some" object as the CurrentUser attribute (the value need not be an actual
				 * User).
				 */
				HttpSession session = req.getSession(false); // false => return
				// null if no object
				// exists
				String resourceId = getDBSelectQueryServletResourceId(req);

				/**
				 * We need to decide if we need to grant access to this user. There are 2 possibilities. The first, as
				 * stated above is that the user had logged in, and there is a session, and the session has the marker of
				 * CurrentUser. The second is that this is a new request (in which case session will be null) or it is a
				 * request on an existing session where the marker has not been set.The marker is set when a call to
				 * initialize or reinitialize the user is made. For a case like this, we need to check if the user in the
				 * params has a resource permission entry for the servlet's resource id. In a trusted
				 * environment, where there is no framework to handle the security, such a check will be done here.
				 */
				if ((session != null && session.getAttribute("CurrentUser") != null)
						|| !hasInteropPermission(req, params, resourceId)) {
					if (hasPermission(req, resourceId)) {
						cat.debug("hasPermission");
						authorized = true;
					} else {
						authorized = false;
					}
				} else {
					cat.debug("no session info and hasResourcePermission");
					authorized = true;
				}
			} else {
				// If the user is not authenticated log the same.
				cat.info("Either Security disabled or not Authenticated");
			}
		} catch (LoginSystemException e) {
			systemError = true;
		}
		cat.debug("authorized: " + authorized);
		if (!authorized && enableSecurity) {
			if (systemError) {
				res.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			} else {
				res.sendError(HttpServletResponse.SC_FORBIDDEN);
			}

		} else {
			handleDBQueryRequest(req, res);
		}
	}

	/** Checks is the user has permission to execute the DBSelectquery servlet.*/
	private boolean hasInteropPermission(HttpServletRequest req, ServletRequestParams params,
			String dbselectqueryServletResourceId) {

		String userId = params.getUserId();
		YCPContext servlet_ctx = null;

		try {
			servlet_ctx = new YCPContext(userId, "dbSelectQueryServlet");
			// get the user object using loginid
			YFS_User user = YFS_UserDBHome.getInstance().selectWithLoginID(servlet_ctx, userId);

			if (user == null) {
				return false;
			}

			// get the list of usergroups for the user
			PLTQueryBuilder pltQryBuilder = new PLTQueryBuilder();
			pltQryBuilder.appendString("USER_KEY", "=", user.getUser_Key());
			List list = YFS_User_Group_ListDBHome.getInstance().listWithWhere(servlet_ctx, pltQryBuilder,
					Integer.MAX_VALUE);

			if (list == null) {
				return false;
			}

			// prepare an array of usergroup key for each group
			String[] uglKeys = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				YFS_User_Group_List ugl = (YFS_User_Group_List) list.get(i);
				uglKeys[i] = ugl.getUsergroup_Key();
			}

			// create resource permission query on resource id and list of usergroups - uglKeys
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("RESOURCE_KEY", "=", dbselectqueryServletResourceId);
			qb.appendAND();
			qb.appendStringForIN("USERGROUP_KEY", uglKeys);

			// find resource permission using the usergroup keys
			YFS_Resource_Permission resourcePermission = YFS_Resource_PermissionDBHome.getInstance().selectWithWhere(
					servlet_ctx, qb);

			if (resourcePermission == null) {
				return false;
			}

			long rights = resourcePermission.getRights();

			// 0x7FF covers bit positions 0 to 10
			if (rights <= 2047) {
				return false;
			}

			return true;

		} catch (Exception e) {
			cat.error(e);
			return false;
		} finally {
			if (servlet_ctx != null) {
				servlet_ctx.close();
			}
		}
	}

	/** Handle Request for SQL Query Execution  */
	private void handleDBQueryRequest(HttpServletRequest req, HttpServletResponse res) throws IOException {
		cat.assertLog(req.getContentLength() > 0, "Content length of servlet request must be positive");

		// get the resourceid
		String resourceId = getDBSelectQueryServletResourceId(req);

		// get the other parameters
		String envProgId = InteropHttpServlet.getParameter(req, "YFSEnvironment.progId");
		String envUserId = InteropHttpServlet.getParameter(req, "YFSEnvironment.userId");
		String localeCode = InteropHttpServlet.getParameter(req, "YFSEnvironment.locale");
		String sqlStmt = InteropHttpServlet.getParameter(req, "SQLStatement");
		cat.assertLog(null != sqlStmt, "SQL Statement in the request cannot be null");

		int stmtMaxRows = -1;
		String sStmtMaxRows = InteropHttpServlet.getParameter(req, "SQLStatement.maxRows");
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
		String paginationAction = InteropHttpServlet.getParameter(req, "PaginationAction");
		int firstRowNo = 0;
		String sFirstRowNo = InteropHttpServlet.getParameter(req, "FirstRowNo");
		if (!YFCCommon.isVoid(sFirstRowNo)) {
			firstRowNo = Integer.parseInt(sFirstRowNo);
		}
		int lastRowNo = 0;
		String sLastRowNo = InteropHttpServlet.getParameter(req, "LastRowNo");
		if (!YFCCommon.isVoid(sLastRowNo)) {
			lastRowNo = Integer.parseInt(sLastRowNo);
		}
		String firstKey = InteropHttpServlet.getParameter(req, "FirstKey");
		String lastKey = InteropHttpServlet.getParameter(req, "LastKey");

		cat.debug("ProgId: " + envProgId + " ResourceId: " + resourceId + " UserId: " + envUserId);
		cat.debug("Processing SQL : " + sqlStmt);
		cat.debug("EnablePagination: " + enablePagination + " PaginationAction: " + paginationAction);
		cat.debug("StmtMaxRows: " + stmtMaxRows);
		if (firstRowNo != 0 || lastRowNo != 0) {
			cat.debug("Previous Result - RowNo from " + firstRowNo + " to " + lastRowNo);
		}
		if (!YFCCommon.isVoid(firstKey) || !YFCCommon.isVoid(lastKey)) {
			cat.debug("Previous Result - Key from " + firstKey + " to " + lastKey);
		}
		YCPContext envStub = null;
		try {
			envStub = new YCPContext(envUserId, envProgId);
			envStub.setResourceId(resourceId);
			envStub.setLocaleCode(localeCode);
			setClientIP(envStub, req);
			envStub.setRollbackOnly(true);
			envStub.setSystemCall(!isSecurityEnabled());
			if (sqlStmt == null || sqlStmt.equals("")) {
				sqlStmt = InteropHttpServlet.getParameter(req, "QueryString");
			}
			Query query = new Query(sqlStmt, stmtMaxRows);
			if (enablePagination) {
				query.setPagination(true);
				query.setAction(!"previous".equalsIgnoreCase(paginationAction));

				// Setting form values into query object only when necessary
				String hasRun = InteropHttpServlet.getParameter(req, "hasRun");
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
			} else {
				query.setPagination(false);
			}

			DBQueryClient dbClient = DBQueryClient.getInstance();
			Result resultTable = dbClient.getResults(envStub, query);

			String outputTableContent = resultTable.getHTMLTable();
			String contextPath = req.getContextPath();
			res.setHeader("InteropSentData", "true");
			res.setContentType("text/html; charset=UTF-8");
			Query afterQuery = resultTable.getQueryObject();
			StringBuffer outputBuffer = new StringBuffer();
			outputBuffer
					.append("<HTML> <HEAD> <META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"> <META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">"
							+ "	<META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\"> <TITLE> IBM(R) Sterling DB Query Client </TITLE> <link rel=\"icon\" href=\""
							+ contextPath
							+ "/console/icons/favicon.ico\" type=\"image/x-icon\"/> <link rel=\"shortcut icon\" href=\""
							+ contextPath
							+ "/console/icons/favicon.ico\" type=\"image/x-icon\"/> <link type=\"text/css\" href=\""
							+ contextPath
							+ "/css/sapphire.css\" rel=\"stylesheet\"> </HEAD> <BODY> <script language=\"JavaScript\" src=\""
							+ contextPath
							+ "/yfshttpdbi/sterlingdbqueryclient.js\"></script> <script language=\"JavaScript\" src=\""
							+ contextPath
							+ "/yfshttpdbi/sterlingdbqueryresult.js\"></script> <TABLE> <TR><TD align=\"center\"> <h2>IBM(R) Sterling DB Query Client</h2></TD></TR> </TABLE> <form action=\""
							+ contextPath
							+ "/yfshttpdbi/sterlingdbqueryclient.jsp\" method=\"POST\" id=\"frmDBQueryHeader\" name=\"frmDBQueryHeader\"> "
							+ "<INPUT value=\""
							+ afterQuery.isPaginated()
							+ "\" type=\"hidden\" name=\"Paginate\"> <INPUT value=\""
							+ afterQuery.getRowLimit()
							+ "\" type=\"hidden\" name=\"RowLimit\"> "
							+ "<INPUT value=\""
							+ escapeHtml(sqlStmt)
							+ "\" type=\"hidden\" name=\"SQLQuery\"> <TABLE><TR> <TD><INPUT name=\"btnReset\" title=\"Click here to launch the DB Query Client again.\" type=\"button\" onclick=\"location.href='"
							+ contextPath
							+ "/yfshttpdbi/sterlingdbqueryclient.jsp'\" value=\"Reset\" class=\"button\"></TD> </TR></TABLE><BR> <TABLE cellpadding=\"2\" border=\"1\" id=\"QueryInput\"> <TR>"
							+ "<TD class=\"searchlabel\">SQL Query</TD><TD class=\"searchlabel\">"
							+ escapeHtml(sqlStmt)
							+ "</TD></TR> </TABLE> <TABLE><TR> <TD><INPUT name=\"btnEdit\" title=\"Click here to change the previous settings or edit the query.\" type=\"button\" onclick=\"editQueryInput();\" value=\"Edit Query\" class=\"button\"></TD> "
							+ "</TR></TABLE> </form> <form action=\""
							+ contextPath
							+ "/interop/DBSelectQueryServlet\" method=\"POST\" id=\"frmDBQueryResult\" name=\"frmDBQueryResult\"> <INPUT value=\""
							+ escapeHtml(envProgId) + "\" type=\"hidden\" name=\"YFSEnvironment.progId\"> <INPUT value=\""
							+ escapeHtml(envUserId) + "\" type=\"hidden\" name=\"YFSEnvironment.userId\"> <INPUT value=\""
							+ escapeHtml(localeCode) + "\" type=\"hidden\" name=\"YFSEnvironment.locale\"> "
							+ getStateFormInputs(afterQuery));
			if (enablePagination) {
				outputBuffer.append("<TABLE><TR> ");
				if (afterQuery.hasPrevPage()) {
					outputBuffer
							.append("<TD><INPUT name=\"btnPrevious\" type=\"button\" onclick=\"previousQueryResults();\" value=\"Previous\" class=\"button\"></TD> ");
				}
				// Adding Next button if atleast 1 row was extracted in the data model.
				// If no rows were extracted in this iteration then the next button is ambiguous.
				if (resultTable.getRowCount() > 0) {
					outputBuffer
							.append("<TD><INPUT name=\"btnNext\" type=\"button\" onclick=\"nextQueryResults();\" value=\"Next\" class=\"button\"></TD> ");
				}
				outputBuffer.append("</TR></TABLE> ");
			}
			outputBuffer.append(outputTableContent + "</form></BODY></HTML>");
			// write the html
			res.getWriter().write(outputBuffer.toString());
			res.getWriter().flush();

		}
		// catching the various possible exceptions in order to
		// write the error to the HttpServletResponse object
		catch (YFSException e) {
			cat.fatal(G11N.getString("resources/afc", "YFS Exception while invoking SQL Query"), e);
			res.getWriter().write(e.getEncodedMessage());
		} catch (YFCException e) {
			cat.fatal(G11N.getString("resources/afc", "YFC Exception while invoking SQL Query"), e);
			res.getWriter().write(e.getXMLErrorBuf());
		} catch (Exception e) {
			cat.fatal(G11N.getString("resources/afc", "Exception while invoking SQL Query"), e);
			res.getWriter().write(escapeHtml(e.getMessage()));
		} finally {
			if (envStub != null) {
				envStub.close();
			}
		}
	}

	private String getStateFormInputs(Query query) {
		if (cat.isDebugEnabled()) {
			cat.debug("After run: " + query);
		}

		// Storing the intermediate state of the query object which will be used to resent the query.
		String formStr = "<INPUT value=\"SterlingDBQueryClient\" type=\"hidden\" name=\"YFSEnvironment.progId\">"
				+ "<INPUT value=\"YES\" type=\"hidden\" name=\"hasRun\">";

		String enablePagination = "<INPUT name=\"EnablePagination\" type=\"hidden\" value=\"";
		enablePagination += (query.isPaginated() ? "true\">" : "false\">");

		String paginationAction = "<INPUT name=\"PaginationAction\" type=\"hidden\" value=\"";
		paginationAction += (query.getAction() ? "true\">" : "false\">");

		String isMultiTable = "<INPUT name=\"IsMultiTable\" type=\"hidden\" value=\"";
		isMultiTable += (query.isMultiTable() ? "true\">" : "false\">");

		String queryStr = "<INPUT name=\"QueryString\" type=\"hidden\" value=\"" + escapeHtml(query.getQuery()) + "\">";
		String exQuery = "<INPUT name=\"ExecutableQuery\" type=\"hidden\" value=\""
				+ escapeHtml(query.getExecutableQuery()) + "\">";
		String exQueryAddendum = "<INPUT name=\"QueryAddendum\" type=\"hidden\" value=\""
				+ escapeHtml(query.getExecutableQueryAddendum()) + "\">";
		String maxRow = "<INPUT name=\"MaxRow\" type=\"hidden\" value=\"" + query.getMaxRow() + "\">";
		String rowLimit = "<INPUT name=\"RowLimit\" type=\"hidden\" value=\"" + query.getRowLimit() + "\">";
		String pkName = "<INPUT name=\"PKName\" type=\"hidden\" value=\"" + escapeHtml(query.getPkName()) + "\">";
		String maxPk = "<INPUT name=\"MaxPK\" type=\"hidden\" value=\"" + escapeHtml(query.getMaxPkValue()) + "\">";
		String minPk = "<INPUT name=\"PrevPKs\" type=\"hidden\" value=\"" + escapeHtml(query.getPrevPks()) + "\">";
		formStr += enablePagination + paginationAction + isMultiTable + queryStr + exQuery + exQueryAddendum + maxRow
				+ rowLimit + pkName + maxPk + minPk;
		return formStr;
	}

	/** Escapes a value for use as HTML text or a quoted attribute value; null becomes "null". */
	static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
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

	/** Set the client IP. */
	private void setClientIP(YCPContext envStub, HttpServletRequest req) {
		YCPBackendUtils.setClientIPAddress(req, envStub);
	}
}
