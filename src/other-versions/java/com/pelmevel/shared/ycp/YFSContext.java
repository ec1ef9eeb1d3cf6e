package com.pelmevel.shared.ycp;

import com.obbenor.woodstock.util.frame.colony.PoolNameResolver;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDatabaseTypes;
import com.pelmevel.yfc.util.YFCAuditor;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.LongHolder;
import org.w3c.dom.Document;

/**
 * Extends YFCDBContext, YFCDatabaseTypes and YFSEnvironment, so an instance can be passed wherever
 * any of those is expected.
 */
public interface YFSContext extends YFCDBContext, YFCDatabaseTypes, YFSEnvironment {
	// excn point that gets invoked before commit
	public static String	EP_BEFORE_COMMIT		= "YFSContext.BEFORE_COMMIT";

	public void close();

	public Connection getConnection();

	public Connection getConnectionForTable(String tableName);

	public Connection getConnectionForTableType(String tableType);

	public boolean getDataAccessFilter();

	public void setDataAccessFilter(boolean dataAccessFilter);

	public String getOrganizationCode();

	public void setOrganizationCode(String OrganizationCode);

	public String getShipNode();

	public void setShipNode(String ShipNode);

	public void setQueryTimeout(int nTimeout);

	public int getQueryTimeout();

	public Connection getDBConnection();

	public void setConnection(Connection con);

	public YTimestamp getDBDate();

	public int getDBType();

	public void setDBType(int nType);

	public String getAppPath();

	public String getContextId();

	public String getSysdateLiteral();

	public long getNextDBSeqNo(String szSeqName);

	/**
	 * Returns nothing: the next value is written into lhNextVal.value, with the CORBA LongHolder
	 * serving as an output parameter. oEnv is passed separately from this context.
	 */
	public void GetNextDBSeqNo(YFSContext oEnv, LongHolder lhNextVal, String szSeqName);

	public long getNextDBSeqNo(String szSeqName, int nSize);

	void dumpError(String errMsg);

	public Object getUserExit(String classObject);

	public Object getUserExit(String classObject, boolean wantDefault);

	public YFCLocale getYFCLocale();

	public void setYFCLocale(YFCLocale locale);

	public YFCAuditor getAuditor();

	public void startAudits();

	public Collection cutAudits();

	public void pasteAudits(Collection cBulkInsertData);

	public Collection getAudits();

	// related to SYSDATE
	public String getDateTimeStrForEmbedSQLs(String sInStr);

	// related to SYSDATE
	public String getDateTimeStrForEmbedSQLs(YFCDate oDate);

	/*
	 * Adds a function parameter to the User Exit Parameter Map.
	 * @param key Parameter Key
	 * @param value Parameter Value
	 */
	public void setUEParam(String key, String value);
	
	/*
	 * Returns the value of parameter from the User Exit Parameter Map
	 * @param param Parameter Name
	 * @return String Parameter value, could be null
	 */
	public String getUEParam(String param);
	
	/*
	 * Clears the entire function parameters map
	 */
	public void clearUEParams();
	
	/*
	 * Returns the function parameters map
	 * @return Map Parameters map
	 */
	public Map getUEParamMap();

	/**
	 * This method is used to set resource id in context.
	 */
	public void setResourceId(String resourceId);

	public String getResourceId();

	/**
	 * This method is used to set adapter name in context.
	 */
	public void setAdapterName(String adapterName);

	public String getAdapterName();

	/**
	 * This method is used to set system name/type in context.
	 */
	public void setSystemName(String systemName);
	
	/**
	 * This method is used to set map of key name/value for context.
	 */
	public void setKeyMap(Map keyMap);	
	
	/**
	 * This method is used to get map of key name/value set in context.
	 */
	public Map getKeyMap();	

	public String getSystemName();

	/**
	 * Returns the cursor sharing flag held in context.
	 */
	public String getCursorSharing();

	public void setCursorSharing(String cursorSharing);

	public void clearApiTemplate(String TemplateName);

	public void clearApiTemplates();

	/**
	 * A template can be given either as a DOM Document or as raw XML text under the same
	 * TemplateName. getApiTemplate returns plain Object, so callers cast.
	 */
	public void setApiTemplate(String TemplateName, Document XMLTempalte);

	public void setApiTemplate(String TemplateName, String XMLTemplateData);

	public Object getApiTemplate(String TemplateName);

	public void clearCache();

	public void setVersion(String version);

	public String getVersion();

	public Object getUserObject();

	public void setUserObject(Object userObject);

	public Object getUserObject(String input);

	public void setUserObject(String input, Object userObject);

	public void removeUserObject(String input);

	public void setEnvironment(YFSEnvironment env);

	public YFSEnvironment getEnvironment();
	
	/*
	 * Returns Business Component Data Area
	 * @return YCPBCDataArea
	 */
	public YCPBCDataArea getBCDataArea();
	/*
	 * Sets the Business Component Data Area
	 * @param YCPBCDataArea 
	 */
	public void setBCDataArea(YCPBCDataArea areaObj);

	/**
	 * YCPFactory looks up "YCP" here and casts the result to YCPTransactionCache. The returned
	 * object must match the type the caller casts to.
	 */
	public Object getTransactionCache(String sPluginName);

	public List getTransactionList();

	public void addTransactionList(List ltList);

	public void addTransaction(Object oTr);

	public void clearTransactionList();

	public boolean isConnectionInitialized();

	public void setConfigTransaction(boolean bType);

	public boolean isConfigTransaction();

	public void setExceptionRefMap(Map eReferenceMap);

	public Map getExceptionRefMap();

	public void setDBTime(YFCDate oDate);

	public java.util.Map getTxnObjectMap();

	public void setTxnObject(String sKey, Object oObj);

	public Object getTxnObject(String sKey);

	/*
	 * Setter used to set any Object into context.
	 */
	public void setJMSSessionObject(final Object objectKey, final Object object);

	/*
	 * Getter used to retrieve any Object from context.
	 */
	public Object getJMSSessionObject(final Object objectKey);

	/*
	 * Clears the map of JMS Objects
	 */
	public void clearJMSSessionObjects();

	public boolean isRollbackSafe();

	public void setRollbackSafe(boolean bRollbackSafe);

	/**
	 * Both commit and rollback report database failures as SQLException for the caller to handle.
	 */
	public void commit() throws java.sql.SQLException;

	public void rollback() throws java.sql.SQLException;

	/**
	 * @param tranAuditRequired the tranAuditRequired to set
	 */
	public void setTranAuditRequired(boolean tranAuditRequired);

	/**
	 * @return the tranAuditRequired
	 */
	public boolean isTranAuditRequired();

	/**
	 * @param transactional the transactional to set
	 */
	public void setTransactional(boolean transactional);

	/**
	 * @return the transactional
	 */
	public boolean isTransactional();

	public boolean isSystemCall();

	public void setSystemCall(boolean bSystemCall);

	public boolean isUserTokenIgnored();

	public void setUserTokenIgnored(boolean userTokenIgnored);
	
	public PoolNameResolver getPoolResolver();
	
	/*
	 * Sets Application Security information to context
	 */
	public void setApplicationSecurityContext(Serializable appSecurityContext);
	/*
	 *  Gets application security context
	 */
	public Serializable getApplicationSecurityContext();
	
	/*
	 * Disables/Enables Data Security Extension from filtering.
	 */
	public boolean isDataSecurityExtensionDisabled();
	/**
	 * Passing true disables filtering by the data security extension, and the getter then reports
	 * true.
	 */
	public void setDataSecurityExtensionDisabled(boolean disabled);
}
