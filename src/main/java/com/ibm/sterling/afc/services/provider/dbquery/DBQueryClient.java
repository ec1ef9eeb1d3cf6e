/*
 * Runs ad hoc SQL or describe commands through a shared singleton and wraps the rows in a Result.
 * Each getResults call picks the backup pool or the primary DB and derives a timeout from that
 * choice. It then opens a read-only connection from the context, executes, and always rolls back
 * and closes in finally. Some SQL failures trigger one recursive retry: on the primary DB with a
 * trimmed fetch clause, or without pagination. The console main drives paging by flipping the
 * query's action and passing the returned query object back in.
 */
package com.ibm.sterling.afc.services.provider.dbquery;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.ibm.sterling.afc.services.provider.dbquery.struct.Db2DescribeResult;
import com.ibm.sterling.afc.services.provider.dbquery.struct.Query;
import com.ibm.sterling.afc.services.provider.dbquery.struct.Result;
import com.ibm.sterling.afc.services.provider.dbquery.struct.ResultProvider;
import com.ibm.sterling.shared.afc.services.DBQueryConstants;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.io.Console;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Runs queries on a read-only connection, using the backup DB when one is configured, and fetches their results.
 */
public class DBQueryClient implements DBQueryConstants {
	private static final YFCLogCategory cat = YFCLogCategory.instance(DBQueryClient.class);
	private static DBQueryClient _client = null;
	private static final String SQL_EXCEPTION = "SQL_EXCEPTION";
	
	/**
	 * Key under which the context holds a thread-id-to-pool-property map while a backup DB query
	 * is running.
	 */
	public static final String CDE_BCKDB_ATTR = "BackupPoolByThreadMap"; 
	/**
	 * Property name stored as each map value; Manager resolves it to the backup pool id, and
	 * queryBackupDB requires it to be set.
	 */
	public static final String CDE_BCKDB_PROP = "dbPoolBackup";
	
	public static void main(String[] args) throws Exception {
		// As the server starts: the entity homes that paginated queries look the primary key up in.
		YFSInitializer.initialize();
		DBQueryClient dqc = DBQueryClient.getInstance();
		YFSContext ctx = new YCPContext("DBQueryClient", "DBQueryClient");
		Result rt = null;
		Query query = null;
		String input = null;
		String next = null;

		// System.console() returns null when the JVM has no interactive console, such as with
		// redirected input, so the tool exits with status 1.
		Console c = System.console();
		if (c == null) {
			System.err.println("No console!");
			System.exit(1);
		}

		while (true) {
			input = c.readLine("Enter query, q for quit: ");

			if (input.equalsIgnoreCase("q")) {
				System.exit(0);
			} else {
				query = new Query(input, 5);
				query.setAction(true);
				query.setPagination(true);

				rt = dqc.getResults(ctx, query);
				rt.print();
				System.out.println();

				// Paging reuses the query object returned in the last Result: setAction(true) is
				// set before the n fetch and false before the p fetch, and buildQuery reads that
				// action.
				do {
					next = c.readLine("Press enter for new query, n for more results, p for previous results");

					if (next.equalsIgnoreCase("n")) {
						rt.getQueryObject().setAction(true);
						rt = dqc.getResults(ctx, rt.getQueryObject());
						rt.print();
						System.out.println();
					} else if (next.equalsIgnoreCase("p")) {
						rt.getQueryObject().setAction(false);
						rt = dqc.getResults(ctx, rt.getQueryObject());
						rt.print();
						System.out.println();
					} else {
						break;
					}
				} while (true);
			}
		}
	}

	/**
	 * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
	 * and any failure while creating it is rethrown as a YFCException.
	 */
	public static DBQueryClient getInstance() {
		if (_client == null) {
			synchronized (DBQueryClient.class) {
				if (_client == null) {
					try {
						initialize();
					} catch (Exception e) {
						throw new YFCException(e);
					}
				}
			}
		}

		return _client;
	}

	private static synchronized void initialize() throws Exception {
		if (_client == null) {
			_client = new DBQueryClient();
		}
	}

	private DBQueryClient() {
	}

