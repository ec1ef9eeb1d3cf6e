/*
 * Runs an integration server process: main checks the server name argument, initializes system
 * caches and entities, and hands a ConfigurationHelper to a new adapter whose start method drives
 * the whole lifecycle. start reads the configuration into one service context per descriptor type
 * and one flow chain per sub flow, with an optional error context. It then sets up the admin
 * scheduler, context manager, services, heartbeats, server manager registration and initial agent
 * triggers, and finally starts the listeners. Incoming messages reach onMessage, which finds the
 * chain by sub flow name in _transportMap and runs it through a FlowExecutor. _scMap and
 * _transportMap are filled by initConfig and must exist before any later step runs.
 */
package com.pelmevel.integration.adapter;

import com.obbenor.woodstock.util.frame.ServerCfg;
import com.obbenor.woodstock.util.frame.colony.ThreadFactAppender;
import com.pelmevel.integration.configurator.ConfigurationHelper;
import com.pelmevel.integration.configurator.ErrorConfigurationHelper;
import com.pelmevel.integration.configurator.SubFlowTree;
import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.interop.services.ClientException;
import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.ExceptionNotificationCallback;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceContextAccess;
import com.pelmevel.interop.services.ServiceContextFactory;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.services.admin.AdminScheduler;
import com.pelmevel.interop.services.admin.RuntimeShutdownTask;
import com.pelmevel.interop.services.admin.YIFServerManager;
import com.pelmevel.interop.services.flowcomponents.FlowComponent;
import com.pelmevel.interop.services.flowcomponents.TransportFlowComponent;
import com.pelmevel.interop.util.SchedulableHeartbeat;
import com.pelmevel.interop.util.YFSContextManager;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.ycp.agent.server.YCPAgentTrigger;
import com.pelmevel.ycp.agent.server.YCPSchedulableTrigger;
import com.pelmevel.ycp.core.YCPAppSingleTon;
import com.pelmevel.ycp.core.YCPAppStampingInfo;
import com.pelmevel.ycp.core.YCPSystem;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.ui.backend.activity.PLTActivityTrackingHelper;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.w3c.dom.Document;

/**
 * Integration server adapter: reads the service configuration, builds the
 * flow components per transport and dispatches incoming messages to them.
 */
