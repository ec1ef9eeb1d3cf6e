/*
 * Starts and runs a server process that builds service contexts from configuration, links each
 * configured subflow to a chain of flow components, and sends incoming messages through those
 * chains. main checks the arguments and initializes system singletons, then calls start, which
 * runs in a fixed order: read configuration, optional health check, admin scheduler, context pool,
 * service initialization, heartbeats, server registration, Quartz setup, initial triggers, and
 * finally service start. onMessage finds a chain by subflow name and runs it with a FlowExecutor.
 * refresh repeats a shorter form of this sequence for newly detected services, using pending lists
 * that are drained after each use.
 */
package com.pelmevel.integration.adapter;

import com.ibm.afc.jmx.PLTJMXUtils;
import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.ServerCfg;
import com.obbenor.woodstock.util.frame.colony.ThreadFactAppender;
import com.pelmevel.integration.adapter.healthcheck.HealthCheckServer;
import com.pelmevel.integration.configurator.ConfigurationFactory;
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
import com.pelmevel.ycp.agent.server.YCPSchedulableCronTrigger;
import com.pelmevel.ycp.agent.server.YCPSchedulableTrigger;
import com.pelmevel.ycp.core.YCPAppSingleTon;
import com.pelmevel.ycp.core.YCPAppStampingInfo;
import com.pelmevel.ycp.core.YCPSystem;
import com.pelmevel.ycp.core.YCPToolsSingleton;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.ui.backend.activity.PLTActivityTrackingHelper;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.w3c.dom.Document;

/**
 * Receives callbacks from the service contexts it registers with, so it is both the builder of the
 * runtime and the entry point for every received message. Most fields are filled by initConfig and
 * read by the later start steps, so the order of calls in start matters.
 */
public class IntegrationAdapter implements ServiceContextAccess, Runnable, YIFJAPILiterals {
    private static final YFCLogCategory cat = YFCLogCategory
            .instance(IntegrationAdapter.class);
    /**
     * Daemon timer shared by every instance, so its scheduled triggers and the JDBC monitor never
     * keep the JVM alive on their own.
     */
    private static java.util.Timer _timer = new Timer(true);
    /**
     * Created lazily by initQuartzSceduler only when some transport needs cron scheduling, and
     * shared across instances; it stays null otherwise.
     */
    private static Scheduler _sched = null;
    
    protected YIFServerManager _serverManager;
    protected String adapterName;
    protected String systemName;
    protected ConfigurationHelper helper;
    protected ServiceContext serviceContext;
    protected ServiceContext errorContext;
    protected AdminScheduler scheduler;
    
    /**
     * Sum of the thread counts of all subflows read at startup; refresh does not add to it.
     */
    protected int _ctxPoolSize=0;
    /**
     * One service context per configuration descriptor, keyed by the descriptor type; a second
     * descriptor with the same type replaces the first.
     */
    private final Map<String,ServiceContext> _scMap = new HashMap<String, ServiceContext>();
    /**
     * Maps a subflow name to the first flow component of its chain; onMessage looks chains up
     * here.
     */
    protected Map _transportMap;
    protected String _messagingType;
    protected String _serverName;
    protected String _serverType;
    /**
     * Set by initServerManager from the value returned by register.
     */
    protected String _serverID;	// id returned by the server registration
    /**
     * Subflow names waiting to be reported in a heartbeat; the values are always empty strings and
     * the map is cleared once heartbeats are scheduled.
     */
    private final Map<String,String> _serviceMap = Collections.synchronizedMap(new HashMap<String,String>());
    /**
     * Transport properties not yet given their initial trigger; runInitialTrigger empties it, so
     * after a refresh it holds only the new subflows.
     */
    private final List<TransportProperties> _transportPropertiesList = new ArrayList<TransportProperties>();
   
    // added to support log all messages in agent.
    // property name = yfs.agent.logallmsgs.
    private boolean _logAllMsgs;
    private HealthCheckServer _hcs;
    /**
     * Only this constructor sets the helper; with the other two, setConfigurationHelper must be
     * called before initConfig, whose assertion rejects a null helper.
     */
    public IntegrationAdapter(ConfigurationHelper helper, String adapterName)
    throws AdapterException {
        super();
        this.helper = helper;
        this.adapterName = adapterName;
        // Boolean.getBoolean reads a JVM system property and is true only when its value is "true"
        // ignoring case; a missing property gives false.
        _logAllMsgs = Boolean.getBoolean("yfs.agent.logallmsgs");
    }
    
    public YIFServerManager getServerManager()
    {
    	return _serverManager;
    }
    
    public IntegrationAdapter(String adapterName){
		this.adapterName = adapterName;
		_logAllMsgs = Boolean.getBoolean("yfs.agent.logallmsgs");
    }
    
    public IntegrationAdapter(String adapterName, String systemName){	
		this.adapterName = adapterName;
		this.systemName = systemName;
		_logAllMsgs = Boolean.getBoolean("yfs.agent.logallmsgs");
	}
	
