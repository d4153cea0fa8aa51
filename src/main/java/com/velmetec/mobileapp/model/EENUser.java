package com.velmetec.mobileapp.model;

import io.realm.Realm;
import io.realm.RealmObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as url_user returns it: "id", "email", "active_account_id", "owner_account_id",
 * "active_brand_subdomain", "is_master" (0 or 1), "is_terms_noncompliant", "utc_offset" (seconds),
 * "show_AMPM", "access_period" (strings "day-HHmm-HHmm") and "permissions" (see UserPermissions).
 * The signed-in user is the first one stored; other users (opened in the user settings) are kept
 * after it.
 */
public class EENUser extends RealmObject {
    //region Fields
    private String id;
    private String email;
    private String active_account_id;
    private String owner_account_id;
    private String active_brand_subdomain;
    private int is_master;
    private boolean is_terms_noncompliant;
    private int utc_offset;
    private boolean show_AMPM;
    private List<String> access_period = new ArrayList<>();
    private UserPermissions permissions = new UserPermissions(new JSONObject());
    //endregion

    //region Static Methods
    /** The signed-in user, or null. */
    public static EENUser get(Realm realm) {
        return realm.where(EENUser.class).findFirst();
    }

    public static EENUser get(Realm realm, String id) {
        return realm.where(EENUser.class).equalTo("id", id).findFirst();
    }

    /** Replaces every stored user with this one, the signed-in user, in its own transaction. */
    public static EENUser createFromJson(Realm realm, JSONObject json) {
        EENUser[] user = new EENUser[1];
        realm.executeTransaction(r -> {
            r.delete(EENUser.class);
            user[0] = r.createObject(EENUser.class, json.optString("id"));
            user[0].loadData(json, r);
        });
        return user[0];
    }

    /** Stores or updates the user with this id and keeps the others, in its own transaction. */
    public static EENUser createFromJsonNoDelete(Realm realm, JSONObject json) {
        EENUser[] user = new EENUser[1];
        realm.executeTransaction(r -> {
            String id = json.optString("id");
            user[0] = get(r, id);
            if (user[0] == null) user[0] = r.createObject(EENUser.class, id);
            user[0].loadData(json, r);
        });
        return user[0];
    }
    //endregion

    /** Fills every field but the id from the JSON; runs inside a transaction. */
    public void loadData(JSONObject json, Realm realm) {
        email = json.optString("email");
        active_account_id = json.optString("active_account_id");
        owner_account_id = json.optString("owner_account_id");
        active_brand_subdomain = json.optString("active_brand_subdomain");
        is_master = json.optInt("is_master");
        is_terms_noncompliant = json.optBoolean("is_terms_noncompliant");
        utc_offset = json.optInt("utc_offset");
        show_AMPM = json.optBoolean("show_AMPM");

        access_period = new ArrayList<>();
        JSONArray accessPeriod = json.optJSONArray("access_period");
        for (int i = 0; accessPeriod != null && i < accessPeriod.length(); i++) {
            access_period.add(accessPeriod.optString(i));
        }

        JSONObject permissionsJson = json.optJSONObject("permissions");
        permissions = new UserPermissions(permissionsJson != null ? permissionsJson : new JSONObject());
    }

    //region Public Methods
    public String getEmail() {
        return email;
    }

    public List<String> getAccessPeriod() {
        return access_period;
    }

    public boolean can_accessHistory() {
        return permissions.can_accessHistory;
    }

    public boolean can_addRemoveDevice() {
        return permissions.can_addRemoveDevice;
    }

    public boolean can_controlPTZ() {
        return permissions.can_controlPTZ;
    }

    public boolean can_download() {
        return permissions.can_download;
    }

    public boolean can_editBilling() {
        return permissions.can_editBilling;
    }

    public boolean can_editLessBilling() {
        return permissions.can_editLessBilling;
    }

    public boolean can_editShared() {
        return permissions.can_editShared;
    }

    public boolean can_enableCameras() {
        return permissions.can_enableCameras;
    }

    public boolean can_showLiveVideo() {
        return permissions.can_showLiveVideo;
    }

    public boolean can_viewPreviews() {
        return permissions.can_viewPreviews;
    }
    //endregion

    //region Realm Accessors
    public String realmGet$id() {
        return id;
    }

    public String realmGet$active_account_id() {
        return active_account_id;
    }

    public void realmSet$active_account_id(String active_account_id) {
        this.active_account_id = active_account_id;
    }

    public String realmGet$owner_account_id() {
        return owner_account_id;
    }

    public String realmGet$active_brand_subdomain() {
        return active_brand_subdomain;
    }

    public int realmGet$is_master() {
        return is_master;
    }

    public boolean realmGet$is_terms_noncompliant() {
        return is_terms_noncompliant;
    }

    public int realmGet$utc_offset() {
        return utc_offset;
    }

    public boolean realmGet$show_AMPM() {
        return show_AMPM;
    }

    public UserPermissions realmGet$permissions() {
        return permissions;
    }
    //endregion
}
