package com.pelmevel.ycp.core;

import com.obbenor.woodstock.util.frame.colony.ColonyConfig;
import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.obbenor.woodstock.util.frame.colony.PoolNameResolver;
import com.obbenor.woodstock.util.frame.colony.PoolResolverFactory;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.BatchHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connections of a context that draws them from the colony pools: one YCPConnHolder per pool,
 * opened on first use. The context's resolver picks the pool of each call (the default colony's
 * pool when multischema is off). Commit, rollback, batches and close act on every holder, in the
 * order the pools were first used; batched statements are kept by the holder that was current
 * when they were added.
 */
class YCPMultiConnHolder implements IYCPConnHolder {

	private final YCPContext ctx;
	private final String localeCode;
	private final Map<String, YCPConnHolder> holders = new LinkedHashMap<String, YCPConnHolder>();
	private PoolNameResolver resolver = null;
	private ColonyPool lastPool = null;
	private boolean allowConnectionClose = true;
	private Integer isolationLevel = null;
	private int[] isolationDBTypes = null;
	private YFCDate dbTime = null;

	YCPMultiConnHolder(YCPContext ctx, String localeCode) {
		this.ctx = ctx;
		this.localeCode = localeCode;
	}

	/** The holder of the pool, made with this holder's settings when first asked for. */
	private YCPConnHolder holder(String poolId) {
		YCPConnHolder h = holders.get(poolId);
		if (h == null) {
			h = new YCPConnHolder(ctx, poolId, localeCode);
			h.setAllowConnectionClose(allowConnectionClose);
			if (dbTime != null) {
				h.setDBTime(dbTime);
			}
			if (isolationLevel != null) {
				if (isolationDBTypes == null) {
					h.setIsolationLevel(isolationLevel);
				} else {
					h.setIsolationLevel(isolationLevel, isolationDBTypes);
				}
			}
			holders.put(poolId, h);
		}
		return h;
	}

	private YCPConnHolder current() {
		try {
			return holder(getResolver().getPoolId());
		} catch (SQLException e) {
			throw new YFCException(e);
		}
	}

	private YCPConnHolder holder(ColonyPool pool) {
		return pool == null ? current() : holder(pool.getPoolId());
	}

	public int getDBType() {
		return current().getDBType();
	}

	public YTimestamp getDBDate() {
		return current().getDBDate();
	}

	public Date getDBTime() throws SQLException {
		return current().getDBTime();
	}

	public Connection getConnection() {
		return current().getConnection();
	}

	public Connection getConnection(ColonyPool pool) {
		return holder(pool).getConnection();
	}

	/** Applies to the holders of all pools, also those opened later. */
	public void setDBTime(YFCDate fromDb) {
		dbTime = fromDb;
		for (YCPConnHolder h : holders.values()) {
			h.setDBTime(fromDb);
		}
	}

	public Connection getDBConnection() {
		return current().getDBConnection();
	}

	public void setConnection(Connection connection) {
		current().setConnection(connection);
	}

	public void setAllowConnectionClose(boolean b) {
		allowConnectionClose = b;
		for (YCPConnHolder h : holders.values()) {
			h.setAllowConnectionClose(b);
		}
	}