public class IntegrationAdapter implements ServiceContextAccess, Runnable,
        YIFJAPILiterals {
    private static final Exception YFCException = null;
    private static YFCLogCategory cat =  YFCLogCategory.instance(IntegrationAdapter.class);

    /**
     * Daemon timer shared by every instance; it runs the repeating agent triggers from
     * runInitialTrigger and does not keep the JVM alive on its own.
     */
    private static Timer _timer = new Timer(true);

    /**
     * Set only by initServerManager, so getServerManager returns null until that has run.
     */
    protected YIFServerManager _serverManager;

    /**
     * The string that is used while trying to read the configuration from
     * datastore.
     */
    protected String adapterName;

    /**
     * The string that is used to determine the system name for login.
     */
    protected String systemName;

    /**
     * Sole source of configuration; initConfig asserts it is non-null, so the constructors without
     * a helper require setConfigurationHelper before initConfig or start.
     */
    protected ConfigurationHelper helper;

    /**
     * In onMessage this is the fallback context, used when no context in _scMap lists the sub flow
     * among its services.
     */
    protected ServiceContext serviceContext;

    /**
     * Error context associated with this adapter.
     */
    protected ServiceContext errorContext;

    /**
     * Scheduler for the adapter.
     */
    protected AdminScheduler scheduler;

    /**
     * Sum of getNumThreads over every sub flow tree, including trees whose name duplicates an
     * earlier one; for example trees with 5 and 3 threads give 8.
     */
    protected int _ctxPoolSize = 0;

    /**
     * Descriptor type to ServiceContext; the entry keyed by _messagingType becomes the context of
     * the admin scheduler and the server manager.
     */
    protected HashMap _scMap = new HashMap();

    /**
     * Map containing TransportFlowComponent per unique transport property
     */
    protected Map _transportMap;

    /**
     * Transport type used for Agent Server's management commands
     */
    protected String _messagingType;

    protected String _serverName;

    protected String _serverType;

    /**
     * Identifier returned by the server manager's register call in initServerManager.
     */
    protected String _serverID;

    /**
     * Sub flow names mapped to empty strings, created lazily as a Hashtable; it stays null when
     * there are no sub flow trees, and createAndScheduleHeartbeat then returns without scheduling
     * anything.
     */
    protected Map _serviceMap;

    /**
     * Every TransportProperties in configuration order, duplicates included; runInitialTrigger
     * walks this list rather than _transportMap.
     */
    private ArrayList _transportPropertiesList = new ArrayList();

    /**
     * Boolean.getBoolean is true only when the system property yfs.agent.logallmsgs equals "true"
     * ignoring case; when set, onMessage logs every input message at error level.
     */
    private boolean _logAllMsgs;

    public IntegrationAdapter(ConfigurationHelper helper, String adapterName)
            throws AdapterException {
        this.helper = helper;
        this.adapterName = adapterName;
        _logAllMsgs = Boolean.getBoolean("yfs.agent.logallmsgs");
    }

    public YIFServerManager getServerManager() {
        return _serverManager;
    }

    /**
     * Leaves helper null, so setConfigurationHelper must be called before initConfig or start.
     */
    public IntegrationAdapter(String adapterName) {
        this.adapterName = adapterName;
        _logAllMsgs = Boolean.getBoolean("yfs.agent.logallmsgs");
    }

    public IntegrationAdapter(String adapterName, String systemName) {
        this.adapterName = adapterName;
        this.systemName = systemName;
        _logAllMsgs = Boolean.getBoolean("yfs.agent.logallmsgs");
    }

    /**
     * Takes in a configuration helper as the parameter.
     * 
     * @param helper
     */
    public void setConfigurationHelper(ConfigurationHelper helper) {
        this.helper = helper;
    }

    /**
     * Used to set the scheduler that is externally initialized. Should be
     * called before standard start method of the adapter is called.
     * 
     * @param scheduler
     */
    public void setAdminScheduler(AdminScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Reads the configuration, then builds the service contexts, the flow chain per sub flow and,
     * for config type 1, the error context; both InvalidConfigurationException and
     * ServiceException leave as AdapterException. Must run before initServices, initAdmin and
     * startServices, which all read _scMap.
     */
    public void initConfig() throws AdapterException {
        cat
                .assertLog(null != helper,
                        "Helper cannot be null while initing configuration");
        try {
            helper.readConfiguration();
        } catch (InvalidConfigurationException e) {
            throw new AdapterException(e);
        }

        // Initialize Configuration information
        _transportMap = Collections.synchronizedMap(new HashMap());
        try {
            Collection cfgList = helper.getConfigurationDescriptors();
            _messagingType = helper.getMessagingType();
            _serverName = helper.getServerName();
            _serverType = helper.getServerType();
            // Marks the process as an agent server in the global configurator before any service
            // context is created.
            YFCConfigurator.getInstance().setProperty("IsYantraAgentServer",
                    "Y");
            Iterator cfgIt = cfgList.iterator();
            ConfigurationDescriptor cfg = null;
            while (cfgIt.hasNext()) {
                cfg = (ConfigurationDescriptor) cfgIt.next();
                // Each iteration overwrites the serviceContext field, so after this loop it holds
                // the last configured context, and initServices and startServices reassign it as
                // they iterate. onMessage passes FlowExecutor the context that runs the sub flow.
                // _scMap is keyed by type, so a second descriptor of the same type replaces the first.
                serviceContext = ServiceContextFactory.instance().createContext(
                        cfg);
                serviceContext.configure();
                // Registers this adapter as the ServiceContextAccess of the new context.
                serviceContext.registerAccess(this);
                _scMap.put(cfg.getType(), serviceContext);
            }

            Collection subFlowCollection = helper.getSubFlowTrees();
            Iterator i = subFlowCollection.iterator();
            while (i.hasNext()) {
                SubFlowTree subTree = (SubFlowTree) i.next();
                TransportProperties transportProp = subTree
                        .getTransportProperties();
                _transportPropertiesList.add(transportProp);
                // Built only after all descriptors are processed, because the chain is assembled
                // against the contexts already in _scMap; onMessage requires the returned head to
                // be a TransportFlowComponent.
                FlowComponent beginFlow = CORBuilder
                        .buildCOR(subTree, _scMap);
                if (_serviceMap == null)
                      _serviceMap = new Hashtable();
                _serviceMap.put(transportProp.getSubFlowName(), "");
                // For a duplicate sub flow name the chain is still built, the properties are still
                // listed and the threads still counted; only _transportMap keeps the first chain,
                // and a fatal message is logged.
                _ctxPoolSize += transportProp.getNumThreads();
                if (_transportMap.containsKey(transportProp.getSubFlowName())) {
                    cat
                            .fatal("Each trnasportProperty should be unique for the subFlowTree");
                    continue;
                }

                _transportMap.put(transportProp.getSubFlowName(),
                        beginFlow);
            }

            // Only config type 1 builds an error context, from the same sub flow trees; otherwise
            // errorContext stays null and null is what FlowExecutor and the admin scheduler
            // receive.
            if (helper.getConfigType() == 1) {
                ErrorConfigurationHelper errorHelper = new ErrorConfigurationHelper(
                        helper.getSubFlowTrees(), adapterName,
                        1, _serverType);
                errorHelper.readConfiguration();
                ConfigurationDescriptor errorCfg = errorHelper
                        .getConfigurationDescriptor();
                cat.assertLog(null != errorCfg,
                        "Error Configuration Descriptor cannot be null here");
                cat.debug("Initializing the error context");
                errorContext = ServiceContextFactory.instance()
                        .createContext(errorCfg);
                errorContext.configure();
                errorContext.registerAccess(this);
            }
        }
        catch (ServiceException e) {
            throw new AdapterException(e);
        }
    }

    /**
     * Sends an initial trigger for every agent transport with a scheduled
     * trigger and schedules the trigger to repeat at its configured interval
     * (in minutes).
     */
    private void runInitialTrigger() {
        // Only agent API transports with a scheduled trigger are handled; a failed initial send is
        // logged as a warning and scheduling is still attempted.
        Iterator tranIt = _transportPropertiesList.iterator();
        while (tranIt.hasNext()) {
            TransportProperties tp = (TransportProperties) tranIt.next();
            if (tp.getIsAgentApi() && tp.getScheduleTrigger()) {
                YCPAgentTrigger alarm = new YCPAgentTrigger(tp.getFlowName());
                try {
                    alarm.sendMessage();
                } catch (Exception e) {
                    cat.warn("Initial trigger failed.", e);
                }
                try {
                    if (tp.getScheduleTrigger()
                            && tp.getScheduleTriggerTimeInterval() > 0) {
                        // Interval is in minutes; for 5 the delay is 5 * 60 * 1000 = 300000 ms,
                        // used both as the first delay and as the repeat period, so the first
                        // scheduled run comes one full interval after the initial send.
                        long delay = tp.getScheduleTriggerTimeInterval() * 60
                                * 1000;
                        YCPSchedulableTrigger oSch = new YCPSchedulableTrigger(
                                tp.getFlowName());
                        oSch.setWaitTime(tp.getScheduleTriggerTimeInterval());
                        cat.debug("Scheduling first time with delay of "
                                + delay);
                        _timer.schedule(oSch, delay, delay);

                    } else if (tp.getScheduleTrigger()
                            && tp.getScheduleTriggerTimeInterval() <= 0) {
                        cat
                                .warn("Trigger Interval is less than or equal to zero. Trigger is not scheduled.");
                    }
                } catch (Exception e) {
                    cat.fatal("Exception scheduling trigger", e);
                }
            }
        }
    }

    /**
     * Standard initialization method for the service contexts, including the
     * error context if present.
     */
    public void initServices() throws AdapterException {
        // The error context is initialized first, then each context in _scMap in HashMap iteration
        // order, which is unspecified; serviceContext ends up as the last one iterated.
        try {
            if (null != errorContext) {
                errorContext.initServices();
            }
            Iterator it = _scMap.values().iterator();
            while (it.hasNext()) {
                serviceContext = (ServiceContext) it.next();
                serviceContext.initServices();
            }
        }
        catch (ServiceException e) {
            throw new AdapterException(e);
        }
    }

    /**
     * Needs the scheduler from initAdmin and the contexts from initConfig; if no context is keyed
     * by _messagingType, get passes null. The auto-exit task is scheduled only when the helper's
     * terminate flag is set.
     */
    public void initServerManager() {
       _serverManager = YIFServerManager.getInstance(
                (ServiceContext) _scMap.get(_messagingType),
                errorContext, scheduler, _serverName, _serverType);
       scheduler.schedulePingTask();
       if (helper.getTerminateFlag()) {
            scheduler.scheduleAutoExitTask(helper
                    .getMonitorStartupDelay(),
                    helper.getMonitorWaitTime(), true);
        }
       _serverID =_serverManager.register();
    }

    /**
     * Creates the scheduler on the messaging-type context, replacing any scheduler given through
     * setAdminScheduler. AdapterException is thrown here without a throws clause, so it is
     * unchecked and reaches main's handler through start.
     */
    public void initAdmin() {
        scheduler = new AdminScheduler(
                (ServiceContext) _scMap.get(_messagingType), errorContext);
        try {
            scheduler.initServices();
            // The shutdown hook runs RuntimeShutdownTask with this scheduler when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new RuntimeShutdownTask(
                    scheduler));
        }
        catch (ServiceException e) {
            throw new AdapterException(e);
        }
    }

    /**
     * Documents delivered through this callback are ignored; only onMessage dispatches work.
     */
    @Override
    public void onDocument(ServiceCallback callback, Document document)
            throws ClientException {
    }

    @Override
    public void onMessage(String subFlowName, ServiceCallback callback,
            ServiceMessage message) throws ClientException {
        // Starts empty so the failure log has a value even when the failure happens before the
        // flow name is known.
        String flowName = "";
        try {

            if (YFCLogUtil.isVerboseEnabled()) {
                cat.verbose("OnMessage inXML is: "
                        + message.getXMLData());
            }
            if (_logAllMsgs) {
                cat.error("Input XML is:"
                        + message.getXMLData());
            }
            // An unknown sub flow name is logged and returns without setting any exception data on
            // the message.
            FlowComponent flowComp = (FlowComponent) _transportMap.get(subFlowName);
            if (flowComp == null) {
                cat.fatal("Begin Flow Component not found for: " + subFlowName);
                return;
            }
            if (!(flowComp instanceof TransportFlowComponent)) {
                // This goes to the catch below, which copies its XML error buffer into the
                // message.
                throw new YFCException("Begin Flow Component should always be a TransportFlowComponent");
            }
            
            TransportFlowComponent tfc = (TransportFlowComponent)flowComp;
            TransportProperties transportProperties = tfc.getTransportProperties();
            flowName = transportProperties.getFlowName();
            // Picks the first context in _scMap whose services contain the sub flow name, falling
            // back to the field when none does; iteration order is unspecified if several match.
            ServiceContext flowContext = serviceContext;
            for (Iterator it = _scMap.values().iterator(); it.hasNext();) {
                ServiceContext sc = (ServiceContext) it.next();
                if (sc.getServices().contains(subFlowName)) {
                    flowContext = sc;
                    break;
                }
            }
            // Execution starts at the component after the TransportFlowComponent head; from the
            // head this call takes only the TransportProperties.
            FlowExecutor flowExec = new FlowExecutor(transportProperties,
                        message, callback, flowContext,
                        errorContext, scheduler,
                        flowComp.getNextComponent(), adapterName);
            ServiceMessage outMsg = flowExec.execute();

            if (YFCLogUtil.isVerboseEnabled() && outMsg != null) {
                Document doc = outMsg.getXMLDoc();
                if (doc != null) {
                    cat.verbose("Out Document is: "
                            + YFCDocument.getDocumentFor(doc).getString());
                } else {
                    cat.verbose("Out XML is: " + outMsg.getXMLData());
                }
            }
        }
        catch (Exception e) {
            try {
                cat.fatal("Exception while processing message for Service: "+ flowName, e); 
                if (callback instanceof ExceptionNotificationCallback) {
                    ((ExceptionNotificationCallback) callback).notifyException(e);
                }
                if (e instanceof YFSException) {
                    message.setExceptionXMLData(e.getMessage());
                } else if(e instanceof YFCException) {
                    YFCException eyfc = (YFCException)e;
                    message.setExceptionXMLData(eyfc.getXMLErrorBuf());
                } else {
                    YFCException exception = new YFCException(e);
                    message.setExceptionXMLData(exception.getXMLErrorBuf());
                }
            } catch (Exception er) {
                cat.fatal("Exception while processing message for Service: " + flowName, new YFCException("Fatal Error"));
                Thread.dumpStack();
            }
        }
    }

    /**
     * run, onInit and onTerminate do nothing; the lifecycle is driven by start.
     */
    @Override
    public void run() {
    }

    @Override
    public void onInit() throws ClientException {
    }

    @Override
    public void onTerminate() throws ClientException {
    }

    /**
     * Order matters: initConfig fills _scMap, which initAdmin needs; the scheduler from initAdmin
     * is used by the heartbeat and server manager steps; triggers are sent before startServices
     * starts the listeners. A heartbeat failure shuts the scheduler down and stops startup unless
     * rmi.ignoreBindingException is true, while a server manager failure is only logged.
     */
    public void start() {
        // Initialize
        initConfig();
        YFCConfigurator.getInstance().validatePropertyEncryption();
        initAdmin();
        initCtxPool();
        initServices();
        
        //Register Trigger
        try {
            createAndScheduleHeartbeat();
        } catch (Exception e) {
            cat.error(e);
            if (!YFCConfigurator.getInstance().getBooleanProperty("rmi.ignoreBindingException",false)){
                 cat.fatal("Shutting down server due to exception");
                 scheduler.annihilate(true);
                 return;
             }
        }
        try {
            initServerManager();    
        } catch (Exception e) {
            cat.fatal("Exception while connecting to the RemoteManager", e);
        }
        runInitialTrigger();
        //Start Listener
        startServices();
        
        cat.info("Successfully started all services for Server: " + _serverName);

    }

    /**
     * Schedules one heartbeat per context. adapterName is the base server id until some
     * createRecord returns non-null, after which null is passed; for contexts A, B, C where A
     * returns null and B succeeds, A and B get adapterName and C gets null. Every heartbeat is
     * scheduled either way, and a failed host name lookup throws to start.
     */
    private void createAndScheduleHeartbeat() throws Exception {
        if (_serviceMap == null) return;
        
        Iterator it = _scMap.keySet().iterator();
        boolean hasValidId = false;
        SchedulableHeartbeat hb = null;
        while (it.hasNext()) {
            ServiceContext sc = (ServiceContext) _scMap.get(it
                    .next());
            String baseServerId = (hasValidId) ? null : adapterName;
            hb = new SchedulableHeartbeat(sc,
                    _serverName, baseServerId, InetAddress
                            .getLocalHost().getHostName(), _serviceMap,
                            "INTEGRATION");
            if (hb.createRecord() != null) {
                hasValidId = true;
            }
            scheduler.scheduleHeartbeat(hb);
        }

    }

    /**
     * Starts each context in _scMap iteration order; the first ServiceException stops the loop and
     * is rethrown as AdapterException, and serviceContext is left at the last context reached.
     */
    public void startServices() {
        try {
            Iterator it = _scMap.values().iterator();
            while (it.hasNext()) {
                serviceContext = (ServiceContext) it.next();
                serviceContext.startServices();
            }
        }
        catch (ServiceException e) {
            throw new AdapterException(e);
        }

    }

    /**
     * Initializes the singleton context manager; start calls it after initAdmin and before
     * initServices.
     */
    private void initCtxPool() {
        YFSContextManager.getInstance().initialize();
    }

    /**
     * A missing or empty server name, or a failed system initialization, ends the JVM with status
     * 0. Configuration and adapter failures from start are only logged; other exceptions leave
     * main.
     */
    public static void main(String[] args) throws Exception {
       String serverName = ""; 
       try {

            if (args == null) {
                cat
                        .fatal("Need Server Name as an argument");
                System.exit(0);
            }

            cat.assertLog(args.length >= 1,
                    "Need server name as an argument");

            if (args.length < 1) {
                System.exit(0);
            }

            cat.assertLog(!YFCCommon.isVoid(args[0]),
                    "Server name should be the first parameter");

            if (YFCCommon.isVoid(args[0])) {
                cat.fatal("Server name should be passed");
                System.exit(0);
            }

            // Set before any system initialization runs.
            System.setProperty("vendorExt", "Agent");
            serverName = args[0];
            parseOptions(args);

            YCPAppStampingInfo.getInstance().setServerName(serverName);
            YCPAppSingleTon.setInAppServer(false);
            // Abort on initialization failure is on only while the system classes, caches and
            // entities initialize, and is switched off before the adapter is configured.
            YFCConfigurator.getInstance().setAbortOnIntializationFailure(true);
            try {
                // Loading YFSSystem first runs its static initialization before caches and
                // entities are set up.
                Class.forName("com.pelmevel.yfs.core.YFSSystem");
                YCPSystem.initializeCacheManagement();
                YFSSystem.initializeEntities();
                PLTActivityTrackingHelper.initialize();
            } catch (Exception e) {
                cat
                        .fatal("System intialization Failed!");
                e.printStackTrace();
                System.exit(0);
            }
            YFCConfigurator.getInstance().setAbortOnIntializationFailure(false);

            ConfigurationHelper helper = new ConfigurationHelper(
                    serverName,
                    1);
            IntegrationAdapter adapter = new IntegrationAdapter(helper,
                    serverName);
            adapter.start();
        }
        catch (InvalidConfigurationException e) {
            cat.fatal("Could not configure adapter successfully for serverName: "+ serverName, e);
        }
        catch (AdapterException e) {
            cat.fatal("Could not start adapter successfully for serverName: " + serverName, e);
        }
    }

    /**
     * A second argument without a leading dash is taken as the colony id and options start after
     * it; otherwise options start at the second argument. For "srv colA -rmiports=6200-6210" the
     * colony id is colA and only "-rmiports=6200-6210" goes to ArgumentParser; for "srv
     * -colonyid=abc" the colony id comes from the parsed options.
     */
    private static void parseOptions(String[] args) {
        /*  eg. 
         *  <serverName> -colonyid=abc -rmiports=6200-6210 -jvmid=abcd
         */
        // check for -colonyid
        String colonyId = null;
        Map<String, String> options;
        if (args.length > 1) {
            int startpos = 1;
            if (!args[1].startsWith("-")) {
                // colonyid is passed
                colonyId = args[1];
                startpos++;
            }
            if(startpos < args.length){
                String argbuff[] = new String[args.length-startpos];
                 System.arraycopy(args, startpos, argbuff, 0, args.length-startpos);
                 ArgumentParser argParser = new ArgumentParser(argbuff, false);
                 options = argParser.getOptions();
            }else{
                options = Collections.<String, String>emptyMap();
            }
        }else{
            options = Collections.<String, String>emptyMap();
        }

        // A positional colony id takes precedence over the colonyid option, which is read only
        // when no positional id was given.
        if(YFCCommon.isVoid(colonyId))
            colonyId = options.get("colonyid");
        if (colonyId != null && !"".equals(colonyId)) {
            ThreadFactAppender.getInstance().addFact(
                        "ColonyId", colonyId);
        }
        // Each option is applied only when present and non-empty: jvminstance, rmiports and
        // jvmcacheid become system properties, and jvmid goes to the server configuration.
        String jvminstance = (String) options.get("jvminstance");
        if (!YFCCommon.isStringVoid(jvminstance))
            System.setProperty("jvminstance", jvminstance);

        String rmiPort = options.get("rmiports");
        if (!YFCCommon.isVoid(rmiPort))
            System.setProperty("sci.rmi.portrange", rmiPort);

        String jvmid = options.get("jvmid");
        if (!YFCCommon.isVoid(jvmid)) {
            ServerCfg.getInstance().setJvmId(jvmid);
        }

        String jvmcacheid = options.get("jvmcacheid");
        if(!YFCCommon.isStringVoid(jvmcacheid)) {
            System.setProperty("jvmcacheid", jvmcacheid);
        }
    }
}
