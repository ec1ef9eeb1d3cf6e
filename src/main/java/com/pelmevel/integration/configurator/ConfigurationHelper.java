package com.pelmevel.integration.configurator;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.ConfigurationDescriptorFactory;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.services.TransportPropsFactory;
import com.pelmevel.interop.ui.backend.YIFUIApi;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.interop.ui.backend.YIFUINode;
import com.pelmevel.interop.util.FlowUtils;
import com.pelmevel.shared.dbclasses.YFS_FlowDBHome;
import com.pelmevel.shared.dbclasses.YFS_ServerDBHome;
import com.pelmevel.shared.dbi.YFS_Flow;
import com.pelmevel.shared.dbi.YFS_Server;
import com.pelmevel.shared.dbi.YFS_SubFlow;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;


/**
 * Title: ConfigurationHelper<br>
 * Description: Class to Read the Server Configuration from Database<br>
 **/
@SuppressWarnings("unchecked")
public class ConfigurationHelper implements YIFJAPILiterals {

	private static final YFCLogCategory cat = YFCLogCategory
			.instance(ConfigurationHelper.class);
    /** List of Adapter Transport Properties */
    protected Collection adapterTxnProps = new LinkedList();
	
	protected String _messagingType;

    /** Name of the Server */
    private String _serverName;

    /** Type of the Server */
	private String _serverType;

	/** Terminate Flag Setting */
	private boolean _terminate = false;

	public boolean getTerminateFlag() {
		return _terminate;
	}

	/** Monitor Wait Time (Poll Frequency) */
	private long _monitorWaitTime = 0;

	public long getMonitorWaitTime() {
		return _monitorWaitTime;
	}

	/** Monitor Start Time */
	private long _monitorStartupDelay = 0;
	/** Flow Name */
	private String _flowName ;

	public long getMonitorStartupDelay() {
		return _monitorStartupDelay;
	}
    
	/** Flow Type */
	private String _flowType = "";
    /**
     * Constant specifying the Server Configuration Type. <br/>
     * &nbsp;&nbsp;&nbsp;&nbsp; 0 - Flow specified at run time from
     * client. <br/>
     * &nbsp;&nbsp;&nbsp;&nbsp; 1 - Server name specified at
     * startup.
     */
    private final int _configType;

    /** It is a list of SubFlowTree(s) */
    private final Collection _subFlowTrees = 
    	Collections.synchronizedList(new LinkedList());
    
    /**
     * List used to keep track of new SubFlowTree(s) dynamically. This value 
     * will be required by Monitor to start a new/updated SubFlow
     */
    private final Collection<SubFlowTree> _newSubFlowTrees = 
    	Collections.synchronizedList(new LinkedList<SubFlowTree>());
    
    /** It is list of Transport Properties */
    private final Collection<TransportProperties> _transportPropList = 
    	Collections.synchronizedList(new LinkedList<TransportProperties>());    

	/**
	 * Names of sub flows already loaded, used to tell new ones apart on reload.
	 */
	private final Set<String> subFlowList = new HashSet<String>();

	private static Map<String, String> _mappedServices=null;

    /**
     * Method to Construct the Configurator Object for the Server Name or Flow
     * Name<br>
     * 
     * @param name
     *            Name of the Configuration
     * @param configType
     *            Constant specifying the Configuration Type as Flow Name (0) or
     *            Server Name (1)
     */
    public ConfigurationHelper(String name, int configType) {        
		// Values other than 0 and 1 are only logged. The object is still built with neither a
		// server nor a flow name.
		_configType = configType;
		if (_configType == ConfigurationFactory.SERVERCONFIG) {
			_serverName = name;
		}		
		else if (_configType == ConfigurationFactory.CLIENTCONFIG) {
			_flowName = name;
		}
		else {
			cat
					.fatal((G11N.getString("resources/afc",
							"Invalid Configuration type specified: {1}",
							new String[] { Integer.toString(configType) })));
		}
    }

    /**
     * Gets the Configuration Type<br>
     * &nbsp;&nbsp;&nbsp;&nbsp; 0 - Flow specified at run time
     * from client. <br>
     * &nbsp;&nbsp;&nbsp;&nbsp; 1 - Server name, specified at
     * startup. <br>
     * 
     * @return Configuration Type
     */
    public int getConfigType() {
        return _configType;
    }

