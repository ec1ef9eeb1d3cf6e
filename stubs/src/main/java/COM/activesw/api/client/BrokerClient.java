// A stand-in for the message broker client's BrokerClient, not the product: no broker can be reached from this build.
package COM.activesw.api.client;

public class BrokerClient
{
    /** Always fails: this build carries no client for the remote broker. */
    public BrokerClient(String brokerHost, String brokerName, String clientId, String clientGroup,
            String appName, Object connectionDescriptor) throws BrokerException
    {
        throw new BrokerException("Cannot connect to broker " + brokerName + " on " + brokerHost
            + ": no broker client is available in this build");
    }

    private static BrokerException notConnected()
    {
        return new BrokerException("Not connected to a broker");
    }

    public boolean canPublish(String eventName) throws BrokerException
    {
        throw notConnected();
    }

    public boolean canSubscribe(String eventName) throws BrokerException
    {
        throw notConnected();
    }

    public BrokerTypeDef getEventTypeDef(String eventName) throws BrokerException
    {
        throw notConnected();
    }

    public void publish(BrokerEvent event) throws BrokerException
    {
        throw notConnected();
    }

    public BrokerEvent[] publishRequestAndWait(BrokerEvent event, int timeoutMillis) throws BrokerException
    {
        throw notConnected();
    }

    public void registerCallback(BrokerCallback callback, Object clientData) throws BrokerException
    {
        throw notConnected();
    }

    /** Releases the client's connection; this stand-in never holds one. */
    public void destroy() throws BrokerException
    {
    }
}