	/**
	 * Multi-schema (Colony) mode is rejected with an SQL_EXCEPTION carrying a localized
	 * description. Otherwise the context's connection has auto-commit off, is read-only and uses
	 * read-committed isolation, so the rollback in the callers' finally blocks ends the
	 * transaction.
	 */
	private Connection getConnection(YFSContext ctx) throws SQLException, YFCException {
		Connection conn = null;

		if (!ColonyUtil.isEnabled()) {
			conn = ctx.getConnection();
			conn.setAutoCommit(false);
			conn.setReadOnly(true);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		} else {
			YFCException ex = new YFCException(SQL_EXCEPTION);
			ex.setErrorDescription(
							  G11N.getString("resources/afc", "Sterling DB Query Client is not supported on a multi-schema instance"));
			throw ex;
		}

		return conn;
	}

	/**
	 * Only the DB2 vendor value yields a result; any other vendor returns null, which getResults
	 * reports as "Invalid query." Vendor and schema are read from the base pool's properties, and
	 * the finally block rolls back and closes the result set, both statements and the context.
	 */
	private Result getDescribeResults(Connection con, YFSContext ctx, Statement stmnt, String query) {
		cat.debug("Enter: getDescribeResults");
		Result resultTable = null;
		ResultSet rs = null;
		CallableStatement callStmt = null;

		try {
			String basePoolName = Manager.getProperty("noapp", "dbPool");
			String vendorName = Manager.getDBProperty(basePoolName + ".dbvendor");
			String schema = Manager.getDBProperty(basePoolName + ".schema");
			if (vendorName.equalsIgnoreCase("DB2")) {
				ResultProvider db2DescribeResult = new Db2DescribeResult();
				callStmt = db2DescribeResult.getStatement(con, callStmt, schema, query);
				callStmt.execute();
				rs = callStmt.getResultSet();
				// A query such as "describe indexes for table x" contains "indexes for", so the
				// index form of the refined result is requested; any other describe uses the table
				// form.
				if (query.toLowerCase().indexOf("indexes for")>=0) {
					resultTable = db2DescribeResult.getRefinedResult(rs, true);
				}
				else {
					resultTable = db2DescribeResult.getRefinedResult(rs, false);
				}
			}

		} catch (SQLException | YFCException e) {
			YFCException ex = new YFCException(e);
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new YFCException(ex);
		} finally {
			try {
				ctx.rollback();

				if (rs != null) {
					rs.close();
				}

				if (callStmt != null) {
					callStmt.close();
				}

				if (stmnt != null) {
					stmnt.close();
				}
				if (con != null) {
					ctx.close();
				}
			} catch (SQLException se) {
				throw new YFCException(se);
			}
		}
		cat.debug("Exit: getDescribeResults");
		return resultTable;
	}

	/**
	 * Accepts three shapes, by whitespace-split token count: "DESCRIBE TABLE x" (3 tokens),
	 * "DESCRIBE INDEXES FOR TABLE x" (5 tokens, second INDEXES) and "DESC x" (2 tokens), with
	 * keywords compared case-insensitively. An empty query splits to one empty token and returns
	 * false.
	 */
	private boolean validateDescribeQuery(String query) {
		cat.debug("Enter: validateDescribeQuery");
		String[] queryArray = query.trim().split("\\s+");
		if (queryArray != null) {
			if (queryArray[0].toUpperCase().equals("DESCRIBE") && queryArray.length == 3) {
				if (queryArray[1].toUpperCase().equals("TABLE")) {
					return true;
				}
				return false;
			} else if (queryArray[0].toUpperCase().equals("DESCRIBE") && queryArray.length == 5) {
				if (queryArray[1].toUpperCase().equals("INDEXES")) {
					return true;
				}
				return false;
			} else if (queryArray[0].toUpperCase().equals("DESC") && queryArray.length == 2) {
				return true;
			}
		}
		cat.debug("Exit: validateDescribeQuery");
		return false;
	}

	public Result getResults(YFSContext ctx, Query query) {
		return getResults(ctx, query, false);
	}

	public Result getResults(YFSContext ctx, Query query, boolean isDescribeEnabled) {
		return getResults(ctx, query, isDescribeEnabled, false, null);
	}

