package com.pelmevel.shared.ycp;

import com.obbenor.woodstock.util.frame.colony.PoolNameResolver;
import com.pelmevel.interop.services.api.APIInfoHolder;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDatabaseTypes;
import com.pelmevel.yfc.util.YFCAuditor;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfs.core.EventNotRaisedException;
import com.pelmevel.yfs.core.ExceptionCallback;
import com.pelmevel.yfs.core.YFSEventInfo;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.LongHolder;
import org.w3c.dom.Document;

/**
 * YFSContext represents the bootstrap environment provided by the administrative container
 * when a managed component, such as the YFSBaseTransaction, is being initialized.
 */
public interface YFSContext extends YFCDBContext, YFCDatabaseTypes, YFSEnvironment, AutoCloseable {

    /**
     * Key string for the before-commit point. Fields in an interface are always public static
     * final, so the modifiers here add nothing. The interface is AutoCloseable, but close() below
     * is redeclared without a throws clause. Try-with-resources over a YFSContext therefore needs
     * no catch for Exception.
     */
    public static final String EP_BEFORE_COMMIT = "YFSContext.BEFORE_COMMIT";
    


    /**
     * Closes this environment. This must be called after the well defined operation
     * for which this object was instantiated completes. Using try with resources
     * is an appropriate way to do so.
     */
    @Override
    public void close();

    /**
     * Gets the connection.
     *
     * @return the connection to the data source.
     */
    @Override
    public abstract Connection getConnection();

    /**
     * Gets the connection.
     *
     * @return the connection to the data source.
     */
    @Override
    public abstract Connection getConnectionForTable(String pTableName);

    /**
     * Gets the connection.
     *
     * @return the connection to the data source.
     */
    @Override
    public abstract Connection getConnectionForTableType(String pTableType);

    /**
     * Get the data filter in use in this context
     *
     * @return the data filter in use.
     */
    @Override
    public abstract boolean getDataAccessFilter();

    /**
     * Set the data filter in use in this context
     * @param pDataAccessFilter the data filter
     */
    @Override
    public abstract void setDataAccessFilter(boolean pDataAccessFilter);


    /**
     * Accessor method for organization code
     */
    public abstract String getOrganizationCode();


    /**
     *
     * Set the organization code.
     *
     * @param pOrganizationCode  the value for organization code.
     *
     */
    public abstract void setOrganizationCode(String pOrganizationCode);


    /**
     * Accessor method for organization code.
     * This is used by external systems/adapters to indicate on the
     * environment the organization code used by the business object
     * being processed.
     * Note that all internal components of YFS must use
     * the getOrganizationCode() method.
     * <p>
     * Templates may choose to use either method, as they see fit.
     */
    public abstract String getCallingOrganizationCode();


    /**
     *
     * Set the organization code for used by the external calling systems/adapter.
     * @param pCallingOrganizationCode the value for the external organization code.
     *
     */
    public abstract void setCallingOrganizationCode(String pCallingOrganizationCode);

    /**
     * Accessor method for SHIP_NODE name.
     */
    public abstract String getShipNode();

    /**
     *
     * Set the SHIP_NODE name
     *
     * @param pShipNode
     *            the value for SHIP_NODE name.
     *
     */
    public abstract void setShipNode(String pShipNode);




    /**
     * Set the timeout for a SQL transaction
     * @param pQueryTimeout
     */
    @Override
    public abstract void setQueryTimeout(int pQueryTimeout);

    /**
     * Get the timeout in seconds for a SQL transaction
     * @return int the number of seconds to timeout
     */
    @Override
    public abstract int getQueryTimeout();

    /**
     * Set the timeout for a SQL transaction acquiring an update lock
     * @param pQueryTimeout the number of seconds to timeout
     */
    @Override
    public abstract void setQueryTimeoutForUpdate(int pQueryTimeout);

    /**
     * Get the query timeout for a SQL transaction acquiring an update lock
     * @return int the number of seconds to timeout
     */
    @Override
    public abstract int getQueryTimeoutForUpdate();

    /**
     * Set the lock timeout for acquiring a DB lock
     * @param pLockTimeout the value for lock timeout.
     */
    @Override
    public abstract void setLockTimeoutForUpdate(int pLockTimeout);


    /**
     * Get the query timeout for a SQL transaction acquiring an update lock
     * @return int the number of seconds to timeout
     */
    @Override
    public abstract int getLockTimeoutForUpdate();


