// A stand-in for the JSON library's JSONException, not the product.
package org.apache.commons.json;

public class JSONException extends Exception
{
    public JSONException(String message)
    {
        super(message);
    }
}
