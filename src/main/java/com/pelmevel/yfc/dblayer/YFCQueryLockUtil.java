package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.util.YFCException;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * How a select for update locks its rows on each database type: Oracle, MySQL and Derby lock
 * through a clause after the where clause, DB2 and SQL Server through the isolation level and the
 * session lock timeout. Not waiting means failing at once on a row another transaction holds;
 * otherwise the context's lock timeout for update (seconds, when above 0) bounds the wait.
 */
public class YFCQueryLockUtil {

	/** The locking steps around one select. */
	public static class LockLogic {
		public String adjustQuery(YFCDBContext ctx, String whereClause, boolean wait) {
			return whereClause;
		}

		public void beforeQuery(YFCDBContext ctx, YFCEntityDBHome home, boolean wait) {
		}

		public void afterQuery(YFCDBContext ctx, YFCEntityDBHome home, boolean wait) {
		}
	}

	private static final LockLogic NO_LOCK = new LockLogic();

	/** Oracle (1) and MySQL (4): FOR UPDATE, with NOWAIT or, on Oracle, WAIT n. */
	private static class ForUpdateClause extends LockLogic {
		private final boolean waitSeconds;

		ForUpdateClause(boolean waitSeconds) {
			this.waitSeconds = waitSeconds;
		}

		@Override
		public String adjustQuery(YFCDBContext ctx, String whereClause, boolean wait) {
			if (!wait) {
				return whereClause + " FOR UPDATE NOWAIT";
			}
			if (waitSeconds && ctx.getLockTimeoutForUpdate() > 0) {
				return whereClause + " FOR UPDATE WAIT " + ctx.getLockTimeoutForUpdate();
			}
			return whereClause + " FOR UPDATE";
		}
	}

	/** Derby (8): update locks held to commit; its lock timeout is a database setting. */
	private static class DerbyForUpdate extends LockLogic {
		@Override
		public String adjustQuery(YFCDBContext ctx, String whereClause, boolean wait) {
			return whereClause + " FOR UPDATE WITH RS";
		}
	}

	/** DB2 (3, 6) and SQL Server (2): the session lock timeout, set before and reset after. */
	private static class SessionLockTimeout extends LockLogic {
		@Override
		public void beforeQuery(YFCDBContext ctx, YFCEntityDBHome home, boolean wait) {
			if (!wait) {
				setLockTimeoutForNoWait(ctx, home);
			} else if (ctx.getLockTimeoutForUpdate() > 0) {
				int dbType = ctx.getDBType(home);
				int seconds = ctx.getLockTimeoutForUpdate();
				execute(ctx, home, dbType == 2 ? "SET LOCK_TIMEOUT " + (seconds * 1000) : "SET CURRENT LOCK TIMEOUT " + seconds);
			}
		}

		@Override
		public void afterQuery(YFCDBContext ctx, YFCEntityDBHome home, boolean wait) {
			if (!wait || ctx.getLockTimeoutForUpdate() > 0) {
				resetLockTimeout(ctx, home);
			}
		}
	}

	public static LockLogic getLockLogic(YFCDBContext ctx, YFCEntityDBHome home, boolean forUpd) {
		if (!forUpd) {
			return NO_LOCK;
		}
		switch (ctx.getDBType(home)) {
		case 1:
			return new ForUpdateClause(true);
		case 4:
			return new ForUpdateClause(false);
		case 8:
			return new DerbyForUpdate();
		case 2:
		case 3:
		case 6:
			return new SessionLockTimeout();
		default:
			return NO_LOCK;
		}
	}

	/** Makes the session fail at once on a held lock, where the database has such a setting. */
	public static void setLockTimeoutForNoWait(YFCDBContext ctx, YFCEntityDBHome home) throws YFCException {
		int dbType = ctx.getDBType(home);
		if (dbType == 2) {
			execute(ctx, home, "SET LOCK_TIMEOUT 0");
		} else if (dbType == 3 || dbType == 6) {
			execute(ctx, home, "SET CURRENT LOCK TIMEOUT NOT WAIT");
		}
	}

	/** Puts the session back on the database's own lock timeout. */
	public static void resetLockTimeout(YFCDBContext ctx, YFCEntityDBHome home) throws YFCException {
		int dbType = ctx.getDBType(home);
		if (dbType == 2) {
			execute(ctx, home, "SET LOCK_TIMEOUT -1");
		} else if (dbType == 3 || dbType == 6) {
			execute(ctx, home, "SET CURRENT LOCK TIMEOUT NULL");
		}
	}

	private static void execute(YFCDBContext ctx, YFCEntityDBHome home, String sql) {
		Statement stmt = null;
		try {
			stmt = home.createStatement(ctx, null);
			stmt.execute(sql);
		} catch (SQLException e) {
			YFCDBException dbex = YFCEntityDBHome.getYFCException(ctx, e, ctx.getDBType(home), home.getTableCode());
			dbex.setSqlStatement(sql);
			throw dbex;
		} finally {
			YFCEntityDBHome.closeStatement(stmt);
		}
	}
}
