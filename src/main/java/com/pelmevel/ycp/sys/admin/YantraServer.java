package com.pelmevel.ycp.sys.admin;

import com.pelmevel.interop.services.api.ApiRepositoryUtil;
import com.pelmevel.interop.util.GetServerDetails;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.util.Collection;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * The running server as the system administration APIs see it: registered with the remote manager
 * under "Server", it answers getServerDetails (a Server element with Name, Id and Type),
 * getServerProperties and getTraceableComponents. The server manager of the integration server
 * extends it and sets itself as the instance.
 */
public abstract class YantraServer {
	private static YantraServer _instance;

	private String _serverName;
	private String _serverId;
	private String _serverType;
	private boolean _status;

	public static synchronized YantraServer getInstance() {
		return _instance;
	}

	public static synchronized void setInstance(YantraServer server) {
		_instance = server;
	}

	public void setServerName(String serverName) {
		_serverName = serverName;
	}

	public void setServerId(String serverId) {
		_serverId = serverId;
	}

	public void setServerType(String serverType) {
		_serverType = serverType;
	}

	public void setStatus(boolean active) {
		_status = active;
	}

	public boolean getStatus() {
		return _status;
	}

	public Properties getServerProperties() {
		return YFCConfigurator.getInstance().getProperties();
	}

	/**
	 * The components of a trace type that this server can trace, as TraceComponents with a Count and
	 * a TraceComponent (Name) each: the APIs of the API repository for "API", the flows of this
	 * server's sub flows for "FLOWS" (tracing names a flow by its name); none for the other types.
	 */
	public String getTraceableComponents(String type) {
		Collection<?> names = "API".equals(type) ? ApiRepositoryUtil.getApiNames()
				: "FLOWS".equals(type) ? getFlowNames() : Collections.emptyList();
		YFCDocument doc = YFCDocument.createDocument("TraceComponents");
		YFCElement root = doc.getDocumentElement();
		root.setAttribute("Count", names.size());
		for (Object name : names) {
			root.createChild("TraceComponent").setAttribute("Name", String.valueOf(name));
		}
		return doc.getString();
	}

	/** The names of the flows of the sub flows the database assigns to this server (GetServerDetails). */
	Collection<String> getFlowNames() {
		Set<String> flows = new TreeSet<String>();
		YCPContext ctx = null;
		try {
			ctx = new YCPContext("system", "system");
			for (YFCElement server : GetServerDetails.getServerDetails(ctx).getDocumentElement().getChildren("Server")) {
				if (_serverName != null && _serverName.equals(server.getAttribute("ServerName"))) {
					for (YFCElement service : server.getChildren("ServiceDetails")) {
						flows.add(service.getAttribute("ServiceName"));
					}
				}
			}
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			if (ctx != null)
				ctx.close();
		}
		return flows;
	}

	public String getServerDetails() {
		YFCDocument doc = YFCDocument.createDocument("Server");
		YFCElement root = doc.getDocumentElement();
		root.setAttribute("Name", _serverName);
		root.setAttribute("Id", _serverId);
		root.setAttribute("Type", _serverType);
		return doc.getString();
	}
}