    /**
     * Returns the java.sql.Connection of this context.
     */
    public Connection getDBConnection();


    /**
     * Sets the connection. Note that this is usually invoked
     * by administrative containers only.
     *
     * @param pConnection the connection to the data source.
     */
    @Override
    public abstract void setConnection(Connection pConnection);



    /**
     * Returns the database datetime. Only time part is used.
     * This value might be used for creating new time stamps
     */
    @Override
    public abstract YTimestamp getDBDate();



    /**
     * Gets the path location for the application.
     * @return thepath location for the application.
     */
    public abstract String getAppPath();


    /**
     * Identifier of this context; the interface fixes no format for it.
     */
    public abstract String getContextId();

    /**
     *
     * GetSystemDate() is a facade call that returns the sysdateliteral.
     * If db type in environment is YDO, it adds TO_DATE funtion to return
     * date object. Other kit depend on JDO which is MS SQL server.
     * For MS SQL server, GETDATE() is returned.
     *
     */

    public abstract String getSysdateLiteral();

    /**
     * Overload of getSysdateLiteral taking pCurrency. Like the form above, it returns SQL text,
     * not a date value.
     */
    public abstract String getSysdateLiteral(String pCurrency);

    /**
     * Returns the next sequence number from the database.  This method is not intended
     * for application use.
     * <p>
     * @param pSeqTableName String
     * @return next sequence number
     */
    public abstract long getNextDBSeqNo(String pSeqTableName);

    /**
     * Capitalised variant, distinct from getNextDBSeqNo. It takes a YFSContext argument and
     * returns nothing, so the number arrives in the value field of the CORBA LongHolder.
     */
    public abstract void GetNextDBSeqNo(YFSContext env, LongHolder seqNo, String pSeqTableRef);

    /**
     * Returns the next sequence number from the database.  This method is not intended
     * for application use.
     * <p>
     * @param pSeqTableName String
     * @return next sequence number, and the next count -1 to be used also as sequential
     */
    public abstract long getNextDBSeqNo(String pSeqTableName, int pSeqCount);

    /**
     *
     * Logs an error.
     *
     * @param pErrorDesc PARAM
     */
    public abstract void dumpError(String pErrorDesc);



    /**
     * Returns the user exit object if available.
     *
     * @param pUEClassName       the class name of the user exit.
     * @return the user exit if available. null otherwise.
     */
    public abstract Object getUserExit(String pUEClassName);


    /**
     * This method is used to get the user exit for a passed user exit class
     * selected at run time. If the user exit object is not found, then an
     * exception is thrown if pIsCreateMode is true, otherwise null is returned.
     *
     * @param pUEClassName The fully qualified class name of the user exit to be instantiated
     *            If the class name is null or empty string, null is returned.
     * @param pIsCreateMode.The boolean Flag to denote whether to create the object or not
     * @return the user exit object
     */
    public abstract Object getUserExit(String pUEClassName, boolean pIsCreateMode);




    /**
     * Gets the locale used in this environment.
     *
     * @return YFCLocale the locale used in this environment
     */
    public abstract YFCLocale getYFCLocale();


    /**
     * Sets the locale for this environment.
     *
     * @param pYFCLocale the locale being used in this environment.
     *
     */
    public abstract void setYFCLocale(YFCLocale pYFCLocale);


    /**
     * Accessor method to the auditer object.
     *
     * @return the auditer object
     */
    @Override
    public abstract YFCAuditor getAuditor();


    /**
     * Starts auditing.
     *
     */
    public abstract void startAudits();

    /**
     * Cut audits
     *
     * @return Collection
     */
    public abstract Collection cutAudits();
    /**
     * Paste audits
     *
     * @param pAudits Collection
     */
    public abstract void pasteAudits(Collection pAudits);


    /**
     * Return the captured audits
     *
     * @return Collection with YFCAuditEvent events
     */
    public abstract Collection getAudits();

    /**
     * Get a date-time literal TO BE USED WITH EMBEDDED SQL QUERIES where appropriate,
     * given a string in the date-time internal format of YYYYMMDDHHMMSS of arbitrary length.
     * @param pValue date or date-time string, usually the output of getString() on an attribute.
     * @return the string to use in the query.
     */
    public abstract String getDateTimeStrForEmbedSQLs( String pValue );
    
