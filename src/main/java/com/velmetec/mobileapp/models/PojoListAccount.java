/*
 * Holds one account-list entry's id and name, read once from its JSON object and fixed afterwards.
 */
package com.velmetec.mobileapp.models;

import org.json.JSONObject;

/**
 * One entry of the account list: {"id", "name"}.
 */
public class PojoListAccount {
    private final String id;
    private final String name;

    /**
     * A missing key leaves its field empty rather than null, because optString falls back to a
     * default.
     */
    public PojoListAccount(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
    }

    public String realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }
}
