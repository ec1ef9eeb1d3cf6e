// A stand-in for the message broker client's BrokerCallback, not the product.
package COM.activesw.api.client;

public interface BrokerCallback
{
    boolean handleBrokerEvent(BrokerClient client, BrokerEvent event, Object clientData);
}
