/*
 * Holds what the user may do with one camera, one boolean per key of that device's "permissions"
 * object. EENCamera keeps the result in its device_permissions field, and callers read each flag
 * through its getter.
 */
package com.velmetec.mobileapp.models;

import io.realm.RealmObject;

import org.json.JSONObject;

/**
 * What the user may do with one device, from the "permissions" object of its device-list entry.
 * A permission the server leaves out is denied.
 */
public class DevicePermissions extends RealmObject {
    private boolean can_viewPreviews;
    private boolean can_viewLive;
    private boolean can_viewHistory;
    private boolean can_download;
    private boolean can_accessSettings;
    private boolean can_editBilling;
    private boolean can_enableCams;
    private boolean can_editPtz;

    public DevicePermissions(JSONObject json) {
        // Some keys differ from the user-level ones in UserPermissions: can_viewLive instead of
        // can_showLiveVideo, can_enableCams instead of can_enableCameras, and can_editPtz instead
        // of can_controlPTZ. A key name copied from one class will not match in the other.
        can_viewPreviews = json.optBoolean("can_viewPreviews");
        can_viewLive = json.optBoolean("can_viewLive");
        can_viewHistory = json.optBoolean("can_viewHistory");
        can_download = json.optBoolean("can_download");
        can_accessSettings = json.optBoolean("can_accessSettings");
        can_editBilling = json.optBoolean("can_editBilling");
        can_enableCams = json.optBoolean("can_enableCams");
        can_editPtz = json.optBoolean("can_editPtz");
    }

    /**
     * Each getter returns false whenever its key was absent, or held neither a boolean nor
     * "true"/"false" text.
     */
    public boolean can_viewPreviews() {
        return can_viewPreviews;
    }

    public boolean can_viewLive() {
        return can_viewLive;
    }

    public boolean can_viewHistory() {
        return can_viewHistory;
    }

    public boolean can_download() {
        return can_download;
    }

    public boolean can_accessSettings() {
        return can_accessSettings;
    }

    public boolean can_editBilling() {
        return can_editBilling;
    }

    public boolean can_enableCams() {
        return can_enableCams;
    }

    public boolean can_editPtz() {
        return can_editPtz;
    }
}
