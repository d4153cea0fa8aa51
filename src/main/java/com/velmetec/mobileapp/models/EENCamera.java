package com.velmetec.mobileapp.models;

import android.graphics.Bitmap;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera attached to (or shared with) the account, made from its device-list entry. The latest
 * preview image and its timestamp, the live status and the hold flag are kept here between
 * device-list refreshes.
 */
public class EENCamera extends RealmObject {
    //region Fields
    private String id;
    private String name;
    private boolean is_shared;
    public DevicePermissions device_permissions;
    private int device_status;
    private String timezone;
    private int timezone_utc_offset;
    private List<String> bridges = new ArrayList<>();
    /** EEN timestamp of the preview in fileData, "" until one is stored. */
    private String timestamp = "";
    private boolean isHold;
    /** The preview image, kept decoded in memory. */
    private Bitmap fileData;
    //endregion

    //region Static Methods
    public static EENCamera get(Realm realm, String id) {
        return realm.where(EENCamera.class).equalTo("id", id).findFirst();
    }

    public static RealmResults<EENCamera> getAll(Realm realm) {
        return realm.where(EENCamera.class).findAll();
    }
    //endregion

    //region Public Methods
    /** Copies the list entry's data; the preview, its timestamp and the hold flag stay. */
    public void init(EENListDevice device) {
        name = device.realmGet$name();
        is_shared = device.realmGet$is_shared() == 1;
        device_permissions = device.getPermissions();
        device_status = device.realmGet$device_status();
        timezone = device.realmGet$timezone();
        timezone_utc_offset = device.realmGet$utc_offset();
        bridges = new ArrayList<>(device.getBridgeIds());
    }

    /** The stored bridges this camera is attached to. */
    public List<EENBridge> getBridges(Realm realm) {
        List<EENBridge> list = new ArrayList<>();
        for (String bridgeId : bridges) {
            EENBridge bridge = EENBridge.get(bridgeId, realm);
            if (bridge != null) list.add(bridge);
        }
        return list;
    }

    /** Null until a preview has been stored. */
    public Bitmap getFileDataAsBitmap() {
        return fileData;
    }

    public void setFileData(Bitmap bitmap) {
        fileData = bitmap;
    }

    public void setName(String name) {
        this.name = name;
    }
    //endregion

    //region Realm Accessors
    public String realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public boolean realmGet$is_shared() {
        return is_shared;
    }

    public DevicePermissions realmGet$device_permissions() {
        return device_permissions;
    }

    public int realmGet$device_status() {
        return device_status;
    }

    public void realmSet$device_status(int device_status) {
        this.device_status = device_status;
    }

    public String realmGet$timezone() {
        return timezone;
    }

    public void realmSet$timezone(String timezone) {
        this.timezone = timezone;
    }

    public int realmGet$timezone_utc_offset() {
        return timezone_utc_offset;
    }

    public void realmSet$timezone_utc_offset(int timezone_utc_offset) {
        this.timezone_utc_offset = timezone_utc_offset;
    }

    public String realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean realmGet$isHold() {
        return isHold;
    }

    public void realmSet$isHold(boolean isHold) {
        this.isHold = isHold;
    }
    //endregion
}