	/**
	 * Needed when the adapter is built from a name only, because initConfig, initHealthCheck,
	 * initServerManager and refresh all read the helper.
	 */
	public void setConfigurationHelper(ConfigurationHelper helper){
		this.helper = helper;   
	}
	/**
	 * This method is used to set admin scheduler from externally
	 * @param scheduler
	 */
	public void setAdminScheduler(AdminScheduler scheduler) {
		this.scheduler = scheduler;
	}
    
    /**
     * explicitly use this to initalize local instance of configuration.
     */
    public void initConfig() throws AdapterException{
         cat.assertLog(null != helper, "Helper cannot be null while initing configuration");
         try {

			// Configuration must be read before any descriptor or subflow tree can be asked for;
			// an invalid configuration is rethrown as an AdapterException.
			helper.readConfiguration();
		} catch (InvalidConfigurationException e) {
			throw new AdapterException(e);
		}
         // A new synchronized map is created on each call, so calling initConfig again discards
         // the chains built earlier.
         _transportMap = Collections.synchronizedMap(new HashMap());
         try {
             //read the raw info
            Collection cfgList = helper.getConfigurationDescriptors();
            // Messaging type, server name and server type are stored for later steps: the
            // messaging type selects the context used by the admin scheduler, server manager and
            // refresh.
            _messagingType=helper.getMessagingType();
            _serverName = helper.getServerName();
            _serverType = helper.getServerType();
            //set property during INTEGRATION_SERVER start
            YFCConfigurator.getInstance().setProperty("IsYantraAgentServer","Y");
            //for each config create the service context in the list
            Iterator cfgIt = cfgList.iterator();
            ConfigurationDescriptor cfg = null;
            while (cfgIt.hasNext()) {
                cfg = (ConfigurationDescriptor)cfgIt.next();
                //for each config create the respective service context
                serviceContext = ServiceContextFactory.instance().createContext(cfg);
                serviceContext.configure();
                //register access                
                serviceContext.registerAccess(this);
                // Each context registers this adapter as its access object before it is stored, so
                // its callbacks reach onMessage.
                _scMap.put(cfg.getType(), serviceContext);
            }
            
            //create CORs
            Collection subFlowCollection = helper.getSubFlowTrees();
            // Each subflow tree becomes a chain whose components may look up contexts in _scMap,
            // so all contexts must exist before this loop runs.
            Iterator i = subFlowCollection.iterator();
            while(i.hasNext()){
                FlowComponent beginFlow=null;
                SubFlowTree subTree=(SubFlowTree)i.next();
                TransportProperties transportProp=subTree.getTransportProperties();
                // Every tree is queued for the initial trigger and listed for the heartbeat, even
                // one whose subflow name is a duplicate.
                _transportPropertiesList.add(transportProp);
                beginFlow=CORBuilder.buildCOR(subTree,_scMap);
                _serviceMap.put(transportProp.getSubFlowName(), "");
                // Example: two subflows with 3 and 5 threads raise the pool size by 8.
                _ctxPoolSize+=transportProp.getNumThreads();
                // For a duplicate subflow name the chain built first stays in the map and the
                // later one is only logged as fatal and dropped.
                if(_transportMap.containsKey(transportProp.getSubFlowName())){
                    //TODO this should be handled on the parser itself?
                    cat.fatal(G11N.getString("resources/afc","Each trnasportProperty should be unique for the subFlowTree"));
                }
                else{
                    _transportMap.put(transportProp.getSubFlowName(), beginFlow);
                }
            }
            
            // An error context exists only for a server configuration; for other types
            // errorContext stays null, and the later steps check for that.
            if (helper.getConfigType() == ConfigurationFactory.SERVERCONFIG) {
                ErrorConfigurationHelper errorHelper = 
                    new ErrorConfigurationHelper(helper.getSubFlowTrees(),adapterName,ConfigurationFactory.SERVERCONFIG,_serverType);
                //collect error information
                errorHelper.readConfiguration();
                
                // The error descriptor is derived from the same subflow trees, the adapter name
                // and the server type, and is asserted to be present before its context is built.
                ConfigurationDescriptor errorCfg=errorHelper.getConfigurationDescriptor();
                cat.assertLog(null != errorCfg, "Error Configuration Descriptor cannot be null here");
                cat.debug("Initializing the error context");
                errorContext = ServiceContextFactory.instance().createContext(errorCfg);
                errorContext.configure();
                errorContext.registerAccess(this);  
				// Receives the subflow trees after the error context is ready, with this adapter
				// passed along.
				EOFUtil.getInstance().initialize(this,helper.getSubFlowTrees());
            }
        } catch (ServiceException e) {
            throw new AdapterException(e);
        }
    }
    /**
     * added to take care of scheduling trigger before services are started
     * 
     */
    private void runInitialTrigger() {
    	// Iterates the queued transports; only those that use an agent API and have scheduling
    	// turned on get a trigger.
    	for (TransportProperties tp : _transportPropertiesList) {
    		if (!tp.getIsAgentApi() || !tp.getScheduleTrigger())
    			continue;
    		// Cron-based scheduling needs the Quartz scheduler, which initQuartzSceduler must
    		// already have created; otherwise the fixed-interval timer is used.
    		if (tp.getAdvancedSchedulingEnabled()) {
    			advancedSchedulingLogic(tp);
    		} else {
    			oldSchedulingLogic(tp);
    		}
    	}
    	// Clearing the queue means a later refresh triggers only subflows added since this call.
    	_transportPropertiesList.clear();
    }
    
