package com.obbenor.woodstock.util.frame.colony;

import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Multischema switches, read from the jdbcService settings: "multischema.enabled" and
 * "multidbtype.enabled" (both off by default; the second needs the first).
 */
public class ColonyUtil {

	public static boolean isEnabled() {
		return Manager.getDBBooleanProperty("multischema.enabled", false);
	}

	public static boolean isMultiDBTypeEnabled() {
		return isEnabled() && Manager.getDBBooleanProperty("multidbtype.enabled", false);
	}

	/**
	 * The "colony.version" setting.
	 */
	public static String getVersion() {
		return Manager.getDBProperty("colony.version");
	}

	/**
	 * With multischema on, steers the context to the colony the user is mapped to ("USER" map).
	 */
	public static void addFactsForUser(YFCDBContext ctx, String userId) {
		if (!isEnabled() || userId == null) {
			return;
		}
		String colonyId = ColonyConfig.getInstance().getColonyIdMapping(ctx, "USER", userId);
		if (colonyId != null) {
			ctx.getPoolResolver().addFact("ColonyId", colonyId);
		}
	}

	/**
	 * A pool connection for the table's default table type in the colony (the default colony when
	 * colonyId is null). With useDefaultPool, a colony without a pool of that type gives a
	 * connection of the "dbPool" pool; without it, that fails.
	 */
	public static Connection getConnectionForTable(String tableName, String colonyId, boolean useDefaultPool) throws SQLException {
		String tableType = ColonyConfig.getInstance().getDefaultTableTypeForTable(tableName);
		Colony colony = colonyId == null ? ColonyConfig.getInstance().getDefaultColony(null)
				: ColonyConfig.getInstance().getColony(null, colonyId);
		ColonyPool pool = colony == null ? null : colony.getColonyPool(tableType);
		if (pool == null && !useDefaultPool) {
			throw new SQLException("No pool for table " + tableName + " in colony " + colonyId);
		}
		return JDBCService.getConnection(pool == null ? Manager.getProperty("dbPool") : pool.getPoolId());
	}
}
