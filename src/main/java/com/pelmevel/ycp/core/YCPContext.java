package com.pelmevel.ycp.core;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.cache.CacheHandlerStruct;
import com.obbenor.woodstock.util.frame.colony.ColonyConfig;
import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.obbenor.woodstock.util.frame.colony.PoolNameResolver;
import com.obbenor.woodstock.util.stack.IStack;
import com.obbenor.woodstock.util.stack.StackImpl;
import com.pelmevel.interop.client.AbsoluteTokenTimeoutEnv;
import com.pelmevel.interop.client.ClientInfo;
import com.pelmevel.interop.client.ClientVersionSupport;
import com.pelmevel.interop.client.InteropTemplateContainer;
import com.pelmevel.interop.client.SystemEnv;
import com.pelmevel.interop.client.VersionSupport;
import com.pelmevel.interop.services.api.APIInfoHolder;
import com.pelmevel.interop.util.TransactionHelper;
import com.pelmevel.interop.util.TransactionWrapper;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YCPBCDataArea;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.cache.EntityTransactionCaches;
import com.pelmevel.ycp.core.cache.YCPTransactionCacheManager;
import com.pelmevel.ycp.core.lock.Lockable;
import com.pelmevel.ycp.japi.util.YCPInternalContext;
import com.pelmevel.yfc.cache.YFCCacheManager;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.BatchHelper;
import com.pelmevel.yfc.dblayer.YFCContext;
import com.pelmevel.yfc.dblayer.YFCDBContextListener;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCPostCommitListener;
import com.pelmevel.yfc.dblayer.YFCPreCommitListener;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogLevel;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.log.transactiontracing.ConfigurationDataTracer;
import com.pelmevel.yfc.util.YFCAuditor;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfs.core.EventNotRaisedException;
import com.pelmevel.yfs.core.ExceptionCallback;
import com.pelmevel.yfs.core.YFSEventInfo;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.IYFSApplicationSecurityContextAware;
import com.pelmevel.yfs.japi.YFSConnectionHolder;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Session;

import org.omg.CORBA.LongHolder;
import org.w3c.dom.Document;

/**
 * YES Commerce Platform Context is the interface for Application Servers.<br>
 * It represents every single user-entity for which we have set up a database
 * connection.<br>
 * One application session should run only one context.
 * 
 *  
 * @see com.pelmevel.shared.ycp.YFSContext
 * @see java.sql.Connection
 */

public class YCPContext extends YFCContext implements YFSContext, VersionSupport, YFSEnvironment, YFSConnectionHolder, YCPInternalContext, SystemEnv, PLTErrorCodes, PLTLiterals, PLTConstants, ClientVersionSupport,IYFSApplicationSecurityContextAware, ClientInfo,InteropTemplateContainer,AbsoluteTokenTimeoutEnv {
	
	/**
	 * This is read once per class load. When it is true, every constructor calls
	 * YFSInitializer.initialize.
	 */
	private static final boolean needsInit = Utils.isTrue(System.getProperty("YFS_FORCE_INITIALIZATION"));
	/**
	 * This defaults to "true" when the property is absent. Transaction joining in the
	 * constructors, commit, rollback and close therefore only happens when SCI_DISABLE_CTX_TXN is
	 * set to a false value.
	 */
	private static final boolean disableTransaction = Utils.isTrue(System.getProperty("SCI_DISABLE_CTX_TXN","true"));
    
    public static boolean isTxnLogicDisabled(){
    	return disableTransaction;
    }
    
    private AbsoluteTokenTimeoutEnvStruct absTokenTimeoutStruct = null;
    
	private Object transactionObj;
	/**
	 * Both fields are set once in the private constructor. checkThreadId compares against the
	 * thread id, and finalize and checkThreadId print the stack.
	 */
	private final long transactionThreadId;
	private final Exception creationStack;

	/**
	 * The value set for Deadlock Log Directory.
	 */
	private String sDeadlockLogDir = System.getProperty("DLOCK_LOG_DIR");

	/**
	 * The connection holder for the database context.
	 * 
	 * @see com.pelmevel.ycp.core.YCPConnHolder
	 */
	private IYCPConnHolder connHolder;

	/**
	 * The user id/user name of the user who runs the application.
	 */
	protected String userID;
	
	/**
	 * The program id/application name that runs the application.
	 */
	protected String progID;
	
	/**
	 * Token ID. 
	 */
	private String tokenID;
	
	/**
	 * The instance of the Application that this Context is associated with.
	 */
	
	protected String applicationId;
	
	/**
	 * Set to true if the context is created as a System Context.
	 */
	private boolean isSystemCall;
	
	/**
	 * Set to true if the context token has to be created by ignoring the 
	 * APIs passed user token without logging out the existing token 
	 */
	private boolean isUserTokenIgnored;

	/**
	 *	Set to true whenever context created for API invocation from within the framework. 
	 */
	private boolean isInternalCall;
	
	/**
	 * The name of the Adapter invoking this API.
	 */
	private String adapterName;
    
    /**
     * The name of the external system associated with the invocation.
     */
    private String systemName;
	
	/**
	 * True if an API or custom user command is to be rolled back ; false
	 * otherwise. Default is false.
	 */
	private boolean rollbackOnly = false;

    /**
     * True if an API or custom user command is to be committed; false
     * otherwise. Default is true.
     */
    private boolean rollbackSafe = true;

	/**
	 * Flag to differentiate transaction tracing and tracing 
	 */
	private boolean isUserTrace = false;
    
	/**
	 *	Variable for holding cursor sharing setting. 
	 */
	private String cursorSharing;
	
	private int queryTimeout = 0;
	private int queryTimeoutForUpdate = 0;
	private int lockTimeoutForUpdate = -1;
	
	/**
	 * The buffer to hold the list of API template pairs (Api Name,Template Document).
	 */
	private transient Map<String, Object> _map = new HashMap<String, Object>(); 
    
    /** 
    * A map to store custom user context attributes.
    */ 
    private Map aMap = new HashMap();
    private String version = null;
    	
    /**
     * The buffer to hold the list values against the existing primary keys in the database.
     */
    private Map _keyBuf = null;
    
	/** The instance of YCPUserExitManager 
	 * @uml.property  name="oUEManager"
	 * @uml.associationEnd  
	 */
	private YCPUserExitManager oUEManager = new YCPUserExitManager();
	
	/** The instance of YCPBCDataArea 
	 * @uml.property  name="oBCDataArea"
	 * @uml.associationEnd  
	 */
	private YCPBCDataArea oBCDataArea;
	
	/**
     * The buffer to hold the list of reference error messages.
     */
    private Map _refBuf = null;
    
    /**
     * Holder for the Lockable instance.
     */
    private Lockable oLock=null;
	
	/** The instance of Map 
	 * @uml.property  name="batchUpdateMap"
	 */
	private Map<String, Map<String, BatchHelper>> batchUpdateMap = null;

	/**
	 * The locale to which the localized fields have to be returned.
	 */
	private String displayLocalizedFieldInLocale = null;
	
	/** An instance of a calling organization code **/
	private String sCallOrgCode = null;
	
	/** The instance of YCPTransactionCacheManager 
	 * @uml.property  name="oTranCacheMgr"
	 * @uml.associationEnd  
	 */
	private YCPTransactionCacheManager oTranCacheMgr = new YCPTransactionCacheManager();
	

	/**
	 * Flag telling whether the context is transactional. Default is false.
	 */
	private boolean isTransactional = false;
	
	 /**
     * @return Returns the isTransactional.
     */
    public boolean isTransactional() {
        return isTransactional;
    }
    /**
     * @param isTransactional The isTransactional to set.
     */
    public void setTransactional(boolean isTransactional) {
        this.isTransactional = isTransactional;
    }
    
    /**
     *  A context level publisher which can be used to hold any publish data for all the
     *  services executed within the context. This publisher will be called at the end of
     *  commit for that context.
     */
    private IDataPublisher contextPublisher = new PLTDataPublisher(true);
	
    /**
	 * Client properties set on the context.
	 */
	private HashMap clientProperties;
	
    public IDataPublisher getContextPublisher() {
        return contextPublisher;
    }
    
	private boolean useQueryTimeoutForUpdate = false;
		
	/**
	 * Tells the connection holder whether timeout needs to be applied for the query or not.
	 * @return boolean
	 * @see com.pelmevel.ycp.core.YCPConnHolder
	 */
	public boolean isQueryTimeoutForUpdate() {
		return useQueryTimeoutForUpdate;
	}
	
	/**
	 * Sets the flag telling whether timeout is applied for the query.
	 * @param useTimeout true indicates that time out for query is true. 
	 */
	public void setQueryTimeoutForUpdate(boolean useTimeout) {
		useQueryTimeoutForUpdate = useTimeout;
	}

