/*
 * Stores a bridge's name, status, time zone and UTC offset, copied from its device-list entry, and
 * is looked up by id. EENCamera resolves its bridge ids through get and skips any id that has no
 * stored bridge.
 */
package com.velmetec.mobileapp.models;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * A bridge of the account, made from its device-list entry.
 */
public class EENBridge extends RealmObject {
    //region Fields
    private String id;
    private String name;
    private int device_status;
    private String timezone;
    private int utc_offset;
    //endregion

    public static EENBridge get(String id, Realm realm) {
        // Returns null when no bridge with this id is stored.
        return realm.where(EENBridge.class).equalTo("id", id).findFirst();
    }

    /**
     * Overwrites the four copied fields on each call but leaves id alone, so get still finds the
     * bridge by the id it was stored under.
     */
    public void init(EENListDevice device) {
        name = device.realmGet$name();
        device_status = device.realmGet$device_status();
        timezone = device.realmGet$timezone();
        utc_offset = device.realmGet$utc_offset();
    }

    //region Realm Accessors
    public String realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public int realmGet$device_status() {
        return device_status;
    }

    public String realmGet$timezone() {
        return timezone;
    }

    public void realmSet$timezone(String timezone) {
        this.timezone = timezone;
    }

    public int realmGet$utc_offset() {
        return utc_offset;
    }
    //endregion
}
