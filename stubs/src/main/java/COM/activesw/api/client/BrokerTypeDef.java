// A stand-in for the message broker client's BrokerTypeDef, not the product.
package COM.activesw.api.client;

public interface BrokerTypeDef
{
    /** The type code of the named field of this event type. */
    short getFieldType(String fieldName) throws BrokerException;
}
