package com.pelmevel.interop.services.custom;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.AccessRegistrationException;
import com.pelmevel.interop.services.CallbackCreationException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceConfigurationException;
import com.pelmevel.interop.services.ServiceContextAccess;
import com.pelmevel.interop.services.ServiceContextBase;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Context of the custom transport instance. This defines the entry point into
 * the factory for the Interop layer - which is responsible for instantiating it
 * with the configuration and calling the lifecycle methods for the Context.
 */
public class CustomContext extends ServiceContextBase {

  private final static YFCLogCategory cat = YFCLogCategory.instance(CustomContext.class);
  private final CustomConfigurationDescriptor cfg;
  private CustomContextMediator mediator = null;
  private ServiceContextAccess ac;

  /**
   * Instantiates a Custom Context via the configuration provided.
   * 
   * @param cfg
   *          the configuration including information for all consumers and
   *          producers.
   */
  public CustomContext(CustomConfigurationDescriptor cfg)
  {
    this.cfg = cfg;
  }

  /**
   * Initializes the context by instantiating consumers based on the provided
   * configuration and instantiates and sets the mediator.
   */
  @Override
  public void configure() throws ServiceConfigurationException
  {
    cat.debug(
        G11N.getString("resources/afc", "Configuring Custom Context"));
    // Must run before registerAccess, initServices and the other delegating methods, which all use
    // the mediator.
    mediator = new CustomContextMediator(this);
    super.setContextMediator(mediator);

    /* Create Custom consumers */
    for (CustomTransportProperties tps : cfg.getTransportProperties()) {
      if (tps.isReceiver()) {
        // One consumer per configured thread. They are only constructed and registered here, not
        // started.
        for (int i = 0; i < tps.getNumThreads(); i++) {
          // The instance is discarded; the mediator keeps the reference via registerService.
          new CustomConsumer(tps, mediator);
          // Consumers are added to the mediator through the constructor
        }
      }
    }
  }

  /**
   * Registers access for this context class and registers access with the
   * mediator.
   */
  @Override
  public void registerAccess(ServiceContextAccess ac) throws AccessRegistrationException
  {
    cat.assertLog(null == this.ac, "A Client is perhaps already registered with this context");

    // Only one access may be registered per context; a second call is rejected.
    if (null != this.ac)
      throw new AccessRegistrationException("CustomContext");
    this.ac = ac;
    // The mediator passes each received message to this access in processMessage.
    mediator.setServiceContextAccess(ac);
  }

  /**
   * Start mediation for this context.
   */
  @Override
  public void initServices() throws ServiceException
  {
    cat.assertLog(null != ac, " A Client is initing services without registering first");
    if (null == ac)
      throw new ServiceException("CustomContext");

    mediator.startMediation();
  }

  /**
   * Creates a callback for this context.
   */
  @Override
  public ServiceCallback createCallback() throws CallbackCreationException
  {
    // No consumer is bound, so this callback cannot acknowledge messages or return a descriptor.
    return new CustomCallback(null, mediator);
  }

  @Override
  public void suspendService(ServiceDescriptor sd) throws ServiceException
  {
    cat.assertLog(null != sd, "Service descriptor cannot be null here");
    cat.debug(
        G11N.getString("resources/afc", "Delegating the suspend service event to the mediator"));
    mediator.suspendService(sd);
  }

  @Override
  public void resumeService(ServiceDescriptor sd) throws ServiceException
  {
    cat.assertLog(null != sd, "Service descriptor cannot be null here");
    cat.debug(
        G11N.getString("resources/afc", "Delegating resume service event to the mediator"));
    mediator.resumeService(sd);
  }

  @Override
  public boolean isIdle(long monitorWaitTime)
  {
    return mediator.validateAndShutdown(monitorWaitTime);
  }

  @Override
  public void increaseThreadCount(String serviceId, int numThreads) {
    cat.info(
        G11N.getString("resources/afc", "Increasing the number of Threads for RuntimeID {1} by {2}",
            new String[] { serviceId, Integer.toString(numThreads) }));

    // The service id is matched case-insensitively against the sub-flow name. Only the first
    // matching receiver gets the new threads, and numThreads <= 0 adds none.
    for (CustomTransportProperties tps : cfg.getTransportProperties())
      if (tps.getSubFlowName().equalsIgnoreCase(serviceId) && tps.isReceiver()) {
        for (int i = 0; i < numThreads; i++) {
          CustomConsumer consumer = new CustomConsumer(tps, mediator);
          // The constructor already initialized the worker; this call runs worker.initialize again
          // with the same properties.
          consumer.initialize();
          // Unlike configure(), these consumers start at once.
          consumer.startService();
          // Consumers are added to the mediator through the constructor
        }
        break;
      }
  }
}
