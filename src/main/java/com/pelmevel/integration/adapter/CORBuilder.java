package com.pelmevel.integration.adapter;

import com.pelmevel.integration.configurator.ConfigurationHelper;
import com.pelmevel.integration.configurator.SubFlowTree;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.japi.YIFAdapter;
import com.pelmevel.interop.services.adapter.YFSExtendedAdapter;
import com.pelmevel.interop.services.flowcomponents.FlowComponent;
import com.pelmevel.interop.services.flowcomponents.HTTPFlowComponent;
import com.pelmevel.interop.services.flowcomponents.HTTPFlowComponentHelper;
import com.pelmevel.interop.services.flowcomponents.RouterFlowComponent;
import com.pelmevel.interop.services.flowcomponents.TransportFlowComponent;
import com.pelmevel.interop.services.flowcomponents.XslFlowComponent;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.interop.ui.backend.YIFUINode;
import com.pelmevel.interop.util.YIFAgentCallback;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Builds the chain of flow components of a sub flow: the start transport first, then each node its
 * links lead to, up to the End node. Transport nodes send through the service context of their
 * type, an HTTP node posts to its URL (HTTPFlowComponentHelper); component nodes are XSL (Properties
 * XSLName), API (APIName, or ClassName and MethodName of a class called with (env, Document)),
 * Adapter (ClassName of a YIFAdapter) and Router (DocumentId, Role children with Name and Value). A
 * node with several links out hands the message to each branch.
 */
public class CORBuilder {

	public static FlowComponent buildCOR(SubFlowTree tree, Map scMap) {
		YIFUINode start = tree.getStartNode();
		if (start == null) {
			throw new InvalidConfigurationException("No start node in sub flow");
		}
		TransportProperties startProps = tree.getTransportProperties();
		TransportFlowComponent first = new TransportFlowComponent(startProps, null);
		ServiceContext startContext = startProps == null ? null : (ServiceContext) scMap.get(
				ConfigurationHelper.getMessagingType(startProps.getType()));
		Set<String> visited = new HashSet<String>();
		visited.add(start.getId());
		first.addNextComponent(buildFrom(start.getId(), tree, scMap, startProps, startContext, visited));
		return first;
	}

	/** The chain that follows the node, or null when nothing follows it. */
	private static FlowComponent buildFrom(String nodeId, SubFlowTree tree, Map scMap,
			TransportProperties startProps, ServiceContext startContext, Set<String> visited) {
		Object o = tree.getLinkMap().get(nodeId);
		List links = o == null ? Collections.EMPTY_LIST
				: o instanceof Vector ? (List) o : Collections.singletonList(o);
		List<FlowComponent> branches = new ArrayList<FlowComponent>();
		for (Iterator i = links.iterator(); i.hasNext();) {
			YIFUILink link = (YIFUILink) i.next();
			YIFUINode node = (YIFUINode) tree.getNodeMap().get(link.getToNodeId());
			if (node == null || "End".equalsIgnoreCase(node.getNodeText()) || "End".equals(node.getType())) {
				continue;
			}
			if (!visited.add(node.getId())) {
				throw new InvalidConfigurationException("Sub flow loops back to node " + node.getId());
			}
			FlowComponent comp = createComponent(node, link, scMap, startProps, startContext);
			comp.addNextComponent(buildFrom(node.getId(), tree, scMap, startProps, startContext, visited));
			visited.remove(node.getId());
			branches.add(comp);
		}
		if (branches.isEmpty())
			return null;
		if (branches.size() == 1)
			return branches.get(0);
		return new BranchFlowComponent(branches);
	}

	private static FlowComponent createComponent(YIFUINode node, YIFUILink link, Map scMap,
			TransportProperties startProps, ServiceContext startContext) {
		YFCElement p = link.getPropElem();
		if ("Transport".equalsIgnoreCase(node.getNodeGroup()) && "HTTP".equals(node.getType())) {
			// outbound HTTP: posts the document to the node's URL and goes on with the reply
			HTTPFlowComponent http = new HTTPFlowComponent();
			HTTPFlowComponentHelper.initHTTPFlowComponent(http, p);
			http.init();
			return http;
		}
		if ("Transport".equalsIgnoreCase(node.getNodeGroup())) {
			TransportProperties tp = link.getTransportProperties();
			// synchronous transports (HTTP, LOCAL, ...) have no properties and only pass the message on;
			// so does the receiver of a sub flow that starts at a file node (FILE, then FTP)
			ServiceContext sc = tp == null || tp == startProps ? null
					: (ServiceContext) scMap.get(ConfigurationHelper.getMessagingType(tp.getType()));
			if (tp != null && tp != startProps && sc == null) {
				throw new InvalidConfigurationException("No service context for transport " + tp.getType());
			}
			return new TransportFlowComponent(tp, sc);
		}
		String type = node.getType();
		if ("XSL".equalsIgnoreCase(type)) {
			XslFlowComponent xsl = new XslFlowComponent();
			xsl.setXslFileName(attr(p, "XSLName", node));
			return xsl;
		}
		if ("API".equalsIgnoreCase(type)) {
			String apiName = p == null ? null : p.getAttribute("APIName");
			if (YFCCommon.isVoid(apiName)) {
				return new ApiFlowComponent(null, attr(p, "ClassName", node), attr(p, "MethodName", node),
						startProps, startContext);
			}
			return new ApiFlowComponent(apiName, null, null, startProps, startContext);
		}
		if ("Adapter".equalsIgnoreCase(type)) {
			return new AdapterFlowComponent(attr(p, "ClassName", node), p);
		}
		if ("Router".equalsIgnoreCase(type)) {
			RouterFlowComponent router = new RouterFlowComponent();
			router.setDocumentId(attr(p, "DocumentId", node));
			for (Iterator i = p.getChildren(); i.hasNext();) {
				YFCElement role = (YFCElement) i.next();
				if ("Role".equals(role.getNodeName()))
					router.addRole(role.getAttribute("Name"), role.getAttribute("Value"));
			}
			return router;
		}
		throw new InvalidConfigurationException("Unsupported node type " + node.getNodeGroup() + "/" + type
				+ " for node " + node.getId());
	}