    /**
     * Timer based scheduling: sends an initial trigger and then schedules
     * it at the configured interval (in minutes).
     * @param tp
     */
    private void oldSchedulingLogic(TransportProperties tp) {
    	// Sends one trigger right away so the agent does not wait a full interval for its first
    	// run.
    	YCPAgentTrigger alarm = new YCPAgentTrigger(tp.getFlowName());
		try {
			// A failure here is only logged as a warning; the periodic schedule below is still set
			// up.
			alarm.sendMessage();
		} catch (Exception e) {
			cat.debug("Initial trigger failed.", e);
			cat.warn(G11N
					.getString("resources/afc",
							"Initial trigger failed: {1}",
							new Object[] { e }));
		}
		try {

			// The interval is in minutes; zero or a negative value leaves the flow with only the
			// initial trigger and a warning.
			if(tp.getScheduleTrigger()&&tp.getScheduleTriggerTimeInterval()>0){
				// Converts minutes to milliseconds, e.g. an interval of 5 gives 5*60*1000 =
				// 300000.
				long delay=tp.getScheduleTriggerTimeInterval()*60*1000;
				YCPSchedulableTrigger oSch=new YCPSchedulableTrigger(tp.getFlowName());
				oSch.setWaitTime(tp.getScheduleTriggerTimeInterval());
            	cat.debug("Scheduling first time with delay of "+delay);
				// The same value is used as both delay and period, so with 5 minutes the task runs
				// after 5 minutes and every 5 minutes after that.
				_timer.schedule(oSch, delay, delay);
			}
			else if(tp.getScheduleTrigger()&&tp.getScheduleTriggerTimeInterval()<=0){
				cat.warn("Trigger Interval is less than or equal to zero. Trigger is not scheduled.");
			}

		} catch (Exception e) {
			cat.fatal(
					G11N.getString("resources/afc",
							"Exception scheduling trigger"), e);
		}
    }
    
    /**
     * Advanced scheduling logic based on QUARTZ scheduler.
     * Applies for each transport that has advanced scheduling enabled.
     * @param tp
     */
    private void advancedSchedulingLogic(TransportProperties tp) {
        String cron = tp.getAdvancedSchedulingCronExpr();
        cat.debug("Scheduling for " + tp.getFlowName() + " with cron " + cron);
        // Job and trigger names are built from the flow name in one group, and the flow name is
        // passed to the job as data. A second schedule for the same flow is rejected by Quartz,
        // and an invalid cron expression throws while building; both end in the fatal log below.
        try {
        	// define the job and tie it to the cron trigger class
            JobDetail job = JobBuilder.newJob(YCPSchedulableCronTrigger.class)
            	.withIdentity("Job_" + tp.getFlowName(), "DefaultGroup")
            	.usingJobData("FlowName", tp.getFlowName())
            	.build();
            // Trigger the job according to the cron expression
            Trigger trigger = TriggerBuilder.newTrigger()
            	.withIdentity("Cron_" + tp.getFlowName(), "DefaultGroup")
            	.withSchedule(CronScheduleBuilder.cronSchedule(cron))
            	.forJob("Job_" + tp.getFlowName(), "DefaultGroup")
            	.build();
            
            // Tell quartz to schedule the job using our trigger
            _sched.scheduleJob(job, trigger);
        } catch (Exception e) {
            // Scheduling errors are logged, not rethrown, so one bad cron entry does not stop the
            // other flows or server start.
            cat.fatal(G11N.getString("resources/afc","Exception scheduling trigger"), e);       
	    }
        
    }
    
