// A stand-in for the JSON library's JSONObject, not the product: a JSON object that parses and writes through gson.
package org.apache.commons.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public class JSONObject
{
    private final JsonObject json;

    public JSONObject()
    {
        json = new JsonObject();
    }

    /** Parses text that must hold one JSON object. */
    public JSONObject(String text) throws JSONException
    {
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (!parsed.isJsonObject()) {
                throw new JSONException("Not a JSON object: " + text);
            }
            json = parsed.getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new JSONException("Cannot parse JSON: " + e.getMessage());
        }
    }

    private JSONObject(JsonObject json)
    {
        this.json = json;
    }

    /** Sets the key to a string, number, boolean, JSONObject or null; anything else is written as its string. */
    public JSONObject put(String key, Object value) throws JSONException
    {
        if (key == null) {
            throw new JSONException("Null key");
        }
        JsonElement element;
        if (value == null) {
            element = JsonNull.INSTANCE;
        } else if (value instanceof JSONObject) {
            element = ((JSONObject) value).json;
        } else if (value instanceof Number) {
            element = new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            element = new JsonPrimitive((Boolean) value);
        } else {
            element = new JsonPrimitive(value.toString());
        }
        json.add(key, element);
        return this;
    }

    /** The value of the key: a String, Number, Boolean, JSONObject, null for JSON null, or gson's array. */
    public Object get(String key) throws JSONException
    {
        JsonElement element = json.get(key);
        if (element == null) {
            throw new JSONException("No key " + key);
        }
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return new JSONObject(element.getAsJsonObject());
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            return primitive.isString() ? primitive.getAsString()
                : primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsNumber();
        }
        return element;
    }

    /** The value of the key as a string, or "" when the key is absent or null. */
    public String optString(String key)
    {
        JsonElement element = json.get(key);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public String toString()
    {
        return json.toString();
    }
}