	private static String attr(YFCElement p, String name, YIFUINode node) {
		String v = p == null ? null : p.getAttribute(name);
		if (YFCCommon.isVoid(v)) {
			throw new InvalidConfigurationException(name + " is not configured for node " + node.getId());
		}
		return v;
	}

	/**
	 * A node that runs the message's document through something: a Document that comes back
	 * becomes the message's document, and the message goes on to the next component.
	 */
	abstract static class DocumentFlowComponent implements FlowComponent {
		private FlowComponent next;

		abstract Object run(YFSEnvironment env, Document in) throws Exception;

		public ServiceMessage send(YFSEnvironment env, ServiceMessage msg) throws YFSException {
			try {
				Document in = msg.getXMLDoc();
				if (in == null) {
					in = YFCDocument.parse(msg.getXMLData()).getDocument();
				}
				Object out = run(env, in);
				if (out instanceof Document) {
					msg.setXMLDoc((Document) out);
					msg.setXMLData(YFCDocument.getDocumentFor((Document) out).getString());
				}
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new YFSException(new YFCException(e).getXMLErrorBuf());
			}
			return next == null ? msg : next.send(env, msg);
		}

		public void addNextComponent(FlowComponent nComp) {
			next = nComp;
		}

		public FlowComponent getNextComponent() {
			return next;
		}
	}

	/**
	 * Calls an API through the local API client, or a method (env, Document) on a new instance of a
	 * class; an agent (YIFAgentCallback) first gets a callback on the transport the flow starts at.
	 */
	static class ApiFlowComponent extends DocumentFlowComponent {
		private final String apiName;
		private final String className;
		private final String methodName;
		private final TransportProperties startProps;
		private final ServiceContext startContext;

		ApiFlowComponent(String apiName, String className, String methodName, TransportProperties startProps,
				ServiceContext startContext) {
			this.apiName = apiName;
			this.className = className;
			this.methodName = methodName;
			this.startProps = startProps;
			this.startContext = startContext;
		}

		Object run(YFSEnvironment env, Document in) throws Exception {
			if (apiName != null) {
				return YIFClientFactory.getInstance().getLocalApi().invoke(env, apiName, in);
			}
			Object target = Class.forName(className).getDeclaredConstructor().newInstance();
			if (target instanceof YIFAgentCallback && startContext != null) {
				((YIFAgentCallback) target).setCallbackProperties(startContext.createCallback(), startProps);
			}
			try {
				return target.getClass().getMethod(methodName, YFSEnvironment.class, Document.class)
						.invoke(target, env, in);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Error)
					throw (Error) e.getCause();
				throw (Exception) e.getCause();
			}
		}
	}

	/**
	 * Runs the document through an adapter (a YIFAdapter) of the node's ClassName, set up from the
	 * node's Properties: their attributes as its property map, the element itself for a
	 * YFSExtendedAdapter. The adapter is made and initialized at the first message (again after an
	 * init that failed).
	 */
	static class AdapterFlowComponent extends DocumentFlowComponent {
		private final String className;
		private final YFCElement props;
		private YIFAdapter adapter;

		AdapterFlowComponent(String className, YFCElement props) {
			this.className = className;
			this.props = props;
		}

		private synchronized YIFAdapter adapter() throws Exception {
			if (adapter == null) {
				YIFAdapter a = (YIFAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
				a.setProperties(new HashMap(props.getAttributes()));
				if (a instanceof YFSExtendedAdapter)
					((YFSExtendedAdapter) a).setPropertyElement(props);
				a.init();
				adapter = a;
			}
			return adapter;
		}

		Object run(YFSEnvironment env, Document in) throws Exception {
			return adapter().execute(in);
		}
	}

	/** Hands the message to each branch in turn; returns what the last branch returns. */
	static class BranchFlowComponent implements FlowComponent {
		private final List<FlowComponent> branches;

		BranchFlowComponent(List<FlowComponent> branches) {
			this.branches = branches;
		}

		public ServiceMessage send(YFSEnvironment env, ServiceMessage msg) throws YFSException {
			Document doc = msg.getXMLDoc();
			String data = msg.getXMLData();
			ServiceMessage out = msg;
			for (FlowComponent b : branches) {
				msg.setXMLDoc(doc);
				msg.setXMLData(data);
				out = b.send(env, msg);
			}
			return out;
		}

		public void addNextComponent(FlowComponent nComp) {
			throw new UnsupportedOperationException();
		}

		public FlowComponent getNextComponent() {
			return null;
		}
	}
}
