/*
 * Builds and caches one JNDI directory context and one started JMS connection per JMS server, then
 * creates JMS consumers and producers for each transport properties entry on top of those cached
 * objects. Each server is looked up by a JMSConfigurationDescriptor.JMSServer built from the
 * factory lookup name, context factory class, provider URL, security flag and security properties
 * of the main or backup side. configure() must run first, because it creates the mediator that
 * registerAccess, initServices, createCallback and the suspend and resume calls dereference. Next
 * comes registerAccess, then initServices, which starts the cached connections and then mediation.
 * reconfigure adds a further descriptor and repeats the setup with the existing mediator, while
 * getContextForService, reconnect and clearConnectionCache read, refresh or drop single cache
 * entries at run time.
 */
package com.pelmevel.interop.services.jms;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.interop.services.AccessRegistrationException;
import com.pelmevel.interop.services.CallbackCreationException;
import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceBrowser;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceConfigurationException;
import com.pelmevel.interop.services.ServiceContextAccess;
import com.pelmevel.interop.services.ServiceContextBase;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.util.JNDIPropertyHelper;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * Service context for JMS based inbound and outbound agents.
 */

class JMSContext extends ServiceContextBase implements YIFJAPILiterals {

  /**
   * Several checks below call assertLog before an explicit test; the assert only logs, and the
   * explicit test that follows is what stops the call.
   */
  private static final YFCLogCategory cat = YFCLogCategory
      .instance(JMSContext.class);

  /**
   * Descriptor passed to the constructor; only configure() uses it, while descriptors added by
   * reconfigure are held in descriptorList.
   */
  private final JMSConfigurationDescriptor cfg;

  /**
   * Set once by registerAccess; initServices refuses to run while it is still null.
   */
  private ServiceContextAccess ac;

  /**
   * Stays null until configure(cfg, true) runs, so that call must come before any method that uses
   * the mediator.
   */
  private JMSContextMediator mediator = null;

  /**
   * Started connection per server. The first stored entry is kept; entries leave only through
   * clearConnectionCache, reconnect or a failed initialization.
   */
  private Map<JMSConfigurationDescriptor.JMSServer, Connection> _qConnectionMap = Collections
      .synchronizedMap(new HashMap<JMSConfigurationDescriptor.JMSServer, Connection>());

  /**
   * Context per server, stored and removed together with the connection entry;
   * getContextForService asserts that a cached connection has a context beside it.
   */
  private Map<JMSConfigurationDescriptor.JMSServer, Context> _ctxMap = Collections
      .synchronizedMap(new HashMap<JMSConfigurationDescriptor.JMSServer, Context>());

  /**
   * Marks servers whose connection is already claimed, by a receiver or an earlier sender.
   * configure reads it to decide whether a sender may share the cached connection when session
   * pooling is disabled.
   */
  private Map<JMSConfigurationDescriptor.JMSServer, Boolean> _isSharedConnectionMap = Collections
      .synchronizedMap(new HashMap<JMSConfigurationDescriptor.JMSServer, Boolean>());

  /**
   * Every descriptor seen, from the constructor and from each reconfigure. It is read under its
   * own lock, as iteration over a synchronized list requires.
   */
  private final List<JMSConfigurationDescriptor> descriptorList = Collections
      .synchronizedList(new ArrayList<JMSConfigurationDescriptor>());

  /**
   * Constructor.
   *
   * @param cfg
   *            resolved JMSConfigurationDescriptor that denotes JMS setup
   *            parameters
   */
  public JMSContext(JMSConfigurationDescriptor cfg) {
    this.cfg = cfg;
    // The initial descriptor is listed too, so increaseThreadCount can find its transports.
    descriptorList.add(cfg);
  }

  /*
   * Inherit JavaDoc from base class
   */
  public void configure() throws ServiceConfigurationException {
    // Passing true makes configure create the mediator and hand it to the base class.
    configure(cfg, true);
  }

  public void registerAccess(ServiceContextAccess access)
      throws AccessRegistrationException {
    cat.assertLog(null == this.ac,
        "A Client is perhaps already registered with this context");

    if (null != this.ac) {
      // A second registration fails even when it passes the same access object.
      throw new AccessRegistrationException("JMSContext8");
    }

    this.ac = access;

    // Requires the mediator created by configure; calling this before configure fails with a
    // NullPointerException.
    mediator.setServiceContextAccess(access);
  }