    /**
     * In EG Generated Files (EntityBaseGetters) YFCDate and YTimeStamp calls this method to
     * get valid date for embedded SQL.
     * @param pValue the date value.
     * @return the string to use in the query.
     */
    public abstract String getDateTimeStrForEmbedSQLs( YFCDate pValue );

    /**
     * Sets the user exit parameters for use by the adapter.
     *
     * @param pUEParamName the user exit paramtere name.
     * @param pUEParamValue the user exit parameter value.
     */
    public abstract void setUEParam(String pUEParamName, String pUEParamValue);

    /**
     * Retrieves the user exit parameters from the environment.
     *
     * @param pUEParamName the user exit paramtere name.
     *
     * @return the user exit parameter value.
     */
    public abstract String getUEParam(String pUEParamName);

    /**
     * Clears all user exit parameters from the environment.
     */
    public abstract void clearUEParams();


    /**
     * Returns all user exit parameters from the environment in a map.
     *
     * @return the user exit parameter map.
     */
    public abstract Map getUEParamMap();


    /**
     * Sets the resource-id of the caller, when known. Note that this may not always be available.
     * For instance, a WebCenter resource may set the origin resource-id, but a custom code in a service
     * executing may have been called by another service, and this resource-id may not be set.
     * @param pResourceId  the value for the resource-id.
     *
     */
    @Override
    public abstract void setResourceId(String pResourceId);



    /**
     * Gets the resource id of this adapter.
     *
     * @return The resource-id ofthe main component. Note that this is
     * not the resource-id of the component.
     *
     */
    @Override
    public abstract String getResourceId();




    /**
     * Sets the adapter name of this environment.
     * This provides a resolved adapter name used for the purposes of data filtering.
     *
     * @param pAdapterName the value for the adapter name
     *
     */
    @Override
    public abstract void setAdapterName(String pAdapterName);



    /**
     * Gets the adapter name of this environment.
     *
     * @return the adapter name associated with this transaction.
     *
     */
    @Override
    public abstract String getAdapterName();


    /**
     * Sets the system name of this environment.
     * The name of the local system this context is initiated from
     *
     * @param pSystemName the name of the local system this context is initiated for
     *
     */
    @Override
    public abstract void setSystemName(String pSystemName);
    
    /**
     * @param pKeyMap The Map containing application key values, typically for document number and so forth.
     */
    public abstract void setKeyMap(Map pKeyMap);

    /**
     * @return the Map containing application key values, typically for document number and so forth.
     */
    public abstract Map getKeyMap();

    /**
     * Gets the system name of this environment.
     *
     * @return System name or null if this is unknown
     * (such as for a non-customized installation).
     */
    @Override
    public abstract String getSystemName();

    /**
     * get CURSOR_SHARING_MODE
     * This is an installation specific setting and can be one of the following possible values: {"EXACT", "FORCE"}
     * The value for this property comes from the DatabaseServlet and defaults to "EXACT".
     * Note - it is not necessary (and incorrect) to use this attribute in JavaRef context as the value is
     * always short circuited to "EXACT".
     *
     * @return String - Value of the CURSOR_SHARING_MODE installation property
     */
    public abstract String getCursorSharing();


    /**
     * Set CURSOR_SHARING_MODE
     * This value for this property comes from the DatabaseServlet.
     * It can be one of the following possible values: {"EXACT", "FORCE"}
     * <p>
     * Note - it is not necessary (and incorrect) to use this attribute in JavaRef context as the value is
     * always short circuited to "EXACT".
     */
    public abstract void setCursorSharing(String pCursorSharing);


    /**
     * Removes the template for one service; clearApiTemplates below removes all of them.
     */
    @Override
    public abstract void clearApiTemplate(String pServiceName);

    @Override
    public abstract void clearApiTemplates();

    /**
     * Document overload. The static type of pTemplate picks the overload, so a null argument must
     * be cast to Document or String to compile.
     */
    @Override
    public abstract void setApiTemplate(String pServiceName, Document pTemplate);

    /**
     * This will load the API templates from the directory instead of from cache.
     * @param pServiceName
     * @param pTemplate
     */
    @Override
    public abstract void setApiTemplate(String pServiceName, String pTemplate);


    /**
     * Generic cache for API templates.
     * @param pServiceName String
     * @return Document
     */
    @Override
    public abstract Object getApiTemplate(String pServiceName);


    /**
     * Releases objects cached for re-use within this transaction.
     * The subsequent calls to get<Entity> may re-cache. Does not
     * remvoe any transient objects.
     */
    @Override
    public abstract void clearCache();