    /**
     * Initializes the QUARTZ Scheduler
     */
    private void initQuartzSceduler() throws AdapterException {
    	// Must run before runInitialTrigger, which empties the list being counted here.
    	int advancedSchedulingJobCount = 0;
    	for (TransportProperties tp : _transportPropertiesList) {
    		
    		// The count includes every scheduled transport with advanced scheduling, a superset of
    		// those runInitialTrigger sends to advancedSchedulingLogic, so _sched exists whenever
    		// that method runs.
    		if (tp.getScheduleTrigger() && tp.getAdvancedSchedulingEnabled())
    			advancedSchedulingJobCount += 1;
        }
    	// With no cron-scheduled transport no Quartz scheduler is created and _sched stays null.
    	if (advancedSchedulingJobCount > 0) {
    		String lowerBound = YFSSystem.getProperty("yfs.agent.quartz.threadcount.lowerbound");
    		String upperBound = YFSSystem.getProperty("yfs.agent.quartz.threadcount.upperbound");
    		// Defaults of 5 and 50 stay in place when a property is missing or not a number, since
    		// parseInt throws NumberFormatException on null as well; if only the upper bound
    		// fails, the parsed lower bound is kept.
    		int iLowerBound = 5;
    		int iUpperBound = 50;
    		try {
    			iLowerBound = Integer.parseInt(lowerBound);
    			iUpperBound = Integer.parseInt(upperBound);
    		} catch (NumberFormatException n) {
    			// just use the defaults
    		}
    		
    		// Apply the lower and upper bounds to the job count
    		advancedSchedulingJobCount = (advancedSchedulingJobCount < iLowerBound) ? iLowerBound : advancedSchedulingJobCount;
    		// The job count is clamped into the bounds: with defaults, 3 jobs give 5 threads, 20
    		// give 20, and 70 give 50.
    		advancedSchedulingJobCount = (advancedSchedulingJobCount > iUpperBound) ? iUpperBound : advancedSchedulingJobCount;
    		// StdSchedulerFactory reads system properties when it loads its settings, so the
    		// thread count must be set before the factory below is used.
    		System.setProperty("org.quartz.threadPool.threadCount", advancedSchedulingJobCount + "");
    		// Creating the scheduler...
    		try {
    			// Any scheduler failure is rethrown as an AdapterException and stops start.
    			SchedulerFactory schedFact = new StdSchedulerFactory();
    			_sched = schedFact.getScheduler();
    			_sched.start();
    		} catch (SchedulerException e) {
    			throw new AdapterException(e);
    		}
    	}
    }
    
    /**
     * Initialize all the services for every service context.
     * @throws AdapterException
     */
    public void initServices() throws AdapterException{
        // The error context is initialized first, when one exists, and then each messaging
        // context.
        try {
            if(null != errorContext)
                errorContext.initServices();
            Iterator it = _scMap.values().iterator();
            while(it.hasNext()){
                // Reassigns the shared serviceContext field, which afterwards holds the last
                // context iterated.
                serviceContext = (ServiceContext)it.next();
                serviceContext.initServices();
            }
        } catch (ServiceException e) {
            throw new AdapterException(e);
        }       
    }

    /**
     * Starts a health-check server only when the environment variable is "y" or "true" in any
     * case; otherwise nothing is created.
     */
    public void initHealthCheck() {
        String hcEnabledStr = System.getenv("AGENT_HC_ENABLED");
        // Collects the transport properties of every configured subflow for the health check to
        // inspect.
        if ("y".equalsIgnoreCase(hcEnabledStr) || "true".equalsIgnoreCase(hcEnabledStr)) {
            List<TransportProperties> tspList = new ArrayList<TransportProperties>();
            Collection subFlowCollection = helper.getSubFlowTrees();
            Iterator i = subFlowCollection.iterator();
            while (i.hasNext()) {
                SubFlowTree subTree = (SubFlowTree) i.next();
                TransportProperties transportProp = subTree.getTransportProperties();
                tspList.add(transportProp);
            }
            String hcPortStr = System.getenv("AGENT_HC_PORT");
            // Defaults to port 8001 when the variable is unset; a non-numeric value throws
            // NumberFormatException out of this method and out of start.
            int hcPort = hcPortStr == null ? 8001 : Integer.parseInt(hcPortStr);
            String checkAllStr = System.getenv("AGENT_HC_MQ_CHECK_ALL");
            boolean checkAll = "y".equalsIgnoreCase(checkAllStr) || "true".equalsIgnoreCase(checkAllStr);
            // Only the context registered under the "JMS" type is passed; when there is none the
            // server receives null.
            ServiceContext scJMS = _scMap.get("JMS");
            _hcs = new HealthCheckServer(hcPort, scJMS, tspList, checkAll);
            _hcs.start();
        }
    }
    
    /**
     * Requires the admin scheduler from initAdmin or setAdminScheduler and the messaging type from
     * initConfig; the auto-exit task is added only when the configuration asks for termination,
     * and registration comes last so its id is stored in _serverID.
     */
    public void initServerManager() {
        // _messagingType should be initialized
        _serverManager = YIFServerManager.getInstance(
                        _scMap.get(_messagingType),
                        errorContext,
                        scheduler,
                        _serverName,
                        _serverType);
        
        // the ping task should go out only after heartbeats have been scheduled
        scheduler.schedulePingTask();

        // set up the auto-exit task if necessary
        if (helper.getTerminateFlag()) {
            long startupDelay = helper.getMonitorStartupDelay();
            long waitTime = helper.getMonitorWaitTime();
            scheduler.scheduleAutoExitTask(startupDelay, waitTime, true);
        }

        _serverID = _serverManager.register();
    }
    
    /** The context of _scMap that runs the service: a receiver's is the one of its transport type. */
    public ServiceContext getContextOf(String serviceId) {
        // Iteration follows HashMap order, so if several contexts list the same id the one
        // returned is not fixed; null means no context runs it.
        for (ServiceContext sc : _scMap.values()) {
            if (sc.getServices().contains(serviceId))
                return sc;
        }
        return null;
    }

