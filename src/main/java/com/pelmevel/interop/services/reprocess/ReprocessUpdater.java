/*
 * Marks reprocess-error rows as fixed and then resolves the matching entry in the exception
 * console. The constructor registers the instance with the mediator and builds a reusable UPDATE
 * prefix from the configured table name. Each update() call adds the parent transaction id to that
 * prefix, runs it on a connection from a fresh context, and passes the same context to
 * ExceptionConsoleResolver. It commits only after both steps succeed and always closes the
 * context. The start, stop and initialize methods do nothing.
 */
package com.pelmevel.interop.services.reprocess;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.client.InteropEnvStub;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.util.YFSContextManager;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.core.YFSEntityDBHome;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Implements the ReprocessError updater service
 */
public class ReprocessUpdater implements Service{

	private static YFCLogCategory cat = YFCLogCategory.instance(ReprocessUpdater.class);
	private final String updateString;
	private String reprocessErrorTableName;
	private ErrorContextMediator mediator;
    private boolean _isWaiting = false;
    private long _beginWaiting = 0;

	public ReprocessUpdater(ErrorConfigurationDescriptor cfg,
			ErrorContextMediator m) {
		super();
		cat.assertLog(null != m, "Mediator cannot be null here");
		mediator = m;
		try {
			// Registration happens before the table name is read. A ServiceException is only
			// logged, so construction carries on even if the mediator rejected the instance.
			mediator.registerService(this);
		} catch (ServiceException e) {
			cat.fatal(G11N.getString("resources/afc",
					"Could not register with mediator"), e);
		}
		reprocessErrorTableName = cfg.getReprocessErrorTableName();
		cat.assertLog(null != reprocessErrorTableName,
				"Reprocess Error Table Name cannot be null here");
		// The prefix ends in "WHERE PARENTTXNID=", so update() must append a quoted literal. For a
		// table named ERR the result is "update " plus the identifier constant, then " ERR SET
		// STATE='Fixed'  WHERE PARENTTXNID=".
		updateString = new StringBuffer("update "
				+ YFSEntityDBHome.YANTRA_IDENTIFIER + " ")
				.append(reprocessErrorTableName)
				.append(" SET STATE='Fixed' ").append(" WHERE PARENTTXNID=")
				.toString();
	}

	/**
	 * @see com.pelmevel.interop.services.Service#getServiceDescriptor
	 */
	public ServiceDescriptor getServiceDescriptor() {
		cat.fatal(G11N.getString("resources/afc", "Not implemented yet"));
		return null;
	}

	/**
	 * Update the ReprocessError DB
	 * 
	 * @param m
	 * @throws MessagingException
	 */
	public synchronized void update(ServiceMessage m) throws MessagingException {
		// Declared outside the try so the finally block can close it. Because the method is
		// synchronized, only one update runs at a time on an instance.
		com.pelmevel.shared.ycp.YFSContext ctx = null;
		try {
			if (!(m instanceof ReprocessErrorMessage)) {
				cat.fatal(G11N.getString("resources/afc",
						"Message type is not a reprocess message"));
				throw new MessagingException("ErrorCode");
			}
			ReprocessErrorMessage rep = (ReprocessErrorMessage) m;
			// The explicit null checks that follow are what stop processing. Each one throws a
			// MessagingException before any context is opened.
			cat.assertLog(null != rep.getMessageId(),
					"Reprocess Error Transaction Id cannot be NULL");
			if (null == rep.getMessageId()) {
				throw new MessagingException("ErrorCode");
			}
			String parentTxnId = rep.getParentTxnId();
			cat.assertLog(null != parentTxnId,
					"Parent TxnID cannot be null while updating error state");
			if (null == parentTxnId)
				throw new MessagingException("ErrorCode");
			InteropEnvStub env = new InteropEnvStub("ReprocessUpdater",
					"ReprocessUpdater");
			// Each call gets its own context, flagged as a system call, and that context is closed
			// in the finally block.
			ctx = YFSContextManager.getInstance().getContextFor(env);
			ctx.setSystemCall(true);
			cat.debug("Updating error status");
			Statement updateStmt = ctx.getConnectionForTable(
					reprocessErrorTableName).createStatement();
			// The id goes through fixDBString and is wrapped in single quotes. For parent id T1
			// the statement ends with "WHERE PARENTTXNID='T1'".
			String sql = updateString + "'"
					+ YFCEntityDBHome.fixDBString(parentTxnId) + "'";
			cat.debug("Updating using the sql: " + sql);
			int updateCount;
			// The inner finally closes the statement even when executeUpdate throws. The
			// SQLException then reaches the outer catch.
			try {
				updateCount = updateStmt.executeUpdate(sql);
			} finally {
				updateStmt.close();
			}
			// Zero updated rows are only logged, and console resolution still goes ahead.
			cat
					.assertLog(updateCount > 0,
							"Looks like the status has not been updated to fixed");
			cat.debug("Updated " + updateCount + "rows");
			cat.debug("finished updating status in reprocess error");
			cat.debug("Will resolve this in exception console now");
			com.pelmevel.interop.services.reprocess.ExceptionConsoleResolver resolver = new com.pelmevel.interop.services.reprocess.ExceptionConsoleResolver(
					rep, ctx);
			resolver.resolveException();
			// The commit comes after both the row update and the resolver, so a failure in either
			// one skips it.
			ctx.commit();
		} catch (SQLException e) {
			cat.fatal(G11N.getString("resources/afc",
					"Could not update reprocess status"), e);
			throw new MessagingException("ErrorCode");
		}catch(Exception e){
			cat.fatal(G11N.getString("resources/afc",
			"Unknown exception while updating reprocess"),e);
			throw new MessagingException("ErrorCode");
			
		}
		finally{
			if (null != ctx) {
				ctx.close();
			}		
		}
	}

	/**
	 * @see com.pelmevel.interop.services.Service.startService
	 */
	public void startService() throws ServiceException {
	};

	/**
	 * @see com.pelmevel.interop.services.Service.stopService
	 */
	public void stopService() throws ServiceException {
	};

	/**
	 * @see com.pelmevel.interop.services.Service.initialize
	 */
	public void initialize() {
	};

	/**
	 * @see com.pelmevel.interop.services.Service.getServiceId
	 */
	public String getServiceId() {
		return this.toString();
	}

	public boolean isWaiting() {
		return _isWaiting;
	}

	public long timeSpentWaiting() {
		return System.currentTimeMillis() - _beginWaiting;
	}
}
