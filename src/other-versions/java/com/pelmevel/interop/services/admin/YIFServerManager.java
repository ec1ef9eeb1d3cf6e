/*
 * Exposes the agent to remote administration as a YantraServer. It registers itself with the
 * remote manager, reports service names, thread counts and states, and applies suspend, resume,
 * thread-count and shutdown commands read from XML. Most service operations delegate to the
 * messaging context, while whole-server suspend and resume also record the server status used in
 * the details report. A failed registration hands this object to AdminScheduler for retry.
 * Shutdown marks the server as shutting down and calls the scheduler's annihilate with the servlet
 * flag set, so the remote shutdown thread ends the process.
 */
package com.pelmevel.interop.services.admin;

import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.ycp.core.YCPSystem;
import com.pelmevel.ycp.statistics.YCPStatisticsScheduler;
import com.pelmevel.ycp.sys.admin.YantraServer;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.rmi.YFCRemoteManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.net.ServerSocket;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;

/**
 * This class manages all the server level activities with in a node. 
 * Control of the server includes command line control through the admin servlets
 * as well as remote connection as well.  
 */
public class YIFServerManager extends YantraServer {

   
    private YFCLogCategory cat =
        YFCLogCategory.instance(YIFServerManager.class);

    private Set adminTasksByDescriptor = new HashSet();

    private AdminScheduler _scheduler;
    private ServerSocket serverSocket;
    private String _serverName;
    private String _serverId;
    private String _serverType;
    private static YIFServerManager _instance;
    /**
     * Set by either shutdown method before shutdown work starts, so getServerDetails reports
     * "Shutdown in progress" from that point on.
     */
    private boolean _isShutdown = false;
    private Timer _timer = new Timer();
	private final ServiceContext messagingContext;
	private final ServiceContext errorContext;

	protected YIFServerManager(
		ServiceContext messagingContext,
		ServiceContext errorContext,
		AdminScheduler scheduler,
		String serverName,
		String serverType) {
		super();
		this.messagingContext = messagingContext;
		this.errorContext = errorContext;
		_scheduler = scheduler;
		_serverName = serverName;
        _serverType = serverType;		
		// Registers this object as the YantraServer instance as soon as it is built, before
		// register is ever called.
		YantraServer.setInstance(this);
	}

    public static YIFServerManager getInstance(
        ServiceContext messagingContext,
        ServiceContext errorContext,
        AdminScheduler scheduler,
        String serverName,
        String serverType) {

	    
        // The null check runs on every call, even when an instance already exists.
        if (messagingContext == null) {
            throw new YFCException("Messaging Context cannot be null here");
        }

        // Only the first call's arguments take effect; later calls return the same instance
        // whatever they pass.
        if (_instance == null) {
            _instance =
                new YIFServerManager(
                    messagingContext,
                    errorContext,
                    scheduler,
                    serverName,
                    serverType);
        }
        return _instance;
    }
  

    public Properties getServerProperties() {
		return super.getServerProperties();
    }

    /**
     * Registers the cache manager, initializes tracing, then registers with the remote manager;
     * any exception schedules a RemoteConnectTask and an empty string is returned instead of the
     * id.
     */
    public String register() {

        String serverID = "";
        try {

            YCPSystem.registerCacheManager();
            
        	YCPSystem.initializeTrace();

        	serverID = handleRegistration();
            
        } catch (Exception e) {
            cat.fatal(
                "Could not connect with the RemoteManager,  will schedule a reconnect task",
                e);
            // The reconnect task calls register again, so retries continue at the scheduler's
            // reconnect interval until one succeeds.
            _scheduler.scheduleReconnectTask(this);
        }

        return serverID;
    }

    private String handleRegistration() {
        try {

            //Register the IntegrationServer with the RemoteManager
            cat.debug("Server registration....");            
            setServerType("IntegrationAgentServer");
            setServerName(_serverName);            
            // The id is the remote manager's name and is stored before registration, so
            // getServerId returns it even if the register call below fails.
            _serverId = YFCRemoteManager.getInstance().getName();
            setServerId(_serverId);
            cat.debug("Registring IntegrationServer with id " + _serverId);
            YFCRemoteManager.getInstance().register("Server", this);

            // Statistics scheduling starts only after registration succeeds; any failure in this
            // block is wrapped in a YFCException and handled by register.
            YCPStatisticsScheduler.getInstance().schedule();
        } catch (Exception ex) {
            YFCException yex = new YFCException(ex);
            throw yex;
        }

        return _serverId;
    }