  public void initServices() throws ServiceException {
    // Checks that registerAccess has already run.
    cat.assertLog(null != ac,
        " A Client is initing services without registering first");

    if (null == ac) {
      throw new ServiceException("JMSContext4");
    }

    try {

      cat.debug("Starting the queue connection");

      // Starts every cached connection. JMS ignores start on a connection that is already started,
      // so connections started during configuration are unaffected.
      for (Connection qc : _qConnectionMap.values()) {
        qc.start();
      }

      // Mediation begins only after all connections started; if one start throws, mediation is
      // never started.
      mediator.startMediation();

    } catch (JMSException e) {
      cat
          .fatal(G11N.getString("resources/afc",
              "Could not start mediation with the Queueing System"));
      // The provider's underlying cause travels as the linked exception, so it is logged
      // separately before wrapping.
      Exception le = e.getLinkedException();
      if (le != null) {
        cat.fatal(
            G11N.getString("resources/afc", "Linked exception\twas: "), le);
      }
      throw new ServiceException(e, "JMSContext5");
    }
  }

  public ServiceCallback createCallback() throws CallbackCreationException {
    // Each call creates a new callback bound only to the mediator; the first argument is always
    // null here.
    return new JMSCallback(null, mediator);
  }

  /**
   * A NamingException is wrapped as a configuration error. An object that is not a
   * ConnectionFactory fails the cast with an unwrapped ClassCastException.
   */
  private ConnectionFactory getConnectionFactoryFromJNDI(Context ctx,
      final String name) throws ServiceConfigurationException {
    ConnectionFactory factory = null;
    try {
      factory = (ConnectionFactory) ctx.lookup(name);

      cat.debug("Retrieved Queue Connection Factory: " + name
          + " from JNDI");

    } catch (NamingException e) {
      throw new ServiceConfigurationException(e, "JMSContext6");
    }

    return factory;
  }

  /**
   * Builds the JNDI environment from one of three credential sources, checked in order. First,
   * JNDI security from the server's properties. Second, queue-based security properties. Third,
   * the system-wide userid and password. Example: security enabled, isJNDISecEnabled "N",
   * isQueueSecEnabled "Y" selects the second source.
   */
  private InitialDirContext getInitialDirContext(String icf, String url,
      boolean enableJmsSecurity, HashMap securityProps)
      throws ServiceConfigurationException {

    InitialDirContext ctx = null;

    // Raw Hashtable because InitialDirContext takes its environment as a Hashtable.
    Hashtable environment = new Hashtable();

    environment.put(Context.INITIAL_CONTEXT_FACTORY, icf);
    environment.put(Context.PROVIDER_URL, url);
    // A referral makes JNDI throw a ReferralException instead of silently following it.
    environment.put(Context.REFERRAL, "throw");

    // Fallback credentials, used only when neither per-server security branch applies and both
    // values are non-void.
    String sUserName = YFSSystem.getProperty("sci.queuebasedsecurity.userid");
    String sPassword = YFSSystem.getProperty("sci.queuebasedsecurity.password");

    // Principal and credentials default to empty strings when absent. All other keys are then
    // copied, including flag keys such as isJNDISecEnabled, except the two JNDI credential keys
    // already set and the two queue-security keys.
    if (enableJmsSecurity && "Y".equals(securityProps.get("isJNDISecEnabled"))) {
      // Copy all security properties for this connection into Environment
      // This currently assumes that the username and password are set against
      // keys "java.naming.security.principal" and "java.naming.security.credentials"

      environment.put("java.naming.security.principal",
          securityProps.get("java.naming.security.principal") == null ? ""
              : securityProps.get("java.naming.security.principal"));
      environment.put("java.naming.security.credentials",
          securityProps.get("java.naming.security.credentials") == null ? ""
              : securityProps.get("java.naming.security.credentials"));

      Iterator<String> iter = securityProps.keySet().iterator();
      while (iter.hasNext()) {
        String nextKey = iter.next();
        if (!"java.naming.security.principal".equals(nextKey)
            && !"java.naming.security.credentials".equals(nextKey)
            && !"sci.queuebasedsecurity.userid".equals(nextKey)
            && !"sci.queuebasedsecurity.password".equals(nextKey)) {
          environment.put(nextKey, securityProps.get(nextKey));
        }
      }
    } else if (enableJmsSecurity
        && "Y".equals(securityProps.get("isQueueSecEnabled"))) {
      // Use the queue based security user id and password as JNDI credentials
      environment
          .put("java.naming.security.principal",
              securityProps.get("sci.queuebasedsecurity.userid") == null ? ""
                  : securityProps.get("sci.queuebasedsecurity.userid"));
      // This branch sets only principal and credentials from the queue-security keys; no other
      // security key is copied.
      environment.put("java.naming.security.credentials", securityProps
          .get("sci.queuebasedsecurity.password") == null ? ""
          : securityProps.get("sci.queuebasedsecurity.password"));
    } else if (!YFCCommon.isVoid(sUserName) && !YFCCommon.isVoid(sPassword)) {
      // Reached when security is disabled or neither flag is "Y".
      environment.put("java.naming.security.principal", sUserName);
      environment.put("java.naming.security.credentials", sPassword);
    }

    // The helper receives the URL and the filled environment; its return value is not used.
    JNDIPropertyHelper.getJNDIEnvironment(url, environment);

    try {
      // Boolean.getBoolean is true only when the JVM system property equals "true", ignoring case.
      // In that case the environment built above is ignored and the default initial context is
      // used.
      if (Boolean.getBoolean("USE_APPSERVER_CONTEXT")) {
        cat.info("Using appservers context.");
        ctx = new InitialDirContext();
      } else {
        ctx = new InitialDirContext(environment);
      }
    } catch (NamingException e) {
      throw new ServiceConfigurationException(e, "JMSContext7");
    }

    return ctx;
  }

