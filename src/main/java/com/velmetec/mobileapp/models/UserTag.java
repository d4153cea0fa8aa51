package com.velmetec.mobileapp.models;

import io.realm.RealmObject;

/**
 * A saved search: the query (tagValue) under a name, kept in the persistent Realm.
 */
public class UserTag extends RealmObject {
    private String tagValue;
    private String tagName;

    public void init(String tagValue, String tagName) {
        this.tagValue = tagValue;
        this.tagName = tagName;
    }

    public String realmGet$tagValue() {
        return tagValue;
    }

    public String realmGet$tagName() {
        return tagName;
    }
}