    /* Returns a list of service names
     * @see com.pelmevel.ycp.sys.admin.YantraServer#getServices()
     */
    public Collection getServices() {
        return messagingContext.getServices();
    }
    /* Returns the thread count for the given service
     * @see com.pelmevel.ycp.sys.admin.YantraServer#getThreadCount(java.lang.String)
     */
    public int getThreadCount(String serviceName) {
        
        return messagingContext.getThreadCount(serviceName);
    }
    /* Resumes the server
     * @see com.pelmevel.ycp.sys.admin.YantraServer#resumeServer()
     */
	public synchronized void resumeServer() {
		messagingContext.resumeServices();
		setStatus(true);
	}
	
	/**
	 * Shuts down the messaging and error contexts, cancels the scheduler
	 * and signals the remote shutdown thread, which will ultimately call an
	 * explicit <code>System.exit()</code> on the agent
	 */
	public synchronized void shutdown() {
		_isShutdown = true;
		cat.info("Trying to Shutdown Server: " + _serverName);
		// With the servlet flag set, annihilate wakes the remote shutdown thread, which calls
		// System.exit after 3000 ms, unless the server was already unregistered.
		_scheduler.annihilate(true);
		_timer.cancel();
		cat.info("Successufully Shutdown Server: " + _serverName);
	}
	/* Shuts down the Server
	 * @see com.pelmevel.ycp.sys.admin.YantraServer#shutdown(boolean)
	 */
	public synchronized void shutdown(boolean async) {		
		if(async){
			// The flag is set before the thread starts, so status reports show the shutdown at
			// once while the caller returns without waiting.
			_isShutdown = true;
			Runnable runner = new Runnable() {
				public void run() {
					shutdown();
				}
			};
			cat.info("Spawning shutdown of server: " + _serverName);
		    // The new thread calls the synchronized shutdown(), so it blocks until this call
		    // releases the lock.
		    Thread shutdownThread = new Thread(runner, "ShutdownThread");									
			shutdownThread.start();
		}else{
			shutdown();
		}
	}
	
	/* Suspends the server
	 * @see com.pelmevel.ycp.sys.admin.YantraServer#suspendServer()
	 */
	public synchronized void suspendServer() {		
		messagingContext.suspendServices();
		setStatus(false);
	}

	/* (non-Javadoc)
	 * @see com.pelmevel.ycp.sys.admin.YantraServer#getServerType()
	 */
	public String getServerType() {		
		return null;
	}
	/* (non-Javadoc)
	 * @see com.pelmevel.ycp.sys.admin.YantraServer#getServerName()
	 */
	public String getServerName() {		
		return null;
	}
   
	/**
	 * This method sets the number of threads assigned to a service.
	 * @param serviceName Service Name.
	 * @param threadCount Number of threads.
	 */
    /* Sets the number of threads for a service
     * @see com.pelmevel.ycp.sys.admin.YantraServer#setThreadCount(java.lang.String, int)
     */
    public synchronized void setThreadCount(String serviceName, int threadCount) {
		messagingContext.setThreadCount(serviceName, threadCount);
    }

    public String getProperty(String key) {
        return null;
    }

    public boolean isServerActive() {
        return false;
    }

    
    /* Resumes the specified service
     * @see com.pelmevel.ycp.sys.admin.YantraServer#resumeService(java.lang.String)
     */
    public synchronized void resumeService(String serviceName) {
        messagingContext.resumeService(serviceName);
    }
    
    /* Checks to see if the specified service is active
     * @see com.pelmevel.ycp.sys.admin.YantraServer#isServiceActive(java.lang.String)
     */
    public boolean isServiceActive(String serviceName) {
        return messagingContext.isServiceActive(serviceName);
    }
    
    /* Suspends the specified service
     * @see com.pelmevel.ycp.sys.admin.YantraServer#suspendService(java.lang.String)
     */
    public synchronized void suspendService(String serviceName) {
        messagingContext.suspendService(serviceName);
    }

    public String[] getPropertyKeys() {
        return null;
    }
    