  public void resumeService(final ServiceDescriptor sd)
      throws ServiceException {
    // The assert only logs, so a null descriptor still reaches the mediator.
    cat.assertLog(null != sd, "Service descriptor cannot be null here");

    cat.debug("Delegating resume service event to the mediator");

    mediator.resumeService(sd);
  }

  public void suspendService(final ServiceDescriptor sd)
      throws ServiceException {
    cat.assertLog(null != sd, "Service descriptor cannot be null here");

    cat
        .debug("Delegating the suspend service event to the mediator");

    mediator.suspendService(sd);
  }

  public void increaseThreadCount(String serviceId, int numThreads) {
    cat.info(G11N.getString("resources/afc",
        "Increasing the number of Threads for RuntimeID {1} by {2}",
        new String[] { serviceId, Integer.toString(numThreads) }));

    // Transports of every descriptor, including those added by reconfigure.
    Collection<JMSTransportProperties> c = getCompleteTransportProperties();
    // Figure out the factory and other details.
    JMSTransportProperties transportProp = null;
    Iterator it = c.iterator();
    // Stops at the first receiver whose subflow name matches ignoring case. If none matches,
    // transportProp holds the last element visited; with an empty collection it stays null.
    while (it.hasNext()) {
      transportProp = (JMSTransportProperties) it.next();
      if (transportProp.getSubFlowName().equalsIgnoreCase(serviceId)
          && transportProp.getIsReceiver()) {
        break;
      }
    }
    // Uses whichever side the service currently runs on, so new consumers share that side's cached
    // connection.
    boolean isBackup = transportProp.isBackupInUse();
    JMSConfigurationDescriptor.JMSServer s = new JMSConfigurationDescriptor.JMSServer(
        transportProp.getQcfLookup(isBackup),
        transportProp.getIcfName(isBackup),
        transportProp.getProviderURL(isBackup),
        transportProp.getIsJmsSecurityEnabled(),
        transportProp.getJmsSecurityProperties());

    // Unlike the consumers built in configure and createServices, each one here is initialized and
    // started immediately.
    for (int i = 0; i < numThreads; i++) {
      // The map lookups yield null when the server is not cached, for example after a deferred or
      // failed initialization, and the nulls are passed on unchanged.
      JMSConsumer consumer = new JMSConsumer(_ctxMap.get(s),
          _qConnectionMap.get(s), transportProp, mediator);
      consumer.initialize();
      consumer.startService();
    }

  }

