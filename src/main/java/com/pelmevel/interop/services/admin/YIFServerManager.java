package com.pelmevel.interop.services.admin;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.ycp.core.YCPSystem;
import com.pelmevel.ycp.statistics.YCPStatisticsScheduler;
import com.pelmevel.ycp.sys.admin.YantraServer;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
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
* Overriden YantraServer that is registered with the remote manager, and is instrumented to manage
* messaging and scheduling server. 
*/

public class YIFServerManager extends YantraServer {

	private YFCLogCategory cat = YFCLogCategory.instance(YIFServerManager.class);
	private Set adminTasksByDescriptor = new HashSet();

	//The scheduling server 
	private AdminScheduler _scheduler;
	private ServerSocket serverSocket;
	private String _serverName;
	private String _serverId;
	private String _serverType; 
	private static YIFServerManager _instance;
	private boolean _isShutdown = false;
	private Timer _timer = new Timer();

	private final ServiceContext messagingContext;
	private final ServiceContext errorContext;

	/*
	* Constructor to initialize the attributes.
	*/

	protected YIFServerManager(ServiceContext messagingContext, ServiceContext errorContext, AdminScheduler scheduler, String serverName, String serverType) {
		this.messagingContext = messagingContext;
		this.errorContext = errorContext;
		_scheduler = scheduler;
		_serverName = serverName;
		_serverType = serverType;
		// Every construction replaces the global YantraServer instance, so getInstance is the
		// guard that keeps it to one.
		YantraServer.setInstance(this);
	}

	/*
	 * returns the instance , this is the only method that should be called.
	 */

	public static YIFServerManager getInstance(
		ServiceContext messagingContext,
		ServiceContext errorContext,
		AdminScheduler scheduler,
		String serverName,
		String serverType) {
		// This check runs on every call, even after the instance exists.
		if (messagingContext == null) {
			throw new YFCException("Messaging Context cannot be null here");
		}
		// Only the first call's arguments are used; later calls return the existing instance and
		// ignore theirs.
		if (_instance == null) {
			_instance =
				new YIFServerManager(messagingContext, errorContext, scheduler, serverName, serverType);
		}
		return _instance;
	}

	@Override
	public Properties getServerProperties() {
		return super.getServerProperties();
	}

	/*
	 * Registers the server and schedules statistics collection.
	 */
	
	public String register() {
		// Statistics are scheduled only after registration succeeds; a registration failure throws
		// before scheduling.
		String serverID = registerServer();
		YCPStatisticsScheduler.getInstance().schedule();
		return serverID;
	}

	private String registerServer() {
		String serverID = "";
		try {
			// The cache manager and trace are set up before registering with the remote manager.
			// Any failure here is rethrown with the "Could not connect with the RemoteManager"
			// message.
			YCPSystem.registerCacheManager();
			
			YCPSystem.initializeTrace();
			serverID = handleRegistration();
		} catch (Exception e) {
			throw new YFCException(e,
				G11N.getString("resources/afc", "Could not connect with the RemoteManager"));
		}
		return serverID;
	}

	private String handleRegistration() {
		try {
			cat.debug("Server registration....");

			// The type given to the base class is always "IntegrationAgentServer"; _serverType is
			// not used here.
			super.setServerType("IntegrationAgentServer");
			super.setServerName(_serverName);

			// The server id is the remote manager's name. It stays null until this runs, so
			// getServerId returns null before register.
			_serverId = YFCRemoteManager.getInstance().getName();
			super.setServerId(_serverId);
			cat.debug("Registring IntegrationServer with id " + _serverId);

			// The server is exposed remotely under the name "Server".
			YFCRemoteManager.getInstance().register("Server", this);

		} catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}

