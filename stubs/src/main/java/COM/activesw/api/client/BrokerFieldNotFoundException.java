// A stand-in for the message broker client's BrokerFieldNotFoundException, not the product.
package COM.activesw.api.client;

public class BrokerFieldNotFoundException extends BrokerException
{
    public BrokerFieldNotFoundException(String message)
    {
        super(message);
    }
}