  public ServiceBrowser createBrowser(TransportProperties tp) {
    // The assert only logs; a different properties type then fails at the cast.
    cat.assertLog(tp instanceof JMSTransportProperties,
        "Wrong transportproperties type passed here");
    JMSTransportProperties jtp = (JMSTransportProperties) tp;

    // Browsers always use the main server, never the backup.
    JMSConfigurationDescriptor.JMSServer s = new JMSConfigurationDescriptor.JMSServer(
        jtp.getMainQcfLookup(), jtp.getMainIcfName(),
        jtp.getMainProviderURL(), jtp.getIsJmsSecurityEnabled(),
        jtp.getJmsSecurityProperties());

    JMSBrowser b = new JMSBrowser(_ctxMap.get(s), _qConnectionMap.get(s), jtp);

    b.initialize();

    return b;
  }

  /**
   * Clears the cached connection and context for the server of the given
   * transport properties so that a reconnect happens.
   */
  public void clearConnectionCache(JMSTransportProperties tspProps,
      boolean isBackup) {
    // Drops the cache entries for this server without closing them; the next getContextForService
    // call builds fresh ones.
    JMSConfigurationDescriptor.JMSServer server = new JMSConfigurationDescriptor.JMSServer(
        tspProps.getQcfLookup(isBackup), tspProps.getIcfName(isBackup),
        tspProps.getProviderURL(isBackup), tspProps
            .getIsJmsSecurityEnabled(), tspProps.getJmsSecurityProperties());
    _qConnectionMap.remove(server);
    _ctxMap.remove(server);
  }

  /**
   * Gets a context and connection for a transport properties object. If no
   * connection is in the cache, a new connection is returned back. This method
   * guarantees a non null connection with a valid context and a connection.
   * Will throw an exception otherwise.
   *
   * @param tspProps
   * @param isBackup
   *            is the backup intended?
   * @return
   * @throws JMSException
   */
  public Object[] getContextForService(JMSTransportProperties tspProps,
      boolean isBackup) throws JMSException {
    return getContextForService(tspProps, isBackup, true);
  }

  /**
   * Gets a context and connection for a transport properties object. If no
   * connection is in the cache, a new connection is returned back. This method
   * guarantees a non null connection with a valid context and a connection.
   * Will throw an exception otherwise.
   *
   * @param tspProps
   * @param isBackup
   *            is the backup intended?
   * @param cacheConnection
   *            should the connection be cached.
   * @return
   * @throws JMSException
   */
  public Object[] getContextForService(JMSTransportProperties tspProps,
      boolean isBackup, boolean cacheConnection) throws JMSException {

    // Asking for the backup side when none is configured is a caller error, not a connection
    // failure.
    if (isBackup && !tspProps.isBackupAvailable()) {
      throw new IllegalArgumentException(
          "Requested backup config, but not available");
    }

    String runType = isBackup ? "backup" : "main";

    Connection localConnection = null;
    Context localContext = null;

    JMSConfigurationDescriptor.JMSServer newServer = new JMSConfigurationDescriptor.JMSServer(
        tspProps.getQcfLookup(isBackup), tspProps.getIcfName(isBackup),
        tspProps.getProviderURL(isBackup), tspProps
            .getIsJmsSecurityEnabled(), tspProps.getJmsSecurityProperties());

    // A cache hit returns at once; the cached connection is neither checked nor restarted.
    if (cacheConnection) {
      localConnection = _qConnectionMap.get(newServer);
      if (localConnection != null) {
        localContext = _ctxMap.get(newServer);
        cat.assertLog(localContext != null,
            "Local context for jms server cannot be null");
        // Callers read the context at index 0 and the connection at index 1.
        return new Object[] { localContext, localConnection };
      }
    }
    // On a cache miss the context is always rebuilt, even if a context for this server is still
    // cached.
    localContext = getInitialDirContext(newServer.getIcfName(), newServer
        .getProviderURL(), newServer.getIsJmsSecurityEnabled(), newServer
        .getJmsSecurityProperties());

    cat
        .debug("Got " + runType + " initial Directory Context for agent: "
            + tspProps.getFlowName());
    cat.debug(runType + " QCFLookUp is: " + newServer.getQcfLookup());

    ConnectionFactory qcFactory = getConnectionFactoryFromJNDI(localContext,
        newServer.getQcfLookup());

    cat.assertLog(null != qcFactory, "NULL " + runType
        + " Connection factory returned from JNDI lookup!!");

    localConnection = JMSResourceProxy.createConnection(newServer
        .getQcfLookup(), qcFactory, tspProps.getJmsSecurityProperties());

    cat.assertLog(null != localConnection, runType
        + " ConnectionFactory gave a null queue connection");

    // Started before it is cached or returned, so callers receive a live connection.
    localConnection.start();

    // If another caller stored an entry first, that entry stays cached and this caller keeps its
    // own uncached connection.
    if (cacheConnection) {
      if (!_qConnectionMap.containsKey(newServer)) {
        _qConnectionMap.put(newServer, localConnection);
      }

      if (!_ctxMap.containsKey(newServer)) {
        _ctxMap.put(newServer, localContext);
      }
    }
    return new Object[] { localContext, localConnection };

  }