    /**
     * Always returns null. Descriptors come from getConfigurationDescriptors.
     */
    public ConfigurationDescriptor getConfigurationDescriptor() {
        return null;
    }

    /**
     * Reads the configuration from the database<br>
     * 
     * @throws InvalidConfigurationException
     */
    public void readConfiguration() throws InvalidConfigurationException {

		YFSContext ctx = null;
		Collection subFlows = null;
		try {
			ctx = new YCPContext("ConfigurationHelper",
					"ConfigurationHelper");
			// create PLTQueryBuilder object
			PLTQueryBuilder pltQueryBuilder = null;
			pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			if (_configType == ConfigurationFactory.SERVERCONFIG) {
				pltQueryBuilder.appendString("SERVER_NAME", "=", _serverName);
				YFS_Server server = YFS_ServerDBHome
						.getInstance().selectWithWhere(ctx,
								pltQueryBuilder);
				if (null == server) {
					throw new InvalidConfigurationException("YCP0223",
							"Could not find server " + _serverName
									);
				}
				// Only the exact value "Y" sets the terminate flag.
				if (server.getTerminate().equals("Y")) {
					_terminate = true;
				}
				_monitorWaitTime = server.getWaitTime();
				//Override MonitorStartupDelay
				_monitorStartupDelay = server.getMonitorStartTime();
				// Override Server Type
				_serverType = server.getServerType();
				_messagingType = server.getTransportTypeKey();
				
				subFlows = server.getSubFlowList();
				// This runs before the emptiness check, so a server with no services of its own
				// still passes when its mapped servers supply some.
				processMultiServers(ctx, _serverName, _serverType, _messagingType, subFlows, true);
				if (subFlows == null || subFlows.size()==0) {
					throw new InvalidConfigurationException("YCP0223",
							"No Services Configured for this Server: " + _serverName);
				}
			}
			else if (_configType == ConfigurationFactory.CLIENTCONFIG) {
				pltQueryBuilder.appendString("FLOW_NAME", "=", _flowName);
				YFS_Flow flow = YFS_FlowDBHome.getInstance()
						.selectWithWhere(ctx, pltQueryBuilder);
				if (null == flow) {
					// Flow config type raises YFCException here, which the catch below wraps.
					throw new YFCException("YCP0270",
							"Could not find Service " + _flowName);
				}

				subFlows = flow.getSubFlowList();
				_messagingType = flow.getTransportTypeKey();
				_flowType= flow.getFlowType();
				String messagingType = flow.getTransportTypeKey();

				// Only synchronous transport types can be invoked here
				if (messagingType.equals("EJB")
                        || messagingType.equals("HTTP")
                        || messagingType.equals("HTTPREST")
                        || messagingType.equals("LOCAL")
                        || messagingType.equals("COM")){
				} else {
					throw new InvalidConfigurationException(
							"Cannot invoke Asynchronous (" + messagingType
									+ ") Service (" + _flowName
									+ ") Synchronously");
                }
                YFS_SubFlow subFlow = null;

				// Keep only the start sub flow (sequence number 1)
				Iterator i = subFlows.iterator();
				while (i.hasNext()){
					subFlow = (YFS_SubFlow)i.next();
					if (subFlow.getSeqNo() == 1){
						break;
					} 
				}
				// When no sub flow has sequence number 1, the loop leaves the last sub flow in
				// subFlow, so that one is kept. The clear() empties the collection returned by
				// getSubFlowList() itself.
				subFlows.clear();
				subFlows.add(subFlow);
			}
			// Note: We need to get
			// the Subflows for this Server/Operation

			for (Iterator it = subFlows.iterator(); it.hasNext();) {
				Hashtable nodeMap = new Hashtable();
                Hashtable linkMap = new Hashtable();
				YFS_SubFlow subFlow = (YFS_SubFlow) it.next();
				// Names are recorded here so that reloadConfiguration treats these sub flows as
				// existing.
				subFlowList.add(subFlow.getSubFlowName());

				// build an Node Tree
				YFCDocument configDoc = YFCDocument.getDocumentFor(subFlow
						.getConfigXML());
				buildUINodeTree(nodeMap, linkMap, configDoc);
				// a server's flows each have their own type: 01 is an agent flow
				if (_configType == ConfigurationFactory.SERVERCONFIG) {
					_flowType = subFlow.getFlow().getFlowType();
				}
				
				// For flow type 00 the start node is treated as a LOCAL transport
				if (_configType == ConfigurationFactory.CLIENTCONFIG && _flowType.equalsIgnoreCase("00")){
					setStartNodeTransportType(nodeMap);
				}
				// get the Transport Properties for the configured Protocol
				Collection<TransportProperties> c = getTransportProps(nodeMap, linkMap, 
						subFlow.getSubFlowName(), subFlow.getFlow().getFlowName());
				
				//collect subflow trees
				_subFlowTrees.add(new SubFlowTree(nodeMap, linkMap));

				//collect transport properties
				_transportPropList.addAll(c);


			}

		} catch (Exception e) {
			// Every failure, including the YFCException for a missing service, reaches the caller
			// as InvalidConfigurationException. The context is closed either way.
			throw new InvalidConfigurationException(e);
		} finally {
			if (null != ctx) {
				ctx.close();
			}
		}
    }

