package com.velmetec.mobileapp.models;

import io.realm.Realm;
import io.realm.RealmObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account the user is in (url_account): "id", "utc_offset" (seconds), "work_hours" (two
 * "HHmm" strings, start and end, in the account's zone) and "camera_shares" (one array per shared
 * camera: the camera id, then the e-mail addresses it is shared with). One is kept at a time.
 */
public class EENAccount extends RealmObject {
    //region Fields
    private String id;
    private int utc_offset;
    private List<String> work_hours = new ArrayList<>();
    private List<List<String>> camera_shares = new ArrayList<>();
    //endregion

    //region Static Methods
    /** The account id in a server response. */
    public static String getESN(JSONObject json) {
        return json.optString("id");
    }

    /** The stored account, or null. */
    public static EENAccount get(Realm realm) {
        return realm.where(EENAccount.class).findFirst();
    }
    //endregion

    public void init(JSONObject json, Realm realm) {
        utc_offset = json.optInt("utc_offset");
        work_hours = toStrings(json.optJSONArray("work_hours"));

        camera_shares = new ArrayList<>();
        JSONArray shares = json.optJSONArray("camera_shares");
        for (int i = 0; shares != null && i < shares.length(); i++) {
            camera_shares.add(toStrings(shares.optJSONArray(i)));
        }
    }

    private static List<String> toStrings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public List<String> getWorkHours() {
        return work_hours;
    }

    public List<List<String>> getCameraShares() {
        return camera_shares;
    }

    //region Realm Accessors
    public String realmGet$id() {
        return id;
    }

    public int realmGet$utc_offset() {
        return utc_offset;
    }
    //endregion
}