    /**
     * The admin scheduler works on the messaging-type context and the error context, and a
     * shutdown hook is added so it is stopped when the JVM exits.
     */
    public void initAdmin(){
        //create the new scheduler
        scheduler=new AdminScheduler(_scMap.get(_messagingType),errorContext);
        try {
            scheduler.initServices();
            // The hook is added only after the scheduler's services initialize without error.
            Runtime.getRuntime().addShutdownHook(new RuntimeShutdownTask(scheduler));
        } catch (ServiceException e) {
            throw new AdapterException(e);
        }
    }
    
    /**
     * Intentionally empty; messages are handled only through onMessage.
     */
    public void onDocument(ServiceCallback s, Document d)
    throws ClientException {
    }
    
    /**
     * Finds the chain for the subflow, runs it through a FlowExecutor and logs the result. No
     * Exception escapes: failures are logged, passed to a notifying callback, and written onto the
     * message as exception XML.
     */
    public void onMessage(String subFlowName, ServiceCallback callback, ServiceMessage message)
    throws ClientException {
        String flowName="";
        try {
            if (YFCLogUtil.isVerboseEnabled()) {
                cat.verbose("OnMessage inXML is: "+ message.getXMLData());
            }
            
            // added to log all messages if property enabled.
            if(_logAllMsgs) {
                // Logged at error level, so the input appears whenever error logging is on.
                cat.error(G11N.getString("resources/afc","Input XML is:{1}",new String[]{message.getXMLData()}));
            }
            // The subflow name must match a key put by initConfig or reInitConfig; an unknown name
            // is logged and the message is dropped without exception data.
            FlowComponent flowComp = (FlowComponent) _transportMap.get(subFlowName);
            if (flowComp == null) {
                cat.fatal(G11N.getString("resources/afc","Begin Flow Component not found for: {1}",new String[]{subFlowName}));
                return;
            }
            // Throwing here sends the message through the catch block below, so a misconfigured
            // chain still gets exception XML.
            if( !(flowComp instanceof TransportFlowComponent)) {
                throw new YFCException("Begin Flow Component should always be a TransportFlowComponent");
            }
            TransportFlowComponent tfc = (TransportFlowComponent) flowComp;
            TransportProperties transportProperties=tfc.getTransportProperties();
            flowName=transportProperties.getFlowName();
            // Uses the context that lists this subflow, falling back to the serviceContext field,
            // the last one assigned.
            ServiceContext flowContext = getContextOf(subFlowName);
            FlowExecutor flowExec = new FlowExecutor(transportProperties,message,
                                                     callback,
                                                     flowContext != null ? flowContext : serviceContext,
                                                     errorContext,
                                                     scheduler,
                                                     flowComp.getNextComponent(),
                                                     adapterName);
            // Execution starts at the component after the transport component, since the transport
            // itself only supplies properties.
            ServiceMessage outMsg = flowExec.execute();
            if (YFCLogUtil.isVerboseEnabled() && (null != outMsg)) {
                Document doc = outMsg.getXMLDoc();
                if (null != doc) {
                    cat.verbose("Out Document is: "+ YFCDocument.getDocumentFor(doc).getString());
                } else {
                    cat.verbose("Out XML is: "+ outMsg.getXMLData());
                }
                
            }
        } catch (Exception e) {
            // The handling itself may fail, so it has its own try; a second failure is logged and
            // the stack dumped, never rethrown.
            try {
                    cat.fatal(G11N.getString("resources/afc","Exception while processing message for Service: {1}",
                                             new String[]{flowName}), e);
                    if (callback instanceof ExceptionNotificationCallback) {
                        ExceptionNotificationCallback enfc = (ExceptionNotificationCallback)callback;
                        enfc.notifyException(e);
                    }

                    // The exception XML taken depends on the type: a YFSException's message is
                    // used as is.
                    if (e instanceof YFSException) {
                        message.setExceptionXMLData(e.getMessage());
                    }
                    else if (e instanceof YFCException) {
                        // A YFCException already carries an XML error buffer.
                        YFCException eyfc = (YFCException) e;
                        message.setExceptionXMLData(eyfc.getXMLErrorBuf());
                    }
                    else {
                        // Any other exception is wrapped so that it too yields an XML error
                        // buffer.
                        YFCException exception = new YFCException(e);
                        message.setExceptionXMLData(exception.getXMLErrorBuf());
                    }
            } catch (Exception er) {
                // Logs a new generic exception instead of the original one.
                cat.fatal(G11N.getString("resources/afc",
                                         "Exception while processing message for Service: {1}",
                                         new String[]{flowName}),new YFCException("Fatal Error"));
                Thread.dumpStack();
            }
        }
    }
    
    /**
     * Empty; the adapter is driven by its service contexts, not by a thread of its own.
     */
    public void run() {

    }
    
