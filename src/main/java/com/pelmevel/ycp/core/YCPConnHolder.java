/*
 * Manages one JDBC connection for a YCPContext: it either adopts a connection handed in (first
 * constructor) or opens one lazily from a pool on the first getConnection call. Opening a
 * connection turns autocommit off and remembers whether it was on. It can also set a default
 * schema, a session date format, the DB-to-server clock offset (cached per connection) and a
 * virtual isolation level. Each getConnection call reapplies autocommit and isolation, may wrap
 * the connection in a proxy, and stamps client info when the context's call name changes. Queued
 * batch inserts, updates and deletes run in that order, and close() rolls back, restores settings,
 * closes the connection and resets state so the next getConnection opens a new one.
 */
package com.pelmevel.ycp.core;

import com.ibm.sterling.G11N;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.obbenor.woodstock.util.frame.colony.PoolNameResolver;
import com.obbenor.woodstock.util.frame.colony.PoolResolverFactory;
import com.obbenor.woodstock.util.frame.jdbc.ConnectionService;
import com.obbenor.woodstock.util.frame.jdbc.ConnectionWrapper;
import com.obbenor.woodstock.util.frame.jdbc.SqlUtil;
import com.pelmevel.interop.util.TransactionWrapper;
import com.pelmevel.jdbc.proxy.ProxyProvider;
import com.pelmevel.jdbc.proxy.ProxyProviderFactory;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.BatchHelper;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Instances hold per-connection state (autocommit memory, isolation levels, stamped call name,
 * batch maps) that close() partly resets; only getResolver synchronizes.
 */
class YCPConnHolder implements IYCPConnHolder
{
	// Category to be used for logging.
	private static final YFCLogCategory cat = YFCLogCategory
			.instance(YCPConnHolder.class);

	/**
	 * Last call name stamped on the connection: null means nothing stamped since the last close,
	 * and "" means a stamp was made while the context had no call name.
	 */
	private String currentCallName = null;
	
	// Flag to supress default schema override.
     static boolean suppressSetSchema = false;
        /**
         * Static, so shared by every holder; it is recomputed from configuration on initialization
         * and on each later getConnection call.
         */
        private static boolean identifyConnection = false;
	private static final boolean suppressClientAccountingInfo;
	private static final boolean suppressClientApplicationInfo;

        static
        {
            // Read once at class load; when true, forceSchemaName never issues a schema statement.
            suppressSetSchema = Manager.getDBBooleanProperty("suppress.default.schema.override", false);
		suppressClientAccountingInfo = YFCConfigurator.getInstance().getBooleanProperty("app.identifyconnection.suppress.clientaccountinginfo",false);
		suppressClientApplicationInfo = YFCConfigurator.getInstance().getBooleanProperty("app.identifyconnection.suppress.clientapplicationinfo",false);
        };

	private final YCPContext ctx;
	private final String localeCode;

	/**
	 * Adopts an already open connection and marks it initialized, so getConnection never opens a
	 * pool connection for it; a type of -1 means the DB type is read from the connection itself.
	 */
	public YCPConnHolder(YCPContext ctx, Connection conn, int type, String sSchemaName, boolean skipAutoCommitLogic) throws Exception {
		connection = conn;
		if(type==-1){
			this.dbType = YFCCommon.getDBType(conn);
		} else {
			this.dbType = type;
		}
		_isConnectionInitialized = true;
		// Must be set before overrideAutoCommitOff runs on the next lines, because that method
		// reads it.
		_skipAutoCommitLogic = skipAutoCommitLogic;
		localeCode = null;
		this.ctx = ctx;
		overrideAutoCommitOff(conn);
		forceSchemaName(sSchemaName);
		setInitialState(null);
	}
	
    
    /**
     * Force schema name.
     *
     * @param schemaName
     *            the schema name
     * @throws SQLException 
     */