	/** Closes every holder; the first failure is thrown once all were closed. */
	public void close() throws SQLException {
		SQLException failure = null;
		for (YCPConnHolder h : holders.values()) {
			try {
				h.close();
			} catch (SQLException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		lastPool = null;
		if (failure != null) {
			throw failure;
		}
	}

	public boolean isConnectionInitialized() {
		for (YCPConnHolder h : holders.values()) {
			if (h.isConnectionInitialized()) {
				return true;
			}
		}
		return false;
	}

	public void commit() throws SQLException {
		for (YCPConnHolder h : holders.values()) {
			h.commit();
		}
	}

	/** Rolls back every holder that has a connection, even when one of them fails. */
	public void rollback() throws SQLException {
		SQLException failure = null;
		for (YCPConnHolder h : holders.values()) {
			if (h.isConnectionInitialized()) {
				try {
					h.rollback();
				} catch (SQLException e) {
					if (failure == null) {
						failure = e;
					}
				}
			} else {
				h.clearBatch();
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	public void flagDBUpdate() {
		current().flagDBUpdate();
	}

	public boolean getDBUpdateFlag() {
		for (YCPConnHolder h : holders.values()) {
			if (h.getDBUpdateFlag()) {
				return true;
			}
		}
		return false;
	}

	public String getDBUpdateTrace() {
		for (YCPConnHolder h : holders.values()) {
			if (h.getDBUpdateTrace() != null) {
				return h.getDBUpdateTrace();
			}
		}
		return null;
	}

	public PoolNameResolver getResolver() {
		synchronized (this) {
			if (resolver == null) {
				resolver = PoolResolverFactory.getInstance().newResolver(ctx);
			}
			return resolver;
		}
	}

	public void setIsolationLevel(int level) {
		isolationLevel = level;
		isolationDBTypes = null;
		for (YCPConnHolder h : holders.values()) {
			h.setIsolationLevel(level);
		}
	}

	public int getIsolationLevel() {
		return current().getIsolationLevel();
	}

	public void setIsolationLevel(int level, int... dbTypes) {
		isolationLevel = level;
		isolationDBTypes = dbTypes;
		for (YCPConnHolder h : holders.values()) {
			h.setIsolationLevel(level, dbTypes);
		}
	}

	public Object getIsolationLevelState() {
		return current().getIsolationLevelState();
	}

	public void resetIsolationLevelState(Object st) {
		for (YCPConnHolder h : holders.values()) {
			h.resetIsolationLevelState(st);
		}
	}

	public Map<String, BatchHelper> getMapForBatchInsert() {
		return current().getMapForBatchInsert();
	}

	public Map<String, BatchHelper> getMapForBatchDelete() {
		return current().getMapForBatchDelete();
	}

	public Map<String, Map<String, BatchHelper>> getMapForBatchUpdate() {
		return current().getMapForBatchUpdate();
	}

	public void executeBatch() throws SQLException {
		for (YCPConnHolder h : holders.values()) {
			h.executeBatch();
		}
	}

	public void clearBatch() throws SQLException {
		for (YCPConnHolder h : holders.values()) {
			h.clearBatch();
		}
	}

	public int getDBType(ColonyPool pool, YFCEntityDBHome entityDbhome) {
		return getDBType(pool, entityDbhome == null ? null : entityDbhome.getTableName());
	}

	/** The type of the pool, else of the pool that holds the table, else of the current pool. */
	public int getDBType(ColonyPool pool, String fqnTablename) {
		if (pool != null) {
			return holder(pool).getDBType();
		}
		if (YFCCommon.isVoid(fqnTablename)) {
			return getDBType();
		}
		String tableType = ColonyConfig.getInstance().getDefaultTableTypeForTable(fqnTablename);
		try {
			return YFCCommon.getDBTypeForPool(getResolver().getPoolIdForTableType(tableType));
		} catch (SQLException e) {
			throw new YFCException(e);
		}
	}

	/** Records the given pool, or the resolver's current one when none is given. */
	public void registerCurrentColonyPool(ColonyPool pool) throws SQLException {
		lastPool = pool != null ? pool : getResolver().getColonyPool();
	}

	public ColonyPool getLastColonyPool() throws SQLException {
		return lastPool;
	}

	public boolean testConnection() throws SQLException {
		for (YCPConnHolder h : holders.values()) {
			if (!h.testConnection()) {
				return false;
			}
		}
		return true;
	}

	public void setNodeNumber(ColonyPool pool, String nodeNumber) {
		holder(pool).setNodeNumber(pool, nodeNumber);
	}

	public String getNodeNumber(ColonyPool pool) {
		return holder(pool).getNodeNumber(pool);
	}
}
