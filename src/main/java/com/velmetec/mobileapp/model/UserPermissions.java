/*
 * Turns a user's "permissions" JSON into stored booleans. The constructor reads every key once.
 * EENUser builds a new one on each loadData call and passes an empty object when the response has
 * no "permissions", so every flag then reads false.
 */
package com.velmetec.mobileapp.model;

import io.realm.RealmObject;

import org.json.JSONObject;

/**
 * The "permissions" object of a user, one boolean per key; a key the server leaves out is denied.
 * Keys: can_accessHistory, can_accessLayouts, can_addRemoveDevice, can_controlPTZ, can_download,
 * can_editBilling, can_editLessBilling, can_editShared, can_enableCameras, can_showLiveVideo,
 * can_viewPreviews, edit_all_and_add, device_admin, is_master_video_disabled.
 */
public class UserPermissions extends RealmObject {
    //region Fields
    boolean can_accessHistory;
    /**
     * This flag is package-private like the ones above, so EENUser, in the same package, can read
     * them directly. This one and the three private flags below are the only ones with getters in
     * this class.
     */
    boolean can_accessLayouts;
    boolean can_addRemoveDevice;
    boolean can_controlPTZ;
    boolean can_download;
    boolean can_editBilling;
    boolean can_editLessBilling;
    boolean can_editShared;
    boolean can_enableCameras;
    boolean can_showLiveVideo;
    boolean can_viewPreviews;
    private boolean edit_all_and_add;
    private boolean device_admin;
    private boolean is_master_video_disabled;
    //endregion

    public UserPermissions(JSONObject json) {
        // optBoolean returns false for a missing key or a null value, and true for a boolean true
        // or the text "true" in any letter case. So {"can_download":"TRUE"} grants the permission,
        // while {"can_download":1} does not.
        can_accessHistory = json.optBoolean("can_accessHistory");
        can_accessLayouts = json.optBoolean("can_accessLayouts");
        can_addRemoveDevice = json.optBoolean("can_addRemoveDevice");
        can_controlPTZ = json.optBoolean("can_controlPTZ");
        can_download = json.optBoolean("can_download");
        can_editBilling = json.optBoolean("can_editBilling");
        can_editLessBilling = json.optBoolean("can_editLessBilling");
        can_editShared = json.optBoolean("can_editShared");
        can_enableCameras = json.optBoolean("can_enableCameras");
        can_showLiveVideo = json.optBoolean("can_showLiveVideo");
        can_viewPreviews = json.optBoolean("can_viewPreviews");
        edit_all_and_add = json.optBoolean("edit_all_and_add");
        device_admin = json.optBoolean("device_admin");
        is_master_video_disabled = json.optBoolean("is_master_video_disabled");
    }

    public boolean can_accessLayouts() {
        return can_accessLayouts;
    }

    public boolean isEditAllandAdd() {
        return edit_all_and_add;
    }

    public boolean isDeviceAdmin() {
        return device_admin;
    }

    public boolean realmGet$is_master_video_disabled() {
        return is_master_video_disabled;
    }
}
