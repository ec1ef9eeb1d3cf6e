// A stand-in for the message broker client's BrokerInvalidFieldNameException, not the product.
package COM.activesw.api.client;

public class BrokerInvalidFieldNameException extends BrokerException
{
    public BrokerInvalidFieldNameException(String message)
    {
        super(message);
    }
}