    public String getServerDetails()
    {
        // Builds on the base class's details document, adding one Service child per service with
        // its name, thread count and state.
        YFCDocument oDoc=YFCDocument.getDocumentFor(super.getServerDetails());
        YFCElement root=oDoc.getDocumentElement();
        Collection services = getServices();
        Iterator it = services.iterator();
        // Server status is recomputed as a side effect: reset to inactive, then set active if any
        // service is active, e.g. A active and B suspended gives root Status Active.
        setStatus(false);
        while(it.hasNext())
        {
            String serviceName = (String)it.next();
            YFCElement serviceElem = root.createChild("Service");
            serviceElem.setAttribute("Name",serviceName);
            serviceElem.setAttribute("NoOfThreads",getThreadCount(serviceName));

            boolean isActive = isServiceActive(serviceName);
            if(isActive){
                serviceElem.setAttribute("Status","Active");
                setStatus(true);
            } else {
                serviceElem.setAttribute("Status","Suspended");                
            }
        }
        // A pending shutdown overrides the computed status in the root Status attribute.
        if(_isShutdown){
            root.setAttribute("Status","Shutdown in progress");
        }
        else {
            if(getStatus()){
                root.setAttribute("Status","Active");
            }
            else {
                root.setAttribute("Status","Suspended");                
            }            
        }
        return oDoc.getString();
    }

    /**
     * The root Action sets the scope: without it each child is a service command, e.g. a Service
     * child with Name S, Action Modify and NoOfThreads 4 sets S to 4 threads; with it the whole
     * server is suspended, resumed or shut down.
     */
    public void modifyServer(String docString){
        if(YFCLogManager.verboseEnabled) cat.verbose("InputDocument is: "+docString);

        YFCElement inElem = YFCDocument.getDocumentFor(docString).getDocumentElement();
        if(YFCCommon.isVoid(inElem.getAttribute("Action")))
        {
            cat.debug("Server Element's Action is NULL");
	        Iterator serviceIt=inElem.getChildren();
            while(serviceIt.hasNext())
            {
                YFCElement serviceElem =(YFCElement)serviceIt.next();
                // Children are applied in order, so an invalid child throws after the earlier ones
                // have already taken effect.
                if(YFCCommon.isVoid(serviceElem.getAttribute("Name"))){
                    throw new YFCException("Name attribute in Service Element cannot be null");
                }

                String serviceName=serviceElem.getAttribute("Name");
                if(YFCCommon.isVoid(serviceElem.getAttribute("Action"))){
                    throw new YFCException("Action attribute in Service Element cannot be null");
                }

                String action=serviceElem.getAttribute("Action");
                if(action.equalsIgnoreCase("Suspend")){
                    suspendService(serviceName);
                }
                else if(action.equalsIgnoreCase("Resume")){
                    resumeService(serviceName);
                }
                else if(action.equalsIgnoreCase("Modify")){
                    // The thread count must be present and not negative; zero passes.
                    if(!serviceElem.hasAttribute("NoOfThreads")){
                        throw new YFCException("NoOfThreads cannot be null");
                    }
                    int numThreads=serviceElem.getIntAttribute("NoOfThreads");
                    if(numThreads<0){
                        throw new YFCException("NoOfThreads should be positive");
                    }
                    messagingContext.setThreadCount(serviceName, numThreads);
                }
                else{
                    throw new YFCException("Invalid Action: "+action+" specified in Service Element");
                }
            }
        }
        else
        {
            // Async defaults to false, which runs a shutdown on the calling thread.
            boolean isAsync=inElem.getBooleanAttribute("Async", false);
            String action=inElem.getAttribute("Action");
            // Actions are matched ignoring case, so SUSPEND and suspend are the same.
            if(action.equalsIgnoreCase("Suspend")){
                suspendServer();
            }
            else if(action.equalsIgnoreCase("Resume")){
                resumeServer();
            }
            else if(action.equalsIgnoreCase("Shutdown")){
                shutdown(isAsync);
            }
            else{
                throw new YFCException("Invalid Action: "+action+" specified in Server Element");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.pelmevel.ycp.sys.admin.YantraServer#getServerId()
     */
    public String getServerId() {
        // Null until handleRegistration has read the name from the remote manager.
        return _serverId;
    }

}
