// A stand-in for the message broker client's BrokerEvent, not the product: a named event holding string fields.
package COM.activesw.api.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class BrokerEvent
{
    private final String eventName;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public BrokerEvent(BrokerClient client, String eventName)
    {
        this.eventName = eventName;
    }

    public void setUCStringField(String name, String value)
    {
        fields.put(name, value);
    }

    public String getUCStringField(String name) throws BrokerException
    {
        if (!fields.containsKey(name)) {
            throw new BrokerFieldNotFoundException("Field " + name + " is not set in event " + eventName);
        }
        return fields.get(name);
    }

    /** An event made here is a request, never a reply from the broker. */
    public boolean isNullReply()
    {
        return false;
    }

    public boolean isErrorReply()
    {
        return false;
    }

    public boolean isLastReply()
    {
        return false;
    }

    public String toString()
    {
        return eventName + fields;
    }
}
