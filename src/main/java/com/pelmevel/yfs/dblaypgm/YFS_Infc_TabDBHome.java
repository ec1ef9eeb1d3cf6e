package com.pelmevel.yfs.dblaypgm;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCQueryLockUtil;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and writes the rows of one interface table (YFS_Infc_Tab) on the context's connection for
 * that table.
 */
public class YFS_Infc_TabDBHome {

	private static final ConcurrentHashMap<String, YFS_Infc_TabDBHome> homes = new ConcurrentHashMap<String, YFS_Infc_TabDBHome>();

	private static final String COLUMNS = "WHSE, INTERFACE_TYPE, TRAN_TIME_STAMP, SEQ_NO, PROCESSED_FLAG, INTERFACE_DATA, "
			+ "REMOTE_HOST_ID, CREATE_TIME_STAMP, MODIFY_TIME_STAMP, MOD_PROGRAM_ID, USERID";

	private static final String PK_WHERE = " WHERE WHSE = ? AND INTERFACE_TYPE = ? AND TRAN_TIME_STAMP = ? AND SEQ_NO = ?";

	private final String tableName;

	private volatile int recordIdStart;
	private volatile int recordIdEnd;

	private YFS_Infc_TabDBHome(String tableName) {
		this.tableName = tableName;
	}

	/** One home per table name. */
	public static YFS_Infc_TabDBHome getInstance(String tableName) {
		YFS_Infc_TabDBHome home = homes.get(tableName);
		if (home == null) {
			homes.putIfAbsent(tableName, new YFS_Infc_TabDBHome(tableName));
			home = homes.get(tableName);
		}
		return home;
	}

	/** The 1-based first and last position of the record id in the data of the rows read. */
	public void setRecordIdPosition(int start, int end) {
		recordIdStart = start;
		recordIdEnd = end;
	}

	/**
	 * The rows that the where clause (with its ORDER BY) selects, at most maxRecords of them.
	 */
	public List listPKWithWhere(YFCDBContext ctx, String whereClause, int maxRecords) {
		return select(ctx, "SELECT " + COLUMNS + " FROM " + tableName + " " + whereClause, null, maxRecords);
	}

	/**
	 * The row of the key, locked for update; null when there is none.
	 */
	public YFS_Infc_Tab selectWithPKForUpd(YFCDBContext ctx, String whse, String interfaceType, YTimestamp tranTimeStamp, Long seqNo) {
		String sql = YFCQueryLockUtil.getLockLogic(ctx, null, true).adjustQuery(ctx, "SELECT " + COLUMNS + " FROM " + tableName + PK_WHERE, true);
		List list = select(ctx, sql, new Object[] { whse, interfaceType, timestamp(tranTimeStamp), seqNo }, 1);
		return list.isEmpty() ? null : (YFS_Infc_Tab) list.get(0);
	}

	public void insert(YFCDBContext ctx, YFS_Infc_Tab tab) {
		execute(ctx, "INSERT INTO " + tableName + " (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { tab.getWhse(), tab.getInterface_Type(), timestamp(tab.getTran_Time_Stamp()), tab.getSeq_No(),
						tab.getProcessed_Flag(), tab.getInterface_Data(), tab.getRemote_Host_Id(), timestamp(tab.getCreate_Time_Stamp()),
						timestamp(tab.getModify_Time_Stamp()), tab.getMod_Program_Id(), tab.getUserid() });
	}

	/** Writes the processed flag, data and modify stamp of the row of the record's key. */
	public void update(YFCDBContext ctx, YFS_Infc_Tab tab) {
		YTimestamp now = ctx.getDBDate();
		tab.setModify_Time_Stamp(now);
		execute(ctx, "UPDATE " + tableName + " SET PROCESSED_FLAG = ?, INTERFACE_DATA = ?, MODIFY_TIME_STAMP = ?" + PK_WHERE,
				new Object[] { tab.getProcessed_Flag(), tab.getInterface_Data(), timestamp(now), tab.getWhse(),
						tab.getInterface_Type(), timestamp(tab.getTran_Time_Stamp()), tab.getSeq_No() });
	}

	/**
	 * Whole seconds: the reader pages on TRAN_TIME_STAMP through literals of whole seconds
	 * (YFCEntityDBHome.formatTimestamp), so a stored fraction would make it read the rows of that
	 * second again.
	 */
	private static Timestamp timestamp(YTimestamp ts) {
		return ts == null ? null : new Timestamp(ts.getTime() / 1000 * 1000);
	}

	private static YTimestamp ytimestamp(Timestamp ts) {
		return ts == null ? null : YTimestamp.newMutableTimestamp(ts.getTime());
	}

	private List select(YFCDBContext ctx, String sql, Object[] params, int maxRecords) {
		List list = new ArrayList();
		Connection conn = ctx.getConnectionForTable(tableName);
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			if (maxRecords > 0) {
				ps.setMaxRows(maxRecords);
			}
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					YFS_Infc_Tab tab = new YFS_Infc_Tab();
					tab.setWhse(rs.getString(1));
					tab.setInterface_Type(rs.getString(2));
					tab.setTran_Time_Stamp(ytimestamp(rs.getTimestamp(3)));
					tab.setSeq_No(rs.getLong(4));
					tab.setProcessed_Flag(rs.getString(5));
					tab.setInterface_Data(rs.getString(6));
					tab.setRemote_Host_Id(rs.getString(7));
					tab.setCreate_Time_Stamp(ytimestamp(rs.getTimestamp(8)));
					tab.setModify_Time_Stamp(ytimestamp(rs.getTimestamp(9)));
					tab.setMod_Program_Id(rs.getString(10));
					tab.setUserid(rs.getString(11));
					tab.recordIdStart = recordIdStart;
					tab.recordIdEnd = recordIdEnd;
					list.add(tab);
				}
			}
		} catch (SQLException e) {
			throw fail(e);
		}
		return list;
	}

	private void execute(YFCDBContext ctx, String sql, Object[] params) {
		Connection conn = ctx.getConnectionForTable(tableName);
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, params);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fail(e);
		}
	}

	private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				if (params[i] == null) {
					ps.setNull(i + 1, ps.getParameterMetaData().getParameterType(i + 1));
				} else {
					ps.setObject(i + 1, params[i]);
				}
			}
		}
	}

	private YFCException fail(SQLException e) {
		YFCException ex = new YFCException(e);
		ex.setAttribute("TableName", tableName);
		return ex;
	}
}