	/**
	 * Method to get result for each query
	 */
	public Result getResults(YFSContext ctx, Query query, boolean isDescribeEnabled, boolean queryPrimaryDBForCLOB, String execQuery) {
		cat.debug("Enter: getResults");
		Statement stmnt = null;
		ResultSet rs = null;
		Connection conn = null;
		Result resultTable = null;
		boolean bQueryBackupDB = false;
		Map<Long,String> backupPoolByThreadMap = null;
		long threadid = Thread.currentThread().getId();
		YCPContext oEnv = (YCPContext) ctx;
		int iQuerytimeout = 0;
		String datasourceName = null;
		String executableQuery = null;
		if (queryPrimaryDBForCLOB) {
			bQueryBackupDB = false;
			executableQuery = execQuery;
			cat.sqldebug("Query to Execute on primary db is passed from the previous step for standby: " + executableQuery);
		} else
			bQueryBackupDB = queryBackupDB();

		try {

			// The map is a ConcurrentHashMap keyed by thread id, so threads sharing the context
			// each get their own entry; the finally block removes this thread's entry.
			if (bQueryBackupDB) {
				cat.debug("DBQuerytool - Connecting through backup db.");
				if(oEnv.get(CDE_BCKDB_ATTR) == null)
				{
					oEnv.put(CDE_BCKDB_ATTR, new ConcurrentHashMap<Long, String>() );
				}
				backupPoolByThreadMap = (Map<Long, String>)oEnv.get(CDE_BCKDB_ATTR);
				if(backupPoolByThreadMap != null )
				{
					backupPoolByThreadMap.put(threadid, CDE_BCKDB_PROP);
					cat.debug("DBQuerytool - Adding to backupPoolByThreadMap - Thread"+threadid);
				}				
				String poolid = Manager.getProperty(backupPoolByThreadMap.get(threadid));
				datasourceName = Manager.getProperty("jdbcService", poolid + ".datasource");
				cat.debug("DBQuerytool - Using poolid: " + poolid);
				cat.debug("DBQuerytool - Using Datasource: " + datasourceName);
			} else {
				cat.debug("DBQuerytool - Connecting through primary db.");
				bQueryBackupDB = false;
			}
			// Computed before connecting so that the value is also in scope for the timeout
			// messages in the catch blocks.
			iQuerytimeout = getQueryTimeOut(queryPrimaryDBForCLOB, bQueryBackupDB);

			conn = getConnection(ctx);
			String queryToExecute = query.getQuery();
			// Describe handling needs both the caller's flag and a recognised describe shape;
			// anything else runs as plain SQL.
			if (isDescribeEnabled && validateDescribeQuery(queryToExecute)) {
				resultTable = getDescribeResults(conn, ctx, stmnt, queryToExecute);
				if (resultTable == null) {
					YFCException ex = new YFCException("INPUT_EXCEPTION");
					ex.setErrorDescription("Invalid query.");
					throw ex;
				}
			} else {
				stmnt = conn.createStatement();
				stmnt.setQueryTimeout(iQuerytimeout);
				cat.debug("Before run: " + query);

				// On the CLOB retry the already-trimmed query arrives in executableQuery;
				// otherwise it is built from the Query using its current forward or back action.
				if (YFCUtils.isVoid(executableQuery)) {
					executableQuery = query.buildQuery(query.getAction());
				}

				cat.sqldebug("Query to Execute: " + executableQuery);

				rs = stmnt.executeQuery(executableQuery);

				cat.debug("Query execution complete.");
				Query passQuery = new Query(query);
				resultTable = new Result(passQuery, rs);
			}
		} catch (SQLTimeoutException stex) {
			YFCException ex = new YFCException(stex);
			ex.setAttribute("Cause", "Query fails because it exceeded the timeout of " + iQuerytimeout + " seconds");
			ex.setAttribute("Action", "Please tune your query so that it runs within the specified time.");
			throw ex;
		} catch (SQLException sqlex) {
			YFCException ex = new YFCException(sqlex);
			ex.setAttribute("SQLErrorCode", sqlex.getErrorCode() + "");
			// On the standby-rejection code the query is retried once on the primary DB, unless
			// yfs.dbqueryclient.queryprimarydb.clob holds a value that Utils.isTrue accepts. The
			// retry first drops the backup map from the context and caps the fetch clause. The
			// queryPrimaryDBForCLOB guard stops a second rejection from recursing again.
			if (sqlex.getErrorCode() == UNSUPPORTED_HADR_SQLCODE) {
				boolean bQueryPrimaryForCLOB = true;
				String queryPrimaryForCLOB = YFSSystem.getProperty("yfs.dbqueryclient.queryprimarydb.clob");
				if (!YFCCommon.isVoid(queryPrimaryForCLOB)) {
					cat.debug("Property yfs.dbqueryclient.queryprimarydb.clob set to " + queryPrimaryForCLOB);
					bQueryPrimaryForCLOB = !Utils.isTrue(queryPrimaryForCLOB);
				}
				if (bQueryPrimaryForCLOB && !queryPrimaryDBForCLOB) {
					oEnv.remove(CDE_BCKDB_ATTR);
					executableQuery = getExecutableQueryForClob(query, executableQuery);

					return getResults(ctx, query, isDescribeEnabled, true, executableQuery);

				} else {
					ex.setAttribute("Cause", "Query fails while perfoming an invalid action on a read-only standby DB, such as querying a BLOB/CLOB column.");
					ex.setAttribute("Action", "Please run a valid select query without including any BLOB/CLOB column.");
				}
			} else if (sqlex.getErrorCode() == TIMEOUT_SQLCODE) {
				ex.setAttribute("Cause", "Query fails because it exceeded the timeout of " + iQuerytimeout + " seconds");
				ex.setAttribute("Action", "Please tune your query so that it runs within the specified time.");
			} else if (query.isPaginated()) {
				cat.debug("Query is paginated. SQL Error - Retrying once again without pagination.");
				query.setExecutableQuery(null);
				query.setPagination(false);
				query.setRetriedWithPagination(true);
				return getResults(ctx, query, isDescribeEnabled);
			}
			throw ex;
		}
		catch (Exception ex) {
			if (ex instanceof YFCException) {
				YFCException e = (YFCException) ex;
				// A parse failure flagged INPUT_EXCEPTION_FOR_QUERY, such as one raised while
				// building the paginated SQL, gets the same single unpaginated retry. Every other
				// exception is wrapped and rethrown.
				if (query.isPaginated() && "INPUT_EXCEPTION_FOR_QUERY".equalsIgnoreCase(e.getAttribute("ErrorCode"))) {
					cat.debug("Query is paginated. Parse Error - Retrying once again without pagination.");
					query.setExecutableQuery(null);
					query.setPagination(false);
					query.setRetriedWithPagination(true);
					return getResults(ctx, query, isDescribeEnabled);
				} else {
					throw new YFCException(ex);
				}
			} else {
				throw new YFCException(ex);
			}
		} finally {
			// This also runs after a recursive retry returns, closing this call's own statement
			// and result set once the retry's result is in hand.
			if(bQueryBackupDB && backupPoolByThreadMap != null)
			{
				backupPoolByThreadMap.remove(threadid);
				cat.debug("Removing from backupPoolByThreadMap - Thread"+threadid);
			}
			try {

				ctx.rollback();
				if (rs != null) {
					rs.close();
				}

				if (stmnt != null) {
					stmnt.close();
				}
				if (conn != null) {
					ctx.close();
				}
			} catch (SQLException se) {
				throw new YFCException(se);
			}
		}
		cat.debug("Exit: getResults");
		return resultTable;
	}
	/**
	 * Method to get the executable query, with its fetch clause limited, for rerunning a query on BLOB/CLOB columns
	 * against the primary DB after the standby DB rejected it.
	 */
	private String getExecutableQueryForClob(Query query, String executableQuery) {
		cat.debug("Exit: getResults");
		int fetchIndex = executableQuery.toLowerCase().lastIndexOf(" fetch first");
		if (fetchIndex > 0) {
			Pattern fetchPattern = Pattern.compile("(.*)\\s+fetch\\s+first\\s+(\\d+)\\s+rows\\s+only", Pattern.CASE_INSENSITIVE);
			Matcher matcher = fetchPattern.matcher(executableQuery.toLowerCase().substring(fetchIndex));
			if (matcher.find()) {
				int iClobFetchSize = getClobFetchSize();
				if (Integer.parseInt(matcher.group(2)) > iClobFetchSize) {
					executableQuery = executableQuery.substring(0, fetchIndex);
					executableQuery += (" fetch first " + iClobFetchSize + " rows only");
					query.setFetchClauseAdjustedForClob(true);
				}
			}
		}
		cat.debug("Exit: getExecutableQueryForClob");
		return executableQuery;
	}

