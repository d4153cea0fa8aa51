package com.velmetec.mobileapp.pojo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the objects read from a JSON response; subclasses read their fields through these
 * helpers. A null response reads as an empty object.
 */
public class Pojo_Base_JsonObject {
    protected final JSONObject json;

    public Pojo_Base_JsonObject(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /** The array under key, or an empty one. */
    public JSONArray getJsonArray(String key) {
        JSONArray array = json.optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    /** The string under key, or null when it is missing. */
    public String getString(String key) {
        return json.has(key) ? json.optString(key) : null;
    }
}
