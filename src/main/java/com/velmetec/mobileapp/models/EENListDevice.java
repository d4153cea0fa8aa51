package com.velmetec.mobileapp.models;

import io.realm.Realm;
import io.realm.RealmObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the device list (url_list_devices, url_device_list). The server sends each device
 * as a JSON array indexed as follows:
 * <pre>
 *  0 id                  String, the device's ESN
 *  1 name                String
 *  2 type                "camera" or "bridge"
 *  3 bridges             array of the ids of the bridges a camera is attached to
 *  4 service_status      "ATTD" attached to this account, "AVAL" available to add, "IGND" ignored
 *  5 device_status       int, the status bitmask (UtilEEBitmaskDeviceStatus)
 *  6 timezone            String, e.g. "US/Central"
 *  7 utc_offset          int, seconds
 *  8 is_shared           int, 1 for a camera another account shares with this one
 *  9 permissions         object of booleans (can_viewPreviews, can_viewLive, can_viewHistory,
 *                        can_download, can_accessSettings, can_editBilling, can_enableCams,
 *                        can_editPtz), or null when the device has none
 * 10 tags                array of strings
 * 11 owner_account_name  String, the account a device is attached to ("" if none)
 * 12 is_unsupported      int, 1 for a camera the bridge cannot handle
 * </pre>
 * The whole entry, as text, is kept in hashedValue; getHash() tells whether it changed.
 */
public class EENListDevice extends RealmObject {
    private static final String SERVICE_STATUS_ATTACHED = "ATTD";
    private static final String SERVICE_STATUS_IGNORED = "IGND";

    //region Fields
    private String id;
    private String name;
    private String type;
    private List<String> bridges = new ArrayList<>();
    private String service_status;
    private int device_status;
    private String timezone;
    private int utc_offset;
    private int is_shared;
    private DevicePermissions permissions;
    private List<String> tags = new ArrayList<>();
    private String owner_account_name;
    private int is_unsupported;
    private String hashedValue;
    //endregion

    //region Static Methods
    public static String getId(JSONArray entry) {
        return entry.optString(0);
    }

    public static EENListDevice get(String id, Realm realm) {
        return realm.where(EENListDevice.class).equalTo("id", id).findFirst();
    }

    public static List<EENListDevice> getAll(Realm realm) {
        return realm.where(EENListDevice.class).findAll();
    }
    //endregion

    public void init(JSONArray entry) {
        name = entry.optString(1);
        type = entry.optString(2);
        bridges = toStrings(entry.optJSONArray(3));
        service_status = entry.optString(4);
        device_status = entry.optInt(5);
        timezone = entry.optString(6);
        utc_offset = entry.optInt(7);
        is_shared = entry.optInt(8);
        JSONObject permissionsJson = entry.optJSONObject(9);
        permissions = permissionsJson == null ? null : new DevicePermissions(permissionsJson);
        tags = toStrings(entry.optJSONArray(10));
        owner_account_name = entry.optString(11);
        is_unsupported = entry.optInt(12);
        hashedValue = entry.toString();
    }

    private static List<String> toStrings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    //region Public Methods
    /** The hash of the device's entry as the server last sent it. */
    public Integer getHash() {
        return hashedValue.hashCode();
    }

    public boolean isBridge() {
        return "bridge".equals(type);
    }

    public boolean isAttached() {
        return SERVICE_STATUS_ATTACHED.equals(service_status);
    }

    public boolean isServiceStatusIgnored() {
        return SERVICE_STATUS_IGNORED.equals(service_status);
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getBridgeIds() {
        return bridges;
    }

    /** Null when the server sent no permissions for this device. */
    public DevicePermissions getPermissions() {
        return permissions;
    }
    //endregion

    //region Realm Accessors
    public String realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$owner_account_name() {
        return owner_account_name;
    }

    public int realmGet$is_unsupported() {
        return is_unsupported;
    }

    public int realmGet$device_status() {
        return device_status;
    }

    public String realmGet$timezone() {
        return timezone;
    }

    public int realmGet$utc_offset() {
        return utc_offset;
    }

    public int realmGet$is_shared() {
        return is_shared;
    }

    public String realmGet$hashedValue() {
        return hashedValue;
    }

    public void realmSet$service_status(String service_status) {
        this.service_status = service_status;
    }
    //endregion
}