	/**
	 * A property of "20000" is capped to 10000. A missing, unparsable, zero or negative value
	 * falls back to CLOB_FETCH_SIZE.
	 */
	private int getClobFetchSize() {
		cat.debug("Exit: getClobFetchSize");
		int iClobFetchSize = 0;
		String clobFetchSize = YFSSystem.getProperty("yfs.dbqueryclient.primarydb.clob.fetchsize");
		if (!YFCCommon.isVoid(clobFetchSize)) {
			try {
				cat.debug("Property yfs.dbqueryclient.primarydb.clob.fetchsize set to " + clobFetchSize);
				iClobFetchSize = Integer.parseInt(clobFetchSize);
				if (iClobFetchSize > 10000) {
					iClobFetchSize = 10000;
				}
			} catch (Exception e) {
			}
		}
		if (iClobFetchSize <= 0) {
			iClobFetchSize = CLOB_FETCH_SIZE;
		}
		cat.debug("Exit: getClobFetchSize");
		return iClobFetchSize;
	}

	/**
	 * Method to retrieve the query timeout for the DB Query Client
	 */
	private int getQueryTimeOut(boolean queryPrimaryDBForCLOB, boolean bQueryBackupDB) {
		int iQuerytimeout = 0;
		if (!queryPrimaryDBForCLOB && bQueryBackupDB) {

			String querytimeout = YFSSystem.getProperty("yfs.dbqueryclient.querytimeout");
			if (!YFCCommon.isVoid(querytimeout)) {
				try {
					cat.debug("Property yfs.dbqueryclient.querytimeout set to " + querytimeout);
					iQuerytimeout = Integer.parseInt(querytimeout);
					if (iQuerytimeout > MAX_QUERY_TIMEOUT_SECS) {
						iQuerytimeout = MAX_QUERY_TIMEOUT_SECS;
					}
				} catch (Exception e) {
				}
			}
			if (iQuerytimeout <= 0) {
				iQuerytimeout = DEFAULT_QUERY_TIMEOUT_SECS;
			}
		} else {
			String primaryDBQueryTimeout = YFSSystem.getProperty("yfs.dbqueryclient.primarydb.querytimeout");
			if (!YFCCommon.isVoid(primaryDBQueryTimeout)) {
				try {
					cat.debug("Property yfs.dbqueryclient.primarydb.querytimeout set to " + primaryDBQueryTimeout);
					iQuerytimeout = Integer.parseInt(primaryDBQueryTimeout);
					if (iQuerytimeout > MAX_PRIMARY_DB_QUERY_TIMEOUT_SECS) {
						iQuerytimeout = MAX_PRIMARY_DB_QUERY_TIMEOUT_SECS;
					}
				} catch (Exception e) {
				}
			}
			if (iQuerytimeout <= 0) {
				iQuerytimeout = DEFAULT_PRIMARY_DB_QUERY_TIMEOUT_SECS;
			}
		}
		cat.debug("Query timeout (seconds) set to " + iQuerytimeout);
		return iQuerytimeout;
	}

