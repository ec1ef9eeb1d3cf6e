/*
 * Adapts a CustomConsumer and its CustomContextMediator to the framework's callback interface.
 * Acknowledgements and descriptor requests go to the consumer, while outgoing messages are built
 * here and passed to the mediator's dispatchMessage. The mediator creates one instance per
 * received message, bound to the consumer that pulled it. CustomContext.createCallback passes a
 * null consumer, which leaves only the sending methods with a target.
 */
package com.pelmevel.interop.services.custom;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Communication medium for one or more {@link CustomConsumer}s created in a
 * configuration.
 */
public class CustomCallback implements ServiceCallback {

  private static YFCLogCategory cat = YFCLogCategory.instance(CustomCallback.class);
  /**
   * Owner of the message being handled; acknowledgeMessage and getServiceDescriptor dereference
   * it, which is why both assert it is set.
   */
  private CustomConsumer consumer;
  private CustomContextMediator mediator;

  public CustomCallback(CustomConsumer consumer,
      CustomContextMediator mediator) {
    this.consumer = consumer;
    this.mediator = mediator;
  }

  @Override
  public CustomServiceMessage createMessage() throws MessagingException
  {
    return new CustomServiceMessage();
  }

  @Override
  public CustomServiceMessage sendMessage(final ServiceMessage m, YFSEnvironment env) throws MessagingException {
    try {
      // A ServiceException is logged and rewrapped, so callers only see the interface's
      // MessagingException.
      return mediator.dispatchMessage(m, env);
    } catch (ServiceException e) {
      cat.fatal(
          G11N.getString("resources/afc", "Service Exception while dispatching message to mediator"), e);
      throw new MessagingException(e);
    }
  }

  @Override
  public void sendMessage(final TransportProperties prop, Document doc, YFSEnvironment env) throws MessagingException {
    // Status is fixed at "00" and serviceId is the properties' toString(). The DOM is serialized
    // to an XML string, so only xmlData carries the payload and xmlDoc stays null.
    CustomServiceMessage msg = createMessage();
    msg.setStatus("00");
    msg.setServiceId(prop.toString());
    msg.setFlowName(prop.getFlowName());
    msg.setSubFlowName(prop.getSubFlowName());
    msg.setXMLData(YFCDocument.getDocumentFor(doc).getString());
    // The returned message is discarded because this overload is void.
    sendMessage(msg, env);
  }

  @Override
  public void acknowledgeMessage(int status) throws MessagingException
  {
    cat.assertLog(null != consumer,
        "Consumer cannot be null while acknowledging message receipt");

    // 0 = success, 1 = failure (rollback), 2 = disable the service
    switch (status) {
    case ACKNOWLEDGE_SUCCESS:
      consumer.acknowledgeSuccess();
      break;
    case ACKNOWLEDGE_ERROR:
      cat.fatal(
          G11N.getString("resources/afc", "Rolling back message due to serious error"));
      consumer.acknowledgeFailure();
      break;
    case ACKNOWLEDGE_SUSPEND:
      consumer.suspendService();
      break;
    // Any other status value is ignored without touching the consumer.
    default:
    }

  }

  @Override
  public void sendError(ServiceMessage m) throws MessagingException {
    cat.warn("This message is not implemented yet and should not be invoked");
  }

  @Override
  public CustomServiceDescriptor getServiceDescriptor() {
    cat.assertLog(null != consumer, "Consumer cannot be null here");
    return consumer.getServiceDescriptor();
  }
}
