package com.pelmevel.interop.services.db;

import com.pelmevel.interop.services.PollingService;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

/**
 * Reader of a DB receiver node: reads its table through ImexSource and hands each message to the
 * mediator. The rows read are claimed in the reader's own context, which is committed once the
 * message is processed and rolled back when the flow acknowledges an error, so that the row is read
 * again. An empty read waits yfs.dbconsumer.poll.interval milliseconds (default 5000).
 */
class DBConsumer extends PollingService {

	private static final YFCLogCategory cat = YFCLogCategory.instance(DBConsumer.class);
	private static final long POLL_INTERVAL = YFCConfigurator.getInstance().getLongProperty(
			"yfs.dbconsumer.poll.interval", 5000);

	private final DBTransportProperties props;
	private final DBContextMediator mediator;
	private volatile boolean failed;

	DBConsumer(DBTransportProperties props, DBContextMediator mediator) {
		super("DBConsumer_" + props.getSubFlowName());
		this.props = props;
		this.mediator = mediator;
		mediator.registerService(this);
	}

	public void run() {
		while (running) {
			boolean read = false;
			YFSContext ctx = null;
			try {
				ctx = new YCPContext(props.getFlowName(), "DBConsumer");
				ImexSource source = new ImexSource(props, ctx);
				do {
					ImexIterator it = source.readTable();
					boolean readNow = false;
					while (running && it != null && it.hasNext()) {
						ServiceMessage m = (ServiceMessage) it.next();
						if (m == null)
							continue;
						read = readNow = true;
						busy();
						failed = false;
						mediator.processMessage(this, m);
						if (failed)
							ctx.rollback();
						else
							ctx.commit();
					}
					if (!readNow)
						break;
				} while (running && source.performMultipleReads());
				ctx.commit();
			} catch (Exception e) {
				cat.error("Could not read the table of " + props, e);
			} finally {
				if (ctx != null)
					ctx.close();
			}
			if (!read && running) {
				waiting();
				if (!pause(POLL_INTERVAL))
					return;
			}
		}
	}

	void acknowledge(int ackType) {
		failed = ackType != ServiceCallback.ACKNOWLEDGE_SUCCESS;
	}

	/** Names the sub flow, the service id the reader registers under, so a restartable error suspends it. */
	public ServiceDescriptor getServiceDescriptor() {
		return new DBServiceDescriptor(props);
	}

	public String getServiceId() {
		return props.getSubFlowName();
	}

	DBTransportProperties getTransportProperties() {
		return props;
	}
}