    /**
     * Only the getter overrides a supertype method. The setter is declared here alone, so it is
     * reachable only through YFSContext.
     */
    public abstract void setVersion(String pVersion);

    @Override
    public abstract String getVersion();


    /**
     * This holds a user-object which is set by the caller.
     * This is generally used for detecing errors at the server
     * side.
     */
    public abstract Object getUserObject();

    /**
     * Unnamed slot; the named forms below take pName as the key.
     */
    public abstract void setUserObject(Object pUserObject);


    public abstract Object getUserObject(String pName);

    public abstract void setUserObject(String pName, Object pUserObject);

    /**
     * Removal exists only for named user objects.
     */
    public abstract void removeUserObject(String pName);

    /**
     * YFSContext already extends YFSEnvironment, but this stores a separate reference, so
     * getEnvironment() need not return this object.
     */
    public abstract void setEnvironment(YFSEnvironment pEnv);


    public abstract YFSEnvironment getEnvironment();


    /**
     * @return Business Component Data contained in the environment
     */
    public abstract YCPBCDataArea getBCDataArea();


    /**
     * @param pDmeResource Business Component Data contained in the environment
     */
    public abstract void setBCDataArea(YCPBCDataArea pDmeResource);

    /**
     * Generic cache for transactions, reused as needed and not specific to the caller.
     * @param pTransactionName
     */
    public Object getTransactionCache(String pTransactionName);


    
    /**
     * Raw List of transaction objects. addTransactionList adds a list, addTransaction adds one
     * object, and clearTransactionList empties it.
     */
    public abstract List getTransactionList();

    /**
     * Defining the methods to add to the transactions list, the code piece will be added as plugin
     */
    public abstract void addTransactionList(List pNewTransactionList);
    public abstract void addTransaction(Object pNewTransaction);
    public abstract void clearTransactionList();

    /**
     * Lets callers test for a connection without calling getConnection.
     */
    public abstract boolean isConnectionInitialized();

    public abstract void setConfigTransaction(boolean pIsConfigTransaction);

    public abstract boolean isConfigTransaction();

    /**
     * Raw Map; no key or value type is fixed here.
     */
    public abstract void setExceptionRefMap(Map pExceptionRefMap);

    public abstract Map getExceptionRefMap();

    /**
     * Takes a YFCDate, while getDBDate returns a YTimestamp; the two are not declared as a
     * matching pair.
     */
    public abstract void setDBTime(YFCDate pDate);

    /**
     * Added to support easy association of stuff among use exits, triggers and other methods running in this transaction.
     * @return the object map
     */
    @Override
    public abstract Map getTxnObjectMap();

    
    // used to hold objects associated with each transaction, presumably keyed differently
    // based on caller.
    @Override
    public abstract void setTxnObject(String pKey, Object pObject);

    /*
     * Method to get Object associated with specified key
     */
    @Override
    public abstract Object getTxnObject(String pKey);

    
    // Added to store JMS Session and associate it's receipts to transaction object, so that
    // we could commit/rollback session when transaction commit/rollback 
    //
    
    public abstract void setJMSSessionObject(Object pKey,Object pValue);
    
    /**
     * Keys are plain Objects, so lookup follows the key's equals and hashCode.
     */
    public abstract Object getJMSSessionObject(Object pKey);

    /**
     * Clears every stored session object at once; there is no removal by single key.
     */
    public abstract void clearJMSSessionObjects();

    public abstract boolean isRollbackSafe();

    public abstract void setRollbackSafe(boolean pRollbackSafe);


    /**
     * Unlike close(), commit and rollback throw the checked SQLException, which callers must
     * handle or declare.
     */
    public abstract void commit() throws SQLException;

    public abstract void rollback() throws SQLException;

    public abstract void setProgID(String progID);

    public abstract void setUserID(String userID);

    public abstract java.util.Date getDBTime() throws SQLException;


    public abstract void setTranAuditRequired(boolean pTranAuditRequired);

    public abstract boolean isTranAuditRequired();

    public abstract void setTransactional(boolean pTransactional);

    public abstract boolean isTransactional();

    public abstract boolean isSystemCall();

    /**
     * set the variable pIsSystemCall depending on whether the invoking user is System user
     */
    public abstract void setSystemCall(boolean pIsSystemCall);

    public abstract boolean isUserTokenIgnored();

    public abstract void setUserTokenIgnored(boolean pUserTokenIgnored);