  /**
   * Evicts the server's entries without closing them, then builds and caches a new context and
   * connection through the caching path.
   */
  public Object[] reconnect(JMSTransportProperties tspProps, boolean isBackup)
      throws JMSException {

    JMSConfigurationDescriptor.JMSServer newServer = new JMSConfigurationDescriptor.JMSServer(
        tspProps.getQcfLookup(isBackup), tspProps.getIcfName(isBackup),
        tspProps.getProviderURL(isBackup), tspProps
            .getIsJmsSecurityEnabled(), tspProps.getJmsSecurityProperties());

    _qConnectionMap.remove(newServer);
    _ctxMap.remove(newServer);

    return getContextForService(tspProps, isBackup);
  }

  public void configureService(JMSTransportProperties tspProps,
      boolean isBackup) {
    // Same backup availability guard as getContextForService.
    if (isBackup && !tspProps.isBackupAvailable()) {
      throw new IllegalArgumentException(
          "Requested backup config, but not available");
    }

    // Records the chosen side before connecting, so later lookups through isBackupInUse use it
    // even if connecting fails.
    tspProps.setIsBackupInUse(isBackup);

    String runType = isBackup ? "backup" : "main";

    Connection qConnection = null;
    Context ctx = null;

    JMSConfigurationDescriptor.JMSServer newServer = new JMSConfigurationDescriptor.JMSServer(
        tspProps.getQcfLookup(isBackup), tspProps.getIcfName(isBackup),
        tspProps.getProviderURL(isBackup), tspProps
            .getIsJmsSecurityEnabled(), tspProps.getJmsSecurityProperties());

    qConnection = _qConnectionMap.get(newServer);
    ctx = _ctxMap.get(newServer);

    // If connection already exists, start services
    if (qConnection != null) {
      // Reuses the cached connection and context; no new JNDI lookup is made.
      createServices(qConnection, ctx, tspProps, isBackup);
      // This will already be configured.
      return;
    }

    // A failure here or in the factory lookup throws before the try block below.
    ctx = getInitialDirContext(newServer.getIcfName(), newServer
        .getProviderURL(), newServer.getIsJmsSecurityEnabled(), newServer
        .getJmsSecurityProperties());

    cat
        .debug("Got " + runType + " initial Directory Context for agent: "
            + tspProps.getFlowName());
    cat.debug(runType + " QCFLookUp is: " + newServer.getQcfLookup());

    ConnectionFactory qcFactory = getConnectionFactoryFromJNDI(ctx,
        newServer.getQcfLookup());

    cat.assertLog(null != qcFactory, "NULL " + runType
        + " Connection factory returned from JNDI lookup!!");

    try {
      qConnection = JMSResourceProxy.createConnection(newServer
          .getQcfLookup(), qcFactory, tspProps.getJmsSecurityProperties());

      cat.assertLog(null != qConnection, runType
          + " ConnectionFactory gave a null queue connection");

      qConnection.start();

      if (!_qConnectionMap.containsKey(newServer)) {
        _qConnectionMap.put(newServer, qConnection);
      }
      if (!_ctxMap.containsKey(newServer)) {
        _ctxMap.put(newServer, ctx);
      }
    } catch (JMSException e) {
      // Closes the newly created connection and context so a failed attempt does not stay open.
      closeQuietly(qConnection, ctx);
      cat.fatal(G11N.getString("resources/afc",
          "Exception while configuring JMSContext"));
      Exception le = e.getLinkedException();
      if (le != null) {
        cat.fatal(
            G11N.getString("resources/afc", "Linked exception\twas: "), le);
      }
      // This method declares no throws clause, so ServiceConfigurationException must be unchecked.
      throw new ServiceConfigurationException(e, "JMSContext1");
    }

    createServices(qConnection, ctx, tspProps, isBackup);
  }