    /**
     * Entry point: configures, initializes and starts all services of this server.
     */
    public void start() {
        // Reads the configuration first; every later step needs the contexts, chains and names it
        // sets.
        initConfig();
        // added for health-check server.
        initHealthCheck();
		// Server Type should be set irrespective of Agent or Integration mode.
		YCPAppStampingInfo.getInstance().setServerType(_serverType);
        // validate all configured properties
        YFCConfigurator.getInstance().validatePropertyEncryption();
        // The admin scheduler must exist before heartbeats and the server manager, both of which
        // use it.
        initAdmin();
        // The context pool is set up before services are initialized and started.
        initCtxPool();
        initServices();
		
        // A heartbeat failure that is not ignored has already shut the scheduler down, so start
        // stops here.
        boolean hbCreated = createAndScheduleHeartbeat(false);
        if (!hbCreated)
        	return;
        
        try {
            // Registration failures are logged and start goes on, so services still start without
            // a registered server.
            initServerManager();
			YCPSystem.afterServerRegistration(YCPSystem.ServerMode.AGENT,_serverName);
        } catch (Exception e) {
            cat.fatal(G11N.getString("resources/afc",
                "Exception while connecting to the RemoteManager"),e);
        }
        // Quartz is set up before the triggers because cron scheduling needs _sched.
        initQuartzSceduler();
        
        // Triggers are scheduled before startServices, while the services are not yet started.
        runInitialTrigger();
      
        startServices();
        // if enabled property is set, schedule the JDBCMonitor.
        String prop = YFCConfigurator.getInstance().getProperty("enable.jdbc.tracking", "false");
        // Tracking is on when either the JVM system property or the configurator property is true.
        if(Boolean.getBoolean("enable.jdbc.tracking") || Utils.isTrue(prop)) {
            cat.info(G11N.getString("resources/afc","Scheduling JDBC Tracking Monitor"));
        	// Runs at once and then every ten minutes (10*60*1000 ms) on the shared daemon timer.
        	_timer.schedule(new JDBCMonitor(),0,10*60*1000);
        }
        cat.info(G11N.getString("resources/afc","Successfully started all services for Server: {1}",new String[]{_serverName}));
    }

    /**
     * @param hasValidId
     */
    private boolean createAndScheduleHeartbeat(boolean hasValidId) {
        // Returns false only after a failure that the property does not allow to be ignored; the
        // scheduler is then annihilated and callers must stop.
        try {
			internal_createAndScheduleHeartbeat(hasValidId);
		} catch (Exception e) {
			cat.error(e);
			// With rmi.ignoreBindingException true, the exception is only logged and true is
			// returned.
			if(YFCConfigurator.getInstance().getBooleanProperty("rmi.ignoreBindingException", false)==false){
				cat.fatal(G11N.getString("resources/afc","Shutting down server due to exception"));
				scheduler.annihilate(true);
				return false;
			}
		}
		return true;
    }
    
    /**
     * @param hasValidId
     */
    private void internal_createAndScheduleHeartbeat(boolean hasValidId) throws Exception {
        // nothing to register when there are no services
        if (_serviceMap.size()==0) {
            return;
        }
        
        // One heartbeat per context, each with its own copy of the pending service map. Before any
        // record is created the adapter name is offered as the base server id; after the first
        // non-null createRecord the later heartbeats get null. Example: with hasValidId false and
        // two contexts, the first gets the adapter name and, if its record is created, the second
        // gets null.
        for (ServiceContext sc : _scMap.values()) {
            String baseServerId = hasValidId ? null : adapterName;
            SchedulableHeartbeat hb = new SchedulableHeartbeat(sc, _serverName, baseServerId,
                InetAddress.getLocalHost().getHostName(), new HashMap<String,String>(_serviceMap),
                "INTEGRATION");
            // An empty _serviceMap skips all of this, so a refresh without new subflows schedules
            // no heartbeat.
            if(null != hb.createRecord()) {
            	hasValidId = true;
            }
            scheduler.scheduleHeartbeat(hb);
        }
        // Clearing keeps later calls from reporting the same subflows again.
        _serviceMap.clear();
    }
    
    /**
     * Same order as initServices: the error context first, when present, then each messaging
     * context.
     */
    public void startServices() {
        try {
            if (null != errorContext)
                errorContext.startServices();
            Iterator it = _scMap.values().iterator();
            while(it.hasNext()){
                // Like initServices, leaves the serviceContext field on the last context started.
                serviceContext = (ServiceContext)it.next();
                serviceContext.startServices();
            }
        } catch (ServiceException e) {
            throw new AdapterException(e);
        }
    }
    
    /**
     * private initCtxPool call this to init the context pool
     */
    private void initCtxPool()
    {
        // instantiate
        YFSContextManager.getInstance().initialize();
    }
    
    /**
     * Empty; nothing to do on init or terminate.
     */
    public void onInit() throws ClientException {
    }
    
    public void onTerminate() throws ClientException {
    }
    