    /**
     * Flag to determine whether the service invocation made is via API or not.
     * @return boolean
     */
    public abstract boolean isInternalApiCall();


    /**
     * Flag to determine whether the service invocation made is via API or not.
     * @param pIsInternalApiCall
     */
    public abstract void setInternalApiCall(boolean pIsInternalApiCall);


    @Override
    public abstract PoolNameResolver getPoolResolver() ;

    /**
     * Sets the application security context this connection is
     * initiated under. Important to solve container/app security
     * sync problems, as well as to avoid cfg problems when using
     * service account within batch jobs.
     *
     * @param pContext the context
     */
    public abstract void setApplicationSecurityContext(Serializable pContext);

    /**
     * Gets the application security context this thread is executing under.
     * During a synch call, it's equal to the context the thread
     * was setup under. Useful for service accounts.
     *
     * @return the context
     */
    public abstract Serializable getApplicationSecurityContext();



    /**
     * Should be set to true in a read-only transaction
     */
    public abstract boolean isDataSecurityExtensionDisabled();


    /**
     * Advanced Usage only - See Framework Developer
     */
    public abstract void setDataSecurityExtensionDisabled(boolean pDataSecurityExtensionDisabled);


    /**
     * Boolean flag, distinct from getQueryTimeoutForUpdate, which returns seconds as an int.
     */
    @Override
    public abstract boolean isQueryTimeoutForUpdate();


    /**
     * Overloads setQueryTimeoutForUpdate(int). A boolean argument sets the flag and an int sets
     * the timeout in seconds, so the argument type alone picks the meaning.
     */
    @Override
    public abstract void setQueryTimeoutForUpdate(boolean pQueryTimeoutForUpdate);


    /**
     * Returns whether transaction is traced. This is meant for the UI center.
     * @return boolean
     */
    public abstract boolean isTransactionTraceEnabled();


    /**
     * Returns whether transaction trace value is checked in the environment.
     * @return boolean
     */
    public abstract boolean isTransactionTraceCheckInitialized();


    /**
     * Sets whether transaction is traced.
     * @param pValue
     */
    public abstract void setTransactionTraceEnabled(String pValue);

    

    /**
     * Returns a boolean result. disableConfigDataDump below takes a dump name rather than a
     * document.
     */
    public abstract boolean verifyAndEnableConfigDataDump(Document pDoc);

    public abstract void disableConfigDataDump(String pDumpName);

    /**
     * Push Event Information on to the stack when WFT is invoked
     * through an event
     * 
     * @param pEventInfo
     */
    public abstract void pushEventInfo(YFSEventInfo pEventInfo);
    
    /**
     * Clear the Event Information stack when WFT is invoked
     * through an event
     */
    public abstract void popEventInfo();

    
    /**
     * Extract the information about the event that started this context
     * @return YFSEventInfo
     */
    public abstract YFSEventInfo getEventInfo() throws EventNotRaisedException ;

    /**
     * Gets a map of application context information, which could be added by any bean in
     * a Spring based invocation. This must be used **instead of** setting application state on 
     * a thread local.
     * @return Map<String, String>
     */
    public abstract Map<String, String> getAppContextInfoMap();

    /**
     * Returns the APIInfoHolder
     * @return APIInfoHolder
     */
    public abstract APIInfoHolder getAPIInfoHolder();


    /**
     * Sets the APIInfoHolder
     * @param pInfoHolder APIInfoHolder
     */
    public abstract void setAPIInfoHolder(APIInfoHolder pInfoHolder);
    
    
    /**
     * Throws the checked SQLException, as commit() does.
     */
    public abstract void executeBatch() throws SQLException;
    
    /** 
     * To support intra-wft data passing and clean up,
     * according to ExceptionCallback API and FW.
     * @param pCurCallback
     */
    public abstract void addExceptionCallback(ExceptionCallback pCurCallback);
    
    /**
     * Returned as a Set, so each callback appears in it at most once by its equals.
     */
    public abstract Set<ExceptionCallback> getExceptionCallbackSet();

    /**
     * The kind ("Agent", "Service"...) and name of the flow or API this context runs, and the
     * id of the screen it was called from; all null until set.
     */
    public abstract String getCallType();

    public abstract void setCallType(String pCallType);

    public abstract String getCallName();

    public abstract void setCallName(String pCallName);

    public abstract String getViewId();

    public abstract void setViewId(String pViewId);
    
    
}