    /**
     * After Server Config type Configuration only<br>
     * 
     * @return A Collection of ConfigurationDescriptor Objects, One set of
     *         TransportProperties per Transport
     */
    public Collection getConfigurationDescriptors() {
        // Built from the properties collected by readConfiguration only.
        return ConfigurationDescriptorFactory
                .getPropertiesByTransport(_transportPropList);
    }

    /**
     * Method to Construct the Node Tree<br>
     * 
     * @param nodeMap
     *            Map of the Nodes
     * @param linkMap
     *            Map of the UILinks
     * @param inDoc
     *            XML for a Controller Name or ServerName (Config XML)
     */
    public void buildUINodeTree(Hashtable nodeMap, Hashtable linkMap,
    		YFCDocument inDoc) {
        YIFUIApi.getLinkNodeMaps(linkMap, nodeMap, inDoc);
    }

    /**
     * Method to Construct the Transport PropertiesList from Config XML (Node
     * Tree for the Transport)<br>
     * 
     * @param nodeMap
     *            Map of the Configuration Nodes
     * @param linkMap
     *            Tree of the UILink
     * @return Collection of Transport Properties List
     */

    private Collection<TransportProperties> getTransportProps(Hashtable nodeMap,
    		Hashtable linkMap, String subFlowName, String flowName) {
        Enumeration nodeEnum = nodeMap.elements();
        List<TransportProperties> list = new ArrayList<TransportProperties>();
		while (nodeEnum.hasMoreElements()) {
			YIFUINode uiNode = (YIFUINode) nodeEnum.nextElement();
			// Synchronous transport types get no transport properties here.
			if (uiNode.getNodeGroup().equals("Transport")) {
                String nodeType = uiNode.getType();
				// Skip HTTP, HTTPREST, EJB, COM, LOCAL and WEBSERVICE nodes
                if(nodeType.equals("HTTP") || nodeType.equals("HTTPREST") || nodeType.equals("EJB") || nodeType.equals("COM") || nodeType.equals("LOCAL") || nodeType.equals("WEBSERVICE")){
					continue;
				}
                YIFUILink uiLink = null;
				TransportProperties txnProps = null;

                if (FlowUtils.isStartNode(uiNode, nodeMap, linkMap)) {
                    // For a start node the link is looked up by the node's own id.
                    uiLink = (YIFUILink) linkMap.get(uiNode.getId());
					// spl handling for file/ftp
					// In case of File/Ftp there are 2 nodes: (1) FTP node (2)
					// File Node. Only FTP is used by Adapter to receive message
					// from mailbox.
					if (uiNode.getType().equalsIgnoreCase("FILE")) {
						YIFUINode n = (YIFUINode) nodeMap.get(uiLink
								.getToNodeId());
						//if the next node is ftp then ignore this node since ftp is the poller
						if (n.getType().equalsIgnoreCase("FTP")) {
							continue;
						}

					}
					txnProps = TransportPropsFactory.instance()
							.getTransportProps(uiNode.getType(), uiLink,
									flowName);
					txnProps.setSubFlowName(subFlowName);
					txnProps.setFlowName(flowName);
                    list.add(txnProps);
					uiLink.setTransportProperties(txnProps);
					setScheduleProperties(txnProps, uiLink.getPropElem());
					// flow type 01 is an agent API flow
					if (!YFCCommon.isVoid(_flowType) && _flowType.equals("01")){
						txnProps.setIsAgentApi(true);
					}
				} else {
					// A linkMap value is either a single YIFUILink or a Vector of them. A
					// transport node gets one set of properties for every link that points to it.
					Enumeration linkEnum = linkMap.elements();
					while (linkEnum.hasMoreElements()) {
						Object obj = linkEnum.nextElement();
						if (obj instanceof Vector) {
							Vector v = (Vector) obj;
							for (int i = 0; i < v.size(); i++) {
								uiLink = (YIFUILink) v.get(i);
								if (uiLink.getToNodeId()
										.equals(uiNode.getId())) {
									txnProps = TransportPropsFactory
											.instance().getTransportProps(
													uiNode.getType(),
													uiLink, flowName);
									txnProps.setSubFlowName(subFlowName);
									txnProps.setFlowName(flowName);
									uiLink.setTransportProperties(txnProps);
                                    list.add(txnProps);
								}

							}
						} else {
							uiLink = (YIFUILink) obj;
							if (uiLink.getToNodeId().equals(uiNode.getId())) {
								// spl handling for file/ftp In case of
								// File/Ftp there are 2 nodes: (1) FTP node (2)
								// File Node. Only FTP is used by Adapter to
								// receive message from mailbox.
								if (uiNode.getType().equalsIgnoreCase("FILE")) {
									YIFUINode parentNode = FlowUtils
											.getFirstParent(uiNode, nodeMap,
													linkMap);
									if (parentNode.getType().equalsIgnoreCase(
											"FTP"))
										continue;
								}
								// end of special handling for ftp
								txnProps = TransportPropsFactory.instance()
										.getTransportProps(uiNode.getType(),
												uiLink, flowName);
								txnProps.setFlowName(flowName);
								txnProps.setSubFlowName(subFlowName);
                                list.add(txnProps);
								uiLink.setTransportProperties(txnProps);

							}
						}
						// flow type 01 is an agent API flow
						if (txnProps != null && !YFCCommon.isVoid(_flowType) && _flowType.equals("01")){
							txnProps.setIsAgentApi(true);
						}
					}
				}
			}
		}
		return list;
    }

