// A stand-in for the message broker client's BrokerFieldTypeMismatchException, not the product.
package COM.activesw.api.client;

public class BrokerFieldTypeMismatchException extends BrokerException
{
    public BrokerFieldTypeMismatchException(String message)
    {
        super(message);
    }
}