	/**
	 * Returns the transaction "connection" object. May open one if no
	 * transaction has been started or the one opened in case of an ongoing
	 * transaction.
	 */
	public Connection getConnection() {
		checkThreadId();
		return connHolder.getConnection();		
	}
    
	/**
	 * Returns an open connection for a
	 * particular table. This may return the
	 * same or different connection
	 * object.
	 * @param tableName
	 * @return
	 */
    public Connection getConnectionForTable( String tableName ) {
        checkThreadId();
        
        // The pushed partition steers which pool connHolder picks for this table. It is popped in
        // finally so the resolver's partition state is restored even when getting the connection
        // fails.
        String partitionId = getPoolResolver().pushPartition(tableName);
        try {
            getPoolResolver().addFact("TableName", tableName);
            return connHolder.getConnection();
        }finally { 
            getPoolResolver().popPartition(partitionId);
        }
    }
    
	/**
	 * Returns an open connection for a
	 * particular table type. This may return the
	 * same or different connection
	 * object.
	 * @param tableType
	 * @return
	 */
    public Connection getConnectionForTableType( String tableType ) {
        checkThreadId();
        
        // This works as getConnectionForTable does, keyed by table type.
        String partitionId = getPoolResolver().pushPartition(tableType);
        try {
            getPoolResolver().addFact("TableType", tableType);
            return connHolder.getConnection();
        }finally { 
            getPoolResolver().popPartition(partitionId);
        }
    }
    
    /**
	 * Flags a DB update on the connection holder.
	 * @see com.pelmevel.ycp.core.YCPConnHolder
	 */
	public void flagDBUpdate() {
		connHolder.flagDBUpdate();
	}

	private boolean dataAccessFilter = false;
	/**
	 * Returns true if data access filter is set.
	 */
	public boolean getDataAccessFilter() {
		return dataAccessFilter;
	}
	/**
	 * Sets data access filter flag to supplied value
	 */
	public void setDataAccessFilter(boolean newValue) {
		dataAccessFilter = newValue;
	}

	private String sOrgCode = null;
	public String getOrganizationCode() {
		return sOrgCode;
	}
	public void setOrganizationCode(String orgCode) {
		sOrgCode = orgCode;
	}
	
	private String sShipNode = null;
	public String getShipNode() {
		return sShipNode;
	}
	
	public void setShipNode(String shipNode) {
		sShipNode = shipNode;
	}

	public void setQueryTimeout(int tmOut){
		queryTimeout = tmOut;
	}
	
	public int getQueryTimeout(){
		return queryTimeout;
	}
	
	public void setQueryTimeoutForUpdate(int tmOut){
		queryTimeoutForUpdate = tmOut;
	}
	
	public int getQueryTimeoutForUpdate(){
		return queryTimeoutForUpdate;
	}
	
	public void setLockTimeoutForUpdate(int tmOut){
		lockTimeoutForUpdate = tmOut;
	}
	
	public int getLockTimeoutForUpdate(){
		return lockTimeoutForUpdate;
	}
	
	/**
	 * Returns a connection with DB layer authentication.
	 */
	public Connection getDBConnection() {
      checkThreadId();
      return connHolder.getDBConnection();
	}
	/**
	 * Re-initialize the context variables with the supplied connection.
	 */

	public void setConnection(Connection connection) {
		connHolder.setConnection(connection);
	}
  /**
  * Setter method added so that framework can set this internal flag. This could be used 
  * to dissociate a connection from context while it is being closed.
  */
  public void setAllowConnectionClose(boolean b) {
    connHolder.setAllowConnectionClose(b);
  }
	
	/**
	 * Returns the user id of the user currently logged in.
	 */
	public String getUserID() {
		return userID;
	}
	/**
	 * Sets the user id.
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Returns the program id.
	 */
	public String getProgID() {
		return progID;
	}
	/**
	 * Sets the program id.
	 */
	public void setProgID(String progID) {
		this.progID = progID;
	}
 	/**
 	 * The instance of YFCLogCategory 
 	 * @uml.property  name="cat"
 	 * @uml.associationEnd  
 	 */
    private static YFCLogCategory cat = YFCLogCategory.instance(YCPContext.class);
	
	/**
	 * Application path
	 */
    private static String appPath = null;
	
	/**
	 * Application context id
	 */
	private static String sContextId = new String();

	/**
	 * The YFSEnvironment set on the context.
	 */
	private YFSEnvironment yfsEnvironment = null;

	static
	{
		appPath = YFSSystem.getProperty("yfs.app.path");
		// This is built once per class load from the server name plus the load time in
		// milliseconds, so every context in the JVM returns the same id.
		sContextId = YFSSystem.getProperty("yfs.app.servername") + String.valueOf(System.currentTimeMillis());
	}
	
    /**
     * This defaults to true; when it is false, checkThreadId does nothing.
     */
    private static final boolean monitorThreadIds = YFCConfigurator.getInstance().
                                                          getBooleanProperty("ctx.monitor.thread.id",true);
	
	/** Records the creating thread and its stack. **/
	private YCPContext(){
		transactionThreadId = Thread.currentThread().getId();
		creationStack = new Exception();
	}
	
	/**
	 * Constructor - initialize the context with user information
	 * and create a new database connection.
	 * @param aUserID  user id of the user who logs on ODM.
	 * @param aProgID  program id of the application component that
	 *				  runs ODM.
	 */

	public YCPContext(String aUserID, String aProgID) throws Exception
	{
		this(aUserID, aProgID, null);
	}
	
	/**
	 * This builds a YCPMultiConnHolder instead of wrapping a supplied connection. The locale code
	 * is kept for getYFCLocale; a null code makes getYFCLocale return null.
	 */
	public YCPContext(String aUserID, String aProgID, String localeCode) throws Exception
	{
		this();
		if (cat.isVerboseEnabled()) {
			cat.beginTimer("YCPContext");
		}

		try
		{
			if(!disableTransaction){
			    //create a new transaction if one doesn't exist or attach
			    // to an existing transaction
			    transactionObj = TransactionWrapper.joinTransaction();
			}
			
			connHolder = new YCPMultiConnHolder(this, localeCode);
			userID = aUserID;
			progID = aProgID;
			this.localeCode = localeCode;
			cat.verbose("App Path is " + appPath);
			
			if (needsInit) {
			  YFSInitializer.initialize();
			}
			
			// This runs last, so leak tracking starts only for a context whose setup completed.
			checkTraceLeaks();
		} finally {
			if (cat.isVerboseEnabled()) {
				cat.endTimer("YCPContext");
			}
		}
	}
	
	public YCPContext(Connection aConn, String aUserID, String aProgID, int aDBType) throws Exception {
		this(aConn, aUserID, aProgID, aDBType, null);
	}
	
	public YCPContext(Connection aConn, String aUserID, String aProgID, int aDBType , String sSchemaName) throws Exception {
		this(aConn, aUserID, aProgID, aDBType, sSchemaName, false);
	}
	
	/**
	 * skipAutoCommitLogic is passed unchanged to YCPConnHolder. No locale code is set, so
	 * getYFCLocale returns null until one is set.
	 */
	public YCPContext(Connection aConn, String aUserID, String aProgID, int aDBType , String sSchemaName,  boolean skipAutoCommitLogic) throws Exception {
		this();
		if (cat.isVerboseEnabled()) {
			cat.beginTimer("YCPContext - begin");
		}
		try{
			if(!disableTransaction){
			    //create a new transaction if one doesn't exist or attach
			    // to an existing transaction
			    transactionObj = TransactionWrapper.joinTransaction();
			}
			
			userID = aUserID;
			progID = aProgID;

			connHolder = new YCPConnHolder(this, aConn, aDBType ,sSchemaName,skipAutoCommitLogic);
			
			if (needsInit) {
			  YFSInitializer.initialize();
			}
			
			checkTraceLeaks();
		} finally {
			if (cat.isVerboseEnabled()) {
				cat.endTimer("YCPContext - end");
			}
		}
	}
	

	/**
	 * Closes the context. Clears all resources that this context
	 * allocated. Closes and nullifies the database connection.
	 */
	public void close()
	{
		try
		{
			// This flag is cleared first so finalize will not report a closed context as a leak,
			// even if a later step fails.
			traceLeaks = false;
            checkThreadId();
			//remove dataSecurityContext
			setDataSecurityContext(null);
            //remove application Security Context
            setApplicationSecurityContext(null);
            
			//clear caches, if any
			clearCache();
			clearDirtyCacheSet();

			//close the connection.
			connHolder.close();
		    appContextInfoMap.clear();
            _preCommitListenerList.clear();
            _postCommitListenerList.clear();
            if (_jmsSessionMap != null) {
                List<Session> sessionList = new LinkedList<Session>(_jmsSessionMap.values());
                _jmsSessionMap.clear();
                TransactionHelper.rollback(sessionList, false);
            }
            // This drops the session references after the sessions have been rolled back.
            clearJMSSessionObjects();
            bTranAuditRequired = false;
            rollbackOnly = false;
		}
		catch (SQLException ex)
		{
		    System.err.println(ex.toString());
			ex.printStackTrace(System.err);
		} finally{
            if (_customTxnMap != null) {
                _customTxnMap.clear();
                _customTxnMap=null;
            }
		    if(!disableTransaction){
		        //end the transaction
		        TransactionWrapper.endTransaction(transactionObj);
		    }
		    setTransactionTraceDisabled();
		}
	}
	