    /**
     * The trigger schedule of a start transport: ScheduleTrigger, ScheduleTriggerTimeInterval
     * (minutes), EnableAdvancedScheduling and AdvancedSchedulingCronExpr of its Properties.
     */
    private static void setScheduleProperties(TransportProperties tp, YFCElement p) {
		if (p == null)
			return;
		tp.setScheduleTrigger(Utils.isTrue(p.getAttribute("ScheduleTrigger")));
		tp.setScheduleTriggerTimeInterval(p.getLongAttribute("ScheduleTriggerTimeInterval", 0));
		tp.setAdvancedSchedulingEnabled(Utils.isTrue(p.getAttribute("EnableAdvancedScheduling")));
		tp.setAdvancedSchedulingCronExpr(p.getAttribute("AdvancedSchedulingCronExpr"));
    }

    public Collection getSubFlowTrees() {
		return _subFlowTrees;
	}

    public String getMessagingType() {
    	// Stores the normalized value. Normalizing again is stable because "JMS" and "DB" map to
    	// themselves.
    	_messagingType = getMessagingType(_messagingType);
		return _messagingType;
	}

	/**
	 * Examples: "MQJMS" and "TOPICJMS" give "JMS", "DBINFC" gives "DB", and any other value is
	 * returned as is. A null mType throws NullPointerException.
	 */
	public static String getMessagingType(String mType) {
		// determine appropriate messaging type - TransportType vs PropertyName
		if (mType.equals("WLJMS") || mType.equals("MQJMS")
		|| mType.equals("JMS") || mType.equals("GJMS")
        || mType.equals("TOPICJMS")) {
			mType = "JMS";
		} else if (mType.equals("DBINFC")) {
			mType = "DB";
		}
		return mType;
	}

    public String getServerName() {
		return _serverName;
	}