		return _serverId;
	}

	/*
	* Get all registered service names
	*/

	public Collection getServices() {
		return messagingContext.getServices();
	}
	
	/*
	* get the thread count for the given service. 
	*/

	public int getThreadCount(String serviceName) {
		return messagingContext.getThreadCount(serviceName);
	}

	/*
	* This method will resume all the messaging services. 
	*/
	
	public synchronized void resumeServer() {
		messagingContext.resumeServices();
		// Services are resumed before the status flag is set, so a status of true follows the
		// resume.
		setStatus(true);
	}

	/*
	* This method will shutdown the server through the scheduler. 
	*/
	
	public synchronized void shutdown() {
		//setting _isShutdown to true in UI it will be seen
		_isShutdown = true;
		cat.info(
			G11N.getString("resources/afc", "Trying to Shutdown Server: {1}", new String[] { _serverName }));
		// The flag is set before annihilate runs, so getServerDetails, which is not synchronized,
		// reports "Shutdown in progress" during it. The other synchronized methods block until
		// annihilate returns.
		_scheduler.annihilate(true);
		_timer.cancel();
		cat.info(
			G11N.getString(
				"resources/afc",
				"Successufully Shutdown Server: {1}",
				new String[] { _serverName }));
	}

	/*
	* If async then call the shutdown() in a separate (runnable) thread without causing 
	* interruptions in the caller thread else do it in the caller thread.
	*/
	
	public synchronized void shutdown(boolean async) {
		// The flag is set before the thread starts, so a status query made right after this
		// returns already sees the shutdown. The spawned thread's shutdown() is synchronized and
		// waits until this method releases the lock.
		if (async) {
			//setting the value to true in case of async, because when the control will reach in UI it will be already
			//shutdown and UI will complain that it cannot contact the server
			_isShutdown = true;
			Runnable runner = new Runnable() {
				public void run() {
					shutdown();
				}
			};
			cat.info(
				G11N.getString(
					"resources/afc",
					"Spawning shutdown of server: {1}",
					new String[] { _serverName }));
			//Start a new thread and execute the shutdown() method
			new Thread(runner, "ShutdownThread").start();
		}
		else {
			shutdown();
		}
	}

	/*
	 * This method will suspend all messaging services.
	 */

	public synchronized void suspendServer() {
		messagingContext.suspendServices();
		setStatus(false);
	}

	public String getServerType() {
		return null;
	}

	/*
	* setThreadCount for the given service.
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

	/*
	 * Resumes the given service.
	 */

	public synchronized void resumeService(String serviceName) {
		messagingContext.resumeService(serviceName);
	}

	/*
	 * Checks  the running status of a service.
	 */

	public boolean isServiceActive(String serviceName) {
		return messagingContext.isServiceActive(serviceName);
	}


	/*
	 * Suspends the given service.
	 */

	public synchronized void suspendService(String serviceName) {
		messagingContext.suspendService(serviceName);
	}

	public String[] getPropertyKeys() {
		return null;
	}

	/*
	* Returns the status , number of receivers , and current running state.
	* The state may be Active , Suspended or Shutdown in Progress.
	*/

	public String getServerDetails() {
		YFCDocument oDoc =
			YFCDocument.getDocumentFor(super.getServerDetails());
		YFCElement root = oDoc.getDocumentElement();
		Collection services = getServices();
		Iterator it = services.iterator();
		//setting status to false , since any service can be active
		setStatus(false);
		while (it.hasNext()) {
			String serviceName = (String) it.next();
			YFCElement serviceElem = root.createChild("Service");
			serviceElem.setAttribute("Name", serviceName);
			serviceElem.setAttribute("NoOfThreads", getThreadCount(serviceName));
			boolean isActive = isServiceActive(serviceName);
			if (isActive) {
				serviceElem.setAttribute("Status", "Active");
				//if even one service is active then it implies the Server is ACTIVE
				setStatus(true);
			}
			else {
				serviceElem.setAttribute("Status", "Suspended");
			}
		}
		// The shutdown flag overrides the service-derived status; nothing shown ever clears it.
		if (_isShutdown) {
			root.setAttribute("Status", "Shutdown in progress");
		}
		else {
			if (getStatus()) {
				root.setAttribute("Status", "Active");
			}
			else {
				root.setAttribute("Status", "Suspended");
			}
		}
		return oDoc.getString();
	}

	/*
	 * Performs server and service specific actions.
	 *  
	 */

	public void modifyServer(String docString) {
		// The verbose check avoids formatting a possibly large document when verbose logging is
		// off.
		if (cat.isVerboseEnabled()) {
			cat.verbose(
				G11N.getString(
					"resources/afc",
					"InputDocument is: {1}",
					new String[] { docString }));
		}
		YFCElement inElem = YFCDocument.getDocumentFor(docString).getDocumentElement();

		// A missing or empty server Action means the children carry per-service actions. When
		// Action is present, the child elements are ignored.
		if (YFCCommon.isVoid(inElem.getAttribute("Action"))) {
			cat.debug("Server Element's Action is NULL");
			//Iterate through each service element
			Iterator serviceIt = inElem.getChildren();
			// Elements are applied in order. An invalid element throws after the earlier ones have
			// already taken effect.
			while (serviceIt.hasNext()) {
				YFCElement serviceElem = (YFCElement) serviceIt.next();
				if (YFCCommon.isVoid(serviceElem.getAttribute("Name"))) {
					throw new YFCException("Name attribute in Service Element cannot be null");
				}
				String serviceName = serviceElem.getAttribute("Name");
				if (YFCCommon.isVoid(serviceElem.getAttribute("Action"))) {
					throw new YFCException("Action attribute in Service Element cannot be null");
				}
				String action = serviceElem.getAttribute("Action");

				// Action names are compared case-insensitively, here and at the server level.
				if (action.equalsIgnoreCase("Suspend")) {
					suspendService(serviceName);
				}
				else if (action.equalsIgnoreCase("Resume")) {
					resumeService(serviceName);
				}
				else if (action.equalsIgnoreCase("Modify")) {
					//Action is modify
					if (!serviceElem.hasAttribute("NoOfThreads")) {
						throw new YFCException("NoOfThreads cannot be null");
					}
					// Zero is accepted; only negative counts are rejected.
					int numThreads = serviceElem.getIntAttribute("NoOfThreads");
					if (numThreads < 0) {
						throw new YFCException("NoOfThreads should be positive");
					}
					messagingContext.setThreadCount(serviceName, numThreads);
				}
				else {
					//Error. throw exception.
					throw new YFCException(
						"Invalid Action: " + action + " specified in Service Element");
				}
			}
		}
		else {
			//Action is not null
			boolean isAsync = inElem.getBooleanAttribute("Async", false);
			String action = inElem.getAttribute("Action");
			if (action.equalsIgnoreCase("Suspend")) {
				suspendServer();
			}
			else if (action.equalsIgnoreCase("Resume")) {
				resumeServer();
			}
			else if (action.equalsIgnoreCase("Shutdown")) {
				// Async defaults to false, so shutdown runs on the caller's thread unless
				// requested.
				shutdown(isAsync);
			}
			else {
				//Error
				throw new YFCException("Invalid Action: " + action + " specified in Server Element");
			}
		}
	}

    public String  getServerId() {
        return _serverId;
    }

}