	public void setLocaleCode(String aLocaleCode){
		if (cat.isVerboseEnabled()) {
			cat.beginTimer("setLocaleCode");
		}
		
		localeCode = aLocaleCode;
		
		if (cat.isVerboseEnabled()) {
			cat.endTimer("setLocaleCode");
		}
		
	}

	/**
	 * Sets the DBTime for the DB server to which context is connected. 
	 * @param DBDate The current date-time for the DB server. 
	 */
	public void setDBTime(YFCDate DBDate) {
		connHolder.setDBTime(DBDate);		
	}

	/**
	 * Returns the system date for the DB server, to which the context
	 * is connected database.
	 */  
	public Date getDBTime() throws SQLException
	{
		return connHolder.getDBTime();
	}

	/**
	 * Returns the system date as Timestamp for the Database to which the context is connected.
	 */
	public YTimestamp getDBDate()
	{
		return connHolder.getDBDate();
	}

	/**
	 * Returns the DBType of the database vendor.
	 */
	public int getDBType()
	{
		return connHolder.getDBType();			
	}
	
	public int getDBType(ColonyPool pool, YFCEntityDBHome dbHome)
	{
		return connHolder.getDBType(pool, dbHome);	
	}
	
	public int getDBType(YFCEntityDBHome dbHome)
    {
		return connHolder.getDBType(null, dbHome);	
    }
	
    public int getDBType(String tableName)
    {
		return connHolder.getDBType(null, tableName);	
    }
    
	/**
	 * Has no effect; the DBType is taken from the connection holder.
	 */
	public void setDBType(int dbtype)
	{
	}
    
    /**
     * Returns Application path
     */
    public String getAppPath()
    {
    	return appPath;	
    }
    
	/**
	 * Returns Application Context id
	 */
	public String getContextId()
	{
		return sContextId;	
	}

	/**
	 * Returns the appropriate 'sysdate' literal, dependent on the current database
	 */
	public String getSysdateLiteral()
	{
        return getSysdateLiteral(null);
	}
    
    /**
     * A null tableName, as passed by getSysdateLiteral(), goes straight to connHolder. A DB type
     * not listed gets an empty string.
     */
    public String getSysdateLiteral(String tableName) {
		int dbType = getDBType(tableName);
		
		if (2 == dbType) {
			return "getdate()";
		} else if (3 == dbType || 6 == dbType ||
					8 == dbType)  {
			return "CURRENT TIMESTAMP";
		} else if (4 == dbType) {
			return "NOW()";
		} else if (1 == dbType) {
			return "SYSDATE";
		} else if (7 == dbType) {
			return "current_timestamp()";
		} else if (5 == dbType) {
			return "CURRENT YEAR TO SECOND";
		} else {
			return "";
		}

	}	
	
	    
	private boolean configTransaction = false;
    
	public void setConfigTransaction(boolean b){
		configTransaction = b ;
	}
	
	public boolean isConfigTransaction() {
		return configTransaction;
	}

	public long getNextDBSeqNo( String seqName )
	{
		// The sequence query runs on the connection for the table type configured for this
		// sequence, derived from the sequence name and the resolver's current table type.
		String baseTableType = getPoolResolver().getTableType();
		
		String tableType = ColonyConfig.getInstance().getTableTypeForSequence(seqName, baseTableType);
			
		String sDBSeqNoQry = "";
		String sequenceDefinedName = seqName;
		
		int dbType = YFCCommon.getDBType(this.getConnectionForTableType(tableType));
		
		if (2 == dbType) {
		    // For DB types 2 and 4, a sequence not listed in sequencesImplementedAsTable uses one
		    // shared key sequence. The original name in sequenceDefinedName still chooses the
		    // connection.
		    if(!YFSInitializer.sequencesImplementedAsTable.containsKey(seqName)) {
		        seqName = "SEQ_KEY";
		    }
		    
		    sDBSeqNoQry = "DECLARE @seqname CHARACTER(30),@generatedno INT; set @seqname='" +
			seqName + "'; exec yfs_sp_getseqno @seqname,@generatedno OUTPUT; select @generatedno";
		} else if (3 == dbType || 6 == dbType) {
			sDBSeqNoQry = "SELECT NEXTVAL FOR " + seqName + " FROM SYSIBM.SYSDUMMY1";
		} else if(5 == dbType) {
			sDBSeqNoQry = "SELECT " + seqName + ".NEXTVAL from systables WHERE tabid = 1";
		} else if(4 == dbType) {
		    ResultSet rs = null;
		    Statement updateStatement = null;
		    try {
                if(!YFSInitializer.sequencesImplementedAsTable.containsKey(seqName)) {
                    seqName = "SEQ_YFS_TABLE_KEY";
                }
                
		        // The increment and the read of @val go through one statement and so one
		        // connection, because @val is a session variable. Exactly one row must change,
		        // otherwise no number was issued. If SELECT @val returns no row, 0 is returned.
		        String updateSqlString = "UPDATE YFS_MYSQL_SEQ_KEY SET SEQ_NO=@val:=SEQ_NO+1 WHERE FIELD1='YFS_" + seqName + "'";
    		    updateStatement=createStatementForSequence(sequenceDefinedName);
                if(updateStatement.executeUpdate(updateSqlString) !=1) {
                    throw new YFCException("Unable to generate sequence number.");
                }
                rs=updateStatement.executeQuery("SELECT @val");
                Long seqNo = 0L;
                if(rs.next()) {
                    seqNo=rs.getLong(1);
                }
                
                return seqNo;
            } catch (SQLException ex) {
                YFCDBException dex = new YFCDBException(ex);
                throw dex;
            } finally {
                if(rs!=null) try { rs.close(); } catch ( SQLException e) { /*IGNORE ERROR*/ }
                if(updateStatement!=null) try { updateStatement.close(); } catch ( SQLException e) { /*IGNORE ERROR*/ }
            } 
		} else if (7 == dbType) {
			sDBSeqNoQry = "select {fn CONVERT(SEQ_YFS_TABLE_KEY.nextval,SQL_CHAR)}";
		} else if(8 == dbType) {
			sDBSeqNoQry = "values ( next value for SEQ_YFS_TABLE_KEY )";
		} else {
			sDBSeqNoQry = "SELECT  /* YANTRA */  " + seqName + ".NEXTVAL FROM DUAL";
		}
		
		return this.getDBSeqNo(seqName, sDBSeqNoQry, dbType);
	}
    
    /**
     * This keeps only the last digits digits of the value. For example, 1234567 with digits 4
     * gives 4567, while 987 with digits 4 is returned whole. When the kept digits are all zero, as
     * with 10000 and digits 4 giving "0000", a new number is drawn, so a truncated result is never
     * 0.
     */
    public long getNextDBSeqNo( String seqName, int digits )
    {
    	long value = getNextDBSeqNo( seqName );
        String str = new Long( value ).toString();
        if( str.length() <= digits )
            return value;

        String s = str.substring( str.length() - digits );
        long x = new Long( s ).longValue();
        if( x != 0 )
            return x;
        else
            return getNextDBSeqNo( seqName, digits );
    }
    
    private Statement createStatementForSequence(String serviceName) throws SQLException {
        String baseTableType = getPoolResolver().getTableType();
        String tableType = ColonyConfig.getInstance().getTableTypeForSequence(serviceName, baseTableType);
        return this.getConnectionForTableType(tableType).createStatement();
    }
    private PreparedStatement createPreparedStatementForSequence(String serviceName, String sql) throws SQLException {
        String baseTableType = getPoolResolver().getTableType();
        String tableType = ColonyConfig.getInstance().getTableTypeForSequence(serviceName, baseTableType);
        return this.getConnectionForTableType(tableType).prepareStatement(sql);
    }
    