	public String getServerType() {
		return getServerType(_serverType);
	}

	/**
	 * "00" gives "IntegrationServer". Every other value, including "01", gives "AgentServer". A
	 * null sType throws NullPointerException.
	 */
	public static String getServerType(String sType) {
		if (sType.equals("00")) {
			return "IntegrationServer";
		} else {
			return "AgentServer";
		}
	}

	public String getFlowType() {
        return _flowType;
	}
	
	/**
	 * Method will set the transport type as LOCAL for StartNode 
	 * so that it will not try to load an adapter during conversion
	 * from UI Format to Flow Format
	 * 
	 * @param nodeMap
	 */
	private void setStartNodeTransportType(Hashtable nodeMap){
		// The start node is stored under id "0". A service without one fails here.
		YIFUINode uiNode = (YIFUINode) nodeMap.get("0");
		if (uiNode == null){
			throw new YFCException("StartNode not present in the Service: " + _flowName);
		}
		// Setting the group to Transport together with type LOCAL matches the skip in
		// getTransportProps.
		uiNode.setNodeGroup("Transport");
		uiNode.setType("LOCAL");
	}
	
	/**
     * Method to reload the configuration for a specified serverName provided
     * during Configuration Construction Only valid for the server configuration
     * type (1) <br>
     * 
     * @return Collection of ConfigurationDescriptors for the new SubFlows
     */
	public Collection<ConfigurationDescriptor> reloadConfiguration(){
		// The name set is filled only by readConfiguration, so this requires a prior read that
		// loaded at least one sub flow.
		if (subFlowList.size() == 0){
			throw new IllegalStateException("ConfigurationHelper not initialized");
		}
		if (_configType == ConfigurationFactory.CLIENTCONFIG){
			throw new IllegalStateException("reloadConfiguration supported only for SERVERCONFIG");
		}
		YFSContext ctx = null;

		try {
			ctx = new YCPContext("ConfigurationHelper",
					"ConfigurationHelper");

			// create PLTQueryBuilder object
			PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper
					.createPLTQueryBuilder();

			pltQueryBuilder.appendString("SERVER_NAME", "=", _serverName);
			YFS_Server server = YFS_ServerDBHome.getInstance()
					.selectWithWhere(ctx, pltQueryBuilder);
			if (server == null) {
				throw new InvalidConfigurationException("YCP0223",
						"Could not find server " + _serverName);
			}
			//Get all subflows for this server
			Collection<YFS_SubFlow> subFlows = server.getSubFlowList();
			// Mapped servers' services are merged in here, so new services on a mapped server are
			// also picked up. This overload passes initial=false, so there is no info log and no
			// terminate warning.
			processMultiServers(ctx, server.getServerName(),
					server.getServerType(), server.getTransportTypeKey(),subFlows);
			Collection<TransportProperties> _tmpTxnList = 
				Collections.synchronizedList(new LinkedList<TransportProperties>());			
						    
		    // Cleared on every reload, so it holds only the sub flows added by the latest reload.
		    _newSubFlowTrees.clear();			
			
			for (YFS_SubFlow subFlow: subFlows  ) {
				// Sub flows are matched by name only, so a changed config XML of an already loaded
				// sub flow is not read again.
				if (subFlowList.contains(subFlow.getSubFlowName())){
					//this is an existing subflow. So doing nothing
					continue;
				}				
				subFlowList.add(subFlow.getSubFlowName());
				Hashtable nodeMap = new Hashtable();
                Hashtable linkMap = new Hashtable();
				// build an Node Tree
				YFCDocument configDoc = YFCDocument.getDocumentFor(subFlow
						.getConfigXML());
				buildUINodeTree(nodeMap, linkMap, configDoc);
				_flowType = subFlow.getFlow().getFlowType();
				Collection<TransportProperties> c = getTransportProps(nodeMap, linkMap, 
						subFlow.getSubFlowName(), subFlow.getFlow().getFlowName());
					SubFlowTree obj = new SubFlowTree(nodeMap, linkMap);
					// This contains all SubFlows. So adding to this Collection
					_subFlowTrees.add(obj);
					// This contains only new SubFlows, so that Monitor can
					// start them
					_newSubFlowTrees.add(obj);
					// New transport properties go only into the returned descriptors, not into
					// _transportPropList, so getConfigurationDescriptors keeps the result of the
					// first read.
					_tmpTxnList.addAll(c);
				
			}
			//Return only new properties. 
			// Caller of this function will get the monitors to add only the new properties
			return ConfigurationDescriptorFactory
					.getPropertiesByTransport(_tmpTxnList);
		} catch (Exception e) {
			throw new InvalidConfigurationException(e);
		} finally {
			if (null != ctx) {
				ctx.close();
			}
		}
	}