    /**
     * Process entry point: args[0] is the server name and any further arguments go to
     * parseOptions. A missing name ends the process with status 0, while initialization or
     * configuration failures end it with status 1.
     */
    public static void main(String[] args) throws Exception
    {
        String serverName = "";
    	try
        {
    		// A null array, an empty array and a void first argument each print their own message
    		// and exit.
    		if(args == null)
            {
                G11N.printErrString("resources/afc", "Need Server Name as an argument");
                System.exit(0);
            }
    		if( args.length < 1 )
            {
    			G11N.printErrString("resources/afc", "Need server name as an argument");
                System.exit(0);
            }
            if(YFCCommon.isVoid(args[0]))
            {
                G11N.printErrString("resources/afc", "Server name should be passed as the first argument.");
                System.exit(0);
            } 
            
            // set the vendor extension
            System.setProperty("vendorExt", "Agent");
            
            // Assigned before parsing so that the catch blocks below can report the name.
            serverName = args[0];
            
            // Options are applied before system initialization, so the properties they set are in
            // place when the singletons load.
            parseOptions(args);
            
            YCPAppStampingInfo.getInstance().setServerName(serverName);
                      
            // Marks this JVM as neither an application server nor a tools process.
            YCPAppSingleTon.setInAppServer(false);
            YCPToolsSingleton.setIsToolsJVM(false);
            // Initialization failures should abort the process only during the startup block
            // below; the flag is set back to false afterwards.
            YFCConfigurator.getInstance().setAbortOnIntializationFailure(true);
            try
            {
                // force loading of YFSSystem
                Class.forName("com.pelmevel.yfs.core.YFSSystem");
                // initialize cache management
                YCPSystem.initializeCacheManagement();
                // initialize entities
                YFSSystem.initializeEntities();
                // initialize the bundles for this process
                YFCI18NUtils.initBundles();
                PLTActivityTrackingHelper.initialize();
            }
            catch(Exception e)
            {
            	G11N.printErrString("resources/afc", "System intialization Failed!");
                e.printStackTrace();
                System.exit(1);
            }
            // Reset to false so failures after startup do not abort the process.
            YFCConfigurator.getInstance().setAbortOnIntializationFailure(false);
            
            // Builds the adapter with a server-config helper, so initConfig also builds the error
            // context.
            ConfigurationHelper helper = new ConfigurationHelper(serverName, ConfigurationFactory.SERVERCONFIG);
            IntegrationAdapter adapter = new IntegrationAdapter(helper,serverName);
            adapter.start();
            
            // Refresh support and JMX beans are set up only after start returns.
            new ServerRefreshUtil(adapter).init();
            PLTJMXUtils.initJmxMBeans();
            
            // notify that the server initialization is complete
            YCPSystem.afterServerInitComplete(YCPSystem.ServerMode.AGENT,serverName);
        }
        catch(InvalidConfigurationException e)
        {
            e.printStackTrace();  
            G11N.printErrString("resources/afc", "Could not configure adapter successfully for serverName: {1}",new String[]{serverName});
            System.exit(1);
        }
        catch(RuntimeException e)
        {
            // Runtime failures from start, including AdapterException, end the process with status
            // 1.
            cat.fatal(G11N.getString("resources/afc","Could not start adapter successfully for serverName: {1}",new String[]{serverName}), e);
            System.exit(1);
        }
    }
    
    /**
     * Reads options after the server name: a second argument not starting with "-" is the colony
     * id, and the rest go to ArgumentParser. Example: ["S1","C1","-jvmid","J1"] gives colony id C1
     * and passes ["-jvmid","J1"] to the parser.
     */
    private static void parseOptions(String[] args)
    {
        
        String colonyId = null;
        Map<String, String> options;
        if(args.length > 1 )
        {
            int startpos=1;
            // startpos moves past the positional colony id so the parser sees only option
            // arguments.
            if(!args[1].startsWith("-"))
            {
                colonyId = args[1];
                startpos++;
            }
            // When nothing follows the colony id, an empty map is used so the lookups below return
            // null.
            if(startpos<args.length)
            {
                String[] argbuff = new String[args.length-startpos];
                System.arraycopy(args, startpos, argbuff, 0, args.length-startpos);
                ArgumentParser argParser = new ArgumentParser(argbuff, false);
                options = argParser.getOptions();
            }
            else
                options=Collections.emptyMap();
        }
        else
        	options=Collections.emptyMap();
        
        // load/set the colonyid
        if(YFCCommon.isVoid(colonyId))
            colonyId = options.get("colonyid");
        // A colony id given by position takes precedence over the colonyid option.
        if(colonyId != null && !("".equals(colonyId)))
        {
            // Adds the colony id as a thread fact under the key "ColonyId".
            ThreadFactAppender.getInstance().addFact("ColonyId", colonyId);
        }
        // Each option below is applied only when present and not void, as a system property or,
        // for jvmid, on the server configuration.
        String jvminstance = options.get("jvminstance");
        if(!YFCCommon.isStringVoid(jvminstance))
            System.setProperty("jvminstance", jvminstance);
        // set the ports if given
        String rmiPort = options.get("rmiports");
        // The rmiports option is stored under a different property name, sci.rmi.portrange.
        if(!YFCCommon.isVoid(rmiPort))
            System.setProperty("sci.rmi.portrange", rmiPort);
        //set the jvmid if given
        String jvmid = options.get("jvmid");
        if(!YFCCommon.isVoid(jvmid))
        	ServerCfg.getInstance().setJvmId(jvmid);
        
        String jvmcacheid = options.get("jvmcacheid");
        if(!YFCCommon.isStringVoid(jvmcacheid))
            System.setProperty("jvmcacheid", jvmcacheid);
        String mappedservers = options.get("multiserver.mappedservers");
        if(!YFCCommon.isVoid(mappedservers))
        {
            System.setProperty("multiserver.mappedservers", mappedservers);
        }
        
    }
    