    /**
     * Only the first column of the first row is read, and the result set and statement are closed
     * on both the row and no-row paths. No row raises YFS10000 with the SQL appended; a
     * SQLException becomes a YFCDBException that carries the SQL.
     */
    private long getDBSeqNo(String serviceName,  String sSQLStmnt, int dbType) {
		if (cat.isVerboseEnabled()) {
			cat.beginTimer("getDBSeqNo");
		}

		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + sSQLStmnt);
		}
		
		Statement stmt = null;
		ResultSet oRecSet = null;
		try {
			stmt = createStatementForSequence(serviceName);
			
            // With DB type 2 and generated keys in use, the number comes from the statement's
            // generated keys rather than a query result.
            if (dbType == 2 && useGeneratedKeysForSqlServer()) {
                stmt.execute(sSQLStmnt);
                oRecSet = stmt.getGeneratedKeys();
            } else {
                oRecSet = stmt.executeQuery(sSQLStmnt);   
            }
    		
			if (oRecSet.next()) {
				long value = oRecSet.getLong(1);
				
				oRecSet.close();
				stmt.close();
				return value;
			} else {
				oRecSet.close();
				stmt.close();
			}
		} catch (SQLException ex) {
			YFCDBException dbex = YFCEntityDBHome.getYFCException(
							this, ex, dbType, "YFS_LOCALE");
			dbex.setSqlStatement(sSQLStmnt);
			throw dbex;
		} finally {
			if(oRecSet!=null) try { oRecSet.close(); } catch ( SQLException e) { /*IGNORE ERROR*/ }
			if(stmt!=null) try { stmt.close(); } catch ( SQLException e) { /*IGNORE ERROR*/ }
			if (cat.isVerboseEnabled()) {
				cat.endTimer("getDBSeqNo");
			}
		}

		throw new YFCException("YFS10000", "No records found" + sSQLStmnt);
	}

	/**
	 * Get's the sequence number from the database, using the sequence name specified as the argument 
	 */
	public void GetNextDBSeqNo(YFSContext oEnv, LongHolder lSeqNo, String sSeqName)
	{
		lSeqNo.value = oEnv.getNextDBSeqNo( sSeqName );
	}
	
	/**
	 * Dump Error
	 */
	public void dumpError(String sErrString)
	{
		YFSSystem.log("YCPContext.dumpError", sErrString);
	}
	
	/**
	 * Gets the UserExit
	 */
	public Object getUserExit(String userExitPropName)
	{
	   return oUEManager.getUserExit(this, userExitPropName);
	}
	
	/**
	 * Gets the UserExit
	 */
	public Object getUserExit(String userExitPropName,  boolean isRequired)
	{
	   return oUEManager.getUserExit(this, userExitPropName, isRequired);
	}
	/**
	 * Sets the YFSEnvironment.
	 */
	public void setEnvironment(YFSEnvironment yfsEnv)
	{
		yfsEnvironment = yfsEnv;
	}

	/**
	 * Gets the YFSEnvironment. 
	 */
	public YFSEnvironment getEnvironment(){
		return this;
	}
	
	/**
	 * This returns null when no locale code is set. setYFCLocale ignores null, so only
	 * setLocaleCode can clear the code.
	 */
	public YFCLocale getYFCLocale() {
        if(YFCUtils.isVoid(localeCode)) {
            return null;
        }
        return YFCLocale.getYFCLocale(localeCode);
	}

	public void setYFCLocale(YFCLocale ayfclocale) {
        if( ayfclocale != null ) {
            localeCode = ayfclocale.getLocaleCode();
        }		
	}

	/**
	 * The instance of YFCAuditor 
	 * @uml.property  name="auditor"
	 */
	YFCAuditor auditor = null;
	/**
	 * Gets the auditor instance for buffering YFCAudit objects.
	 * @return YFCAuditor The instance of YFCAuditor
	 */
	public YFCAuditor getAuditor() {
    	return auditor;
	}
	/**
	 * Starts the auditor instance for buffering YFCAudit objects.
	 */
	public void startAudits() {
		auditor = new YFCAuditor();
	}
	/**
	 * Cuts the AUdits from context to be pasted later.
	 * @return List list of audits
	 */
	public Collection cutAudits() {
		// This returns null when startAudits has not been called since the last clearCache, which
		// nulls the auditor.
		if (auditor == null) return null;
        return auditor.cutAudits();        
	}
	/**
	 * Pastes the cut audits.
	 * @param List list of audits
	 */
	public void pasteAudits(Collection audits) {
		if (auditor == null) return;
		auditor.pasteAudits(audits);
	}
	/**
	 * Returns the audits. This method will return null if
	 * startAudits is not triggered.
	 * @return List The Collection of YFCAudit objects.
	 */
	public Collection getAudits() {
		if (auditor == null) return null;
		return auditor.getAudits();
	}
	/**
	 * Gets the date time str for embed sq ls.
	 * @param sDateInAppFmt The date string in (YYYYMMDDHHMMSSXXX) format
	 * @return String The date string as per the format required for embedded sql
	 */
	public String getDateTimeStrForEmbedSQLs(String sDateInAppFmt) {
				 // For DB type 2, "YYYYMMDDhhmmss..." becomes "YYYYMMDD hh:mm:ss", and anything
				 // after the seconds is dropped. The input must then have at least 14 characters.
				 // Other DB types get the string back unchanged.
				 String sRet = "";
				if (getDBType() == 2) {
					String sDatePart = sDateInAppFmt.substring(0,8);
					String sHour = sDateInAppFmt.substring(8,10);
					String sMinute = sDateInAppFmt.substring(10,12);
					String sSecond = sDateInAppFmt.substring(12,14);
					sRet = sDatePart + " " + sHour + ":" + sMinute + ":" + sSecond;
				}
 		else {
				sRet = sDateInAppFmt;
		}
		return sRet;
	}
	/**
	 * Gets the date time str for embed sq ls.
	 * @param sDateInAppFmt The date string in (YYYYMMDDHHMMSSXXX) format
	 * @return String The date string as per the format required for embedded sql
	 */
	public String getDateTimeStrForEmbedSQLs(YFCDate sDateInAppFmt) {
		// A null date gives null. Otherwise its toString must be in the application format
		// described above.
		if(sDateInAppFmt == null) return null;
		String sRet = sDateInAppFmt.toString();
		return getDateTimeStrForEmbedSQLs(sRet);
	}

	/**
	 * The instance of a Map 
	 * @uml.property  name="ueParams"
	 */
	Map ueParams = new HashMap();;

	/**
	 * This is to set the String parameter that will form part of the
	 * flex field associated with an auditable entity against which the 
	 * YFCAudit object is sent to the YCPAuditService.
	 */
	public void setUEParam(String paramName, String paramValue) {
		ueParams.put(paramName, paramValue);
	}
	/**
	 * Returns the String parameter that will form part of the
	 * flex field associated with an auditable entity against which the 
	 * YFCAudit object is sent to the YCPAuditService.
	 */
	public String getUEParam(String paramName) {
		return (String)ueParams.get(paramName);
	}
	/**
	 * Clears the UE parameters and the user exit map.
	 */
	public void clearUEParams() {
		ueParams.clear();
		oUEManager.clearUEMap();
	}
	
	public Map getUEParamMap() {
		return ueParams;
	}
	
	public String getProgId() {
		return getProgID();
	}
	
	public String getUserId() {
		return getUserID();
	}
	/**
	 * @return  String localeCode 
	 * @uml.property  name="localeCode"
	 */
	public String getLocaleCode() {
		YFCLocale locale = getYFCLocale();
		return locale == null ? null : locale.getLocaleCode();
	}
	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}

	/**
	 * @uml.property  name="localeCode"
	 */
	String localeCode = null;

	/**
	 * @uml.property  name="resourceId"
	 */
	String resourceId = null;
	
	/**
	 * @param resourceId  The resourceId to set.
	 * @uml.property  name="resourceId"
	 */
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;	
	}
	
	/**
	 * @return Returns the resourceId.
	 * @uml.property  name="resourceId"
	 */
	public String getResourceId() {
		return resourceId;	
	}
	
	/**
	 * Sets the name of the Adapter that invoked this API.
	 * @param adapterName The name of the Adapter that invoked this API.
	 */
	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}
	
	/**
	 * Returns the name of the Adapter that invoked this API.
	 */
	public String getAdapterName() {
		return adapterName;
	}
	
    /**
     * Returns the name of the external system, an interaction with which resulted
     * in this invocation.
     */
    public String getSystemName() {
        return systemName;
    }
    
    public void setKeyMap (Map keyBuf) {
    	_keyBuf = keyBuf;
    }
    public Map getKeyMap() {
    	return _keyBuf;
    }
    
    public void setExceptionRefMap (Map refBuf) {
    	_refBuf = refBuf;
    }
    public Map getExceptionRefMap() {
    	return _refBuf;
    }

	
	/**
	 * Returns the cursor sharing setting.
	 */
	public String getCursorSharing()
	{
		return cursorSharing;
	}

	/**
	 * Sets the cursor sharing setting passed.
	 */
	public void setCursorSharing(String cursorSharing)
	{
		this.cursorSharing = cursorSharing;
	}

	/**
	 * Clears the specified API template from the context.
	 */
	public void clearApiTemplate(String apiName) {
		if(_map.containsKey(apiName)){
			_map.remove(apiName);
		}
	}

	/**
	 * Clears all the API templates from the context.
	 */
	public void clearApiTemplates() {
		_map.clear();
		
	}

	/**
	 * Sets the specified API template in the context as a Document Object.
	 */
	public void setApiTemplate(String apiName, Document templateDocument) {
		_map.put(apiName,templateDocument);
		
	}

	/**
	 * Sets the specified API template in the context as a Template file name.
	 */
	public void setApiTemplate(String apiName, String templateFileName) {
		_map.put(apiName,templateFileName);
	}

	/**
	 * Returns the specified API template from the context.
	 * The return type can be Document Object or a String representing
	 * the Template file name. If the template has not
	 * been defined, return null
	 */
	public Object getApiTemplate(String apiName) {
		
		// The value is a Document or a template file name String, depending on which
		// setApiTemplate overload stored it.
		if (_map.containsKey(apiName)) {
			return _map.get(apiName);
		}else{
			return null;
		}
	}

	/**
	 * Returns all the API templates from the context as a Map.
	 */
	public Map<String, ?> getApiTemplates() {
		return _map;
	}
	
	/**
	 * @return  YCPBCDataArea oBCDataArea 
	 * @uml.property  name="oBCDataArea"
	 */
	public YCPBCDataArea getBCDataArea() {
		// The data area is created lazily, so this getter never returns null.
		if (oBCDataArea == null) {
			oBCDataArea = new YCPBCDataArea();
		}
		return oBCDataArea;
	}
	/**
	 * @param oBCDataArea  The oBCDataArea to set.
	 * @uml.property  name="oBCDataArea"
	 */
	public void setBCDataArea(YCPBCDataArea oBCDataArea) {
		if (oBCDataArea != null) {
			this.oBCDataArea = oBCDataArea;
		}
	}
	
	/**
	 * Returns the YCP transaction cache specific to the module mentioned in <b>
	 * module</b> for a given application context. 
	 * @param module the key for a specific cache
	 * @return Object any object that should be cached
	 */
	public Object getTransactionCache(String module) {
		// The context is set again on every call because clearCache sets it to null.
		oTranCacheMgr.setContext(this);
		return oTranCacheMgr.getTransactionCache(module);
	}
	
	public EntityTransactionCaches getEntityTransactionCache() {
	    // The context is set again for the same reason as getTransactionCache.
	    oTranCacheMgr.setContext(this);
	    return oTranCacheMgr.getEntityTransactionCaches();
	}
	
	public void clearCache() {
		super.clearCache();
		oTranCacheMgr.clear();
		oTranCacheMgr.setContext(null);
		if (oBCDataArea != null) {
			oBCDataArea.clear();
		}
		reset();
		
	}

	/**
	 * This runs on every clearCache, so after each commit, rollback and close. It drops templates,
	 * UE params, the auditor, org and ship node, user objects, the lock, the application security
	 * context, the calling org and all listener lists. _keyBuf is emptied in place, which also
	 * empties a map handed in through setKeyMap, while _refBuf is only unreferenced.
	 */
	private void reset() {
		if (_keyBuf != null) {
			_keyBuf.clear();
		}
		if (_map != null) {
			_map.clear();
		}
		_refBuf = null;
		if (ueParams != null) {
			ueParams.clear();
		}
		auditor = null;
		cursorSharing = null;
		dataAccessFilter = false;
		sOrgCode = null;
		sShipNode = null;
		setUserObject(null);
		oUEManager.clearUEMap();	
		configTransaction=false;
		oLock = null;
		aMap.clear();
        setApplicationSecurityContext(null);
		
		sCallOrgCode = null;
		_preCommitListenerList.clear();
		_postCommitListenerList.clear();
        listeners.clear();
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
	/**
	 * A member to hold the user object
	 * @uml.property  name="aUserObject" 
	 */
	Object aUserObject = null;
	/**
	 * Getter for the user specific object data.
	 * @return Object get the user object
	 */
	public Object getUserObject() {
		return aUserObject;
	}
	/**
	 * Setter for the user specific object data.
	 * @param Object user object
	 */
	public void setUserObject(Object aUserObject) {
		this.aUserObject = aUserObject;
	}
	
	/**
	 * Stores the list of open transactions.
	 */
    private List _transactionList = null;

    public List getTransactionList(){
        return _transactionList;
    }
    
    /**
     * The list is synchronized. Each element goes through addTransaction and so is enlisted; a
     * null list only makes sure the list exists.
     */
    public void addTransactionList(List l){
        if (_transactionList == null) {
            _transactionList = Collections.synchronizedList(new ArrayList());
        }

        if (l != null) {
            Iterator i = l.iterator();
            while (i.hasNext()) {
                addTransaction(i.next());
            }
        }
    }
    
    public void clearTransactionList() {
        if (_transactionList != null) {
            _transactionList.clear();
        }
    }

    public void addTransaction(Object o){
        if (_transactionList == null) {
            _transactionList = Collections.synchronizedList(new ArrayList());
        }
        
        //Enlist the resource in Transaction object.
        TransactionWrapper.enlistResource(o);

        
        //Add the resource list object.
        _transactionList.add(o);
    }

	public boolean isConnectionInitialized() {
		return connHolder.isConnectionInitialized();
	}
	
	String txnID = "";
    int incrementingNumber = 0 ;
   	public String getTxnID() {
   		return txnID;
   	}
      
    public String getNextTxnID() {
	       // The numbers run from 0 to 100000 and then wrap to 0, so ids repeat within a
	       // long-lived context.
	       if ( incrementingNumber > 100000 )
	            incrementingNumber = 0;
	       return String.valueOf( incrementingNumber++ );
	}
    public void setTxnID(String ID) {
		txnID = ID;
	}
  	
    private String callType;
    private String callName;
    private String viewId;

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    private void clearConnInfo() {
    	setCallType( null );
		setCallName(null);
		setViewId(null);
	}
    
    
    
    /**
    * Custom Transaction object Map.
    * This can be used for ex. to get/set custom JDBC connection, JMS session, etc.
    * These set of APIs exposed as part of YFSConnectionHolder interface.
    */
    private Map _customTxnMap=null;
    /**
     * Gets Transaction Object Map.
     *
     */
    @Override
	public Map getTxnObjectMap(){
        return _customTxnMap;
    }
    /**
     * Associates the specified object with specified key.
     * If the map previously contained a mapping for this key, the old object is replaced.
     * 
     */
    @Override
	public void setTxnObject(String id, Object txnObj){
        if (_customTxnMap==null){
            _customTxnMap=new HashMap();
        }    
        _customTxnMap.put(id, txnObj);
    }
    /**
     * Returns the object associated with the specified key, or null.
     *
     */
    @Override
	public Object getTxnObject(String id){
        if (_customTxnMap != null) {
            return _customTxnMap.get(id);
        } 
        return null;
    }
    
    public Map getJmsSessionMap() {
    	return _jmsSessionMap;
    }
    /**
	 * Stores the list of session objects.
	 * A session is per sessionID which in turn is per provider producer combination.
	 */
    private Map _jmsSessionMap = null;
    
    /**
     * This set method is used to map the 'id' of the session and the sssion object.
     * 
     * @param id
     */
    
    public void setJMSSessionObject(Object id, Object o){
        if (_jmsSessionMap == null) {
            _jmsSessionMap = new HashMap();
        }
        _jmsSessionMap.put(id, o);
    }
    
    /**
     * This get method is used to return the session object based on the ID passed to it.
     * 
     * @param id
     * @return Session
     */
    
    public Object getJMSSessionObject(Object id){
        if (_jmsSessionMap == null) {
            return null;
        }
        return _jmsSessionMap.get(id);
    }

	/**
	 *	Clears the JMS session objects held by the context.
	 */

    public void clearJMSSessionObjects(){
        if (_jmsSessionMap != null) {
			_jmsSessionMap.clear();
            _jmsSessionMap=null;
        }
    }
    
    /**
     * Property for holding auditing indicator for this transaction.
     */
    private Map mAuditTxn = new HashMap();
    public void setAuditWritten() {
    	// A txn id is assigned first if none is set, because the audit mark is stored per txn id.
    	// hasAuditWritten is false for any id never marked.
    	String sId = getTxnID();
    	if (YFCCommon.isVoid(sId)) {
    		setTxnID(getNextTxnID());
    	}
    	mAuditTxn.put(getTxnID(),"Y");
    }
    public boolean hasAuditWritten() {
    	if (YFCCommon.equals("Y",(String) mAuditTxn.get(getTxnID()))) {
    		return true;
    	}
    	return false;
    }

    public void setLock (Lockable oLock) {
		this.oLock = oLock;
	}
    
    public Lockable getLock() {
		return oLock;
	}

    /**
     * Dirty entity class names are mapped to table names through the "Database" cache group, and
     * entries that are not a YFCEntityDBHome are skipped. No work is done unless the extension
     * point is implemented.
     */
    private void notifyCacheClear(Set<String> dirtyCache, boolean isBeforeClear) {
      String ep = isBeforeClear ? "YFSContext.BEFORE_DBCACHE_CLEAR" : "YFSContext.AFTER_DBCACHE_CLEAR";
      if (YFCExtensionPointRegistry.getInstance().isImplemented(ep)) {
        Set<String> dirtyTables = new HashSet<String>();
        for (String className : dirtyCache) {
          Object o = YFCCacheManager.getInstance().getCachedForGroup("Database").get(className);
          if (o instanceof YFCEntityDBHome) {
            dirtyTables.add(((YFCEntityDBHome)o).getTableName());
          }
        }
        
        YFCExtensionPointRegistry.getInstance().invokeExtensions(this, ep, dirtyTables);
      }
    }
    
    /**
     * Commits batched statements, the DB connection and the JMS sessions as one unit of work. When
     * rollbackOnly is set, it rolls back and returns without running any listener. Pre-commit
     * hooks run before anything is committed, so an exception from one of them aborts the commit
     * with nothing written. Post-commit listeners are told the outcome, and data is published only
     * when the DB commit succeeded.
     */
    public void commit() throws SQLException {
    	//Ensuring that any bathced operations get executed
    	this.executeBatch();
			
		//roll back if rollbackOnly is set to true
		if (isRollbackOnly()) {
			cat.verbose("Rolling back instead of committing because rollbackOnly is true");
			rollback();
            return;
		}
			
		//Notifies listeners about the commit
    YFCExtensionPointRegistry.getInstance().invokeExtensions(this, "YFSContext.BEFORE_COMMIT", null);
    
		if (listeners != null) {
			for (YFCDBContextListener listener : listeners) {
				cat.verbose("Invoking pre-commit db listener");
				listener.beforeCommit(this);
			}
		}
		//Invoke pre commit listeners
		if (_preCommitListenerList != null) {
			for(YFCPreCommitListener listener : _preCommitListenerList) {
				cat.verbose("Invoking pre-commit yfc listener");
				listener.beforeCommit(this);
			}
		}

		boolean insideTxnMgr = false;
		boolean commitSuccess = true; 
		boolean invokePostCommitListener = false;
		boolean exceptionInJMSCommit = false;
		try {
		  // The dirty-cache set is copied so later changes to the context's set do not change what
		  // gets refreshed. registerSynchronization reports whether an enclosing transaction
		  // manager accepted the sync object; only when it did not is the refresh run inline after
		  // the commit.
		  YCPCacheSync cacheSync = new YCPCacheSync(new HashSet<String>(getDirtyCache()), cacheHandlerList);
		  insideTxnMgr = TransactionWrapper.registerSynchronization(cacheSync, true);

			//With open JMS sessions and a live DB connection, the JMS sessions are committed
			//before the DB connection; otherwise the DB connection is committed first.
			if (_jmsSessionMap != null && _jmsSessionMap.size() > 0 && isAlive()) {
			  try {
			    // If the JMS commit fails, the DB connection is not committed and
			    // invokePostCommitListener is still false, so no post-commit listener runs; the
			    // failure leaves as a YFCException.
			    commitJMSSessions();
			  } catch (Exception e) {
			    exceptionInJMSCommit = true;
			    throw e; // Re-throwing Exception to jump to catch SQL/general section 
			  }
			  
			  // This is set before the DB commit so listeners are still told about a failed DB
			  // commit, with commitSuccess false.
			  invokePostCommitListener = true; // Make sure that post-commit listeners will get invoked
			  connHolder.commit();
			} else {
			  // By default isAlive returns false, so this DB-first order is the one normally taken
			  // even with open JMS sessions.
			  invokePostCommitListener = true; // Make sure that post-commit listeners will get invoked
			  connHolder.commit();
			  commitJMSSessions();
			}
			
			if (!insideTxnMgr) {
			  cacheSync.refreshCache();
			}
			
		} catch (SQLException e) {
			commitSuccess = false;
			throw e; // Re-throwing Exception to jump to finally section
		} catch (Exception e) {
		  if (exceptionInJMSCommit) {
		    throw new YFCException(e);
		  }
		  
		  //Ignore Exception
		  cat.error(G11N.getString("resources/afc", "Exception during post-commit refresh [ignoring]"), e);
		} finally {
    		if (invokePostCommitListener) {
      		//Notifies listeners about the commit
      		for(YFCPostCommitListener listener : _postCommitListenerList) {
      			// Each listener's exception is logged and skipped so one failing listener does not
      			// stop the others or replace a SQLException already in flight.
      			try {
      				listener.afterCommit(this, commitSuccess);
      			} catch (Exception e) {
      				cat.error(G11N.getString("resources/afc", "Exception during post-commit listener[ignoring]"), e);
      			}
      		}
			}
			
      try {
        if(commitSuccess) {
          cat.verbose("sending publish command to data publishers post commit of context.");
          contextPublisher.publish();
        } else {
          cat.warn("parent transaction commit failed hence not sending publish command to data publishers.");
        }
      } catch (Exception ee) {
        cat.error(G11N.getString("resources/afc", "Exception during publishing data post commit[ignoring]."), ee);
      }
			
      // A joined transaction is ended and a fresh one joined so the context is ready for the next
      // unit of work. Inside a transaction manager with no transaction object, the cache is left
      // as is here. clearCache also runs reset(), which empties every listener list, so listeners
      // must be registered again for each commit.
      if(!disableTransaction && transactionObj != null){
        // end current transaction and join an existing
        TransactionWrapper.endTransaction(transactionObj);
        transactionObj = TransactionWrapper.joinTransaction();
        clearCache();
      }else if(!insideTxnMgr){
        //Clear the cache after everything is done
        clearCache();
			}
    }
		
	}

	/**
	 * Caches and the dirty set are dropped before the DB rollback so no rolled-back data stays
	 * cached or gets refreshed. The JMS sessions are rolled back after the DB connection.
	 */
	public void rollback() throws SQLException {
	    try {
	    clearCache();
			clearDirtyCacheSet();
			connHolder.rollback();
	        if (_jmsSessionMap != null) {
	            List<Session> sessionList = new LinkedList<Session>(_jmsSessionMap.values());
	            _jmsSessionMap.clear();
	            TransactionHelper.rollback(sessionList, false);
	        }
	    } finally {
	        // This runs even if the DB rollback throws: the joined transaction is marked
	        // rollback-only, ended and replaced by a newly joined one. Tracing is switched off in
	        // every case.
	        if (!disableTransaction && transactionObj != null) {
	    		//mark transaction for rollback
	    		TransactionWrapper.setRollbackOnly(transactionObj);
	    		// end current transaction and join an existing
	    		TransactionWrapper.endTransaction(transactionObj);
	    		transactionObj = TransactionWrapper.joinTransaction();
	            
	    	}	        
	        setTransactionTraceDisabled();
	    }
	}

	/**
	* Sets the rollback only flag.
	*/
	public void setRollbackOnly(boolean isRollbackOnly) {
		rollbackOnly = isRollbackOnly;
	}

	/**
	 * Returns the rollback flag.
	 */
	public boolean isRollbackOnly() {
		return rollbackOnly;
	}
	
	/**
	 * A flag to identify whether a transaction audit is required for this transaction.
	 * Defaults to true. Setting it to false will ensure that the per transaction
	 * audit will not be sent.
	 * @uml.property  name="bTranAuditRequired"
	 */
	private boolean bTranAuditRequired =true; 
	
	public void setTranAuditRequired(boolean flag) {
		bTranAuditRequired = flag;
	}
	
	public boolean isTranAuditRequired() {
		return bTranAuditRequired;
	}
	
	public Object getUserObject(String id) {
		return aMap.get(id);
	}
	
	public void setUserObject(String id,Object object) {
		aMap.put(id,object);
	}
	
    public void removeUserObject(String id) {
        aMap.remove(id);
    }

    public Object get(String id) {
        return getUserObject(id);
    }

    public void put(String id, Object object) {
        setUserObject(id, object);
    }

    public void remove(String id) {
        removeUserObject(id);
    }
    
    public boolean isRollbackSafe(){
        return rollbackSafe;
    }
    
    public void setRollbackSafe(boolean b){
        // A message is logged only when the value actually changes.
        if (rollbackSafe != b) {
        	cat.verbose("Setting isRollbackSafe to " + b);
        }
        rollbackSafe = b;
    }
    
	/**
	 * Method to set the token id
	 */
	public void setTokenID(String token) {
		tokenID = token; 
	}
	
	/**
	 * Method to get the token id
	 */
	public String getTokenID() {
		return tokenID;
	}
	
    public void setSystemCall(boolean b) {
        isSystemCall = b;
    }
    
    public boolean isSystemCall() {
        return isSystemCall;
    }
    
    public boolean isInternalApiCall() {
    	return isInternalCall;
    }
    public void setInternalApiCall(boolean b) {
    	isInternalCall = b;
    }
    
	public boolean isUserTokenIgnored() {
        return isUserTokenIgnored;
    }

    public void setUserTokenIgnored(boolean b) {
        isUserTokenIgnored = b;
    }
    
    private final Set<YFCDBContextListener> listeners = new HashSet<YFCDBContextListener>();
    public void addListener(YFCDBContextListener listener) {
    	listeners.add(listener);
    }
    
	Object _dataSecurityContext = null;
	/**
	 * Returns data security context set on current context
	 * @return data security context Object
	 */
	public Object getDataSecurityContext(){
		return _dataSecurityContext;
	}
	/**
	 * Sets data security context object for current context.
	 * @param obj data security context
	 */
	public void setDataSecurityContext(Object obj){
		_dataSecurityContext = obj;
	}
	
    private Serializable _appSecurityContext = null; 

	public Serializable getApplicationSecurityContext() {
		return _appSecurityContext;
	}
	
    public void setApplicationID(String application) {
        applicationId = application;
    }
    
    public String getApplicationID() {
        return applicationId;
    }

	public void setApplicationSecurityContext(Serializable obj) {
		_appSecurityContext = obj;
	}

	public HashMap getClientProperties( ) {
		return clientProperties;
	}
	
	public void setClientProperties(HashMap properties) {
		clientProperties = properties;
	}
	
	protected boolean _isDataSecurityExtensionDisabled = false;
	public boolean isDataSecurityExtensionDisabled(){
		return _isDataSecurityExtensionDisabled;
	}
	public void setDataSecurityExtensionDisabled(boolean disabled){
		_isDataSecurityExtensionDisabled = disabled;
	}
	
    public PoolNameResolver getPoolResolver() {
        return connHolder.getResolver();
    }
    
	/*****Localization related APIs*******/
	
	    /**
	     * @return Returns the displayLocalizedFieldInLocale.
	     */
	    public String getDisplayLocalizedFieldInLocale() {
	        return displayLocalizedFieldInLocale;
	    }
	    
	    /**
	     * Set a particular locale to display the localized fields in that locale rather
	     * than in the default locale. Note that setting this value won't make the entire
	     * UI in this locale, it just primarily sets the locale for the localized fields
	     * @param displayLocalizedFieldInLocale The displayLocalizedFieldInLocale to set.
	     */
	    public void setDisplayLocalizedFieldInLocale(String displayLocalizedFieldInLocale) {
	        this.displayLocalizedFieldInLocale = displayLocalizedFieldInLocale;
	    }
	
	private String hostIPAddress = null;
	/**
	 *	Holds the incoming request IP address
	 */
	public String getHostIPAddress() {
		return hostIPAddress;
	}
	
	public void setHostIPAddress(String hostIPAddress) {
	    this.hostIPAddress = hostIPAddress;
	}
	
	
	
	
	/**
	 * This only logs, never throws: a call from another thread goes ahead after both the creator's
	 * and the current stack are written to the error log.
	 */
	private void checkThreadId() {
        if(monitorThreadIds && transactionThreadId != Thread.currentThread().getId()) {
               cat.error(G11N.getString("resources/afc", "Accessing context outside creating thread"));
               cat.error("Creator thread id: " + transactionThreadId +". The context was created from: ", creationStack);
               cat.error("Current thread id: " + Thread.currentThread().getId() +  ". The context is being accessed from: ",  new Exception() );
        }
    }

	public void setTransactionIsolation(int level) {
		connHolder.setIsolationLevel(level);
	}
	

	/**
	 * returns the isolation level.
	 */
	public int getTransactionIsolation() {
		return connHolder.getIsolationLevel();
	}
	
	public Object getIsolationLevelState() {
		return connHolder.getIsolationLevelState();
	}
	
	public void resetIsolationLevelState(Object isolationState) {
		connHolder.resetIsolationLevelState(isolationState);
	}
	
    public void setIsolationLevel(int level, int... dbTypes){
		connHolder.setIsolationLevel(level, dbTypes);
    }
	
	/**
	 * Tracking is on when yfs.app.traceleaks is unset, empty or true; any other value turns it
	 * off.
	 */
	private final void checkTraceLeaks() {
		String sTraceLeaks = YFSSystem.getProperty("yfs.app.traceleaks");
		
		if (YFCCommon.isVoid(sTraceLeaks) || Utils.isTrue(sTraceLeaks)) {
			trackLifeCycle();
		}
	}
  
  private boolean traceLeaks = false;
  private void trackLifeCycle() {
    traceLeaks = true;
  }
  
  @Override
  protected void finalize() throws Throwable {
    if (traceLeaks && creationStack != null) {
      StringWriter s = new StringWriter(1000);
      creationStack.printStackTrace(new PrintWriter(s));
      String sCreateStack = s.toString();
      
      YFSSystem.log("Connection leak",sCreateStack);
    }
    super.finalize();
  }

    /**
   *	Caches are cleared by the refresh caches framework based on the dirty entity types collected during the transaction.
   *	The cache handler class name and its parameters are stored so that the appropriate cache handler methods can be invoked
   *	to refresh the caches. All such cache handler details are stored in this list. 
   */
  
	private List<CacheHandlerStruct> cacheHandlerList = new ArrayList<CacheHandlerStruct>();

  public void addToCacheHandlerList(CacheHandlerStruct struct){
   	 cacheHandlerList.add(struct);
  }
	
    public Map< String, BatchHelper> getMapForBatchInsert() {
    	checkThreadId();
        return connHolder.getMapForBatchInsert();
    }
    
    public Map< String, BatchHelper> getMapForBatchDelete() {
        checkThreadId();
        return connHolder.getMapForBatchDelete();
    }

    private final IStack<YFSEventInfo> _eventInfoStack = new StackImpl<YFSEventInfo>();
	 
    /**
     * This throws when no event has been pushed. pushEventInfo and popEventInfo must be called in
     * pairs.
     */
    @Override
    public YFSEventInfo getEventInfo() throws EventNotRaisedException {
        if (_eventInfoStack.empty()) {
            throw new EventNotRaisedException();
        }
        
        return _eventInfoStack.peek();
    }

	 private int _batchSize = 0;

	 @Override
		public int getBatchSize() {
			return _batchSize;
		}

	 @Override
		public void setBatchSize(int size) {
			this._batchSize = size;		
		}
	 
	 @Override
		public void executeBatch() throws SQLException {
			checkThreadId();
			connHolder.executeBatch();
		}
	
	public Map<String,Map<String, BatchHelper>> getMapForBatchUpdate() {
		checkThreadId();
			return connHolder.getMapForBatchUpdate();
		}
    
    public void pushEventInfo(YFSEventInfo eventInfo) {
        _eventInfoStack.push(eventInfo);
    }
    
    public void popEventInfo() {
        _eventInfoStack.pop();
    }
    
    private final Map<String, String> appContextInfoMap = new HashMap<String, String>();

    public Map<String, String> getAppContextInfoMap() {
    	return appContextInfoMap;
    }
    
    private final List<YFCPreCommitListener> _preCommitListenerList = new ArrayList<YFCPreCommitListener>();
    private final List<YFCPostCommitListener> _postCommitListenerList = new ArrayList<YFCPostCommitListener>();
    
    public void addPostCommitListener(YFCPostCommitListener listener) {
    	_postCommitListenerList.add(listener);
    }
    
    public List<YFCPostCommitListener> getPostCommitListeners() {
    	return _postCommitListenerList;
    }
    
    public void addPreCommitListener(YFCPreCommitListener listener) {
    	_preCommitListenerList.add(listener);
    }
    
    public List<YFCPreCommitListener> getPreCommitListeners() {
    	return _preCommitListenerList;
    }
    
	/**
	 * The map is cleared before the commit call, so the same sessions are not committed again even
	 * if TransactionHelper.commit throws.
	 */
	private void commitJMSSessions() {
	  //Commit all the sessions one by one
        if (_jmsSessionMap != null && _jmsSessionMap.size() > 0) {
          List<Session> sessionList = new LinkedList<Session>(_jmsSessionMap.values());
          _jmsSessionMap.clear();
          TransactionHelper.commit(sessionList, false);
        }
      }
      
	public boolean isAlive()throws SQLException {
		checkThreadId();
		// This returns false unless enable.db.check.before.jms.commit is true, and only then is
		// the connection actually tested.
		if (YFCConfigurator.getInstance().getBooleanProperty("enable.db.check.before.jms.commit", false)) {
    		return connHolder.testConnection();
		}else{
			return false;
		}
    }
	
	private APIInfoHolder apiInfoHolder;
	public APIInfoHolder getAPIInfoHolder() {
		return apiInfoHolder;
	}
	public void setAPIInfoHolder(APIInfoHolder obj) {
		this.apiInfoHolder = obj;
	}
    

     private final Set<ExceptionCallback> exceptionCallbackSet = new HashSet<ExceptionCallback>();
     public void addExceptionCallback(ExceptionCallback callback){
    	 exceptionCallbackSet.add(callback);
     }
     public Set<ExceptionCallback> getExceptionCallbackSet() {
    	 return exceptionCallbackSet;
     }
     
     @Override
     public Set<YFCDBContextListener> getListeners() {
    	 return listeners;
     }
    
    /*
     * If we need meaningful equals functionality then should implement hashcode. 
     */
	public boolean equals(final Object obj) {
		return this == obj;
	}
	
	public String getCallingOrganizationCode() {
		return sCallOrgCode;
	}
    public void setCallingOrganizationCode(String callOrgCode){
    	sCallOrgCode=callOrgCode;
    }

    public void registerCurrentColonyPool(ColonyPool inputPool) throws SQLException {
        checkThreadId();
        connHolder.registerCurrentColonyPool(inputPool);
    }
    
    public ColonyPool getLastColonyPool() throws SQLException {
        checkThreadId();
        return connHolder.getLastColonyPool();
    }
    
    /**
     * Returns a connection for the colony pool object.
     * @param pool
     * @return
     */
    public Connection getConnection ( ColonyPool pool ) {
        checkThreadId();
        return connHolder.getConnection(pool);
    }
    
    private boolean transactionTraceEnabled = false;
    private boolean transactionTraceCheckInitialized = false;
    public boolean isTransactionTraceEnabled() {
        return transactionTraceEnabled;
    }
    public boolean isTransactionTraceCheckInitialized() {
    	return transactionTraceCheckInitialized;
    }
	/**
	 * Only the first call after tracing was last disabled has any effect. The flags are reset by
	 * setTransactionTraceDisabled, which close and rollback call. User tracing is chosen when the
	 * user object "___USER_TRACING_ENABLED___" equals "true".
	 */
	public void setTransactionTraceEnabled(String level) {
	    if(!transactionTraceEnabled && !transactionTraceCheckInitialized) { //if transaction tracing not enabled before
	        transactionTraceEnabled = YFCLogManager.enableTransactionTracing(level);
	        transactionTraceCheckInitialized = true;
	        if(transactionTraceEnabled) {
	        	String userTraceEnabled = (String)getUserObject("___USER_TRACING_ENABLED___");
	        	if ("true".equals(userTraceEnabled)) {
	        		isUserTrace = true;
		        	cat.verbose("user tracing enabled with level:"+level);
	        	} else {
		        	cat.verbose("transaction tracing enabled with level:"+level);
	        	}
	        }
	    }
	}
	
	private void setTransactionTraceDisabled() {
	    if (transactionTraceEnabled) {
	    	if (isUserTrace) {
	    		cat.verbose("Disabling user tracing.");
	    	} else {
	    		cat.verbose("Disabling transaction tracing.");
	    	}
	        YFCLogManager.disableTransactionTracing();
	        transactionTraceEnabled = false;
	        transactionTraceCheckInitialized = false;
	    }
	}
	
	/***************************** Configuration Data trace related APIs ***********************************/
	private boolean configDataDumpEnabledFlag = false;
	private ConfigurationDataTracer tracer = null;

	/**
	 * This returns true only when it starts recording. It returns false if recording is already
	 * on, the tracer config is absent, the mode is NONE, or neither dump condition holds.
	 */
	public boolean verifyAndEnableConfigDataDump(Document inputXML) {
		try {
        	if (cat.isVerboseEnabled()) {
                cat.beginTimer("verifyAndEnableConfigDataDump");
            }
        	
			if (configDataDumpEnabledFlag) {
				return false;
			}
			
			if (!ConfigurationDataTracer.getConfig().isEnabled()) {
				cat.verbose("configuration xml not found for Configuration Data Dump!");
				return false;
			}
	
			ConfigurationDataTracer.Mode mode = ConfigurationDataTracer.getConfigurationDumpEnableMode();
			cat.verbose("configuration dump mode:" + mode);
			
			if (mode == ConfigurationDataTracer.Mode.NONE) {
				return false;
			}
			
			String currApi = YFCLogRegistry.getCurrentTraceable();
			Boolean apiEnabled = null;
	
			// apiEnabled keeps the non-error API check so it runs at most once across both
			// conditions. Dumping on error also needs the API to be enabled for errors.
			boolean dumpOnCompletion = mode.isVerbose() &&
				YFCLogManager.isLevelEnabled(YFCLogLevel.VERBOSE.toInt()) &&
				(apiEnabled = new Boolean(checkApiEnabled(currApi, false)));
	
			boolean dumpOnError = mode.isError() &&
				(apiEnabled != null ? apiEnabled : (apiEnabled = new Boolean(checkApiEnabled(currApi, false)))) &&
				checkApiEnabled(currApi, true);
	
			if (!dumpOnError && !dumpOnCompletion) {
				return false;
			}
			
			cat.verbose("Starting configuration data trace recording. dumpOnError:" + dumpOnError + ":: dumpOnCompletion:" + dumpOnCompletion);
			tracer = new ConfigurationDataTracer(dumpOnError, dumpOnCompletion, inputXML);
			configDataDumpEnabledFlag = true;
			
			return true;
		}finally {
        	if (cat.isVerboseEnabled()) {
                cat.endTimer("verifyAndEnableConfigDataDump");
            }
        }
	}

	//For wildcard based configuration
	private boolean checkApiEnabled(String currentApi, boolean forError) {
		return ConfigurationDataTracer.getConfig().isApiEnabled(currentApi, forError);
	}
	
	public boolean isConfigDataTraceEnabled() {
		return configDataDumpEnabledFlag;
	}

	public void disableConfigDataDump(String errorDetail) {
		if (!isConfigDataTraceEnabled()) {
			return;
		}
		
		// The trace is dumped before the tracer is cleared; a dump failure is only logged at
		// verbose level.
		dumpConfigDataTrace(errorDetail);

		if (tracer != null) {
			tracer.clear();
			tracer = null;
		}
		
		configDataDumpEnabledFlag = false;
		cat.verbose("Ended configuration data trace recording.");
	}

	private void dumpConfigDataTrace(String errorDetail) {
		try {
			if (isConfigDataTraceEnabled() && tracer != null) {
				tracer.dump(errorDetail);
			}
		} catch (Exception e) {
			cat.verbose("Error during dumping configuration data:" + e.getMessage());
		}
	}
	/************************* Configuration Data trace related APIs Ends ***********************************/

  private boolean useAnyUniqueIndexForEquality = false;

	public boolean useAnyUniqueIndexForEquality() {
    return useAnyUniqueIndexForEquality;
  }

	public void setUseAnyUniqueIndexForEquality(boolean b) {
    useAnyUniqueIndexForEquality = b;
  }

  public String getNodeNumber(ColonyPool cp) {
    return connHolder.getNodeNumber(cp);
  }
  
  public void setNodeNumber(ColonyPool cp, String nodeNumber) {
    connHolder.setNodeNumber(cp, nodeNumber);
  }

  public void clearBatch() throws SQLException {
    connHolder.clearBatch();
  }

	public void handleDirtyEntityTransactionCache(String tableName) {
		EntityTransactionCaches entityCache = getEntityTransactionCache();
		entityCache.clearWhereClauseCaches(tableName);
	}
	
	@Override
	public AbsoluteTokenTimeoutEnvStruct getAbsoluteTokenTimeoutStruct() {
		return absTokenTimeoutStruct;
	}
	
	@Override
	public void setAbsoluteTokenTimeoutStruct(AbsoluteTokenTimeoutEnvStruct absTokenTimeoutStruct) {
		this.absTokenTimeoutStruct = absTokenTimeoutStruct;
	}
	
    @Override
    public void copyAbsoluteTokenTimeoutInto(YFSEnvironment yfsEnv){
    	// The same struct instance is passed on, not a copy. A null target, or one that is not an
    	// AbsoluteTokenTimeoutEnv, is ignored.
    	if(yfsEnv != null && yfsEnv instanceof AbsoluteTokenTimeoutEnv) {
    		((AbsoluteTokenTimeoutEnv)yfsEnv).setAbsoluteTokenTimeoutStruct(this.absTokenTimeoutStruct);
    	}
    }
}