	/**
	 * Method to check if the backup DB can be queried
	 */
	public boolean queryBackupDB() {
		cat.debug("Enter: queryBackupDB");
		// The backup DB is the default; a yfs.dbqueryclient.queryprimarydb value that Utils.isTrue
		// accepts opts out. Even then, the backup DB is used only when both the dbPoolBackup pool
		// id and that pool's jdbcService datasource are set.
		boolean bQueryBackupDB = true;
		String sQueryPrimaryDB = YFSSystem.getProperty("yfs.dbqueryclient.queryprimarydb");

		if (!YFCCommon.isVoid(sQueryPrimaryDB)) {
			cat.debug("Property yfs.dbqueryclient.queryprimarydb set to " + sQueryPrimaryDB);
			bQueryBackupDB = !Utils.isTrue(sQueryPrimaryDB);
		}

		if (bQueryBackupDB) {
			String poolId = Manager.getProperty(CDE_BCKDB_PROP);

			if (YFCCommon.isVoid(poolId)) {
				bQueryBackupDB = false;
				cat.debug("PoolId for "+CDE_BCKDB_PROP+" not set. Will use primary db.");
			} else {
				cat.debug("PoolId for "+CDE_BCKDB_PROP+" set to " + poolId);
				String bds = Manager.getProperty("jdbcService", poolId + ".datasource");
				if (YFCCommon.isVoid(bds)) {
					bQueryBackupDB = false;
					cat.debug("Datasource for poolId " + poolId + " not set. Will use primary db.");
				} else {
					cat.debug("Datasource for poolId " + poolId + " set to " + bds);
				}
			}
		}
		cat.debug("Exit: queryBackupDB");
		return bQueryBackupDB;
	}
}
