package com.obbenor.woodstock.util.frame.jdbc;

import com.obbenor.woodstock.util.frame.pool.CreateException;
import com.obbenor.woodstock.util.frame.pool.PoolItemMetaData;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A pool of at most props.maxsize connections made by a ConnectionFactory. A connection comes out
 * wrapped; closing the wrapper gives it back. Each connection comes out with autocommit on, and
 * work left uncommitted is rolled back when it comes back.
 */
public class JDBCConnectionPool {

	private final JDBCProps props;
	private final ConnectionFactory factory;
	private final ArrayDeque<PoolItemMetaData> idle = new ArrayDeque<PoolItemMetaData>();
	private final Map<Connection, PoolItemMetaData> inUse = new IdentityHashMap<Connection, PoolItemMetaData>();
	/**
	 * Slots taken by connections being made outside the lock.
	 */
	private int creating = 0;

	public JDBCConnectionPool(JDBCProps props) {
		this.props = props;
		this.factory = new ConnectionFactory(props.url, props.connectionProperties, props.driver);
	}

	public JDBCProps getProps() {
		return props;
	}

	public String getName() {
		return props.poolName;
	}

	/**
	 * Waits up to props.maxWait ms for a free connection when all are in use, or not at all when
	 * noWait is set.
	 */
	public ConnectionWrapper getConnection(boolean noWait) throws JDBCConnectionException {
		long deadline = System.currentTimeMillis() + (noWait ? 0 : props.maxWait);
		PoolItemMetaData item = null;
		synchronized (this) {
			while (item == null) {
				if (props.isDisabled) {
					throw new JDBCConnectionException("Pool " + props.poolName + " is disabled");
				}
				PoolItemMetaData candidate = idle.pollFirst();
				if (candidate != null) {
					if (candidate.isExpired() || candidate.isIdle() || !factory.verify(candidate.getItem())) {
						factory.destroy(candidate.getItem());
						continue;
					}
					item = candidate;
				} else if (inUse.size() + creating < props.maxsize) {
					creating++;
					break;
				} else {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						throw new JDBCConnectionException("No free connection in pool " + props.poolName);
					}
					try {
						wait(left);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new JDBCConnectionException("Interrupted while waiting for pool " + props.poolName, e);
					}
				}
			}
			if (item != null) {
				inUse.put((Connection) item.getItem(), item);
			}
		}
		if (item == null) {
			item = create();
		}
		item.itemUsed();
		return new ConnectionWrapper((Connection) item.getItem(), this);
	}

	private PoolItemMetaData create() throws JDBCConnectionException {
		PoolItemMetaData item = null;
		try {
			item = new PoolItemMetaData(factory.create(), props.lifespan, props.idleTimeout);
			return item;
		} catch (CreateException e) {
			throw new JDBCConnectionException(e.getMessage() + " (pool " + props.poolName + ")", e);
		} finally {
			synchronized (this) {
				creating--;
				if (item != null) {
					inUse.put((Connection) item.getItem(), item);
				}
				notifyAll();
			}
		}
	}

	/**
	 * Called once per wrapper, by its close().
	 */
	void release(Connection conn) {
		boolean keep;
		try {
			if (!conn.isClosed() && !conn.getAutoCommit()) {
				conn.rollback();
				conn.setAutoCommit(true);
			}
			// A borrower that made the connection read-only (e.g. the DB query client) leaves it writable again.
			if (!conn.isClosed() && conn.isReadOnly()) {
				conn.setReadOnly(false);
			}
			keep = !conn.isClosed();
		} catch (SQLException e) {
			keep = false;
		}
		synchronized (this) {
			PoolItemMetaData item = inUse.remove(conn);
			if (item != null && keep && !props.isDisabled) {
				item.itemUsed();
				idle.addFirst(item);
			} else {
				factory.destroy(conn);
			}
			notifyAll();
		}
	}

	/**
	 * Closes the idle connections; connections in use are closed when they come back.
	 */
	public synchronized void shutdown() {
		props.isDisabled = true;
		for (PoolItemMetaData item : idle) {
			factory.destroy(item.getItem());
		}
		idle.clear();
	}
}