  /**
   * Creates the configured number of consumers, using the compressed variant when the transport is
   * compressable, plus one producer when the transport serves the agent API. The created objects
   * are not kept in this class.
   */
  private void createServices(Connection qConnection, Context context,
      JMSTransportProperties tspProps, boolean isBackup) {
    cat.debug("createService for agent: " + tspProps.getFlowName()
        + " with " + tspProps.getNumThreads() + " threads.");

    for (int i = 0; i < tspProps.getNumThreads(); i++) {
      if (tspProps.getCompressable()) {
        ZipJMSConsumer c = new ZipJMSConsumer(context, qConnection,
            tspProps, mediator);
        // Tells each consumer which side it runs on.
        c.isRunningOnBackup(isBackup);

      } else {
        JMSConsumer c = new JMSConsumer(context, qConnection, tspProps,
            mediator);
        c.isRunningOnBackup(isBackup);
      }
    }
    // Create a producer for Agent_Api

    if (tspProps.getIsAgentApi()) {
      new JMSProducer(context, qConnection, tspProps, mediator);
    }
  }

  /* (non-Javadoc)
   * @see com.pelmevel.interop.services.ServiceContextBase#isIdle(long)
   */
  public boolean isIdle(long monitorWaitTime) {
    // The mediator decides idleness from the wait time given.
    return mediator.validateAndShutdown(monitorWaitTime);
  }

  /**
   * Gets a new connection for an existing transport properties. This method is
   * called by the consumer to reconnect when needed. Note, this does not cache
   * the connection.
   *
   * @param tspProps
   * @param isBackup
   * @return
   * @throws JMSException
   *             on JMS connection error
   */
  public Object[] reconnectForConsumerRetry(
      JMSTransportProperties tspProps, boolean isBackup) throws JMSException {
    // Uses the non-caching path, so each retry opens its own context and connection and leaves the
    // shared cache untouched.
    return getContextForService(tspProps, isBackup, false);
  }

