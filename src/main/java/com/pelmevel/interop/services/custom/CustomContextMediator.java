/*
 * Routes each message a CustomConsumer pulls to the registered client through the inherited
 * context access ac. Each message is paired with a new CustomCallback bound to that consumer, so
 * the client's acknowledgement reaches the consumer's worker. A ClientException from the client is
 * logged and rolled back through the consumer. Services other than CustomConsumer are rejected,
 * and dispatchMessage never returns a message.
 */
package com.pelmevel.interop.services.custom;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.ClientException;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceContextMediatorBase;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Affords onMessage callbacks for messages received by custom consumers.
 */
public class CustomContextMediator extends ServiceContextMediatorBase {
  private static YFCLogCategory cat = YFCLogCategory.instance(CustomContextMediator.class);
  private CustomContext customContext;

  public CustomContextMediator(CustomContext customContext)
  {
    this.customContext = customContext;
  }

  @Override
  public void processMessage(Service s, ServiceMessage m) throws ServiceException
  {
    if (s instanceof CustomConsumer) {
      CustomConsumer consumer = (CustomConsumer) s;
      CustomTransportProperties props = consumer.getTransportProperties();

      try {
        // The subflow name identifies the service to the client and matches what
        // CustomConsumer.getServiceId returns.
        ac.onMessage(
            props.getSubFlowName(),
            new CustomCallback(consumer, this),
            m);
      } catch (ClientException e) {
        /*
         * Exception as a result of client code - log and roll the message back.
         */
        cat.fatal(
            G11N.getString("resources/afc", "Framework client has thrown an exception !!"), e);
        // Only ClientException is caught here; any other exception from onMessage leaves this
        // method.
        consumer.acknowledgeFailure();
      }
    } else {
      // Only a CustomConsumer supplies the transport properties and acknowledgement methods used
      // above.
      cat.error(G11N.getString("resources/afc", " A non-consumer shouldnt be calling the mediator"));
      throw new ServiceException("CustomContextMediator");
    }
  }

  /**
   * Not implemented for custom transports. Throws an
   * {@link UnsupportedOperationException} if invoked.
   */
  @Override
  public CustomServiceMessage dispatchMessage(final ServiceMessage message, YFSEnvironment env)
      throws ServiceException
  {
    // A non-custom message fails with MessagingException, and a custom one reaches the
    // UnsupportedOperationException below, so no path returns a value.
    if (!(message instanceof CustomServiceMessage)) {
      cat.fatal(
          G11N.getString("resources/afc", "Unexpected message type while dispatching message"));
      throw new MessagingException("CustomContextMediator");
    }

    throw new UnsupportedOperationException("Custom Producers are not supported at this time.");
  }
}