    /**
     * process refresh.
     * Reloads the configuration and, if the messaging service context
     * supports refresh, configures, initializes and starts the newly
     * detected services.
     */
    synchronized void refresh() 
    {
        // Synchronized so concurrent refresh calls cannot interleave their reconfiguration and the
        // draining of the shared lists.
        Collection<ConfigurationDescriptor> deltaCfgList;
    	try{
        	deltaCfgList = helper.reloadConfiguration();
            cat.info(G11N.getString(
                "resources/afc",
                "Detected {1} new services",
                new String[]{ String.valueOf(deltaCfgList.size()) } ));
    	}
        catch(InvalidConfigurationException e){
            cat.error(e); 
            throw new AdapterException(e);
    	}
    	
        // No new services.
        if (deltaCfgList.size()==0) {
            // No new descriptors means no work.
            return;
        }
        // Null when more than one descriptor arrives or its type differs from the messaging type;
        // refresh then does nothing.
        ConfigurationDescriptor cfg=getDescriptor(deltaCfgList);
        if (cfg==null) {
            return;
        }
        //call the adapter's servicecontext
        ServiceContext sc=_scMap.get(_messagingType);
        // A missing context for the messaging type is an IllegalStateException, not a logged
        // error.
        if(null == sc) {
            throw new IllegalStateException();
        }
        // Contexts without refresh support ignore the new configuration entirely.
        if (sc.supportsRefresh()) {
            reInitConfig(sc, cfg);
            reInitServices(sc);
            // Passes true, so no new heartbeat offers the adapter name as base server id, and only
            // the newly added subflows are reported.
            boolean hbCreated = createAndScheduleHeartbeat(true);
            if (!hbCreated)
            	return;
            // Quartz is created only if startup did not create it; an existing scheduler keeps its
            // original thread count.
            if (_sched == null) {
                initQuartzSceduler();
            }
            // The queue holds only the subflows added by reInitConfig, so older flows are not
            // triggered again.
            runInitialTrigger();
            reStartServices(sc);
        }
    }
    
    /**
     * Accepts exactly one descriptor of the current messaging type; an empty collection also gives
     * null.
     */
    private ConfigurationDescriptor getDescriptor(Collection<ConfigurationDescriptor> cfgList)
    {
        // only a single descriptor is supported
        if (cfgList.size()>1) {
            // More than one descriptor is logged with an empty message and rejected.
            cat.error("");
            return null;
        }
        for (Iterator iterator = cfgList.iterator(); iterator.hasNext();) {
            ConfigurationDescriptor cfg = (ConfigurationDescriptor) iterator.next();
            // Only the first descriptor is checked, since the size check above allows at most one.
            if( !(_messagingType.equals(cfg.getType()) ) ) {
                cat.error("Refresh not allowed for different Messaging Types");
                return null;
            }
            return cfg;
        }
        return null;
    }
    
    /**
     * Initializes only the messaging-type context, unlike initServices.
     */
    private void reInitServices(ServiceContext sc){
        sc.initServices();
    }
    /**
     * Starts only the messaging-type context, unlike startServices.
     */
    private void reStartServices(ServiceContext sc){
        sc.startServices();
    }
    
    /**
     * Reconfigures the context and then builds chains only for the subflow trees new since the
     * last read.
     */
    private void reInitConfig(ServiceContext sc, ConfigurationDescriptor cfg)
    {
        // reconfig the service context
        try{
            // The context is reconfigured first so that chains built below can rely on it.
            sc.reconfigure(cfg);
            // Each new subflow is queued for triggers and reported in the next heartbeat, as in
            // initConfig, but the thread pool size is not increased.
            Collection<SubFlowTree> subFlowCollection = helper.getNewSubFlowTrees();
            for (SubFlowTree subTree : subFlowCollection) {
                FlowComponent beginFlow=null;
                TransportProperties transportProp=subTree.getTransportProperties();
                _transportPropertiesList.add(transportProp);
                beginFlow=CORBuilder.buildCOR(subTree,_scMap);
                String subFlowName = transportProp.getSubFlowName();
                _serviceMap.put(subFlowName, "");
                // For a subflow name already present the existing chain stays, and the new one is
                // dropped without logging.
                if(!_transportMap.containsKey(subFlowName)){
                    _transportMap.put(subFlowName, beginFlow);
                }
            }
        } catch (ServiceException e) {
            throw new AdapterException(e);
        }
    }
}
