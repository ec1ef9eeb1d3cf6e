package com.pelmevel.interop.services.reprocess;

import com.pelmevel.interop.services.PollingService;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Runs recorded errors of one of the server's sub flows again: a row of the reprocess error table
 * whose STATE a user set to "Reprocess" is set back to "Initial" and its message handed to the
 * error context's mediator, which runs it through its sub flow. Success marks the error's chain
 * Fixed (ReprocessUpdater); a new failure is recorded in the same chain. The table is read every
 * yfs.reprocess.poll.interval milliseconds (default 5000). It registers under the sub flow's name,
 * the service id of the sub flow's receivers, so suspending that service suspends it too.
 */
class ReprocessReader extends PollingService {

	private static final YFCLogCategory cat = YFCLogCategory.instance(ReprocessReader.class);
	private static final long POLL_INTERVAL = YFCConfigurator.getInstance().getLongProperty(
			"yfs.reprocess.poll.interval", 5000);

	private final ErrorConfigurationDescriptor cfg;
	private final ErrorContextMediator mediator;
	private final String subFlowName;
	private final ServiceDescriptor descriptor = this::getServiceId;

	ReprocessReader(ErrorConfigurationDescriptor cfg, ErrorContextMediator mediator, String subFlowName) {
		super("ReprocessReader_" + subFlowName);
		this.cfg = cfg;
		this.mediator = mediator;
		this.subFlowName = subFlowName;
		mediator.registerService(this);
	}

	public void run() {
		while (running) {
			try {
				for (ReprocessErrorMessage m : claim()) {
					busy();
					try {
						mediator.processMessage(this, m);
					} catch (Exception e) {
						cat.error("Could not reprocess error " + m.getMessageId(), e);
					}
				}
			} catch (Exception e) {
				cat.error("Could not read the errors to reprocess", e);
			}
			waiting();
			if (!pause(POLL_INTERVAL))
				return;
		}
	}

	/** The rows marked for reprocessing, each set back to Initial in a committed transaction. */
	private List<ReprocessErrorMessage> claim() throws Exception {
		List<ReprocessErrorMessage> out = new ArrayList<ReprocessErrorMessage>();
		YFSContext ctx = new YCPContext("ReprocessReader", "ReprocessReader");
		try {
			String table = cfg.getReprocessErrorTableName();
			Connection c = ctx.getConnectionForTable(table);
			PreparedStatement select = c.prepareStatement("SELECT ERRORTXNID, PARENTTXNID, FLOWNAME, SUBFLOWNAME, MESSAGE FROM "
					+ table + " WHERE STATE = ? AND SUBFLOWNAME = ? ORDER BY CREATETS");
			PreparedStatement update = c.prepareStatement("UPDATE " + table
					+ " SET STATE = ? WHERE ERRORTXNID = ? AND STATE = ?");
			try {
				select.setString(1, "Reprocess");
				select.setString(2, subFlowName);
				ResultSet rs = select.executeQuery();
				while (rs.next()) {
					update.setString(1, "Initial");
					update.setString(2, rs.getString(1));
					update.setString(3, "Reprocess");
					if (update.executeUpdate() != 1)
						continue;
					ReprocessErrorMessage m = new ReprocessErrorMessage();
					m.setMessageId(rs.getString(1));
					m.setParentTxnId(rs.getString(2));
					m.setFlowName(rs.getString(3));
					m.setSubFlowName(rs.getString(4));
					m.setXMLData(rs.getString(5));
					Properties p = new Properties();
					p.setProperty(ErrorDetails.PARENT_TXN_ID, rs.getString(2));
					m.setProperties(p);
					out.add(m);
				}
				rs.close();
			} finally {
				select.close();
				update.close();
			}
			ctx.commit();
		} finally {
			ctx.close();
		}
		return out;
	}

	/**
	 * Sets an error claimed for a run back to Reprocess: a restartable error suspended the run, and
	 * the error runs again once the service resumes.
	 */
	void release(ReprocessErrorMessage m) {
		YFSContext ctx = null;
		try {
			ctx = new YCPContext("ReprocessReader", "ReprocessReader");
			String table = cfg.getReprocessErrorTableName();
			try (PreparedStatement update = ctx.getConnectionForTable(table).prepareStatement("UPDATE " + table
					+ " SET STATE = ? WHERE ERRORTXNID = ? AND STATE = ?")) {
				update.setString(1, "Reprocess");
				update.setString(2, m.getMessageId());
				update.setString(3, "Initial");
				update.executeUpdate();
			}
			ctx.commit();
		} catch (Exception e) {
			cat.error("Could not mark error " + m.getMessageId() + " for reprocessing again", e);
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}

	/** Names the sub flow, the service id the reader registers under. */
	public ServiceDescriptor getServiceDescriptor() {
		return descriptor;
	}

	public String getServiceId() {
		return subFlowName;
	}
}
