// A stand-in for the message broker client's BrokerException, not the product.
package COM.activesw.api.client;

public class BrokerException extends Exception
{
    public BrokerException(String message)
    {
        super(message);
    }
}