  /**
   * Connects to all servers, creates the mediator only when initialize is true, and then builds
   * services in two passes over the transports.
   */
  private void configure(JMSConfigurationDescriptor cfg, boolean initialize) {

    cat.debug("Configuring JMS Context");

    // Controls whether senders may share a connection that a receiver or an earlier sender already
    // uses.
    boolean isSessionPoolDisabled = Utils.isTrue(YFCConfigurator
        .getInstance().getProperty("yfs.jms.session.disable.pooling"));

    // Collects servers that were deferred or failed to connect; for them, missing cache entries
    // are tolerated instead of raising an error.
    Set<JMSConfigurationDescriptor.JMSServer> invalidSet = new HashSet<JMSConfigurationDescriptor.JMSServer>();

    // Initialize all Contexts or Connections now
    initializeCtxAndConn(cfg.getPropsByServer(), invalidSet);

    if (initialize) {
      // Only the first configuration creates a mediator; reconfigure builds its services against
      // the existing one.
      mediator = new JMSContextMediator(JMSContext.this);
    }

    Collection<JMSTransportProperties> tspPropertiesCollection = cfg
        .getTransportProperties();

    // First pass marks every server used by a receiver as claimed before any sender is examined.
    for (JMSTransportProperties tspProps : tspPropertiesCollection) {
      if (tspProps.getIsReceiver()) {
        // Populate the Shared Connection map for subsequent usage

        boolean isBackup = tspProps.isBackupInUse();
        JMSConfigurationDescriptor.JMSServer s = new JMSConfigurationDescriptor.JMSServer(
            tspProps.getQcfLookup(isBackup),
            tspProps.getIcfName(isBackup),
            tspProps.getProviderURL(isBackup),
            tspProps.getIsJmsSecurityEnabled(),
            tspProps.getJmsSecurityProperties());

        _isSharedConnectionMap.put(s, true);
      }
    }
    try {
      // Second pass builds the services. With pooling disabled, a sender gets the cached
      // connection only if no receiver and no earlier sender used that server; otherwise it gets
      // null. Example: receiver R and sender S on server A, sender T alone on server B: S gets
      // null, T gets B's connection.
      for (JMSTransportProperties tspProps : tspPropertiesCollection) {
        boolean isBackup = tspProps.isBackupInUse();
        JMSConfigurationDescriptor.JMSServer s = new JMSConfigurationDescriptor.JMSServer(
            tspProps.getQcfLookup(isBackup),
            tspProps.getIcfName(isBackup),
            tspProps.getProviderURL(isBackup),
            tspProps.getIsJmsSecurityEnabled(),
            tspProps.getJmsSecurityProperties());

        Connection qConnection = _qConnectionMap.get(s);

        Boolean shared = _isSharedConnectionMap.get(s);

        Connection unsharedConnection = null;
        if (isSessionPoolDisabled) {
          unsharedConnection = ((shared == null) ? qConnection : null);
        } else {
          unsharedConnection = qConnection;
        }

        // Claims the server, so later senders on it get null when pooling is disabled.
        _isSharedConnectionMap.put(s, true);

        // Throws only for servers that should have connected; deferred or failed servers pass null
        // connections and contexts to their services.
        if (qConnection == null && !invalidSet.contains(s)) {
          throw new ServiceConfigurationException(
              "QConnection could not be found for"
                  + tspProps.getQcfLookup(isBackup) + " "
                  + tspProps.getIcfName(isBackup) + " "
                  + tspProps.getProviderURL(isBackup));
        }

        Context ctx = _ctxMap.get(s);
        if (ctx == null && !invalidSet.contains(s)) {
          throw new ServiceConfigurationException("Context could not be found for"
              + tspProps.getQcfLookup(isBackup) + " "
              + tspProps.getIcfName(isBackup) + " "
              + tspProps.getProviderURL(isBackup));
        }

        // Create the JMS Services
        if (tspProps.getIsReceiver()) {
          // Receivers get one consumer per configured thread, plus a producer for the agent API
          // and another for synchronous use; both producers are created when both flags are set.
          for (int i = 0; i < tspProps.getNumThreads(); i++) {
            if (tspProps.getCompressable()) {
              new ZipJMSConsumer(ctx, qConnection, tspProps, mediator);
            } else {
              new JMSConsumer(ctx, qConnection, tspProps, mediator);
            }
          }

          // Create a producer for Agent_Api

          if (tspProps.getIsAgentApi()) {
            new JMSProducer(ctx, unsharedConnection, tspProps, mediator);
          }
          if (tspProps.getSynchronous()) {
            new JMSProducer(ctx, unsharedConnection, tspProps, mediator);
          }
        } else if (tspProps.getIsReqResp()) {
          // Non-receivers get a request-response producer or a plain producer, both on the
          // possibly null unshared connection.
          new JMSReqRespProducer(ctx, unsharedConnection, tspProps, mediator);
        } else {
          new JMSProducer(ctx, unsharedConnection, tspProps, mediator);
        }
      }
    } catch (MessagingException e) {
      // Messaging and service errors raised while building services are rethrown as configuration
      // errors with different keys.
      throw new ServiceConfigurationException(e, "JMSContext2");
    } catch (ServiceException e) {
      throw new ServiceConfigurationException(e, "JMSContext3");
    }

    if (initialize) {
      // The base class gets the mediator only after every service for the first descriptor exists.
      super.setContextMediator(mediator);
    }
  }