    private void forceSchemaName(String schemaName) throws SQLException
    {
            // Does nothing when suppressed or when the name is void; only DB types 1, 3 and 6 get
            // a statement, and other types keep the driver's schema.
            if (suppressSetSchema)
            		return;
            if(YFCUtils.isVoid(schemaName))
            		return;
            int dbType = getDBType();
            if (dbType == 1)
            {
                // The trimmed name is concatenated into the SQL text, so it must already be a
                // valid schema identifier.
                executePS("ALTER SESSION SET CURRENT_SCHEMA = " + schemaName.trim());
            } else if (dbType == 3 || dbType == 6)
            {
                executePS("SET CURRENT SCHEMA = " + schemaName.trim());
            } 
    }

    /**
     * Runs one statement with no parameters; the finally block closes the statement even if
     * execute throws.
     */
    private void executePS(String query) throws SQLException {
		PreparedStatement pstmt2 = null;
		try
		{
		    pstmt2 = connection.prepareStatement(query);		   
		    pstmt2.execute();		   
		}finally{
			if(pstmt2!=null)
			 pstmt2.close();
		}
	}

	/**
	 * Opens nothing here: the DB type comes from the pool id, and the connection is created on the
	 * first getConnection or getDBConnection call.
	 */
	public YCPConnHolder(YCPContext ctx, String poolId,String localeCode)
	{
		this.ctx = ctx;
		this.poolId = poolId;
		this.localeCode = localeCode;
		this.dbType = YFCCommon.getDBTypeForPool(poolId);
	}

	private String poolId = null;

	protected Connection connection = null;
	private final int dbType;

	private boolean _wasAutoCommitTrueFromJdbcService = false;
	private boolean _skipAutoCommitLogic = false;

	private boolean _allowConnectionClose = true;

	private boolean _isConnectionInitialized = false;

	/**
	 * Server millis minus DB millis; 0 means "not measured", so setInitialState measures it, while
	 * a value set by setDBTime is kept.
	 */
	private long dbTimeDiff = 0;
	private YCPDbStampingInfo dbStampingInfo = null;
	private boolean dbUpdateFlag = false;
	private String dbUpdateTrace = null;
	/**
	 * -1 means no original isolation level has been captured; one is captured only when
	 * multi-DB-type support is enabled.
	 */
	private int originalIsolationLevel = -1;
	/**
	 * Null means the driver's isolation level is left as is.
	 */
	private Integer virtualIsolationLevel = null;
	private final ProxyProvider provider = ProxyProviderFactory.getProvider();
	
	/**
	 * Holds the unwrapped connection while connection holds its proxy; proxyfy and close swap them
	 * back.
	 */
	private Connection nonProxyConnection = null;
	
	/**
	 * On failure of setInitialState, the new connection is closed (if allowed), nulled and the
	 * exception rethrown; the flag stays false, so the next call retries from scratch.
	 */
	private void initializeConnection() throws Exception {	
		if (_isConnectionInitialized) {
			return;
		}
		
		connection = createConnection();

		try {
			setInitialState(localeCode);
		} catch (Exception e) {
			cat.error(G11N.getString("resources/afc",
					"YCPConnHolder - exception during conn init (2)"), e);

			if (this.connection != null) {
				if (_allowConnectionClose)
					this.connection.close();

				this.connection = null;
			}
			throw e;
		}

		_isConnectionInitialized = true;
		// Computed only after the flag is set, because determineToIdentifyConnection returns false
		// for an uninitialized holder.
		identifyConnection = determineToIdentifyConnection();
	}