    /**
     * After reload only
     * 
     * @return Collection of new SubFlowTree
     */
	public Collection<SubFlowTree> getNewSubFlowTrees(){
		return _newSubFlowTrees;
	}

	// Adds the services of the mapped servers when running as a multiserver
	public static void processMultiServers(YFSContext ctx, String ms, String msType, String mmType, Collection<YFS_SubFlow> subFlows) {
		// initial=false suppresses the startup log and terminate warnings.
		processMultiServers(ctx, ms, msType, mmType, subFlows, false);
	}


	@SuppressWarnings("deprecation")
	private static void processMultiServers(YFSContext ctx, String ms, String msType, String mmType, Collection<YFS_SubFlow> subFlows,boolean initial) {
		// The server list comes from a JVM system property, while the mixed-type switches below
		// are read through YFSSystem.
		String mappedservers = System.getProperty("multiserver.mappedservers");

		// if multiserver.mappedservers is specified only then process
		if (!YFCCommon.isStringVoid(mappedservers)) {
			if (initial) {
				cat.info("Running as multiserver for mappedservers- "
						+ mappedservers);
			}
			// determine the type of the parent server to work with
			msType = getServerType(msType);

			// determine appropriate messaging type - TransportType vs PropertyName
			mmType = getMessagingType(mmType);

			PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			// The list is split on bare commas with no trimming: "A,B" gives A and B, but "A, B"
			// gives " B".
			pltQueryBuilder.appendStringForIN("SERVER_NAME", mappedservers.split(","));
			// No row limit. Names that match no server are simply missing from the result.
			List <YFS_Server> serverList = YFS_ServerDBHome.getInstance().listWithWhere(ctx, pltQueryBuilder, Integer.MAX_VALUE);
			// all servers that will form the multiserver should be of the same type
			for (YFS_Server server:serverList) {
				String s = server.getServerName();
				String sType = getServerType(server.getServerType());
				String mType = getMessagingType(server.getTransportTypeKey());
				//if the server is not of the same type as the parent fail
				if (!msType.equals(sType) && !Utils.isTrue(YFSSystem.getProperty("multiserver.runmixedservertypes"))) {
					throw new InvalidConfigurationException("YCP0223", "Cannot run server " + s + " (" + sType + ") in multiserver " + ms + " (" +msType+")");
				}
				//if the server doesnt have the same transport type as the parent fail
				if (!mmType.equals(mType) && !Utils.isTrue(YFSSystem.getProperty("multiserver.runmixedtransporttypes"))) {
					throw new InvalidConfigurationException("YCP0223", "Cannot run server " + s + " (TransportType " + mType + ") in multiserver " + ms + " (TransportType " +mmType+")");
				}
				//if the particular server is set for terminate while initializing the multiserver then warn (at initial loading)
				if ("Y".equals(server.getTerminate()) && initial) {
					cat.warn("Terminate settings will not apply as part of multiserver " + ms + " for server " + s);
				}
				//add all the services to be run as part of this multiserver
				subFlows.addAll(server.getSubFlowList());
			}
			
			// Create a map of service vs the server again
			if (_mappedServices==null){
				_mappedServices = new HashMap<String, String>();
			}
			for (YFS_SubFlow sf: subFlows) {
				// subFlows already holds the parent server's own services, so they are mapped too,
				// not only those of the mapped servers.
				_mappedServices.put(sf.getSubFlowName(),sf.getServer().getServerName());
			}
		}
		
	}

	/**
	 * Returns null when no multiserver mapping was built or the service is unknown.
	 */
	public static String getMappedServerForService(String service) {
		
		if (_mappedServices != null ) {
			return _mappedServices.get(service);
		}
		return null;
	}
}
