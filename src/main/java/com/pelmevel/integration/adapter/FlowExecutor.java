package com.pelmevel.integration.adapter;

import com.pelmevel.integration.configurator.ConfigurationFactory;
import com.pelmevel.integration.configurator.ConfigurationHelper;
import com.pelmevel.integration.configurator.SubFlowTree;
import com.pelmevel.interop.client.InteropEnvStub;
import com.pelmevel.interop.services.ClientException;
import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.ExceptionProperties;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceContextAccess;
import com.pelmevel.interop.services.ServiceContextFactory;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.services.admin.AdminScheduler;
import com.pelmevel.interop.services.flowcomponents.FlowComponent;
import com.pelmevel.interop.services.reprocess.ErrorDetails;
import com.pelmevel.interop.util.YFSContextManager;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Runs one message through the components of its flow in a context of its own: commits and
 * acknowledges on success; on failure rolls back and, for a restartable exception, suspends the
 * service and leaves the message to come again, else records it through the error context.
 * executeFlow runs a service (flow) by name in the caller's context.
 */
public class FlowExecutor {

	private static final YFCLogCategory cat = YFCLogCategory.instance(FlowExecutor.class);

	/** synchronous services by name, with the contexts their transports send through */
	private static final Map<String, FlowComponent> syncFlows = new HashMap<String, FlowComponent>();

	private final TransportProperties tp;
	private final ServiceMessage message;
	private final ServiceCallback callback;
	private final ServiceContext errorContext;
	private final AdminScheduler scheduler;
	private final FlowComponent next;
	private final String adapterName;

	public FlowExecutor(TransportProperties tp, ServiceMessage message, ServiceCallback callback,
			ServiceContext serviceContext, ServiceContext errorContext, AdminScheduler scheduler,
			FlowComponent next, String adapterName) {
		this.tp = tp;
		this.message = message;
		this.callback = callback;
		this.errorContext = errorContext;
		this.scheduler = scheduler;
		this.next = next;
		this.adapterName = adapterName;
	}

	public ServiceMessage execute() throws Exception {
		String flowName = tp.getFlowName();
		YFSContext ctx = YFSContextManager.getInstance().getContextFor(new InteropEnvStub(adapterName, flowName));
		try {
			ctx.setCallType("Service");
			ctx.setCallName(flowName);
			ServiceMessage out = message;
			if (!EOFUtil.getInstance().handleEOFMessage(tp, message, ctx) && next != null) {
				out = next.send(ctx, message);
			}
			ctx.commit();
			if (out != null && out.getXMLDoc() != null) {
				// the flow's output is what a request-reply transport answers with
				message.setXMLData(YFCDocument.getDocumentFor(out.getXMLDoc()).getString());
			}
			if (callback != null) {
				callback.acknowledgeMessage(ServiceCallback.ACKNOWLEDGE_SUCCESS);
			}
			return out;
		} catch (Exception e) {
			try {
				ctx.rollback();
			} catch (Exception re) {
				cat.error("Rollback failed for service " + flowName, re);
			}
			handleFailure(e);
			throw e;
		} finally {
			ctx.close();
		}
	}

	private void handleFailure(Exception e) {
		ExceptionProperties ep = tp.getExceptionProperties();
		try {
			// the service is suspended by the descriptor of the worker the message came through,
			// whose transaction name is the id that worker registers under
			ServiceDescriptor sd = ep != null && ep.getRestartable() && callback != null
					? callback.getServiceDescriptor() : null;
			if (sd != null && scheduler != null) {
				scheduler.notifySuspend(sd, ep.getRestartDelay());
				callback.acknowledgeMessage(ServiceCallback.ACKNOWLEDGE_SUSPEND);
				return;
			}
			if (errorContext == null) {
				return;
			}
			message.setFlowName(tp.getFlowName());
			message.setSubFlowName(tp.getSubFlowName());
			if (ep != null) {
				ErrorDetails.setExceptionProperties(message, ep);
			} else if (message.getProperties() == null) {
				message.setProperties(new java.util.Properties());
			}
			message.setExceptionXMLData(errorXML(e));
			errorContext.createCallback().sendError(message);
		} catch (Exception ne) {
			cat.fatal("Could not record the failed message of service " + tp.getFlowName()
					+ ", leaving it to come again", ne);
			try {
				if (callback != null)
					callback.acknowledgeMessage(ServiceCallback.ACKNOWLEDGE_ERROR);
			} catch (Exception ae) {
				cat.error("Could not roll back the message", ae);
			}
		}
	}

	static String errorXML(Exception e) {
		if (e instanceof YFSException)
			return e.getMessage();
		if (e instanceof YFCException)
			return ((YFCException) e).getXMLErrorBuf();
		return new YFCException(e).getXMLErrorBuf();
	}

	/**
	 * Runs the service of the given name in the caller's context and returns its output. The
	 * service's configuration is read once; the transports it sends to are started then.
	 */
	public static Document executeFlow(YFSContext ctx, String flowName, Document inDoc) throws Exception {
		FlowComponent start = getSyncFlow(flowName);
		AdapterServiceMessage m = new AdapterServiceMessage();
		m.setFlowName(flowName);
		m.setXMLDoc(inDoc);
		m.setXMLData(YFCDocument.getDocumentFor(inDoc).getString());
		String callType = ctx.getCallType();
		String callName = ctx.getCallName();
		ctx.setCallType("Service");
		ctx.setCallName(flowName);
		try {
			ServiceMessage out = start.getNextComponent() == null ? m : start.getNextComponent().send(ctx, m);
			if (out == null)
				return null;
			if (out.getXMLDoc() != null)
				return out.getXMLDoc();
			return YFCDocument.parse(out.getXMLData()).getDocument();
		} finally {
			ctx.setCallType(callType);
			ctx.setCallName(callName);
		}
	}

	private static FlowComponent getSyncFlow(String flowName) throws Exception {
		synchronized (syncFlows) {
			FlowComponent start = syncFlows.get(flowName);
			if (start != null)
				return start;
			ConfigurationHelper helper = new ConfigurationHelper(flowName, ConfigurationFactory.CLIENTCONFIG);
			helper.readConfiguration();
			Map<String, ServiceContext> scMap = new HashMap<String, ServiceContext>();
			for (Iterator i = helper.getConfigurationDescriptors().iterator(); i.hasNext();) {
				ConfigurationDescriptor cfg = (ConfigurationDescriptor) i.next();
				ServiceContext sc = ServiceContextFactory.instance().createContext(cfg);
				sc.configure();
				// these contexts only send; nothing comes in to hand on
				sc.registerAccess(new ServiceContextAccess() {
					public void onMessage(String id, ServiceCallback c, ServiceMessage sm) throws ClientException {
						cat.warn("Message for " + id + " dropped: a service run by name receives nothing");
					}

					public void onDocument(ServiceCallback c, Document d) {
					}

					public void onInit() {
					}

					public void onTerminate() {
					}
				});
				sc.initServices();
				sc.startServices();
				scMap.put(cfg.getType(), sc);
			}
			start = CORBuilder.buildCOR((SubFlowTree) helper.getSubFlowTrees().iterator().next(), scMap);
			syncFlows.put(flowName, start);
			return start;
		}
	}
}
