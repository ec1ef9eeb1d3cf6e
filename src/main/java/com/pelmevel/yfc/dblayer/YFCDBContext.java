package com.pelmevel.yfc.dblayer;

import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.obbenor.woodstock.util.frame.colony.PoolNameResolver;
import com.pelmevel.ycp.core.IDataPublisher;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCAuditor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

/**
 * The database side of a context: connections, database type, isolation levels, timeouts, batched
 * statements and commit listeners.
 */
public interface YFCDBContext {
	Connection getConnection();
	Connection getConnectionForTable(String tableName);
	Connection getConnectionForTableType(String tableType);
	Connection getConnection(ColonyPool pool);
	void setConnection(Connection connection);
	String getNodeNumber(ColonyPool pool);
	void setNodeNumber(ColonyPool pool, String nodeNumber);
	PoolNameResolver getPoolResolver();
	ColonyPool getLastColonyPool() throws SQLException;
	void registerCurrentColonyPool(ColonyPool pool) throws SQLException;

	int getDBType();
	int getDBType(String tableName);
	int getDBType(YFCEntityDBHome dbHome);
	YTimestamp getDBDate();
	String getUserID();
	String getProgID();
	String getTxnID();
	String getNextTxnID();
	void setTxnID(String txnId);
	YFCAuditor getAuditor();
	IDataPublisher getContextPublisher();
	boolean getDataAccessFilter();
	void setDataAccessFilter(boolean filter);

	void setQueryTimeout(int timeout);
	int getQueryTimeout();
	void setQueryTimeoutForUpdate(int timeout);
	int getQueryTimeoutForUpdate();
	boolean isQueryTimeoutForUpdate();
	void setQueryTimeoutForUpdate(boolean useTimeout);
	void setLockTimeoutForUpdate(int timeout);
	int getLockTimeoutForUpdate();

	void setTransactionIsolation(int level);
	int getTransactionIsolation();
	Object getIsolationLevelState();
	void resetIsolationLevelState(Object isolationState);
	/** Sets the level only where the database type is one of dbTypes. */
	void setIsolationLevel(int level, int... dbTypes);

	int getBatchSize();
	void setBatchSize(int size);
	Map<String, BatchHelper> getMapForBatchInsert();
	Map<String, BatchHelper> getMapForBatchDelete();
	Map<String, Map<String, BatchHelper>> getMapForBatchUpdate();

	void addListener(YFCDBContextListener listener);
	Set<YFCDBContextListener> getListeners();
	void addTableToAccessedList(String tableCode);
	/** Marks the named DB cache changed by this transaction: its reads bypass the cache, and it is refreshed on commit. */
	void markCacheDirty(String cacheName);
	boolean isCacheObjectDirty(String cacheName);
	boolean useGeneratedKeysForSqlServer();
	boolean isConfigDataTraceEnabled();
	void clearCache();
}