	private static final boolean useConnCache;
	static {		
		useConnCache = YFCConfigurator.getInstance().getBooleanProperty("yfs.ctx.cachedbtime",true);
	}
	/**
	 * Weak keys let entries disappear once a connection is garbage-collected; the lookup below
	 * also empties the whole map once it exceeds 200 entries.
	 */
	private static final WeakHashMap<Connection, Long> connCache = new WeakHashMap<Connection, Long>();	
	private void setInitialState(String alocaleCode) throws SQLException {
		// Set the date formatting for oracle.

		if (getDBType() == 1) {
			cat.verbose("Found Oracle database");
			String sql = "ALTER SESSION SET NLS_DATE_FORMAT='YYYYMMDDHH24MISS'";
			executePS(sql);
		}

		// Example: server time 1,000,500 ms and DB time 1,000,000 ms give a diff of 500, which is
		// cached for the connection so later holders on it skip the DB round trip.
		if (this.dbTimeDiff == 0) {
			Long cachedDiff = null;
			if (useConnCache) {
				Connection actualConn = this.connection;
				if (this.connection instanceof ConnectionWrapper){
					actualConn = ((ConnectionWrapper) this.connection).getConnection();
				}
				synchronized (connCache) {
					if (connCache.size() > 200) {
						cat.verbose("Found large connection cache size. Clearing");
						connCache.clear();
					}
					cachedDiff = connCache.get(this.connection);
				}
			}
			if (cachedDiff == null) {
				// Calculate difference between DB & AS Server Time
				java.util.Date dbTime = getDBTime();
				long systemTime = System.currentTimeMillis();
				cachedDiff = systemTime - dbTime.getTime();
				if (useConnCache) {
					synchronized (connCache) {
						connCache.put(this.connection, cachedDiff);
					}
				}
			}
			dbTimeDiff = cachedDiff;
			cat.verbose("DBDiff  " + dbTimeDiff);
		} else {
			cat.verbose("DBDiff was overridden to " + dbTimeDiff);
		}
		cat.verbose("Environment intialized");
		
		// Applies the virtual isolation level, first saving the driver's level when multi-DB-type
		// support is on, so resetIsolationLevelState can restore it.
		if (virtualIsolationLevel != null) {
			if (ColonyUtil.isMultiDBTypeEnabled()) {
				this.originalIsolationLevel = this.connection.getTransactionIsolation();
			}
			this.connection.setTransactionIsolation(virtualIsolationLevel);
		}
	}

	public int getDBType() {
		return this.dbType;
	}

	/**
	 * If no connection is open, getConnection opens one and measures the offset; e.g. with a diff
	 * of 500 the result is now minus 500 ms.
	 */
	public YTimestamp getDBDate() {
		if (!_isConnectionInitialized) {
			getConnection(); // this initialized and populates the dbTimeDiff
		}
		return YTimestamp.newTimestamp(System.currentTimeMillis() - dbTimeDiff);
	}

	private Connection createConnection() throws Exception {
		Connection aConn = TransactionWrapper.getConnection(poolId);
		overrideAutoCommitOff(aConn);
		return aConn;
	}

	/**
	 * The flag is set only when this method actually flips autocommit from true to false; when it
	 * stays false, commit, rollback and close treat the transaction as not owned by this holder.
	 */
	private void overrideAutoCommitOff(Connection aConn) throws Exception {
		if (_skipAutoCommitLogic) {
			cat.verbose("Not overriding autocommit");
		} else if (aConn.getAutoCommit()) {
			cat.verbose("Autocommit was TRUE");
			_wasAutoCommitTrueFromJdbcService = aConn.getAutoCommit();
			aConn.setAutoCommit(false);
		} else {
			cat.verbose("Autocommit was FALSE");
		}

	}

