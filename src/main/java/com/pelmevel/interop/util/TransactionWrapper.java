package com.pelmevel.interop.util;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

/**
 * Ties contexts to a JTA transaction manager, looked up once in JNDI under the name set as
 * "yfs.transaction.manager.jndi". Without that setting (or when the lookup fails) there is no
 * manager: nothing is joined, no synchronization is taken, and each context commits its own
 * connections.
 */
public class TransactionWrapper {

	private static final YFCLogCategory cat = YFCLogCategory.instance(TransactionWrapper.class);

	private static volatile boolean looked = false;
	private static TransactionManager tm = null;

	/** A transaction a context joined; owned when joinTransaction began it. */
	private static final class Joined {
		private final Transaction tx;
		private final boolean owned;

		Joined(Transaction tx, boolean owned) {
			this.tx = tx;
			this.owned = owned;
		}
	}

	private static TransactionManager getManager() {
		if (!looked) {
			synchronized (TransactionWrapper.class) {
				if (!looked) {
					String name = YFCConfigurator.getInstance().getProperty("yfs.transaction.manager.jndi");
					if (name != null && name.trim().length() > 0) {
						try {
							tm = (TransactionManager) new InitialContext().lookup(name.trim());
						} catch (Exception e) {
							cat.error("No transaction manager at " + name, e);
						}
					}
					looked = true;
				}
			}
		}
		return tm;
	}

	/**
	 * Joins the thread's transaction, or begins one when there is none. Null without a manager.
	 */
	public static Object joinTransaction() {
		TransactionManager mgr = getManager();
		if (mgr == null) {
			return null;
		}
		try {
			Transaction tx = mgr.getTransaction();
			if (tx != null) {
				return new Joined(tx, false);
			}
			mgr.begin();
			return new Joined(mgr.getTransaction(), true);
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/**
	 * Completes a transaction that joinTransaction began (rolled back when it was marked
	 * rollback-only); a transaction only joined is left to its owner.
	 */
	public static void endTransaction(Object transactionObj) {
		if (!(transactionObj instanceof Joined) || !((Joined) transactionObj).owned) {
			return;
		}
		TransactionManager mgr = getManager();
		try {
			if (mgr.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
				mgr.rollback();
			} else if (mgr.getStatus() == Status.STATUS_ACTIVE) {
				mgr.commit();
			}
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	public static void setRollbackOnly(Object transactionObj) {
		if (transactionObj instanceof Joined) {
			try {
				((Joined) transactionObj).tx.setRollbackOnly();
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}

	/**
	 * Enlists an XA resource in the thread's transaction; other objects and a thread without a
	 * transaction are left alone.
	 */
	public static void enlistResource(Object resource) {
		Transaction tx = current();
		if (tx != null && resource instanceof XAResource) {
			try {
				tx.enlistResource((XAResource) resource);
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}

	/**
	 * Registers sync with the thread's transaction and tells whether that happened. With
	 * activeOnly, a transaction already marked rollback-only is not used.
	 */
	public static boolean registerSynchronization(Synchronization sync, boolean activeOnly) {
		Transaction tx = current();
		if (tx == null) {
			return false;
		}
		try {
			int status = tx.getStatus();
			if (status != Status.STATUS_ACTIVE && (activeOnly || status != Status.STATUS_MARKED_ROLLBACK)) {
				return false;
			}
			tx.registerSynchronization(sync);
			return true;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/** Takes the thread's transaction off the thread; null when there is none. */
	public static Object suspendTranscation() {
		TransactionManager mgr = getManager();
		if (mgr == null) {
			return null;
		}
		try {
			return mgr.suspend();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	public static void resumeTransaction(Object txInfo) {
		if (txInfo instanceof Transaction) {
			try {
				getManager().resume((Transaction) txInfo);
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}

	/** A connection of the named pool. */
	public static Connection getConnection(String poolId) throws SQLException {
		return JDBCService.getConnection(poolId);
	}

	private static Transaction current() {
		TransactionManager mgr = getManager();
		if (mgr == null) {
			return null;
		}
		try {
			return mgr.getTransaction();
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
}