  private void initializeCtxAndConn(
      Collection<JMSConfigurationDescriptor.JMSServer> svrCfgs,
      Set<JMSConfigurationDescriptor.JMSServer> invalidSet) {

    // Keeps one failing server from stopping the rest; each failure is logged and the server
    // marked invalid.
    for (JMSConfigurationDescriptor.JMSServer s : svrCfgs) {
      // Deferred servers get no connection now and are only marked invalid.
      if (s.getDeferConnectionInitialization()) {
        invalidSet.add(s);
        continue;
      }
      Context ctx = null;
      try {
        ctx = getInitialDirContext(s.getIcfName(), s.getProviderURL(),
            s.getIsJmsSecurityEnabled(), s.getJmsSecurityProperties());
        if (cat.isDebugEnabled()) {
          cat.debug("Got initial Directory Context");
          cat.debug("QCFLookUp is: " + s.getQcfLookup());
        }

        ConnectionFactory qcFactory = getConnectionFactoryFromJNDI(ctx, s
            .getQcfLookup());

        cat.assertLog(null != qcFactory, "NULL Connection factory returned "
            + "from JNDI lookup!!");
        if (cat.isDebugEnabled()) {
          cat.debug("isQueueSecEnabled: "
              + s.getJmsSecurityProperties().get("isQueueSecEnabled"));
        }
        Connection qConnection = JMSResourceProxy.createConnection(s
            .getQcfLookup(), qcFactory, s
            .getJmsSecurityProperties());

        // The assert only logs; a null connection would be cached as is.
        cat.assertLog(null != qConnection, "ConnectionFactory gave a null "
            + "queue connection");

        // The first stored entry wins. On reconfigure, an existing connection and context stay
        // cached and the newly created ones are closed.
        if (!_qConnectionMap.containsKey(s)) {
          _qConnectionMap.put(s, qConnection);
        } else {
          closeQuietly(qConnection, null);
        }
        if (!_ctxMap.containsKey(s)) {
          _ctxMap.put(s, ctx);
        } else {
          closeQuietly(null, ctx);
        }
      } catch (Exception e) {
        cat.warn(G11N.getString("resources/afc",
            "Exception while configuring JMSContext. Deferring connection attempt."));
        cat.warn(G11N.getString("resources/afc", "Exception: {1}",
            new Object[] { e }));

        if (e instanceof JMSException) {
          Exception le = ((JMSException) e).getLinkedException();
          if (le != null) {
            cat.warn("Linked exception was: ", le);
          }
        }
        // Also removes entries that an earlier configuration cached for this server, without
        // closing them.
        invalidSet.add(s);
        _qConnectionMap.remove(s);
        _ctxMap.remove(s);
      }
    }
  }

  /**
   * Either argument may be null. Close failures are logged at debug level and never propagated.
   */
  private void closeQuietly(Connection conn, Context ctx) {
    if (conn != null) {
      try {
        conn.close();
      } catch (JMSException e) {
        cat.debug("Could not close connection: " + e);
      }
    }
    if (ctx != null) {
      try {
        ctx.close();
      } catch (NamingException e) {
        cat.debug("Could not close context: " + e);
      }
    }
  }

  /**
   * Copies under the list lock so callers can iterate the result without holding it.
   */
  private Collection<JMSTransportProperties> getCompleteTransportProperties() {
    Collection<JMSTransportProperties> all = new ArrayList<JMSTransportProperties>();
    synchronized (descriptorList) {
      for (JMSConfigurationDescriptor desc : descriptorList) {
        Collection<JMSTransportProperties> props = desc
            .getTransportProperties();
        all.addAll(props);
      }
    }

    return all;
  }

  public boolean supportsRefresh() {
    // True, so the framework may call reconfigure with new descriptors.
    return true;
  }

  public void reconfigure(ConfigurationDescriptor cfg) {
    // Any descriptor that is not a JMSConfigurationDescriptor fails this cast.
    JMSConfigurationDescriptor desc = (JMSConfigurationDescriptor) cfg;
    // Added before configuring, so the descriptor stays listed even if configure throws.
    descriptorList.add(desc);
    configure(desc, false);
  }
}