	/**
	 * Errors are printed and swallowed so close() can go on to close the connection.
	 */
	private void setAutoCommitBack(Connection aConn) {
		if (_wasAutoCommitTrueFromJdbcService && !_skipAutoCommitLogic) {
			try {
				aConn.setAutoCommit(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stamps on the first call after close (currentCallName null), or when the context has a
	 * non-empty call name that differs ignoring case. For example, after stamping "getOrder", a
	 * call named "GETORDER" is skipped and "createOrder" restamps.
	 */
	private void stampConnectionInformation() {
		if(identifyConnection)
		{
			if(   currentCallName == null ||		
				 !YFCCommon.isVoid(ctx.getCallName()) )
			{
			
				if(    currentCallName == null ||
					!( currentCallName.equalsIgnoreCase(ctx.getCallName()))
				)
				{
					if(this.dbStampingInfo == null)
						this.dbStampingInfo = new YCPDbStampingInfo();
			
					int dbType = getDBType();
					if ( !suppressClientAccountingInfo ) {
						this.dbStampingInfo.setClientAccountingInformation(this.connection, dbType,ctx);
					}
					if ( !suppressClientApplicationInfo ) {
						this.dbStampingInfo.setClientApplicationInformation(this.connection, dbType);
					}
					if(!YFCCommon.isVoid(ctx.getCallName())){
						this.currentCallName = ctx.getCallName();
					}else {
						this.currentCallName = "";
					}
				}
			}
		}
	}

	/**
	 * Return the DB server time. We pass in the currently opened connection so
	 * we don't open a connection when not necessary.
	 */
	public Date getDBTime() throws SQLException {
		// Uses the held connection directly, so during initialization it queries the freshly
		// opened one.
		return YFCCommon.getDBTime(this.connection);
	}

	/**
	 * Return the current connection JDBC Connection.
	 */
	public Connection getConnection() 
	{	
		try {
			if (!_isConnectionInitialized){
				initializeConnection();
			}else{
				identifyConnection = determineToIdentifyConnection();
			}		
			proxyfy();
			stampConnectionInformation();
		} catch (Exception e) {
			throw new YFCException(e, "YFC0003");
		}
		
		try {
			if (this.connection.getAutoCommit() && !_skipAutoCommitLogic){
				this.connection.setAutoCommit(false);
			}
			if (virtualIsolationLevel != null && virtualIsolationLevel.intValue() != this.connection.getTransactionIsolation()) {
				// Captures the original level only while it is still negative, so the first driver
				// level seen is kept.
				if (ColonyUtil.isMultiDBTypeEnabled() && originalIsolationLevel < 0) {
					this.originalIsolationLevel = this.connection.getTransactionIsolation();
				}
				this.connection.setTransactionIsolation(virtualIsolationLevel);
			}
		} catch (Exception e) {
			throw new YFCException(e, "YFC0003");
		}
		return this.connection;

	}

	/**
	 * Example: if aDate is 5,000 ms behind the server clock, the diff is 5000, and getDBDate
	 * returns server time minus 5 s.
	 */
	public void setDBTime(YFCDate aDate) {
		dbTimeDiff = System.currentTimeMillis() - aDate.getTime();
		cat.verbose("DBDiff  " + dbTimeDiff);
	}

	/**
	 * Return the current connection JDBC Connection.
	 */
	public Connection getDBConnection() 
	{
		try {
			if (!_isConnectionInitialized) {
				initializeConnection();
			}			
			stampConnectionInformation();
			if (virtualIsolationLevel != null && virtualIsolationLevel.intValue() != this.connection.getTransactionIsolation()) {
				if (ColonyUtil.isMultiDBTypeEnabled() && originalIsolationLevel < 0) {
					this.originalIsolationLevel = this.connection.getTransactionIsolation();
				}
				this.connection.setTransactionIsolation(virtualIsolationLevel);
			}
		} catch (Exception e) {
			throw new YFCException(e);
		}
		return this.connection;

	}

	/* (non-Javadoc)
	 *
	 * @see com.pelmevel.ycp.core.IYCPConnHolder#setConnection(java.sql.Connection)
	 */
	public void setConnection(Connection connection) {
		if(connection != null)
			_isConnectionInitialized = true;
		this.connection =  connection;
	}

	/* (non-Javadoc)
	 *
	 * @see com.pelmevel.ycp.core.IYCPConnHolder#setAllowConnectionClose(boolean)
	 */
	public void setAllowConnectionClose(boolean allowConnectionClose) {
		_allowConnectionClose =  allowConnectionClose;
	}

	/* (non-Javadoc)
	 *
	 * @see com.pelmevel.ycp.core.IYCPConnHolder#close()
	 */
	public void close() throws SQLException {
		if(this.nonProxyConnection!=null) {
			this.connection = this.nonProxyConnection;
			this.nonProxyConnection = null;
		}
		
		try {
			if (this.connection != null && !this.connection.isClosed())
			{
				/**
				 * Do not commit the connection. Commit should be done only by the caller.
				 */
	           try {
	        	   cat.verbose("connection to be rolled back:  " + _wasAutoCommitTrueFromJdbcService);
		           // Rolls back only a transaction this holder owns; nothing is committed here,
		           // and rollback errors are logged so closing continues.
		           if(_wasAutoCommitTrueFromJdbcService || _skipAutoCommitLogic)
		           {
					   this.connection.rollback();
		           }
	           }catch(Exception ex)
	           {
	        	   cat.error(ex);
	           }
                   this.setAutoCommitBack(this.connection);
                   
                   if (virtualIsolationLevel != null && virtualIsolationLevel.intValue() != this.connection.getTransactionIsolation()) {
                       this.connection.setTransactionIsolation(virtualIsolationLevel);
                   }
                   
                   // When closing is disallowed, the connection stays open for its owner, but the
                   // holder still forgets it in the finally block.
                   if (_allowConnectionClose) {
                       this.connection.close();
                       cat.verbose("Closed/returned database connection");
                   } else {
                       cat.verbose("Not closing the connection, allowConnectionClose is false");
                   }
			}
		} finally {
			// Runs even if closing fails, so the next getConnection reinitializes and the next
			// call name is stamped again.
			connection = null;
			_isConnectionInitialized = false;
			dbUpdateFlag = false;
            currentCallName = null;
		}

	}

	/* (non-Javadoc)
	 *
	 * @see com.pelmevel.ycp.core.IYCPConnHolder#isConnectionInitialized()
	 */
	public boolean isConnectionInitialized() {
		return  _isConnectionInitialized;
	}
	
	/**
	 * Commits the underlying database connection.
	 *
	 *
	 * @throws SQLException
	 *             if a database access error occurs
	 */
	public void commit() throws SQLException  {
		/**
		 * Commit only if the connection is initialized and autocommit was
		 * turned off by this holder or the autocommit logic is skipped.
		 */
		if (_isConnectionInitialized) {
			// Commits only when the holder owns the transaction; otherwise it is a no-op. Going
			// through getConnection reapplies proxy, stamping and autocommit first.
			if (_wasAutoCommitTrueFromJdbcService || _skipAutoCommitLogic) {
				cat.verbose("Committing the connection");
				getConnection().commit();
			}
		}
	}

	/**
	 * Rolls back the database connection.
	 *
	 *
	 * @throws SQLException
	 *             if a database access error occurs
	 */

	public void rollback() throws SQLException  {
		// Queued batches are discarded before rolling back; if no connection is open,
		// getConnection opens one first. Rollback SQLExceptions are logged and consumed.
		if (_wasAutoCommitTrueFromJdbcService || _skipAutoCommitLogic) {
			cat.verbose("Rolling back the connection");
			clearBatch();
            if(!getConnection().isClosed())
            {
                try {
                    getConnection().rollback();
                } catch (SQLException sqlEx) {
                    // Exceptions thrown on rollback are logged and consumed
                    cat.verbose("Exception while doing rollback, consuming the exception. Rollback exception is " +
                            sqlEx.getMessage());
                }
            }
            else
            {
                cat.verbose("Connection is closed. So no rollback will be done");
            }

		}
	}

	/**
	 * Flags a database modification.
	 *
	 */
	public void flagDBUpdate() {
		// The stack trace is captured only on the first flag since the last close, and only when
		// yfs.app.traceupdates is true; the property is read on each call until then.
		if (!this.dbUpdateFlag) {
			boolean traceUpdates = YFCConfigurator.getInstance().getBooleanProperty("yfs.app.traceupdates", false);
			if (traceUpdates) {
				YFCException ex = new YFCException("Database Modification", "For Context tracking only");
				StringWriter s = new StringWriter(1000);
				ex.printStackTrace(new PrintWriter(s));
				this.dbUpdateTrace = s.toString();
			}
		}
		this.dbUpdateFlag = true;
	}

	/**
	 * Gets the database modifications flag.
	 *
	 *
	 * @return boolean Flag is set if DB update has been done by current thread.
	 */
	public boolean getDBUpdateFlag() {
		return this.dbUpdateFlag;
	}

	public String getDBUpdateTrace() {
		return dbUpdateTrace;
	}

	private PoolNameResolver resolver = null;

	public PoolNameResolver getResolver() {
		// Built lazily under the holder's lock, so each holder creates at most one resolver.
		synchronized (this) {
			if (resolver == null)
				resolver = PoolResolverFactory.getInstance().newSingleSchemaResolver(ctx);

			return resolver;
		}
	}

	public void setIsolationLevel(int level) {
		this.virtualIsolationLevel = level;
	}

	public int getIsolationLevel() {
		// Returns the virtual level if set; otherwise it asks the connection, opening one if
		// needed, and wraps SQLException in YFCDBException.
		if (this.virtualIsolationLevel != null) {
			return virtualIsolationLevel;
		} else {
			try {
				// initiate the connection if it is not set
				return getConnection().getTransactionIsolation();
			}catch (SQLException e) {
				throw new YFCDBException(e);
			}
		}
	}

	/**
	 * LinkedHashMap keeps insertion order, so insert batches run in the order they were
	 * registered; the delete map below does the same.
	 */
	private Map<String, BatchHelper> _batchInsertMap = new LinkedHashMap<String, BatchHelper>();

	public Map<String, BatchHelper> getMapForBatchInsert() {
		return _batchInsertMap;
	}

	private Map<String, BatchHelper> _batchDeleteMap = new LinkedHashMap<String, BatchHelper>();

	public Map<String, BatchHelper> getMapForBatchDelete() {
		return _batchDeleteMap;
	}


	/**
	 * Keyed by update kind, each holding its own statements; this outer HashMap gives no fixed
	 * execution order across kinds.
	 */
	private Map<String, Map<String, BatchHelper>> _batchUpdateMap = new HashMap<String, Map<String, BatchHelper>>();
	private ColonyPool lastPool;


	/**
	 * method to return the map of different batch updates.
	 * */
	public Map<String, Map<String, BatchHelper>> getMapForBatchUpdate() {
		return _batchUpdateMap;
	}

	/**
	 * Discards every queued batch without executing it, closing each statement and emptying all
	 * three maps.
	 */
	public void clearBatch() throws SQLException {
		cat.verbose("Clearing batches");

		clearBatchMap(getMapForBatchInsert());

		Map<String, Map<String, BatchHelper>> mapUpdates = getMapForBatchUpdate();
		if (mapUpdates != null) {
			for (Map<String, BatchHelper> mapHelpers : mapUpdates
					.values()) {
				clearBatchMap(mapHelpers);
			}
		}
		mapUpdates.clear();
		clearBatchMap(getMapForBatchDelete());
	}

	private void clearBatchMap(Map<String, BatchHelper> map) throws SQLException {
		if (map != null) {
			for (BatchHelper helper : map.values()) {
				if (helper.getPreparedStatement() != null) {
					helper.getPreparedStatement().clearBatch();
					helper.getPreparedStatement().close();
				}
			}
		}
		// Runs outside the null check, so callers must pass a non-null map.
		map.clear();
	}

	/**
	 * Executes the batch statements.
	 * @throws SQLException
	 */
	public void executeBatch() throws SQLException
	{
		// Inserts run before updates, and updates before deletes; an exception stops the later
		// groups, leaving them queued, while the failing group is still closed and cleared.
		processInsertBatch();
		processUpdateBatch();
		processDeleteBatch();
	}

	private void processUpdateBatch() throws SQLException {
		cat.verbose(" processing update batches ");
		Map<String, Map<String, BatchHelper>> batchUpdateMap = getMapForBatchUpdate();

		if (batchUpdateMap != null) {
			try {
				Collection<Map<String, BatchHelper>> coll = batchUpdateMap
						.values();

				for (Map<String, BatchHelper> stmtMap : coll) {
					// Each of these maps represents one type of update.
					for (Map.Entry<String, BatchHelper> entry : stmtMap
							.entrySet()) {
						// Execute than one by one
						cat.verbose(entry.getKey());
						executeBatch(entry.getValue());
					}
				}
			} finally {
				// The finally block closes and clears every update statement even when one batch
				// fails.
				for (Map<String, BatchHelper> stmtMap : batchUpdateMap.values()) {
					closeStatements(stmtMap);
				}
				batchUpdateMap.clear();
			}
		}

	}


	private void processDeleteBatch() throws SQLException {
		cat.verbose(" processing delete batches ");
		// Despite the variable name, this is the delete map.
		Map<String, BatchHelper> batchInsertMap = getMapForBatchDelete();
		if (batchInsertMap != null) {
			try {

				Collection<BatchHelper> helpers = batchInsertMap.values();
				for (BatchHelper helper : helpers) {
					executeBatch(helper);
				}

			} finally {
				closeStatements(batchInsertMap);
				batchInsertMap.clear();
			}
		}

	}


	/**
	 * Null helpers are skipped, and close failures are logged so the remaining statements are
	 * still closed.
	 */
	private void closeStatements(Map<String, BatchHelper> map) {
		for (BatchHelper helper : map.values()) {
			PreparedStatement pstmt = helper == null ? null : helper.getPreparedStatement();
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				cat.error(e);
			}
		}
	}

	/**
	 * Same pattern as deletes: all statements are executed, then closed and the map cleared even
	 * on failure.
	 */
	private void processInsertBatch() throws SQLException {
		cat.verbose(" processing insert batches ");
		Map<String, BatchHelper> batchInsertMap = getMapForBatchInsert();
		if (batchInsertMap != null) {
			try {

				Collection<BatchHelper> helpers = batchInsertMap.values();
				for (BatchHelper helper : helpers) {
					executeBatch(helper);
				}

			} finally {
				closeStatements(batchInsertMap);
				batchInsertMap.clear();
			}
		}

	}



	/**
	 * The statement is closed in the finally block whether or not the batch succeeds, so each
	 * helper's statement can run only once.
	 */
	private void executeBatch(BatchHelper helper) throws SQLException
	{
		cat.beginTimer("executeBatch");
		if (helper != null) {
			PreparedStatement pstmt = helper.getPreparedStatement();

			if (pstmt != null) {
				try {
					pstmt.executeBatch();
				} finally {
					cat.endTimer("executeBatch");
					pstmt.close();
				}
			}
		}
	}

	/**
	 * Both overloads ignore the pool, entity and table, and return the holder's single DB type.
	 */
	public int getDBType(ColonyPool cp, YFCEntityDBHome dbHome)
	{
		return getDBType(cp, "");
	}

	public int getDBType(ColonyPool cp, String tableName)
	{
		return this.dbType;
	}

	/**
	 * Returns the level as a boxed Integer, which resetIsolationLevelState expects back; this may
	 * open a connection.
	 */
	public Object getIsolationLevelState() {
		return this.getIsolationLevel();
	}

	/**
	 * Null restores the captured original level if there is one, and otherwise does nothing; any
	 * other value must be an Integer.
	 */
	public void resetIsolationLevelState(Object isolationState) {
		if (isolationState==null) {
			if (this.originalIsolationLevel>=0) {
				this.setIsolationLevel(originalIsolationLevel);
			}
		} else {
			this.setIsolationLevel(((Integer)isolationState).intValue());
		}
	}

	/**
	 * Expects at least one entry in dbTypes. If the first entry is not -1, the level is applied
	 * unchanged and only when the holder's type is listed. Example: READ_UNCOMMITTED with -1 on a
	 * type 8 holder sets READ_COMMITTED, and with 3 on a type 1 holder does nothing.
	 */
	public void setIsolationLevel(int level, int... dbTypes) {
		if (dbTypes[0] != -1) {
			int dbType = getDBType();
			for(int type : dbTypes){
				if(type == dbType){
					setIsolationLevel(level);
					return;
				}
			}

			return;
		}

		/*
		 * For database types 1 and 8, READ_UNCOMMITTED is raised to
		 * READ_COMMITTED.
		 */

		if (level == java.sql.Connection.TRANSACTION_READ_UNCOMMITTED
				&& (this.getDBType() == 1 || this
						.getDBType() == 8)) {
			setIsolationLevel(java.sql.Connection.TRANSACTION_READ_COMMITTED);
		} else {
			setIsolationLevel(level);
		}
	}


	/**
	 * The argument is ignored; the pool recorded is the one the single-schema resolver reports.
	 */
	public void registerCurrentColonyPool(ColonyPool inputPool)	throws SQLException {
		lastPool = getResolver().getColonyPool();		
	}

	public ColonyPool getLastColonyPool() throws SQLException {
		return lastPool;
	}


	/**
	 * The pool is ignored, because this holder has a single connection.
	 */
	public Connection getConnection(ColonyPool pool) {
		return getConnection();
	}

	/**
	 * Returns true without opening a connection when none is open; false means no test query is
	 * configured for this connection.
	 */
	public boolean testConnection() throws SQLException {
		if (!_isConnectionInitialized)
			return true;
		if (SqlUtil.getInstance().getProps(getConnection()).testQuery != null) {
			ConnectionService.getInstance().testConnection(getConnection());
			return true;
		}
		return false;
	}

	private String nodeNumber = null;

	public String getNodeNumber(ColonyPool cp){
		return nodeNumber;
	}

	/**
	 * Stores a two-character number left-padded to two digits, e.g. "7" becomes "07" and "12"
	 * stays "12"; empty or longer values leave the stored number unchanged.
	 */
	public void setNodeNumber(ColonyPool cp, String nodeNumber){
		if(nodeNumber.length()<3){
			if(nodeNumber.length()==2){
				this.nodeNumber = nodeNumber;
			}else if(nodeNumber.length()==1){
				this.nodeNumber = "0"+nodeNumber;
			}
		}
	}
	
	
	/* ---------------- private helper methods ------------------- */
		
	private void proxyfy() 
	{
		// The isProxyConnection check keeps an already wrapped connection from being wrapped
		// twice; if the provider is disabled later, the raw connection is restored.
		if(provider.isEnabled())
		{
			if(!provider.isProxyConnection(this.connection))
			{
				Connection proxyConn = provider.getProxyConnection(this.connection);
				this.nonProxyConnection = this.connection;
				this.connection = proxyConn;
			}
		}else if(this.nonProxyConnection!=null)
		{
			this.connection = this.nonProxyConnection;
			this.nonProxyConnection = null;
		}		
	}
	
    private boolean determineToIdentifyConnection(){
    	// Returns false before initialization, so stamping stays off until a connection exists;
    	// afterwards it reads yfs.app.identifyconnection on every call.
    	if(!_isConnectionInitialized)
            	return false;
    	return ( YFCConfigurator.getInstance().getBooleanProperty("yfs", "yfs.app.identifyconnection", false) );
    }

    
}
